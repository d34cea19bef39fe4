package com.tf.calc.ctrl.filter.xlsx.write;

import com.tf.drawing.vml.model.VmlComponent;

/**
 * <br>VML component of a VML Path.
 * @see com.tf.drawing.vml.model.VmlComponent
 */
public class VmlPath  implements VmlComponent {

    public VmlPath() {
    }
    
    /** 
     * @see com.tf.drawing.vml.model.VmlComponent#getXml()
     */
    public String getXml() {
        // Always returns the same path element, with connecttype set to none.
        return "<v:path o:connecttype=\"none\"/>";
    }

}
