/*
 * Emits the type-specific child elements of a pie-family chart as XML text on the inherited
 * writer. writeContent() calls one writer per element in a fixed order, and that order is the
 * element order in the output. Each writer resolves the chart type again through
 * XlsxWriteUtils.resolveChartType and writes nothing unless the code matches. Type 15 drives the
 * split and second-plot elements, read from the chart's type record cast to CT_PieSer. Types 4 and
 * 8 drive explosion and first slice angle, and type 8 alone adds a hole size. Series come from the
 * shared data set, filtered by chart index.
 */
package com.tf.calc.ctrl.filter.xlsx.write;

import com.tf.cvcalc.doc.CalcDocument;
import com.tf.cvcalc.doc.chart.ChartDataSet;
import com.tf.cvcalc.doc.chart.ChartKind;
import com.tf.cvcalc.doc.chart.ChartObject;
import com.tf.cvcalc.doc.chart.ChartSeries;
import com.tf.cvcalc.doc.chart.DataPoint;
import com.tf.cvcalc.doc.chart.rec.BorderRecord;
import com.tf.cvcalc.doc.chart.rec.PieSplitRecord;
import com.tf.cvcalc.doc.chart.rec.ShapeFormatRecord;
import com.tf.cvcalc.doc.chart.rec.charttype.CT_PieSer;
import com.tf.cvcalc.doc.chart.rec.charttype.PieFormat;

import java.io.PrintWriter;
import java.util.ArrayList;

/**
 * Writes the pie-family chart content. Every element writer checks the resolved chart type itself,
 * so the calls in writeContent() can run unconditionally.
 */
public class PieChartWriter extends ChartSeriesWriter {

    public PieChartWriter(FormulaSource formulaSource, ImageRenderer imageRenderer, ChartDataSet dataSet, ChartObject chart,
            ChartKind candidateType, CalcDocument doc, PrintWriter out) {
        super(formulaSource, imageRenderer, dataSet, chart, candidateType, doc, out);
    }

    @Override
    protected void writeContent() {
        // Moving a call here moves its element in the output, so new elements must be inserted at
        // the position they take in the XML.
        writeOfPieType();
        writeVaryColors();
        writeSeries();
        writeShape();
        writeFirstSliceAngle();
        writeHoleSize();
        writeGapWidth();
        writeSplitType();
        writeSplitPos();
        writeCustSplit();
        writeSecondPieSize();
        writeSerLines();

    }
    
    /*
     * custSplit lists the points that are placed in the second plot.
     */
    private void writeCustSplit() {
    	
    	if( XlsxWriteUtils.resolveChartType(getChart(), this.getChartKind()) == 15){
    		CT_PieSer tempSer = (CT_PieSer)(Object)getChart().getChartTypeRecord();
    	
	    	// Only split type 3, the code writeSplitType writes as "cust", has a custom point
	    	// list; every other split type writes nothing here.
	    	if( ((CT_PieSer)tempSer).getSplitType() == 3 ){
	        	
	        	// Without a split record no custSplit element is written, even for a custom split.
	        	PieSplitRecord instance = getChart().getSplitRecord();
	        	if (instance != null) {
	        		short sNum = instance.getPointCount();
	        		byte[] buffer = instance.getBits();
	        		byte value = 1;
	        		byte result ;
	        		short index;
	        		boolean bFound = false;
	        		// The first pass only checks whether any point's bit is set, so that an empty
	        		// custSplit element is never written.
	        		for(int i = 0; i < sNum; i++){
	        			// locate the bit of point i in the buffer
	        			index = (short)(sNum - (byte)(i + 1));
	        			// Bits are read from the end of the buffer: point i uses bit (sNum-1-i) %
	        			// 8 of byte sNum/8 - (sNum-1-i)/8; with sNum 10, point 0 is bit 1 of byte
	        			// 0, point 1 is bit 0 of byte 0 and point 9 is bit 0 of byte 1.
	        			result = (byte)(index % 8);
	        			index = (short)(sNum / 8 - index / 8);        			
	        			result = (byte)(value << result);
	        			// A set bit places that point in the second plot.
	        			if( ( buffer[(int)index] & result ) == result){
	        				bFound = true;
	        				break;
	        			}        			
	        		}
	        		
	        		if(bFound){
	        			 writer.print("<c:custSplit>");
	        			
	        			// The second pass repeats the same bit lookup and writes each set point by
	        			// its zero-based index i.
	        			for(int i = 0; i < sNum; i++){
		        			index = (short)(sNum - (byte)(i + 1));
		        			result = (byte)(index % 8);
		        			index = (short)(sNum / 8 - index / 8);        			
		        			result = (byte)(value << result);
		        			if( ( buffer[(int)index] & result ) == result){
		        				writer.print("<c:secondPiePt val=\"" + i + "\"/>");
		        			}        			
		        		}        			
	        			writer.print("</c:custSplit>");
	        			
	        		}
	        	}

	    	}   	 
    	

    	}
        
    }

    private void writeOfPieType() {
        if (XlsxWriteUtils.resolveChartType(getChart(), this.getChartKind()) == 15) {
            String pieType = "pie";

            CT_PieSer tempSer = (CT_PieSer)(Object)getChart().getChartTypeRecord();
            // Of-pie type code 2 writes "bar"; every other code, including 1, keeps "pie".
            if (((CT_PieSer)tempSer).getOfPieType() == 2) {
                pieType = "bar";
            }
            writer.print("<c:ofPieType" + " val=\"" + pieType + "\"" + "/>");
        }
    }

    private void writeVaryColors() {
    	// varyColors is written only for default-styled charts and is otherwise left out.
    	if(getChart().getProperties().isDefaultStyle()){
    		writer.print(" <c:varyColors val=\"1\"/>");
    	}
    }

    @Override
    protected void writeSeries() {
        // Only series whose chart index equals getSeriesIndex() belong to this chart group; idx is
        // the position in the whole series list while order comes from the series, so with three
        // series where only the last matches, that series gets idx 2.
        ArrayList series = getChartDataSet().getSeriesList();
        int chartNum = getSeriesIndex();
        for (int serieNum = 0; serieNum < series.size(); serieNum++) {
            ChartSeries ser = (ChartSeries) series.get(serieNum);

            if (ser.getChartIndex() == chartNum) {
                int serOrder = ser.getOrder();

                writer.print("<c:ser>");
                writer.print("<c:idx val=\"" + serieNum + "\"/>");
                writer.print("<c:order val=\"" + serOrder + "\"/>");

                // dropSpPr is a constant false here, so writeSeriesFormat receives false for every
                // series.
                boolean dropSpPr = false;
                // These calls run in the order the series children appear in the output.
                writeSeriesText(ser);
                writeSeriesFormat(ser, serOrder, dropSpPr);
                writeExplosion(ser);

                writeDataPoints(ser, serOrder);
                writeDataLabels(ser, serieNum);

                writeCategories(ser, serieNum);
                writeValues(ser, serieNum);

                writer.print("</c:ser>");
            }
        }
    }
    
    private void writeExplosion(ChartSeries ser) {
        /*
         * explosion: distance of an exploded data point from the center of the pie.
         * Only applicable to pie and doughnut charts.
         */
        boolean create = false;
        short exp_val = 0;
        
        // The chart-level data point supplies a default explosion; a series format with its own
        // explosion record replaces it because it is read second.
        DataPoint dp = getChart().getDataPoint();
        if( XlsxWriteUtils.resolveChartType(getChart(), this.getChartKind()) == 8 || 
        		XlsxWriteUtils.resolveChartType(getChart(), this.getChartKind()) == 4 ){
        	if (dp != null){
        		
        		com.tf.cvcalc.doc.chart.rec.ExplosionRecord ext = dp.getExplosion();
        		if (ext != null){
        			create = true;
        			exp_val = ext.getPercent();
        		}        		
        	}
            
            // dp is reused for the series format; a series format without an explosion record
            // leaves the chart-level value in place.
            if (ser != null && (dp = ser.getSeriesFormat()) != null){
            	com.tf.cvcalc.doc.chart.rec.ExplosionRecord ext = dp.getExplosion();
        		if (ext != null){
        			create = true;
        			exp_val = ext.getPercent();
        		} 
            }
            
            // Nothing is written when neither level has an explosion record, even in a matching
            // chart type.
            if( create ){
    			writer.print("<c:explosion val =\"" + exp_val + "\"/>");
    		}
        }
    }        

    private void writeFirstSliceAngle() {
        if (XlsxWriteUtils.resolveChartType(getChart(), this.getChartKind()) != 4 && XlsxWriteUtils.resolveChartType(getChart(), this.getChartKind()) != 8) {
            return;
        }

        // 3D charts get no firstSliceAng element.
        if (is3D()) {
            return;
        }

        // For types 4 and 8 the type record is read as a PieFormat rather than as a CT_PieSer.
        PieFormat pieFormat = (PieFormat)(Object)getChart().getChartTypeRecord();
        short firstSliceAngle = pieFormat.getFirstSliceAngle();
        writer.print("<c:firstSliceAng val=\"" + firstSliceAngle + "\"/>");
    }
    
    private void writeSerLines() {     	
    	if (XlsxWriteUtils.resolveChartType(getChart(), this.getChartKind()) != 15) {
            return;
        }
    	
    	com.tf.cvcalc.doc.chart.ChartLines lines = getChart().getSeriesLines();
    	
    	if(lines != null){
    		
            ShapeFormatRecord spFormat = null;
            BorderRecord border = lines.getBorder();
            // A missing or automatic border is replaced by BorderRecord.createDefault(), so a
            // written serLines element carries an explicit line format.
            if( border == null || border.isAuto() ) {
                border = BorderRecord.createDefault();
            }

            writer.print("<c:serLines>");
            // No shape format is passed, so only the border drives the shape properties written
            // inside serLines.
            ChartShapePropertiesWriter sprWriter = new ChartShapePropertiesWriter(null, spFormat, border, getChartDataSet(), this.getChartKind(),
                    getDocument(), writer);
            sprWriter.write();
            writer.print("</c:serLines>");
    	}    	
    }    

    private void writeHoleSize() {
        // Only type 8 has a hole size.
        if (XlsxWriteUtils.resolveChartType(getChart(), this.getChartKind()) != 8) {
            return;
        }
        
        PieFormat pieFormat = (PieFormat)(Object)getChart().getChartTypeRecord();
        short holeSize = pieFormat.getHoleSize();
        writer.print("<c:holeSize val=\"" + holeSize + "\"/>");
    }
    
    /*
     * gapWidth between the pie and the second plot.
     */
    private void writeGapWidth() {
        
    	if( XlsxWriteUtils.resolveChartType(getChart(), this.getChartKind()) == 15){
    	    	
    		CT_PieSer tempSer = (CT_PieSer)(Object)getChart().getChartTypeRecord();
	        writer.print("<c:gapWidth val=\"" + ((CT_PieSer)tempSer).getGapWidth() + "\"/>");
    	}
    }
    
    private void writeSplitType(){
    	if( XlsxWriteUtils.resolveChartType(getChart(), this.getChartKind()) == 15){
    		
    		CT_PieSer tempSer = (CT_PieSer)(Object)getChart().getChartTypeRecord();
	    	// Split type codes outside 0 to 3 fall through to "auto".
	    	String stgSplit = "auto";
	    	
	    	switch(((CT_PieSer)tempSer).getSplitType()){
		    	case 0:
		    		stgSplit = "pos";
		    		break;
		    	case 1:
		    		stgSplit = "val";
		    		break;
		    	case 2:
		    		stgSplit = "percent";
		    		break;
		    	case 3:
		    		stgSplit = "cust";
		    		break;
		    	default:
		    		break; 	
	    	}
	    	writer.print("<c:splitType val=\"" + stgSplit + "\"/>");  	
    	}
    }
    
    private void writeSplitPos(){
    	if( XlsxWriteUtils.resolveChartType(getChart(), this.getChartKind()) == 15){
    		
    		CT_PieSer ser = (CT_PieSer) (Object) getChart().getChartTypeRecord();    		
    		// splitPos is written only for of-pie type codes 1 and 2 and only for position, value
    		// and percent splits; custom (3) and other codes write none.
    		if( ser.getOfPieType() == 1  || ser.getOfPieType() == 2){
    			switch( ser.getSplitType() ){
        			case 0:
        				// An auto split writes fixed defaults instead of the stored fields: 2 for
        				// position, 2 for value and 33 for percent.
        				short sVal = 2;
        				if(!ser.isAutoSplit()){
    		    			sVal = ser.getSplitPosition();  	    			
    		    		}
        				writer.print("<c:splitPos val=\"" + sVal + "\"/>"); 
        				break;
        			case 1:
        				// Printed as a double, so the auto value appears as 2.0.
        				double dVal = 2;
        				if(!ser.isAutoSplit()){
    		    			dVal = ser.getSplitValue();		    			
    		    		}
        				writer.print("<c:splitPos val=\"" + dVal + "\"/>"); 
        				break;
        			case 2:
        				short iVal = 33;
        				if(!ser.isAutoSplit()){
        					iVal = ser.getSplitPercent();					    			
    		    		}
        				writer.print("<c:splitPos val=\"" + iVal + "\"/>"); 
        				break;
        			default:
        				break;
    	    	}
        		
    		}    		   	
    	}
      
    }
    
    private void writeSecondPieSize(){
    	if( XlsxWriteUtils.resolveChartType(getChart(), this.getChartKind()) == 15){
    		
    		CT_PieSer ser = (CT_PieSer) (Object) getChart().getChartTypeRecord();
    		writer.print("<c:secondPieSize val=\"" + ser.getSecondPieSize() + "\"/>");  
    	}        
    }    
}
