package com.tf.cvcalc.ctrl.filter.biff;

/**
 * This is a counting byte buffer.
 */
public class ByteCountWriter {

	private byte[] bytes;
	private int position = 0;

	public ByteCountWriter(int initialSize) {
		bytes = new byte[initialSize];
	}

	/** get byte bufer */
	final public byte[] getBytes() {
		return bytes;
	}
	
	/** append byte data */
	final public void append(byte[] chunk, int offset, int length) {
		// This throws if the appended bytes go past the array set up in the constructor.
		System.arraycopy(chunk, offset, bytes, position, length);
		position += length;
	}
	
	/** current buffer size */
	final public int size() {
		return position;
	}
}
