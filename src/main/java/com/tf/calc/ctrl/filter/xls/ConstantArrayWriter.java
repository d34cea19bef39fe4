package com.tf.calc.ctrl.filter.xls;

import com.tf.cvcalc.doc.CellValue;

import java.io.IOException;
import java.util.List;

/**
 * Xls specific implementation of {@link ChunkedBiffWriter}.
 * Writes constant array records and keeps track of the
 * count of written arrays.
 * 
 */
public class ConstantArrayWriter extends ChunkedBiffWriter{

    /**
     * The encoding passed on when writing string values.
     */
    private String sheetName;

    /**
     * Count of written ConstantArrays
     */
    private int recordCount;

    public ConstantArrayWriter(String sheetName, boolean allocateSmall){
        super();
        this.sheetName = sheetName;
        allocateBuffer(allocateSmall);
    }

    /**
     * Allocates a small or a full size record buffer.
     */
    private final void allocateBuffer(boolean small){
        // The buffer must hold the largest record written; records beyond SMALL_CHUNK_SIZE need
        // the full size.
        int bsize = small? ChunkedBiffWriter.SMALL_CHUNK_SIZE: ChunkedBiffWriter.CHUNK_SIZE;
        buffer = new byte[ bsize ];
    }

    /**
     * <p>Writes one constant array record with the given last column, first column,
     * row and values.</p>
     */
    void writeConstantArray( int lastColumn, int firstColumn, int row,List arrayGroup ) throws IOException {

        this.startRecord( (short) 90 );
        // Columns are written as single bytes, so values above 255 are truncated.
        this.writeByte( (byte)lastColumn );
        this.writeByte( (byte)firstColumn );
        this.writeShort( (short) row );

        for ( int dataIdx = 0; dataIdx < arrayGroup.size(); ++dataIdx ) {
            CellValue v = (CellValue)arrayGroup.get(dataIdx);
            int type = v.getType();
            Object value = v.getValue();
            // Every value begins with its type byte; unlisted types write only that byte.
            this.writeByte( (byte)type );

            switch ( type ) {
                case 1:
                    this.writeLong( Double.doubleToLongBits( ( (Double)value ).doubleValue() ) );
                    break;

                case 2:
                    // String values pass sheetName as the encoding name.
                    this.writeEncodedStringWithCount( (String)value, sheetName, 2 );
                    break;

                case 4:
                    if ( (Boolean)value ) {
                        this.writeShort( (short) 1 );
                    } else {
                        this.writeShort( (short) 0 );
                    }
                    // Boolean and integer values are padded with six zero bytes so every
                    // non-string value takes eight bytes, like a double.
                    writeRepeatedByte( 6, 0 );
                    break;

                case 16:
                    this.writeShort( ( (Integer)value ).shortValue() );
                    writeRepeatedByte( 6, 0 );
                    break;

                default:
                    break;
            }
        }

        this.flushRecord();
        // Counted only after the record is flushed into the buffer.
        recordCount++;
    }

    /**
     * Gets the count of written ConstantArrays
     */
    public int getRecordCount(){
        return recordCount;
    }

    /**
     * The full buffer as byte[]. Doesn't check for incomplete records,
     * or non-written updates.
     */
    byte[] toByteArray(){
        // Returns everything flushed so far; a started but unflushed record is not included.
        return getBuffer().toByteArray();
    }

}
