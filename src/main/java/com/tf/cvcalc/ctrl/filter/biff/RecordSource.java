/*
 * Declares the reads a BIFF record parser needs: fixed-size numbers, byte and character strings,
 * rich text, formulas, bit tests, and record-level navigation by position and length. Only the
 * formula reads, readRecord, skipRecord and the bulk read declare IOException. The number and
 * string reads used by the record readers in this package therefore need no exception handling.
 */
package com.tf.cvcalc.ctrl.filter.biff;

import com.tf.cvcalc.doc.Formula;
import com.tf.cvcalc.doc.RichText;

import java.io.IOException;

/**
 * This is the interface for reading BIFF record data.
 */
public interface RecordSource {
	
	public int readUByte();
	
	public int readByte();
	
	public int readUnsigned(int len);

	public byte[] readBytes(int len);
	
	public int readUShort();
	
	public int readCharCount(int ncch);
	
	public int readShort();
	
	public int readCharLength(int ncch);
	
	public double readDouble();
	
	public long readLong();
	
	public int readInt();
	
	public int readUInt();
	
	/**
	 * The record readers here call skip to pass over reserved fields between the values they keep.
	 */
	public void skip(int len);
	
	public double readRkValue();

	public int readIndex();
	
	public String readString();

	public String readByteString(int len);

	public String readEncodedString(int len, String enc);

	public RichText readRichText(int len);
	
	public String readUnicodeString();

	/** cch characters whose option byte (bit 0: 16-bit) comes first. */
	public String readUnicodeString(int cch);

	/**
	 * The record readers here pass a length taken from a preceding readUShort, as in the member
	 * and group records.
	 */
	public String readChars(int len);
	
	public String readCharsWithCount(int len, int cnch);

	public RichText readRichTextWithCount(int len, int cnch);

	public boolean hasFlag(int i);

	public boolean hasBit(int i);
	
	public boolean testBit(int i);

	public Formula readFormula(boolean logicalFmla, int len) throws IOException;
	
	public Formula readFormulaAt(int len, int offset) throws IOException;

	public void readRecord() throws IOException;
	
	public void skipRecord() throws IOException;

	public void setPosition(int offset);

	public void read(byte[] data, int offset, int len) throws IOException;

	public boolean hasMoreRecords();
	
	public int getRecordType();

	public void setLength(int len);
	public int getRecordLength();
	public int getPosition();

	public byte[] getData();

}
