package com.tf.cvcalc.ctrl.filter.biff;

import com.tf.io.ByteArrayDataSource;
import com.tf.ole.compound.CompoundFileSource;
import com.tf.ole.compound.IStorage;
import com.tf.ole.compound.IStream;

import java.io.IOException;
import java.util.Enumeration;

/**
 * This is the converter class of compound document storage.
 */
public class StorageConverter {
	
	/**
	 * Copy the storage tree, converting its streams.
	 * 
	 * @param input original storage
	 * @return copied storage
	 * @throws IOException
	 */
	public static IStorage convertStorage(IStorage input) throws IOException {
		// The result is a new tree with the same names, and each child stream goes through
		// convertStream.
		IStorage output = new IStorage(input.getName());
		
		Enumeration enu = input.getChildren();
		while(enu.hasMoreElements()) {
			Object child = enu.nextElement();
			// Children that are neither a storage nor a stream are not copied.
			if(child instanceof IStorage) {
				IStorage outChild = convertStorage((IStorage)child);
				output.addStorage(outChild);
			} else if(child instanceof IStream) {
				IStream outChild = convertStream((IStream)child);
				output.addStream(outChild);
			}
		}
		
		return output;
	}
	
	/**
	 * Convert a stream backed by the compound file into an in-memory stream.
	 * 
	 * @param input original stream
	 * @return in-memory copy, or the input itself if it is not backed by the compound file
	 * @throws IOException
	 */
	public static IStream convertStream(IStream input) throws IOException {
		// Only streams read from the compound file are copied into memory, so the copy does not
		// depend on that file afterwards.
		if(input.getSource() instanceof CompoundFileSource) {
			// The whole stream is buffered at once, so memory use grows with the stream size.
			byte[] data = new byte[input.getSize()];
			input.read(data);
			return new IStream(input.getName(), new ByteArrayDataSource(data));
		} else {
			return input;
		}
	}
}
