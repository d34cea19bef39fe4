/*
 * Writes a chart element's DrawingML shape properties as an spPr element: a fill, a line and an
 * optional outer shadow, in that order. The fill comes from the shape holder record when one has
 * been set, otherwise from the chart's shape format record. The line comes from the border record
 * and its colour from the workbook palette. Callers configure the writer through the setters
 * (shape record, line width, shadow) before writeContent runs, because each write step reads those
 * fields at the moment it prints.
 */
package com.tf.calc.ctrl.filter.xlsx.write;

import com.tf.common.imageutil.ImageData;
import com.tf.cvcalc.doc.CalcDocument;
import com.tf.cvcalc.doc.chart.ChartDataSet;
import com.tf.cvcalc.doc.chart.ChartKind;
import com.tf.cvcalc.doc.chart.rec.BorderRecord;
import com.tf.cvcalc.doc.chart.rec.ShapeFormatRecord;
import com.tf.cvcalc.doc.chart.rec.ShapeHolderRecord;
import com.tf.cvcalc.doc.filter.ColorIndexConverter;
import com.tf.drawing.DrawingShape;
import com.tf.drawing.FillFormat;
import com.tf.drawing.FillToRect;
import com.tf.drawing.ShapeProperties;

import java.awt.Color;
import java.io.PrintWriter;

public class ChartShapePropertiesWriter extends ChartWriterBase {
    /**
     * Fill source used only while no shape holder record is set; it then decides between no fill
     * and a solid palette colour.
     */
    private ShapeFormatRecord chartRecord;
    private BorderRecord lineRecord;
    /**
     * Set only through setShapeRecord. When present, it takes precedence over chartRecord and
     * enables the pattern, picture and gradient fills.
     */
    private ShapeHolderRecord shapeRecord;
    private CalcDocument document;
    private String foregroundHex;
    private String backgroundHex;
    /**
     * Passed with the mapped border weight to XlsxWriteUtils.toScaledValue to produce the a:ln
     * width. It stays 0 unless setLineWidth is called.
     */
    private int lineWidth = 0;
    private boolean shadowEnabled = false;
    /**
     * Registers picture fills and hands back the relationship id used in r:embed. When it is null,
     * picture fills are skipped entirely.
     */
    private ImageRenderer imageRelations;

    public ChartShapePropertiesWriter(
            ImageRenderer imageRelations, 
            ShapeFormatRecord chartRecord,
            BorderRecord lineRecord, 
            ChartDataSet values,
            ChartKind chartType, 
            CalcDocument document, 
            PrintWriter writer) {
        super(values, chartType, writer);

        this.imageRelations=imageRelations;
        this.chartRecord = chartRecord;
        this.lineRecord = lineRecord;
        this.document = document;
        // Both hex colours default to black until setForegroundHex or setBackgroundHex replace
        // them.
        foregroundHex = "000000";
        backgroundHex = "000000";
        
        // Sets the element name to spPr, the DrawingML shape-properties element.
        setTagName("spPr");
    }

    @Override
    protected void writeContent() {
        // writeFillFormat handles every nonzero fill type and writeSolidFill handles type 0, so a
        // shape record yields at most one fill element. Without a shape record, writeFillFormat
        // prints nothing and writeSolidFill falls back to chartRecord.
        writeFillFormat();
        writeSolidFill();
        writeLine();
        writeOuterShadow();
    }

    /**
     * Dispatches on the shape's fill type: 1 gives a pattern fill, 2 or 3 a picture fill, and any
     * other nonzero value a gradient. Type 0 is left for writeSolidFill.
     */
    private void writeFillFormat() {
        if(shapeRecord != null) {
            int type=shapeRecord.getShape().getFillFormat().getType();
            if (type==1) {
                writePatternFill();
            }
            else if ((type==3) || (type==2)) {
                writeBlipFill();
            }
            else if(type != 0) {
                writeGradientFill();
            }
        }
    }
    /**
     * Output appears only when the fill carries an image; the image's resolved type is turned into
     * the preset pattern name, so the pct5 default never reaches the output. Each opacity is
     * scaled from 0..1 to an alpha of 0..255 by truncation, e.g. 0.5 * 255.0 = 127.5, giving alpha
     * 127.
     */
    private void writePatternFill(){
        PrintWriter out = writer;
        DrawingShape shape=shapeRecord.getShape();
        FillFormat fsf=shape.getFillFormat();
        String type="pct5";
        Color fgColor=fsf.getForegroundColor().toColor(shape, (int)(fsf.getForegroundOpacity()*255.0));
        Color bgColor=fsf.getBackgroundColor().toColor(shape, (int)(fsf.getBackgroundOpacity()*255.0));
        String foreColor=XlsxWriteUtils.toRgbHex(fgColor.getRGB());
        String backColor=XlsxWriteUtils.toRgbHex(bgColor.getRGB());
        
        ImageData img=(ImageData)fsf.getProperty(FillFormat.FILL_IMAGE);
        if(img!=null){
            type=XlsxWriteUtils.toPatternFillName(XlsxWriteUtils.resolveImageType(img));
            out.print("<a:pattFill prst=\""+type+"\">");//pattern fill
                out.print("<a:fgClr>"); //foreground
                    out.print("<a:srgbClr val=\""+foreColor+"\"/>");
                out.print("</a:fgClr>");
                out.print("<a:bgClr>"); //background
                    out.print("<a:srgbClr val=\""+backColor+"\"/>");
                out.print("</a:bgClr>");
            out.print("</a:pattFill>");
        }
    }
    
    /**
     * Looks for an image first in the shape properties, when the background style is -1, and then
     * in the fill format, when the fill style is -1. A fill image found second replaces a
     * background image found first.
     */
    private void writeBlipFill(){
        PrintWriter out = writer;
        if(imageRelations!=null){
            DrawingShape shape=shapeRecord.getShape();
            ImageData img=null;
            
            //get bg image
            FillFormat fsf=shape.getFillFormat();
            ShapeProperties lsf=shape.getShapeProperties();
            
            if ((lsf != null) && (lsf.getBackgroundStyle() == -1) ){
                Object ref=lsf.getProperty(ShapeProperties.BACKGROUND_IMAGE);
                if ((ref != null) && ref instanceof ImageData ){
                    img=(ImageData)ref;
                }
            }
            
            if((fsf!=null) && (fsf.getFillStyle()==-1) ){
                Object ref=fsf.getProperty(FillFormat.FILL_IMAGE);
                if ((ref != null) && ref instanceof ImageData ){
                    img=(ImageData)ref;
                }
            }
            
            if(img!=null){
                int type=fsf.getType();
                // Registering must come before getRelId, because the id printed in r:embed is read
                // back from the renderer after registration.
                imageRelations.registerImage(img,shape);
                int id=imageRelations.getRelId();
                out.print("<a:blipFill dpi=\"0\" rotWithShape=\"0\">");//picture file
                    out.print("<a:blip xmlns:r=\"http://schemas.openxmlformats.org/officeDocument/"
                                    +"2006/relationships\" r:embed=\"rId"+id+"\"/>");
                    // Fill type 2 tiles the picture at 100% scale (sx/sy 100000) from the
                    // top-left. Any other type, in practice 3, stretches it over the whole shape.
                    if(type==2){
                        out.print("<a:srcRect/>");
                        out.print("<a:tile tx=\"0\" ty=\"0\" sx=\"100000\" sy=\"100000\" flip=\"none\" algn=\"tl\"/>");
                    }
                    else{
                        out.print("<a:srcRect/>");
                        out.print("<a:stretch>");
                            out.print("<a:fillRect/>");
                        out.print("</a:stretch>");
                    }
                    
                out.print("</a:blipFill>");
            }
        }
    }
    
    /**
     * Builds a two- or three-stop gradient from the foreground and background colours. The stop
     * order depends on the focus value and the converted angle. A shading element follows, chosen
     * by the fill type.
     */
    private void writeGradientFill() {
        PrintWriter out = writer;
        DrawingShape shape=shapeRecord.getShape();
        FillFormat fsf=shape.getFillFormat();
        Color fgColor=fsf.getForegroundColor().toColor(shape, (int)(fsf.getForegroundOpacity()*255.0));
        Color bgColor=fsf.getBackgroundColor().toColor(shape, (int)(fsf.getBackgroundOpacity()*255.0));
        String gradColor=XlsxWriteUtils.toRgbHex(fgColor.getRGB());
        String dstColor=XlsxWriteUtils.toRgbHex(bgColor.getRGB());
        int shading=0;
        // Stop positions are in thousandths of a percent: 50000 is the midpoint and pos*2 = 100000
        // is the far end.
        int pos=50000;
        //get gradient focus
        int variant=(int)fsf.getFocus();
        //get gradient style
        int style=fsf.getType();
        //get angle
        int angle=toOoxmlAngle((int)fsf.getAngle());
        out.print("<a:gradFill rotWithShape=\"0\">");
        // gradient stop list
        out.print("<a:gsLst>");
        // Focus 0 gives two stops: foreground to background when the angle is 8100000, otherwise
        // background to foreground. Focus 100 below uses the opposite choice, so the same angle
        // reverses the colours.
        if(variant==0) {
            if(angle==8100000) {
                //set colors
                out.print("<a:gs pos=\"0\">");
                  out.print("<a:srgbClr val=\""+gradColor+"\">");
                  out.print("</a:srgbClr>");
                out.print("</a:gs>");
                out.print("<a:gs pos=\""+(pos*2)+"\">");
                out.print("<a:srgbClr val=\""+dstColor+"\">");
                out.print("</a:srgbClr>");
                out.print("</a:gs>");
            }
            else {
                out.print("<a:gs pos=\"0\">");
                  out.print("<a:srgbClr val=\""+dstColor+"\">");
                  out.print("</a:srgbClr>");
                out.print("</a:gs>");
                out.print("<a:gs pos=\""+(pos*2)+"\">");
                out.print("<a:srgbClr val=\""+gradColor+"\">");
                out.print("</a:srgbClr>");
                out.print("</a:gs>");
            }
        }
        else if(variant==100) {
            if(angle!=8100000) {
                //set colors
                out.print("<a:gs pos=\"0\">");
                  out.print("<a:srgbClr val=\""+gradColor+"\">");
                  out.print("</a:srgbClr>");
                out.print("</a:gs>");
                out.print("<a:gs pos=\""+(pos*2)+"\">");
                out.print("<a:srgbClr val=\""+dstColor+"\">");
                out.print("</a:srgbClr>");
                out.print("</a:gs>");
            }
            else {
                out.print("<a:gs pos=\"0\">");
                  out.print("<a:srgbClr val=\""+dstColor+"\">");
                  out.print("</a:srgbClr>");
                out.print("</a:gs>");
                out.print("<a:gs pos=\""+(pos*2)+"\">");
                out.print("<a:srgbClr val=\""+gradColor+"\">");
                out.print("</a:srgbClr>");
                out.print("</a:gs>");
            }
        } 
        else if(variant==50) {
            if((angle!=0) && (angle!=2700000) && (angle!=8100000)) {
                //set colors
                out.print("<a:gs pos=\"0\">");
                  out.print("<a:srgbClr val=\""+gradColor+"\">");
                  out.print("</a:srgbClr>");
                out.print("</a:gs>");
                out.print("<a:gs pos=\""+pos+"\">");
                out.print("<a:srgbClr val=\""+dstColor+"\">");
                out.print("</a:srgbClr>");
                out.print("</a:gs>");                
                out.print("<a:gs pos=\""+(pos*2)+"\">");
                out.print("<a:srgbClr val=\""+gradColor+"\">");
                out.print("</a:srgbClr>");
                out.print("</a:gs>"); 
            }
            else{
                out.print("<a:gs pos=\"0\">");
                  out.print("<a:srgbClr val=\""+dstColor+"\">");
                  out.print("</a:srgbClr>");
                out.print("</a:gs>");
                out.print("<a:gs pos=\""+pos+"\">");
                out.print("<a:srgbClr val=\""+gradColor+"\">");
                out.print("</a:srgbClr>");
                out.print("</a:gs>");
                out.print("<a:gs pos=\""+(pos*2)+"\">");
                out.print("<a:srgbClr val=\""+dstColor+"\">");
                out.print("</a:srgbClr>");
                out.print("</a:gs>"); 
            }
        }
        else{
            if((angle==0) || (angle==2700000) || (angle==8100000)) {
                //set colors
                out.print("<a:gs pos=\"0\">");
                  out.print("<a:srgbClr val=\""+gradColor+"\">");
                  out.print("</a:srgbClr>");
                out.print("</a:gs>");
                out.print("<a:gs pos=\""+pos+"\">");
                out.print("<a:srgbClr val=\""+dstColor+"\">");
                out.print("</a:srgbClr>");
                out.print("</a:gs>");                
                out.print("<a:gs pos=\""+(pos*2)+"\">");
                out.print("<a:srgbClr val=\""+gradColor+"\">");
                out.print("</a:srgbClr>");
                out.print("</a:gs>"); 
            }
            else{
                out.print("<a:gs pos=\"0\">");
                  out.print("<a:srgbClr val=\""+dstColor+"\">");
                  out.print("</a:srgbClr>");
                out.print("</a:gs>");
                out.print("<a:gs pos=\""+pos+"\">");
                out.print("<a:srgbClr val=\""+gradColor+"\">");
                out.print("</a:srgbClr>");
                out.print("</a:gs>");
                out.print("<a:gs pos=\""+(pos*2)+"\">");
                out.print("<a:srgbClr val=\""+dstColor+"\">");
                out.print("</a:srgbClr>");
                out.print("</a:gs>"); 
            }
        }
        out.print("</a:gsLst>");
        
        // Type 7 gives a linear gradient along the converted angle. Type 5 gives a rectangular
        // path toward a corner, and type 6 a rectangular path from the centre. Any other type
        // prints only the stop list.
        if (style == 7) {
            out.print("<a:lin ang=\""+angle+"\" scaled=\"1\"/>");
        }
        else if (style == 5){ 
            FillToRect fsf2=fsf.getFillToRect();
            
            out.print("<a:path path=\"rect\">");
            out.print("<a:fillToRect");
            //fill to rect
            if(((int)fsf2.getLeft()==0)
                    && ((int)fsf2.getRight()==0)
                    && ((int)fsf2.getTop()==0) && ((int)fsf2.getBottom()==0) ){
                out.print(" r=\"100000\" b=\"100000\"/>");
            }
            else if(((int)fsf2.getLeft()==1)
                    && ((int)fsf2.getRight()==1)
                    && ((int)fsf2.getTop()==0) && ((int)fsf2.getBottom()==0) ){
                out.print(" l=\"100000\" b=\"100000\"/>");
            }
            else if(((int)fsf2.getLeft()==0)
                    && ((int)fsf2.getRight()==0)
                    && ((int)fsf2.getTop()==1) && ((int)fsf2.getBottom()==1) ){
                out.print(" t=\"100000\" r=\"100000\"/>");
            }
            else if(((int)fsf2.getLeft()==1)
                    && ((int)fsf2.getRight()==1)
                    && ((int)fsf2.getTop()==1) && ((int)fsf2.getBottom()==1) ){
                out.print(" l=\"100000\" t=\"100000\"/>");
            }
            else{
                // Any other combination prints an empty fillToRect with no insets.
                out.print("/>");
            }
            out.print("</a:path>");
        }else if (style == 6){
            //center gradient
            out.print("<a:path path=\"rect\">");
            // Insetting each side by 50% collapses the focus rectangle to the shape's centre.
            out.print("<a:fillToRect l=\"50000\" t=\"50000\" r=\"50000\" b=\"50000\"/>");
            out.print("</a:path>");
        }        
        
        out.print("</a:gradFill>");
    }
    
    // Maps a CALC gradient angle to the OOXML angle value
    private int toOoxmlAngle(int angle) {
        // OOXML angles are in 60000ths of a degree, so -135 becomes 45°, -90 becomes 0°, -45
        // becomes 135° and 0 becomes 90°.
        switch(angle){
        case -135: return 2700000;
        case  -90: return 0;
        case  -45: return 8100000;
        case    0: return 5400000;
        }
        
        // Unlisted angles also return 0, so the gradient code cannot tell them apart from -90.
        return 0;
    }
    
    /**
     * With a shape record, only fill type 0 prints here, using the foreground colour at its scaled
     * opacity. Without one, the chart record's fill pattern decides: pattern 0 means no fill, and
     * anything else means a solid fill in its foreground palette colour.
     */
    protected void writeSolidFill() {
        PrintWriter out = writer;
        if(shapeRecord != null) {
            DrawingShape shape=shapeRecord.getShape();
            FillFormat fsf=shape.getFillFormat();
            if(fsf.getType() == 0) {
                Color color=fsf.getForegroundColor().toColor(shape, (int)(fsf.getForegroundOpacity()*255.0));
                String solidColor=XlsxWriteUtils.toRgbHex(color.getRGB());
                
                out.print("<a:solidFill>");
                out.print("<a:srgbClr val=\""+solidColor+"\"/>");
                out.print("</a:solidFill>");
            }
        }
        else if(chartRecord != null) {
            if(chartRecord.getFillPattern() == 0) {
                out.print("<a:noFill/> ");
            }
            else {
                // The record's BIFF colour index names its palette entry by its model index.
                String solidColor=XlsxWriteUtils.toRgbHex(document.getWorkbook().getPalette().getColor(ColorIndexConverter.toModelIndex(chartRecord.getForegroundColorIndex())));
                out.print("<a:solidFill>");
                out.print("<a:srgbClr val=\""+solidColor+"\"/>");
                out.print("</a:solidFill>");
            }
        }        
    }
    
    protected void writeLine() {
        PrintWriter out = writer;
        if (lineRecord != null) {
            // The line colour is resolved the same way as the chart record's fill: from the BIFF
            // index to the model index to the palette entry.
            String lineColor=XlsxWriteUtils.toRgbHex(document.getWorkbook().getPalette().getColor(ColorIndexConverter.toModelIndex(lineRecord.getColorIndex())));
            short style = lineRecord.getPattern();
            int weight = -1;
            String type="solid";
            boolean pattern=false;
            String patternType="pct5";
            
            // Weight
            switch(lineRecord.getWeight()){
                case -1 : {
                    weight = 0;
                    break;
                }
                case 0 : {
                    weight = 1;
                    break;
                }
                case 1 : {
                    weight = 2;
                    break;
                }
                case 2 : {
                    weight = 3;
                    break;
                }
                default : {
                    weight = 1;
                }
            }
            weight = XlsxWriteUtils.toScaledValue(lineWidth, weight);

            // Style
            switch(style){
                case 0: {
                    type="solid";
                    break;
                }
                case 3: {
                    type="lgDashDot";
                    break;
                }
                case 4: {
                    type="lgDashDotDot";
                    break;
                }
                case 1: {
                    type="lgDash";
                    break;
                }
                case 2: {
                    type="sysDash";
                    break;
                }
                case 5: {
                    type="solid";
                    break;
                }
                case 6: {
                    pattern=true;
                    patternType="pct75";
                    break;
                }
                case 7: {
                    pattern=true;
                    patternType="pct50";
                    break;
                }
                case 8: {
                    pattern=true;
                    patternType="pct25";
                    break;
                }
            }
            
            // Line
            out.print("<a:ln w=\""+weight+"\">");
            if(style == 5) {
                out.print("<a:noFill/> ");
            }
            else {
                // Pattern lines use the border colour over a fixed white background and print no
                // prstDash. Only solid-fill lines carry the dash preset.
                if(pattern) {
                    out.print("<a:pattFill prst=\""+patternType+"\">");//pattern fill
                        out.print("<a:fgClr>"); //foreground
                            out.print("<a:srgbClr val=\""+lineColor+"\"/>");
                        out.print("</a:fgClr>");
                        out.print("<a:bgClr>"); //background
                            out.print("<a:srgbClr val=\"FFFFFF\"/>");
                        out.print("</a:bgClr>");
                    out.print("</a:pattFill>");
                }
                else{
                    out.print("<a:solidFill>");
                    out.print("<a:srgbClr val=\""+lineColor+"\"/>");
                    out.print("</a:solidFill>");
                    out.print("<a:prstDash val=\"" + type + "\"/>");
                }
            }
            out.print("</a:ln>");
        }
    }
    
    
    /**
     * When shadowEnabled is set, prints a black outer shadow with fixed distance and direction,
     * aligned bottom-right. Nothing from the records affects it.
     */
    private void writeOuterShadow(){
        PrintWriter out = writer;
        if (shadowEnabled) {
            out.print("<a:effectLst>");//shadow
                out.print("<a:outerShdw dist=\"35921\" dir=\"2700000\" algn=\"br\">");
                    out.print("<a:srgbClr val=\"000000\"/>");
                out.print("</a:outerShdw>");
            out.print("</a:effectLst>");
        }    
    }
    
    /**
     * Must be called before writeContent to affect the line width; it is read only when writeLine
     * scales the weight.
     */
    protected void setLineWidth(int lineWidth) {
        this.lineWidth = lineWidth;
    }
    
    /**
     * Must be set before writeContent, since writeOuterShadow checks it only at write time.
     */
    protected void setShadowEnabled(boolean shadowEnabled) {
        this.shadowEnabled = shadowEnabled;
    }
    
    /**
     * Setting a non-null record switches every fill decision away from chartRecord to this
     * record's drawing shape.
     */
    protected void setShapeRecord(ShapeHolderRecord shapeRecord) {
        this.shapeRecord = shapeRecord;
    }
    
    protected void setForegroundHex(String foregroundHex) {
        this.foregroundHex = foregroundHex;
    }
    
    protected void setBackgroundHex(String backgroundHex) {
        this.backgroundHex = backgroundHex;
    }
}
