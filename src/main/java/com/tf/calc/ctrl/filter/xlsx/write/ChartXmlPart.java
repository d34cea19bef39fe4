/*
 * Serializes one chart to DrawingML chart XML in memory and acts as the relationships part that
 * owns the chart's child parts: user-shape drawings and images. The constructor resolves the chart
 * data set and its primary and secondary groups, and write() then renders the XML through several
 * helper writers into a UTF-8 byte buffer that getInputStream() exposes. Image, item and
 * chart-count queries look at this part's own child parts first and then defer to the parent shape
 * group. The index field holds whichever relationship id was assigned most recently, and
 * getRelId() reports it.
 */
package com.tf.calc.ctrl.filter.xlsx.write;

import com.tf.common.debug.DebugLog;
import com.tf.common.debug.DebugCategory;
import com.tf.common.imageutil.ImageData;
import com.tf.cvcalc.doc.CalcDocument;
import com.tf.cvcalc.doc.CalcChartShape;
import com.tf.cvcalc.doc.UserShapeChart;
import com.tf.cvcalc.doc.chart.ChartDataSet;
import com.tf.cvcalc.doc.chart.ChartKind;
import com.tf.cvcalc.doc.chart.ChartObject;
import com.tf.cvcalc.doc.chart.DataLabelSet;
import com.tf.cvcalc.doc.chart.FillFormatHandler;
import com.tf.cvcalc.doc.chart.SeriesAxis;
import com.tf.cvcalc.doc.chart.rec.BorderRecord;
import com.tf.cvcalc.doc.chart.rec.DataLabelRecord;
import com.tf.cvcalc.doc.chart.rec.ShapeFormatRecord;
import com.tf.cvcalc.doc.chart.rec.ShapeHolderRecord;
import com.tf.cvcalc.doc.chart.rec.View3DRecord;
import com.tf.cvcalc.doc.chart.rec.charttype.PieFormat;
import com.tf.cvcalc.doc.formula.FormulaConverter;
import com.tf.drawing.DrawingShape;
import com.tf.drawing.IShapeList;

import java.awt.Rectangle;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

/**
 * Acts as image container, renderer and formula source for the helper writers, which receive this
 * instance as their owner.
 */
public class ChartXmlPart extends RelationshipsPartWriter implements ImageContainer, ImageRenderer, ItemHolder, FormulaSource {
	
	private DrawingShape drawingShape;
	/**
	 * Serialized chart XML. It is filled by a successful write() and cleared by dispose().
	 */
	private byte[] data;
	/**
	 * Number used only to build the part file name.
	 */
	private int chartNumber;
	private CalcDocument doc;
	private ChartDataSet chart;
	/**
	 * Taken from the first chart kind. The secondary group is set only when the data set has more
	 * than one kind.
	 */
	private ChartKind primaryGroup;
	private ChartKind secondaryGroup;
	private ChartObject primarySeries;
	/**
	 * Holds the same object as parentNode, typed as a formula source for the plot-area writer.
	 */
	private FormulaSource parent;
	private ShapeGroup parentNode;
	/**
	 * Latest relationship id. It starts at 1 and is overwritten by writeUserShapes and
	 * registerImage.
	 */
	private int index;
	/**
	 * Stays null unless setBounds is called before write(). It is handed to the user-shapes part.
	 */
	private Rectangle bounds;
	
	/**
	 * initChart runs last because it reads doc and drawingShape. For non-chart sheets the drawing
	 * shape must be a CalcChartShape, or the cast in initChart throws.
	 */
	public ChartXmlPart(int chartNumber, String basePath, DrawingShape drawingShape, CalcDocument doc, ShapeGroup parentNode) {
		super(basePath);
		this.chartNumber = chartNumber;
		this.drawingShape = drawingShape;
		this.doc = doc;
		this.parentNode = parentNode;
		this.parent = parentNode;
		initChart();
	}

	/**
	 * Requires at least one chart kind holding at least one chart object. Otherwise get(0) throws.
	 */
	private void initChart() {
		index = 1;

		// a chart document holds its chart itself, otherwise it comes from the drawing shape
		if (doc.getSheetType() == 2) {
			chart = doc.getChartDataSet();
		} else {
			chart = (ChartDataSet) ((CalcChartShape) drawingShape).getChart();
		}
		
		// Both branches set the same primary group and series. The only difference is that the
		// secondary group is filled when there are two or more kinds.
		if (chart.getChartKinds().size() == 1) {
			primaryGroup = chart.getChartKind(0);
			primarySeries = (ChartObject) primaryGroup.getChartObjects().get(0);
		} else {
			primaryGroup = chart.getChartKind(0);
			primarySeries = (ChartObject) primaryGroup.getChartObjects().get(0);
			secondaryGroup = chart.getChartKind(1);
		}		
	}

	/**
	 * Builds the whole document in memory. Only an UnsupportedEncodingException is caught: it is
	 * logged, and data keeps its previous value, which is null on a first call.
	 */
	@Override
	public boolean write() {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		try {
			OutputStreamWriter osw = new OutputStreamWriter(bo, "UTF-8");
			PrintWriter pw = new PrintWriter(osw);

			// xml header
			pw.println("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>");
			// chart root element
			pw.print("<c:chartSpace xmlns:c=\"http://schemas.openxmlformats.org/drawingml/2006/chart\" xmlns:a=\"http://schemas.openxmlformats.org/drawingml/2006/main\" xmlns:r=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships\">");
			
			//content
			writeChart(pw);		
			
			// Written after the chart content so the userShapes element comes last inside
			// chartSpace. This call also creates and writes the drawing part and updates index.
			writeUserShapes(pw);
			
			//end root element
			pw.print("</c:chartSpace>");
			
			// Closing the PrintWriter flushes the OutputStreamWriter into the buffer. It must
			// happen before toByteArray, or trailing text would be lost.
			pw.close();

			data = bo.toByteArray();
		}
		catch (UnsupportedEncodingException e) {
			DebugLog.log(DebugCategory.CALC, e.getMessage(), e);
		} finally {
			try {
	            bo.close();
            } catch (IOException e) {
            }
		}		
		// Returns true whether or not the encoding failure occurred.
		return true;
	}
	
	/**
	 * Inside c:chart it writes, in order: the title-driven AxesWriter output, view3D plus floor
	 * and walls, the PlotAreaWriter output, and the legend. Plot-area shape properties and the
	 * chart-wide text properties are written after c:chart closes.
	 */
	private void writeChart(PrintWriter pw) {
		pw.print("<c:lang val=\"" + XlsxWriteUtils.getLocaleTag() + "\"/>");
		pw.print("<c:chart>");
			writeAxes(pw);
			
			writeView3D(pw);	
			
			writeSeries(pw);
			writeLegend(pw,chart);
		pw.print("</c:chart>");
		
		writePlotArea(pw);
		writeTextProperties(null, doc, pw);
	}
	
	/**
	 * Writes nothing unless hasSeriesWithFlag holds for the primary group. The primary axis
	 * supplies the wall formats and the secondary axis supplies the floor format.
	 */
	private void writeView3D(PrintWriter pw) {

		if (!XlsxWriteUtils.hasSeriesWithFlag(chart, primaryGroup))
			return;

		View3DRecord viewRecord = primaryGroup.getView3D();
		boolean perspective = viewRecord.isPerspective();
		SeriesAxis criteriaAxis = primaryGroup.getPrimaryAxis();
		SeriesAxis valueAxis = primaryGroup.getSecondaryAxis();

		pw.print("<c:view3D>");
			pw.print("<c:rotX val=\"" + viewRecord.getRotationX() + "\"/>");
		
			// hPercent is written only when auto scaling is on. Otherwise the element is omitted.
			if (viewRecord.isAutoScaling()) {
				pw.print("<c:hPercent val=\"100\"/>");
			}
			// chart type 4 takes its rotation from the pie record
			if (XlsxWriteUtils.resolveChartType(primarySeries, primaryGroup) == 4) {
				PieFormat pie = (PieFormat) primarySeries.getChartTypeRecord();
				short angle = pie.getFirstSliceAngle();
				pw.print("<c:rotY val=\"" + angle + "\"/>");
			
			} else {	
				pw.print("<c:rotY val=\"" + viewRecord.getRotationY() + "\"/>");
			}

			pw.print("<c:depthPercent val=\"" + viewRecord.getDepthPercent() + "\"/>");
		
			// With perspective, rAngAx is 0 and the perspective angle follows. Without it, only
			// rAngAx 1 is written.
			if (perspective) {
				pw.print("<c:rAngAx val=\"0\"/>");
				pw.print("<c:perspective val=\"" + viewRecord.getPerspectiveAngle() + "\"/>");
			} else {
				pw.print("<c:rAngAx val=\"1\"/>");
			}
		pw.print("</c:view3D>");

		// Floor and walls come after the closing view3D tag, and only on this 3D path.
		writeFloor(pw, valueAxis);
		writeSideWall(pw, criteriaAxis);
		writeBackWall(pw, criteriaAxis);
	}

	/**
	 * Skipped when hasNoPieChart is false. It is also skipped entirely when the value axis lacks a
	 * shape format or fill handler, so no empty floor element is emitted.
	 */
	private void writeFloor(PrintWriter pw, SeriesAxis valueAxis) {
	
		if (!XlsxWriteUtils.hasNoPieChart(primaryGroup))
			return;
		
		// for 3D tag
		ShapeFormatRecord formatRecord = valueAxis.getShapeFormat();
		FillFormatHandler fillFormatHandler = valueAxis.getFillFormatHandler();
		ShapeHolderRecord shapeRecord = valueAxis.getShapeHolder();
		boolean shadowCast = false;

		if (formatRecord == null || fillFormatHandler == null)
			return;
		
		BorderRecord borderRecord = null;
		if (fillFormatHandler != null) {
			borderRecord = fillFormatHandler.getBorderRecord();
		}
		
		pw.print("<c:floor>");
			// An auto format is swapped for the factory outline record with its default pattern.
			// The walls instead force that pattern to 0.
			if (formatRecord == null || formatRecord.isAuto()) {
				formatRecord = ChartRecordFactory.createOutlineRecord();
			}
			if (borderRecord == null || borderRecord.isAuto()) {
				borderRecord = ChartRecordFactory.createWallBorderRecord();		
			}
			ChartShapePropertiesWriter prop = new ChartShapePropertiesWriter(this, formatRecord, borderRecord, this.getChart(), primaryGroup, doc, pw);
			// Floor and both walls use width 5, the plot area uses 3, and the legend uses 4.
			prop.setLineWidth(5);
			if(shadowCast)
				prop.setShadowEnabled(true);		
			prop.setShapeRecord(shapeRecord);
			prop.write();
		pw.print("</c:floor>");
	}
	
	//used 3D chart only
	private void writeSideWall(PrintWriter pw, SeriesAxis criteriaAxis) {

		// Same guard and null checks as the floor, but the format and border come from the
		// criteria axis.
		if (!XlsxWriteUtils.hasNoPieChart(primaryGroup))
			return;
		
		// for 3D tag
		ShapeFormatRecord formatRecord = criteriaAxis.getShapeFormat();
		FillFormatHandler fillFormatHandler = criteriaAxis.getFillFormatHandler();
		ShapeHolderRecord shapeRecord = criteriaAxis.getShapeHolder();
		boolean shadowCast = false;
		
		if (formatRecord == null || fillFormatHandler == null)
			return;
		
		// If border record exists, we must process it
		BorderRecord borderRecord = null;
		if (fillFormatHandler != null) {
			borderRecord = fillFormatHandler.getBorderRecord();
		}
		pw.print("<c:sideWall>");
			// set default value if that doesn't exist.
			if (formatRecord == null)
				formatRecord = ChartRecordFactory.createOutlineRecord();
			else if (formatRecord.isAuto()) {
				formatRecord = ChartRecordFactory.createOutlineRecord();
				// An automatic wall format becomes an outline record with pattern 0.
				formatRecord.setPattern((short) 0);
			}
			if (borderRecord == null || borderRecord.isAuto()) {
				borderRecord = ChartRecordFactory.createWallBorderRecord();		
			}
			ChartShapePropertiesWriter prop = new ChartShapePropertiesWriter(this,
					formatRecord, borderRecord, this.getChart(), primaryGroup,
					doc, pw);
			prop.setLineWidth(5);
			if(shadowCast)
				prop.setShadowEnabled(true);
			prop.setShapeRecord(shapeRecord);
			prop.write();
		pw.print("</c:sideWall>");
	}

	//used 3D chart only
	private void writeBackWall(PrintWriter pw, SeriesAxis criteriaAxis) {

		if (!XlsxWriteUtils.hasNoPieChart(primaryGroup))
			return;

		// for 3D tag
		ShapeFormatRecord formatRecord = criteriaAxis.getShapeFormat();
		// Reads the same criteria-axis records as the side wall, so both walls get identical fill
		// and border.
		FillFormatHandler fillFormatHandler = criteriaAxis.getFillFormatHandler();
		ShapeHolderRecord shapeRecord = criteriaAxis.getShapeHolder();
		boolean shadowCast = false;
		
		if (formatRecord == null || fillFormatHandler == null)
			return;
		
		// If border record exists, we must process it
		BorderRecord borderRecord = null;
		if (fillFormatHandler != null) {
			borderRecord = fillFormatHandler.getBorderRecord();
		}
		pw.print("<c:backWall>");
			// set default value if that doesn't exist.
			if (formatRecord == null)
				formatRecord = ChartRecordFactory.createOutlineRecord();
			else if (formatRecord.isAuto()) {
				formatRecord = ChartRecordFactory.createOutlineRecord();
				formatRecord.setPattern((short) 0);
			}
			if (borderRecord == null || borderRecord.isAuto()) {
				borderRecord = ChartRecordFactory.createWallBorderRecord();		
			}
			ChartShapePropertiesWriter prop = new ChartShapePropertiesWriter(this,
					formatRecord, borderRecord, this.getChart(), primaryGroup,
					doc, pw);
			prop.setLineWidth(5);
			if(shadowCast)
				prop.setShadowEnabled(true);
			prop.setShapeRecord(shapeRecord);
			prop.write();
		pw.print("</c:backWall>");
	}			
	
	/**
	 * Runs AxesWriter only when the chart has a title. Without a title nothing is written here.
	 */
	private void writeAxes(PrintWriter pw) {
		if (getChart().getTitle() != null)
			(new AxesWriter(getChart().getTitle(),chart,primaryGroup,doc,this,pw)).write();		
	}
	
	/**
	 * Uses the plot-area frame's format, border, shape holder and shadow flag when a frame exists.
	 * Null or auto records fall back to the root record and plain border.
	 */
	private void writePlotArea(PrintWriter pw) {

		DataLabelSet dataLabelSet = getChart().getPlotArea().getFrame();
		ShapeFormatRecord formatRecord = null;
		BorderRecord borderRecord = null;
		ShapeHolderRecord shapeRecord = null;
		boolean shadowCast = false;
		
		if(dataLabelSet != null) {
			formatRecord = dataLabelSet.getShapeFormat();
			borderRecord = dataLabelSet.getBorder();
			shapeRecord = dataLabelSet.getShapeHolder();
			shadowCast = dataLabelSet.hasShadow();
		} else {
			// These defaults are marked non-auto, so the fallback step below keeps them: an
			// outline with pattern 0 and a plain border with pattern 5. The shape holder stays
			// null.
			formatRecord = ChartRecordFactory.createOutlineRecord();
			formatRecord.setPattern((short) 0);
			formatRecord.setAuto(false);
			
			borderRecord = ChartRecordFactory.createPlainBorderRecord();
			borderRecord.setPattern((short)5);
			borderRecord.setAuto(false);
		}
		
		// set default value if that doesn't exist.
		if (formatRecord == null || formatRecord.isAuto())
			formatRecord = ChartRecordFactory.createRootRecord();
		if (borderRecord == null || borderRecord.isAuto())
			borderRecord = ChartRecordFactory.createPlainBorderRecord();

		ChartShapePropertiesWriter prop = new ChartShapePropertiesWriter(this, formatRecord, borderRecord, getChart(), primaryGroup, doc, pw);
		prop.setLineWidth(3);
		if (shadowCast)
			prop.setShadowEnabled(true);
		prop.setShapeRecord(shapeRecord);
		prop.write();
	}
	
	private void writeTextProperties(DataLabelRecord dataLabelRecord, CalcDocument doc, PrintWriter pw) {
		new TextPropertiesWriter("txPr", null, dataLabelRecord, doc, getChart(), primaryGroup, pw).write();
	}

	/**
	 * Acts only for a UserShapeChart that has user shapes. Every shape from its list is copied
	 * into a new ChartUserShapesPart.
	 */
	private void writeUserShapes (PrintWriter pw) {	
		if (getChart() instanceof UserShapeChart) {
			if (((UserShapeChart)getChart()).getUserShapes() != null) {
				
				// Numbers the new drawing after the parent's current drawing count. For example, 2
				// existing drawings give path index 3.
				int pathIndex = parentNode.getDrawingCount() + 1;
				ChartUserShapesPart drawingPart = new ChartUserShapesPart(null, parentNode, this, doc, pathIndex, "xl/drawings", this.bounds);
				IShapeList shp = ((UserShapeChart)getChart()).getUserShapes().getShapeList();
				
				for (int j = 0; j < shp.getShapeCount(); j++) {
					drawingPart.addShape(shp.getShape(j));
				}
				// The relationship is registered before the part is written, and the returned id
				// is stored as index and used in the r:id attribute.
				int index = addPartRelationship(drawingPart, getBasePath() + "/");
				drawingPart.write();
				setIndex(index);
				pw.print("<c:userShapes r:id=\"rId" + index + "\"/>");				
			}
		}		
	}
	
	/**
	 * Emits nothing when the chart has no legend.
	 */
	private void writeLegend(PrintWriter pw, ChartDataSet chart) {
		
		if (chart.getLegend() != null)
			(new LegendWriter(this,chart,doc,primaryGroup,pw)).write();					
	}
	
	private void writeEmptyFirst(PrintWriter pw) {
	}
	
	private void writeEmptySecond(PrintWriter pw) {
	}
	
	/**
	 * Hands the formula source, this owner and the drawing shape to PlotAreaWriter, which writes
	 * the series content.
	 */
	private void writeSeries(PrintWriter pw) {
		new PlotAreaWriter(parent, this, getChart(), primaryGroup, drawingShape, doc, pw).write();		
	}

	/**
	 * Returns the relationship id set most recently: 1 after construction, or the id from the last
	 * user-shapes or image registration.
	 */
	public int getRelId() {
		return index;
	}
	
	private void setIndex(int index) {
	    this.index = index;
    }

	@Override
	public String getContentType() {
		return "application/vnd.openxmlformats-officedocument.drawingml.chart+xml";
	}

	/**
	 * After this, getInputStream has no data until write() runs again.
	 */
	public void dispose() {
	    this.data = null;
    }

	/**
	 * Valid only after a successful write() and before dispose(). Otherwise data is null.
	 */
	public InputStream getInputStream() {
	    return new ByteArrayInputStream(data);
    }

	/**
	 * For example, chart number 3 gives chart3.xml.
	 */
	public String getFileName() {
	    return "chart" + this.chartNumber + ".xml";
    }

	/**
	 * Returns null, after logging, if the URI cannot be built.
	 */
	public URI getRelationshipType() {
		URI type = null;
		try {
			type = new URI("http://schemas.openxmlformats.org/officeDocument/2006/relationships/chart");
		} catch (URISyntaxException e) {
			DebugLog.log(DebugCategory.CALC, e.getMessage(), e);
		}
		return type;
	}
	
	public DrawingShape getDrawingShape() {
		return drawingShape;
	}
	
	private ChartDataSet getChart() {
		return chart;
	}

	/**
	 * The result is null, after logging, when the edited string is not a valid URI.
	 */
	@Override
	public URI getTarget(String basePath) {
		URI relativeUri = null;
		// Both replacements treat their first argument as a regular expression. For example, a URI
		// string "xl/media/image1.png" that does not contain basePath becomes
		// "../media/image1.png".
		String partPath = getUri().toString().replaceFirst(basePath, "").replaceFirst("xl", "..");
		try {
			relativeUri = new URI(partPath);
		} catch (URISyntaxException e) {
			DebugLog.log(DebugCategory.CALC, e.getMessage(), e);
		}
		return relativeUri;
	}

	/**
	 * Adds this part's image parts to the list, skipping any already in it, and recurses into
	 * child image containers. It does nothing unless the parent is an ImageContainer and child
	 * parts exist.
	 */
	public void addParts(List images) {
		if (parentNode instanceof ImageContainer && parts != null) {
			for (XlsxPart part : (List<XlsxPart>) parts) {
				if (part instanceof ImagePart && !images.contains(part)) {
					images.add((ImagePart)part);	
				} else if (part instanceof ImageContainer) {
					((ImageContainer)part).addParts(images);
				}
			}
		}
	}
	
	public int getCount() {
		return parentNode.getCount();
	}
	
	/**
	 * Matches images by reference, not content. If none matches, it asks the parent. It returns
	 * null when the parent is not an ImageContainer, which makes registerImage create a new part.
	 */
	public ImagePart createPart(ImageData bi) {
		if (parentNode instanceof ImageContainer) {
			if (parts != null) {
				for (XlsxPart part : (List<XlsxPart>) parts) {
					if (part instanceof ImagePart) {
						ImagePart imgPart = (ImagePart) part;
						if (imgPart.getImageData() == bi)
							return imgPart;
					}
				}
			}
			return parentNode.createPart(bi);
		}
		return null;
	}

	/**
	 * Appends child chart parts only when the parent is an ItemHolder.
	 */
	public void setItems(List items) {
		if (parentNode instanceof ItemHolder && parts != null) {
			for (XlsxPart part : (List<XlsxPart>) parts) {
				if (part instanceof ChartXmlPart) {
					items.add((ChartXmlPart)part);
				}
			}
		}
	}

	/**
	 * Counts child chart parts and adds the parent's total. For example, 2 children and a parent
	 * total of 3 give 5. It returns 0 when the parent is not an ItemHolder.
	 */
	public int getChartCount() {
		if (parentNode instanceof ItemHolder) {
			int count = 0;
			if (parts != null) {
				for (XlsxPart part : (List<XlsxPart>) parts) {
					if (part instanceof ChartXmlPart) {
						++count;
					}
				}
			}
			return count + parentNode.getChartCount();
		}
		return 0;
	}

	/**
	 * Formula conversion is delegated entirely to the parent shape group.
	 */
	public FormulaConverter getFormula() {
		return parentNode.getFormula();
	}
	
	/**
	 * Reuses an image that is already registered, relating it to this chart when another part made
	 * it. Otherwise it adds a media part numbered after the current image count and records its
	 * relationship id both here and on the image part.
	 */
	public void registerImage(ImageData bi, DrawingShape drawingShape) {
		ImagePart foundImg = createPart(bi);
		if (foundImg == null) {
			// Media part number and second argument both come from the parent's count plus one.
			// For example, 4 images give image number 5.
			ImagePart imagePart = new ImagePart("xl/media", getCount() + 1, getCount() + 1, bi, true);
			int index = addPartRelationship(imagePart, getBasePath() + "/");
			imagePart.write();
			setIndex(index);
			imagePart.setIndex(index);
		}
		else {
			// A found image that is already a child reuses its list position plus one as its id:
			// position 0 gives 1. An image from elsewhere is related to this chart and gets a
			// fresh id.
			setIndex(parts != null && parts.contains(foundImg) ? parts.indexOf(foundImg) + 1 : addPartRelationship(foundImg, getBasePath() + "/"));
		}
	}

	/**
	 * Collects the user-shapes parts that writeUserShapes added as children.
	 */
	public void collectShapeGroups(List shapeGroups) {
		if (parts != null) {
			for (XlsxPart part : (List<XlsxPart>) parts) {
				if (part instanceof ChartUserShapesPart) {
					shapeGroups.add((ShapeGroup)part);
				}
			}
		}		
	}

	/**
	 * Must be called before write() for the bounds to reach the user-shapes part.
	 */
	public void setBounds(Rectangle rect) {
		this.bounds = rect;
	}
}
