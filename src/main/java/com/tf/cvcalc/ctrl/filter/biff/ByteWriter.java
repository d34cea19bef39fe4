package com.tf.cvcalc.ctrl.filter.biff;

/**
 * This is a simple byte buffer.
 */
public class ByteWriter {

	private byte[] bytes;
	private int position = 0;

	public ByteWriter(int initialSize) {
		bytes = new byte[initialSize];
	}

	/** get byte bufer */
	final public byte[] getBytes() {
		return bytes;
	}
	
	/** append byte data */
	final public void append(byte[] chunk, int offset, int length) {
		// There is no growth: an append past the initial size throws from System.arraycopy and
		// leaves the position unchanged.
		System.arraycopy(chunk, offset, bytes, position, length);
		position += length;
	}
	
	/** current buffer size */
	final public int size() {
		// This is the number of bytes appended so far, not the length of the array from getBytes.
		return position;
	}
}
