package com.tf.calc.ctrl.filter.xls;

import com.tf.common.debug.DebugCategory;
import com.tf.common.debug.DebugLog;
import com.tf.cvcalc.base.text.FormatRun;
import com.tf.cvcalc.base.util.TextUtil;
import com.tf.cvcalc.doc.RichText;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * Base for writers that emit text records into the inherited buffer at pos; subclasses decide what
 * beginRecord does with the computed record size.
 */
public abstract class BiffStringWriter extends BiffWriter {
	protected void writeAscii( String s ) {
        writeAsciiLength( s, s.length() );
    }

    protected void writeAsciiLength( String s, int len ) {

        // Each char is truncated to its low byte, so this is only correct for text that needs no
        // unicode; the caller must have checked that and ensured buffer has len free bytes.
        for ( int i = 0; i < len; i++ ) {
            this.buffer[pos + i] = (byte) s.charAt( i );
        }
        this.pos += len;
    }

    protected void writeEncodedString( String s, String encoding ) throws IOException {
        byte[] bytes = null;
        try {
            // If the named encoding is unsupported, the platform default encoding is used instead,
            // so the byte count can differ from the requested encoding.
            bytes = s.getBytes( encoding );
        } catch ( UnsupportedEncodingException ue ) {
            bytes = s.getBytes();
        }
        this.writeBytes( bytes );
    }

    ////////////////////////////////////////////////////////////////////////////
    // text writing
    ////////////////////////////////////////////////////////////////////////////

    /**
     * Writes the length of a string using 1 byte, before its content.
     *
     * @param s       The string
     * @return       The CONTENT length
     */
    protected int writeEncodedStringSized( String s, String encoding ) throws IOException {
        // A one-byte count limits the stored length to 255; larger values are truncated by the
        // byte cast.
        return writeEncodedStringWithCount( s, encoding, 1 );
    }

    protected int writeEncodedStringWithCount( String s, String encoding, int length ) throws IOException {
        RichText text = new RichText( s );
        return writeTextWithCount( text, encoding, length );
    }

    protected int writeText( RichText s, String encoding ) throws IOException {
        // Rich text uses a two-byte count, the usual width for text records.
        return writeTextWithCount( s, encoding, 2 );
    }

    protected int writeTextWithCount( RichText s, String encoding, int length ) throws IOException {
        // The -1 offsets mark the phonetic fields as absent, so neither is written and neither
        // adds to the returned length.
        RichText r = new RichText( s.getText(), s.getRuns(), -1, -1 );
        return writeFormattedString( r, encoding, length, true );
    }

    protected int writeFormattedString( RichText r, String encoding, int length, boolean volatileText ) throws IOException {
        int phoneticOff = r.getPhoneticOffset();
        int phoneticLen = r.getPhoneticLength();

        String text = r.getText();
        int endStr = text.length();
        int strlen = endStr;
        FormatRun[] unicodeRuns = r.getRuns();
        boolean utf16 = TextUtil.needsUnicode( text );
        int options = 0;

        if ( utf16 ) {
            options = options | 0x01;
            // Non-ASCII text is stored as UTF-16, two bytes per char, and flagged with option bit
            // 0x01.
            strlen = strlen * 2;
        }

        if ( unicodeRuns != null ) {
            // Runs add a two-byte run count plus four bytes per run (position and font index);
            // e.g. 3 runs add 2 + 12 = 14 bytes.
            strlen = strlen + 2 + unicodeRuns.length * 4;
            options = options | 0x08;
        }

        // rSize is the payload size: string body, count field of width length, and one options
        // byte.
        int rSize = strlen + length + 1; // options byte
        // The returned length counts chars plus one per present phonetic index, not bytes; e.g.
        // "abc" with both indexes present gives 5.
        int origLen = endStr + countPresentIndexes( phoneticOff, phoneticLen );
        this.beginRecord( rSize );
        if ( volatileText ) {
            // The count field holds chars plus present phonetic indexes, not the byte size.
            writeOptionalIndex( origLen, length );
        }
        // write the text options
        this.writeByte( (byte) options );
        // write the phonetic offsets
        writeOptionalIndexPair( phoneticOff, phoneticLen, utf16 );
        // write the number of unicode runs
        if ( unicodeRuns != null ) {
            // The run count field is 16 bits, so more than 32767 runs would wrap.
            this.writeShort( (short) unicodeRuns.length );
        }
        // write the actual string
        writeStringWithFlag( text, utf16 );
        // Runs follow the string body, after the count written above.
        writeRuns( unicodeRuns );
        return origLen;
    }

    ////////////////////////////////////////////////////////////////////////////
    // volatile text writing
    ////////////////////////////////////////////////////////////////////////////

    protected void writeOptionalIndex( int index, int size ) {
        // size 0 writes nothing, 1 writes one byte, and any other value writes two bytes; the
        // index is truncated to fit.
        if ( size != 0 ) {
            if ( size == 1 ) {
                this.writeByte( (byte) index );
            } else {
                this.writeShort( (short) index );
            }
        }
    }

    protected void writeOptionalIndexPair( int index1, int index2, boolean wide ) {
        // -1 means absent and writes nothing; present values take two bytes for UTF-16 text and
        // one byte otherwise.
        if ( index1 != -1 ) {
            if ( wide ) {
                this.writeShort( (short) index1 );
            } else {
                this.writeByte( (byte) index1 );
            }
        }
        if ( index2 != -1 ) {
            if ( wide ) {
                this.writeShort( (short) index2 );
            } else {
                this.writeByte( (byte) index2 );
            }
        }
    }

    /**
     * Writes a UTF-16 encoded String.
     * 
     * @param s The string to be written.
     * @throws IOException it there's an error.
     */
    public void writeUnicodeString( String s ) throws IOException {
        writeStringWithFlag( s, true );
    }

    protected void writeStringWithFlag( String text, boolean utf16 ) throws IOException {
        if ( utf16 ) {
            // UTF-16 little endian without byte order mark
            this.writeEncodedString( text, "UnicodeLittleUnmarked" );
        } else {
            this.writeAscii( text );
        }
    }

    protected void writeRuns( FormatRun[] runs ) {
        if ( runs != null ) {
            for ( int i = 0; i < runs.length; ++i ) {
                try {
                    // A failing run is logged and skipped, so the remaining runs are still written
                    // and the run count stays unchanged.
                    this.writeShortValue( runs[i].getStart() );
                    this.writeSized( runs[i].getFontIndex(), 2 );
                } catch ( Exception e ) {
                    DebugLog.log( DebugCategory.CALC, "StringWriter.writeRuns()" );
                }
            }
        }
    }

    /**
     * Counts the indexes that are not -1, giving 0, 1 or 2.
     */
    protected int countPresentIndexes( int index1, int index2 ) {
        int count = 0;
        if ( index1 != -1 ) {
            count++;
        }
        if ( index2 != -1 ) {
            count++;
        }
        return count;
    }

    public abstract void beginRecord( int size ) throws IOException;
}
