package com.tf.cvcalc.ctrl.filter.biff;

/**
 * This is the abstract class of the binary filtered stream reader.
 */
public abstract class StreamProcessor {

	/** Stream Reader */
	private RecordStream stream;

	/**
	 * Constructor.
	 * 
	 * @param stream RecordStream of the binary filtered
	 */
	public StreamProcessor(RecordStream stream) {
		// The stream is shared with the caller, and each parse call moves its position forward.
		this.stream = stream;
	}

	/** Read the data from the stream and apply it */
	public abstract void parse();

	@Override
	public String toString() {
		return super.toString();
	}

	/**
	 * Get the stream.
	 * 
	 * @return RecordStream
	 */
	public final RecordStream getStream() {
		return stream;
	}
	
}
