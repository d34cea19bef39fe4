package com.tf.calc.ctrl.filter.xls;

import com.tf.common.debug.DebugCategory;
import com.tf.common.debug.DebugLog;
import com.tf.common.i18n.EncodingUtil;
import com.tf.common.i18n.LocaleEncoding;
import com.tf.common.i18n.LocaleManager;
import com.tf.cvcalc.base.text.FormatRun;
import com.tf.cvcalc.base.util.TextUtil;
import com.tf.cvcalc.ctrl.filter.FilterException;
import com.tf.cvcalc.ctrl.filter.RecordReader;
import com.tf.cvcalc.doc.RichText;
import com.tf.cvcalc.doc.filter.FilterRecordWriter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * A BiffWriter that writes payloads in chunks limited to a certain size, 
 * starting a new record of type 60 for each further chunk.
 * 
 */
public class ChunkedBiffWriter extends BiffStringWriter implements FilterRecordWriter {

    /**
     * Smaller allocation for writers whose records are expected to stay short.
     */
    public static final int SMALL_CHUNK_SIZE = 2088;

    // the biggest record is 8228 long: 8224 bytes of data plus the 4-byte header
    public static final int CHUNK_SIZE = 8228;

    /**
     * Collects completed records; initBuffer replaces it, dropping anything not yet read.
     */
    private ByteArrayOutputStream records;

    public ChunkedBiffWriter(){
        super();
        initBuffer();
    }

    protected void initBuffer(){
        records = new ByteArrayOutputStream();
    }

    @Override
    public void beginRecord(int rSize) throws IOException{
        // do nothing...
    }

    protected ByteArrayOutputStream getBuffer(){
        return records;
    }

    /**
     * @return the encoding of the current locale, or the default encoding
     */
    protected final String getEncodingName(){
        String encoding = LocaleEncoding.getEncoding( LocaleManager.getLocale() );
        if(encoding == null){
            encoding = EncodingUtil.getDefaultEncoding();
        }
        return encoding;
    }

    /**
     * Writes the record length and appends the current record to the buffer.
     */
    protected void flushRecord() throws FilterException{
        // save the position
        this.writeShortAt((short) (this.pos - 4), 2);
        records.write(this.buffer, 0, this.pos);
    }

    @Override
    protected void writeBytesChunked( byte[] bytes, int length ){
        // Payload that would cross CHUNK_SIZE is split; each full record is flushed and the rest
        // goes into a new type 60 record.
        if ( this.pos + length > CHUNK_SIZE ) {
            // need to chunk first
            int alrWr = 0;
            try {
                while ( this.pos + ( length - alrWr ) > CHUNK_SIZE ) {
                    // fill up as much as possible
                    int nrWr = CHUNK_SIZE - this.pos;
                    writeByteRange( bytes, alrWr, nrWr );
                    alrWr = alrWr + nrWr;
                    flushRecord();
                    // start a new one
                    this.startRecord( (short) RecordReader.CONTINUE );
                }
                // put the ending chars
                writeByteRange( bytes, alrWr, length - alrWr );
            } catch ( Exception e ) {
                // Errors are logged and writing continues, so the output can hold a truncated
                // record.
                DebugLog.error( DebugCategory.CALC, e.getMessage(), e );
                        // non fatal...
            }
        } else {
            // can add without problems
            super.writeBytesChunked( bytes, length );
        }
    }

    /**
     * Writes string content, splitting it into further records when it exceeds
     * the limit. Unicode content is split on even byte counts and each further
     * record begins with a byte telling whether the content is unicode.
     * 
     * @param bytes
     * @param length
     * @param unicode true if the bytes are the encoded form of an Unicode string
     */
    protected void writeBytesChunkedAligned( byte[] bytes, int length, boolean unicode ) {
        if ( this.pos + length > CHUNK_SIZE ) {
            // need to chunk first
            int alrWr = 0;
            try {
                while ( this.pos + ( length - alrWr ) > CHUNK_SIZE ) {
                    // fill up as much as possible
                    int nrWr = ( ChunkedBiffWriter.CHUNK_SIZE - this.pos );
                    // An odd remaining count is reduced by one so a UTF-16 code unit is never
                    // split between records; e.g. 7 free bytes take 6.
                    if ( unicode && ( nrWr & 1 ) == 1 ) {
                        nrWr = nrWr - 1;
                    }
                    writeByteRange( bytes, alrWr, nrWr );
                    alrWr = alrWr + nrWr;
                    flushRecord();
                    // start a new one
                    this.startRecord( (short) RecordReader.CONTINUE );
                    // each continued part starts with the unicode flag byte
                    if ( unicode ) {
                        // A continuation of string content repeats the unicode flag so the next
                        // record's bytes can be read on their own.
                        this.writeByte( (byte) 1 );
                    } else {
                        this.writeByte( (byte) 0 );
                    }
                }
                // put the ending chars
                writeByteRange( bytes, alrWr, length - alrWr );
            } catch ( Exception e ) {
                DebugLog.error( DebugCategory.CALC, e.getMessage(), e );
                // non fatal...
            }
        } else {
            // can add without problems
            super.writeBytesChunked( bytes, length );
        }
    }

    /**
     * A version of super.writeFormattedString() that starts a new record when the
     * string header does not fit and splits the string content across records.
     * @see com.tf.calc.ctrl.filter.xls.BiffStringWriter#writeFormattedString(com.tf.cvcalc.doc.RichText,
     *      java.lang.String, int, boolean)
     */
    @Override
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
            strlen = strlen * 2;
        }

        if ( unicodeRuns != null ) {
            strlen = strlen + 2 + unicodeRuns.length * 4;
            options = options | 0x08;
        }

        int rSize = strlen + length + 1; // options byte
        int origLen = endStr + countPresentIndexes( phoneticOff, phoneticLen );

        // Only the string header is sized here; the body itself may be split later.
        int sizeNeeded = computeStringRecordSize( phoneticOff, phoneticLen, unicodeRuns != null, utf16,
                volatileText );

        // Moves the whole header to a new record rather than splitting it; the body and runs split
        // on their own.
        if ( this.pos + sizeNeeded > CHUNK_SIZE ) {
            flushRecord();
            // start a new one
            this.startRecord( (short) RecordReader.CONTINUE );
        }

        if ( volatileText ) {
            // The count is written with size length even though computeStringRecordSize always
            // allows two bytes for it.
            writeOptionalIndex( origLen, length );
        }

        // write the text options
        this.writeByte( (byte) options );
        // write the phonetic offsets
        writeOptionalIndexPair( phoneticOff, phoneticLen, utf16 );
        // write the number of unicode runs
        if ( unicodeRuns != null ) {
            this.writeShort( (short) unicodeRuns.length );
        }
        // write the actual string
        byte[] sBuf = encodeString( text, utf16 );
        // Unlike the base class, the body goes through the aligned chunker so it can span records.
        writeBytesChunkedAligned( sBuf, sBuf.length, utf16 );

        writeRuns( unicodeRuns );

        return origLen;
    }

    private byte[] encodeString(String text, boolean utf16){
        byte[] sBuf = null;
        if ( utf16 ) {
            try {
                sBuf = text.getBytes( "UnicodeLittleUnmarked" );
            } catch ( Exception e ) {
                sBuf = text.getBytes();
            }
        } else {
            // Only the low byte of each char is kept; utf16 is false only when the text needs no
            // unicode.
            sBuf = encodeAsciiBytes( text );
        }
        return sBuf;
    }

    private byte[] encodeAsciiBytes(String text){
        byte[] sbuf = new byte[text.length()];
        for ( int i = 0; i < text.length(); i++ ) {
            sbuf[i] = (byte) text.charAt( i );
        }
        return sbuf;
    }

    private int computeStringRecordSize( int phoneticOff, int phoneticLen, boolean hasRuns, boolean utf16,
                                                        boolean volatileText ){
        int size = 1; // options byte
        if ( volatileText ) {
            size = size + 2;
        }
        // phonetic offsets
        if ( phoneticOff != -1 ) {
            size = size + ( utf16 ? 2 : 1 );
        }
        if ( phoneticLen != -1 ) {
            size = size + ( utf16 ? 2 : 1 );
        }
        if ( hasRuns ){
            size = size + 2;
        }
        return size;
    }

    @Override
    protected void writeRuns( FormatRun[] runs ) {
        if ( runs != null ) {
            for ( int i = 0; i < runs.length; ++i ) {
                try {
                    // write an ending chunk if needed
                    if ( this.pos + 4 > CHUNK_SIZE ) {
                        flushRecord();
                        // start a new one
                        this.startRecord( (short) RecordReader.CONTINUE );
                    }

                    this.writeShortValue( runs[i].getStart() );
                    this.writeSized( runs[i].getFontIndex(), 2 );
                } catch ( Exception e ) {
                    DebugLog.log( DebugCategory.CALC, "StringWriter.writeRuns()" );
                }
            }
        }
    }
}
