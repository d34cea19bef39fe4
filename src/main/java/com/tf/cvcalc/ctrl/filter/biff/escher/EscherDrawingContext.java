/*
 * Holds the state of one Escher drawing while it is read. That state is a fixed-size byte buffer
 * that record bytes are appended to, the drawing id, a shape list with drawing properties, and an
 * EscherRecordIndex that maps ids to shapes, options and pictures. Only the three-argument
 * constructor registers the context with its document and builds the index, so setDrawingId and
 * the index lookups need that constructor. Palette colors are resolved through the workbook that
 * serves as the drawing group container, and file offsets and lengths through its record locator.
 */
package com.tf.cvcalc.ctrl.filter.biff.escher;

import com.tf.cvcalc.doc.CalcShape;
import com.tf.cvcalc.doc.DrawingDocument;
import com.tf.cvcalc.doc.Workbook;
import com.tf.cvcalc.doc.filter.DrawingOptions;
import com.tf.cvcalc.doc.filter.PaletteUtil;
import com.tf.drawing.AbstractShape;
import com.tf.drawing.DrawingContainer;
import com.tf.drawing.DrawingGroupContainer;
import com.tf.drawing.DrawingProperties;
import com.tf.drawing.DrawingShape;
import com.tf.drawing.EscherColor;
import com.tf.drawing.IShapeList;
import com.tf.drawing.GroupShape;
import com.tf.drawing.ShapeList;
import com.tf.drawing.ShapeProperties;

import java.awt.Color;
import java.awt.Rectangle;

public class EscherDrawingContext implements DrawingContainer {	
	private DrawingDocument document;
	private DrawingGroupContainer dggContainer;
	private byte[] buffer;
	private int writePosition;
	private int drawingId;
	private EscherRecordIndex recordIndex;
	
	private IShapeList shapeList;
	private DrawingProperties properties;
	private DrawingShape currentShape;
	
	private int[] shapeIds;
	
	public EscherDrawingContext() {
		shapeList = new ShapeList();
		properties = new DrawingProperties();
	}
	
	public EscherDrawingContext(DrawingDocument document, DrawingGroupContainer dggContainer, int bufferLength) {
		// Chains to the private constructor first, so the buffer exists before the context is
		// handed to the document. The index is built last because it keeps a reference back to
		// this context.
		this(bufferLength);
		
		document.setDrawingContext(this);
		
		this.document = document;
		this.dggContainer = dggContainer;
		this.recordIndex = new EscherRecordIndex(this);
	}
	
	private EscherDrawingContext(int bufferLength) {
		assert bufferLength > 0 : "wrong buffer size: " + bufferLength;
		
		this.buffer = new byte[bufferLength];
		
		shapeList = new ShapeList();
		properties = new DrawingProperties();
	}
	
	public DrawingShape createShape(int type, boolean isGroup, boolean isInGroup) {
		DrawingShape shape = new CalcShape();
		shape.setShapeType(type);
		shape.setContainer(this);
		
		// shapes of this type are not rotatable
		if (type == 202) {
			((AbstractShape) shape).setRotateOK(false);
		}
		
		return shape;
	}
	
	public GroupShape createShapeGroup(Rectangle bounds) {
		throw new RuntimeException();
	}
	
	public ShapeProperties createShapeProperty(DrawingShape shape) {
		throw new RuntimeException();
	}
	
	/**
	 * Searches the shape list, descending into nested containers.
	 */
	public DrawingShape findShapeById(long id) {
		DrawingShape shape = null;
			
		// Walks the list in order and returns the first match. A shape that is itself a container
		// is searched through its own findShapeById, and its own id is not compared here. Null
		// means no shape in the tree has the id.
		for (int i = 0; i < shapeList.getShapeCount(); i++) {
			shape = shapeList.getShape(i);
			if (shape instanceof DrawingContainer) {
				DrawingShape found = ((DrawingContainer) shape).findShapeById(id);
				if (found != null) {
					return found;
				}
			} else if (shape.getShapeId() == id) {
				return shape;
			}
		}
		
		return null;
	}
	
	public byte[] getBuffer() {
		return buffer;
	}
	
	public int getDrawingId() {
		return drawingId;
	}
	
	public void appendBytes(byte[] bytes) {
		appendBytes(bytes, 0, bytes.length);
	}
	
	public void appendBytes(byte[] bytes, int index, int length) {
		// Writes at writePosition with no bounds check of its own. If the bytes would pass the end
		// of the buffer, System.arraycopy throws IndexOutOfBoundsException and writePosition is
		// left unchanged.
		System.arraycopy(bytes, index, buffer, writePosition, length);
		writePosition += length;
	}
	
	public EscherRecordIndex getRecordIndex() {
		return recordIndex;
	}
	
	public void setDrawingId(int drawingId, DrawingOptions options) {
		this.drawingId = drawingId;
		// The options are also filed in the record index under the same id, so a second call with
		// the same id replaces them there.
		recordIndex.putOptions(drawingId, options);
	}
	
	public DrawingDocument getDocument() {
		return document;
	}
	
	public DrawingGroupContainer getDggContainer() {
		return dggContainer;
	}
	
	public IShapeList getShapeList() {
		return shapeList;
	}
	
	public DrawingProperties getProperties() {
		return properties;
	}
	
	public DrawingShape getCurrentShape() {
		return currentShape;
	}
	
	public void setCurrentShape(DrawingShape currentShape) {
		this.currentShape = currentShape;
	}
	
	public Color getPaletteColor(int escher_color) {
		// check pallette index and change it to standard color
		assert dggContainer != null && dggContainer instanceof Workbook : "dggContainer가 준비되지 않았습니다.";
		// The drawing group's color map is tried first. Only when there is no drawing group, or it
		// has no entry for the value, is the value turned into a palette index and looked up in
		// the workbook palette. The casts throw ClassCastException for a container that is not a
		// Workbook.
		if (((Workbook) dggContainer).getDrawingGroup() != null) {
			EscherColor sp = ((Workbook) dggContainer).getDrawingGroup().getColorMap().getColor(escher_color);
			if (sp != null) {
				return sp.toColor(this, 255);
			}
		}
		
		byte color_index = PaletteUtil.toPaletteIndex(escher_color);
		return new Color(((Workbook) dggContainer).getPalette().getColor(color_index));
	}
	
	public int[] getShapeIds() {
		return shapeIds;
	}
	
	public void setShapeIds(int[] shapeIndexes) {
		shapeIds = shapeIndexes;
	}
	
	public long getFileOffset() {
		// Offset and length both come from the container's record locator, keyed by this context.
		return dggContainer.getRecordLocator().getOffset(this);
	}
	
	public int getFileLength() {
		return dggContainer.getRecordLocator().getLength(this);
	}
}
