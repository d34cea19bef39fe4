/*
 * Serializes drawing objects to byte arrays: each static method creates a new DrawingBytesWriter,
 * writes into an in-memory ByteArrayOutputStream and returns that stream's bytes. serializeInfo
 * writes the drawing taken from a DrawingInfo, and serialize writes the given object directly.
 */
package com.tf.calc.ctrl.filter;

import com.tf.drawing.filter.DrawingInfo;
import com.tf.drawing.filter.DrawingObject;
import com.tf.drawing.filter.DrawingWriter;

import java.io.ByteArrayOutputStream;

/**
 * Exports a drawing as bytes.
 *
 */
public class DrawingBytesWriter extends DrawingWriter {
	public static byte[] serializeInfo(DrawingInfo infos) {
		ByteArrayOutputStream os= new ByteArrayOutputStream();
		DrawingBytesWriter w = new DrawingBytesWriter();
		w.write(os, infos.getDrawing());
		return os.toByteArray();
	}
	
	public static byte[] serialize(DrawingObject obj) {
		ByteArrayOutputStream os= new ByteArrayOutputStream();
		DrawingBytesWriter w = new DrawingBytesWriter();
		w.write(os, obj);
		return os.toByteArray();
	}
}
