/*
 * A model element holder that also implements ValueHolder but carries no value: getValue always
 * returns null, and all other behaviour comes from ModelElementHolder with the given parent.
 */
package com.tf.calc.ctrl.filter.xlsx.write;

import com.tf.drawing.openxml.drawingml.defaultImpl.ex.elementholder.ElementHolder;
import com.tf.drawing.openxml.drawingml.defaultImpl.ex.elementholder.model.ModelElementHolder;
import com.tf.drawing.openxml.drawingml.ex.model.objects.ValueHolder;

public class ShapeElementHolder 
	extends ModelElementHolder 
	implements ValueHolder
{
	/**
	 * @param parent the parent element holder
	 */
	public ShapeElementHolder(ElementHolder parent) 
	{
		super(parent);
	}

	/**
	 * @see com.tf.drawing.openxml.drawingml.ex.model.objects.ValueHolder#getValue()
	 */
	public Object getValue() 
	{
		return null;
	}

}
