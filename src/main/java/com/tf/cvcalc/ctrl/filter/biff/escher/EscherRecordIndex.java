/*
 * Keeps four lookup maps for one drawing context: shape id to shape, drawing id to drawing
 * options, shape id to group shape, and picture id to picture record. Int ids are boxed to Integer
 * on both put and get, so keys match by value.
 */
package com.tf.cvcalc.ctrl.filter.biff.escher;

import com.tf.cvcalc.doc.PictureRecord;
import com.tf.cvcalc.doc.filter.DrawingOptions;
import com.tf.drawing.DrawingShape;

import java.util.HashMap;
import java.util.Map;

/**
 *	escher 레코드를 검색하기 위해 모아놓은 클래스
 */
public final class EscherRecordIndex {
	
	private Map shapes;
	private Map options;
	private Map groups;
	private Map pictures;
	
	final EscherDrawingContext owner;
	
	public EscherRecordIndex(EscherDrawingContext owner) {
		this.owner = owner;
		this.shapes = new HashMap();
		this.options = new HashMap();
		this.groups = new HashMap();
		this.pictures = new HashMap();
	}
	
	/**
	 *	@param	owner
	 *	@param	shapes
	 *	@param	groups
	 */
	public EscherRecordIndex(EscherDrawingContext owner, Map shapes, Map groups) {
		// The given shape and group maps are stored as they are, so entries added through this
		// index show up in the caller's maps and the other way round.
		assert shapes != null && groups != null : "Illegal Argument";
		
		this.owner = owner;
		this.shapes = shapes;
		this.groups = groups;
		this.options = new HashMap();
		this.pictures = new HashMap();
		
	}
	
	public Map getOptions() {
		return options;
	}
	
	public Map getPictures() {
		return pictures;
	}
	
	// --------------------------------------------------------------------------
	// shape
	// --------------------------------------------------------------------------
	
	public DrawingShape getShape(int shapeId) {
		return (DrawingShape) shapes.get(shapeId);
	}
	
	public void putShape(int shapeId, DrawingShape shape) {
		shapes.put(shapeId, shape);
	}
	
	public void putOptions(int drawingId, DrawingOptions options) {
		// A repeated drawing id replaces the earlier options.
		this.options.put(drawingId, options);
	}
	
	public DrawingShape getGroup(int shapeId) {
		return (DrawingShape) groups.get(shapeId);
	}
	
	public void putGroup(int shapeId, DrawingShape group) {
		groups.put(shapeId, group);
	}
	
	// --------------------------------------------------------------------------
	// picture
	// --------------------------------------------------------------------------
	
	public PictureRecord getPicture(int pictureId) {
		return (PictureRecord) pictures.get(pictureId);
	}
	
	public void putPicture(int pictureId, PictureRecord picture) {
		pictures.put(pictureId, picture);
	}
	
	public int size() {
		// Counts only the option and picture entries; shapes and groups are left out.
		return options.size() + pictures.size();
	}
}
