/*
 * Builds a DrawingML shape object for a picture from a source ShapeInfo. Callers set the source,
 * and as needed the bounds and document context, before calling createShape. createShape works out
 * the bounds, turns the source's adjust values into named guide values, and hands them with this
 * model to the inherited shape converter. getPresetType maps the source's shape type in the same
 * way.
 */
package com.tf.calc.ctrl.filter.xlsx.write;

import com.tf.cvcalc.doc.CalcDocument;
import com.tf.cvcalc.doc.ShapeClientData;
import com.tf.drawing.DrawingShape;
import com.tf.drawing.ShapeInfo;
import com.tf.drawing.openxml.drawingml.defaultImpl.AdjustValueConverter;
import com.tf.drawing.openxml.drawingml.defaultImpl.FormulaArgument;
import com.tf.drawing.openxml.drawingml.defaultImpl.FormulaOperator;
import com.tf.drawing.openxml.drawingml.defaultImpl.GuideFormula;
import com.tf.drawing.openxml.drawingml.defaultImpl.ShapeTypeMapper;
import com.tf.drawing.openxml.drawingml.defaultImpl.ex.picture.PictureInfo;
import com.tf.drawing.openxml.drawingml.defaultImpl.ex.picture.PictureData;
import com.tf.drawing.openxml.drawingml.defaultImpl.ex.picture.model.BasePictureModel;
import com.tf.drawing.openxml.drawingml.simpletypes.ShapeType;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PictureModel extends BasePictureModel {
    
    /**
     * Must be set through setSource before createShape or getPresetType, since both read it.
     */
    private ShapeInfo source = null;
    private Rectangle bounds;
    /**
     * Read only when createShape has to compute bounds from an anchor.
     */
    private CalcDocument context;

    public PictureModel(PictureInfo pdi, PictureData pdo) {
        super(pdi, pdo);
    }
    
    public com.tf.drawing.openxml.drawingml.ex.model.objects.ShapeObject createShape() {
        // This local bounds shadows the field, which stays unchanged. A null result falls back to
        // the anchor held in the source's client data.
        Rectangle bounds = XlsxWriteUtils.toEmuRectangle(getBounds());
        if(bounds == null) {
            if(source.getClientData() instanceof ShapeClientData) {
                bounds = XlsxWriteUtils.computeRectFromAnchor(((ShapeClientData) source.getClientData()).getAnchor(), context);
            } else if((Object) source.getClientData() instanceof com.tf.cvcalc.ctrl.filter.chart.ChartClientData) {
                bounds = XlsxWriteUtils.computeRectFromAnchor(((com.tf.cvcalc.ctrl.filter.chart.ChartClientData) (Object) source.getClientData()).getAnchor(), context);
            }
        }
        // One slot per adjust key, in key order; a key with no property leaves its entry null.
        Integer[] valArr = new Integer[DrawingShape.ADJUST_KEYS.length];
        for(int idx0 = 0; idx0 < valArr.length; idx0++) {
            valArr[idx0] = (Integer) source.getProperty(DrawingShape.ADJUST_KEYS[idx0]);
        }
        // If bounds are still null here, because neither client data type matched, the values are
        // converted for a shape of no size.
        Map<String, Integer> gdValMap = AdjustValueConverter.toGuideValues(valArr, source.getShapeType(),
                bounds == null ? 0 : bounds.getWidth(), bounds == null ? 0 : bounds.getHeight());
        List<com.tf.drawing.openxml.drawingml.defaultImpl.ShapeGuide> avList = new ArrayList<com.tf.drawing.openxml.drawingml.defaultImpl.ShapeGuide>();
        // Each name and value becomes a shape guide whose formula is a VAL operation with that
        // single value; the list is passed to the converter as the adjust values.
        for(Map.Entry<String, Integer> entry : gdValMap.entrySet()) {
            com.tf.drawing.openxml.drawingml.defaultImpl.ShapeGuide av = new com.tf.drawing.openxml.drawingml.defaultImpl.ShapeGuide();
            av.setName(entry.getKey());
            GuideFormula gd = new GuideFormula();
            gd.setOperator(FormulaOperator.VAL);
            gd.addArgument(new FormulaArgument(entry.getValue()));
            av.setFormula(gd);
            avList.add(av);
        }
        // The new shape comes from the inherited object factory and is filled by the inherited
        // converter from this model and the guide list.
        com.tf.drawing.openxml.drawingml.ex.model.objects.ShapeObject shape = getObjectFactory().createShapeObject();
        getShapeConverter().convert(this, shape, null, avList);
        return shape;
    }
    
    public ShapeType getPresetType() {
        // Maps the source's shape type code to a preset ShapeType through ShapeTypeMapper.
        return ShapeTypeMapper.toShapeType(source.getShapeType());
    }

    public void setSource(ShapeInfo source) {
        this.source = source;
    }

    /**
     * While bounds are null, createShape computes them from the source's anchor instead.
     */
    protected void setBounds(Rectangle bounds) {
        this.bounds = bounds;
    }

    protected Rectangle getBounds() {
        return bounds;
    }

    protected void setContext(CalcDocument context) {
        this.context = context;
    }
}
