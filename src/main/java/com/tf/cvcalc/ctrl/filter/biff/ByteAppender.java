package com.tf.cvcalc.ctrl.filter.biff;

/**
 * This is a simple byte buffer.
 */
public class ByteAppender {

	private byte[] bytes;
	private int position = 0;

	public ByteAppender(int initialSize) {
		bytes = new byte[initialSize];
	}

	/** get byte bufer */
	final public byte[] getBytes() {
		return bytes;
	}
	
	/** append byte data */
	final public void append(byte[] chunk, int offset, int length) {
		// Unlike ByteWriter, this class has no size(), so callers cannot ask how much has been
		// appended.
		System.arraycopy(chunk, offset, bytes, position, length);
		position += length;
	}
}
