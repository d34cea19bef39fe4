/*
 * Base VML shape writer for sheet drawings. The constructor adds path, textbox and client data
 * children and passes a hyperlink target to the first child that holds hyperlinks. toXml builds
 * the element from the tag name, optional common and extended attributes, the type and secondary
 * attribute hooks, child markup and inner content, and buildAttributes renders the common
 * attributes. Subclasses change the output by overriding the three hooks, which return null here.
 */
package com.tf.calc.ctrl.filter.xlsx.write;

import com.tf.cvcalc.ctrl.filter.xml.XmlUtils;
import com.tf.drawing.DrawingShape;

public class VmlShapeWriter extends com.tf.drawing.vml.model.VmlShape{
    
    public VmlShapeWriter(DrawingShape shape, com.tf.cvcalc.doc.Comment comment, String hlinkTarget) {
        super(shape);
        
		// Children are added in this order, and toXml writes them in the order getChildElements
		// returns them.
		this.addChild(new VmlPath());
		this.addChild(new VmlTextbox(shape));
		this.addChild(new VmlClientData(shape, comment));
		
		// Only the first child that is a VmlHyperlinkHolder gets the target, since the break ends
		// the scan; a null target leaves all children unchanged.
		if (hlinkTarget != null) {
			for(int i=0; i<childElements.length; i++){
				if(childElements[i] instanceof com.tf.drawing.vml.model.VmlHyperlinkHolder){
					((com.tf.drawing.vml.model.VmlHyperlinkHolder)childElements[i]).setHyperlinkTarget(hlinkTarget);
                    break;
				}
            }
        }
    }
    
    
    /**
     * xml type 속성값. 
     * 
     * @return String
     */
    protected String getTypeAttribute(){
        return null;
    }
    protected String getSecondaryAttribute(){
        return null;
    }
    
    protected String getInnerContent(){
        return null;
    }
    
    
    /**
     * enableSoleXML decides whether the common and extended attributes are written. The type and
     * secondary hooks are each written after a space when non-null, child markup that is null is
     * skipped, and inner content follows the children.
     */
    public String toXml(boolean enableSoleXML) {
        StringBuffer buff = new StringBuffer();
        buff.append("\n<" + tagName);

        if (enableSoleXML) {
            buff.append(buildAttributes(this.getCommonAttributes()));
            buff.append(getExtendedAttributes().toAttributeString());
        }
        
        if(getTypeAttribute() != null){
            buff.append(" " + getTypeAttribute());
        }
        
        if(getSecondaryAttribute() != null){
            buff.append(" " + getSecondaryAttribute());
        }

        buff.append(">");

        com.tf.drawing.vml.model.VmlComponent[] comp = getChildElements();
        for (int i = 0; i < comp.length; i++) {
            String tmp = comp[i].getXml();
            if (tmp != null)
            buff.append("\n" + tmp);
        }
        
        if(getInnerContent() != null){
            buff.append("\n" + getInnerContent());
        }
  
        buff.append("\n</" + tagName + ">");

        return buff.toString();
    }

	/**
	 * Each non-null attribute is written with a leading space; title, href, target and alt are
	 * XML-escaped, while id and the style string are not.
	 */
	public String buildAttributes(com.tf.drawing.vml.model.VmlCommonAttributes commonAttr) {
		StringBuffer buff = new StringBuffer();

		//id attribute
		if (commonAttr.getId() != null)
			buff.append(" id=\"" + commonAttr.getId() + "\"");

		// title attribute
		if (commonAttr.getTitle() != null)
			buff.append(" title=\"" + XmlUtils.escape(commonAttr.getTitle()) + "\"");

		// href attribute
		if (commonAttr.getHref() != null)
			buff.append(" href=\"" + XmlUtils.escape(commonAttr.getHref()) + "\"");

		// target attribute
		if (commonAttr.getTarget() != null)
			buff.append(" target=\"" + XmlUtils.escape(commonAttr.getTarget()) + "\"");

		// alt attribute
		if (commonAttr.getAlt() != null)
			buff.append(" alt=\"" + XmlUtils.escape(commonAttr.getAlt()) + "\"");

		// style attribute
		if (commonAttr.getStyle() != null)
			buff.append(" style=\"" + commonAttr.getStyle().toStyleString() + "\"");

		// Wrap coordinates are written as space-separated x y pairs, e.g. points (0,0) and (10,5)
		// give wrapCoords="0 0 10 5 "; a null or empty array writes nothing.
		if (commonAttr.getWrapCoords() != null && commonAttr.getWrapCoords().length != 0) {
			buff.append(" wrapCoords=\"");
			for (int i = 0; i < commonAttr.getWrapCoords().length; i++) {
				buff.append(commonAttr.getWrapCoords()[i].x + " " + commonAttr.getWrapCoords()[i].y + " ");
			}
			buff.append("\"");
		}

		return buff.toString();
	}
	
}
