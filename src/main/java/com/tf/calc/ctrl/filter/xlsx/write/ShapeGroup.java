/*
 * Builds one sheet's DrawingML drawing part in memory: shapes queued through addShape are written
 * by write() as a UTF-8 wsDr document, and the bytes are served by getInputStream until dispose()
 * drops them. A sheet of type 2 instead gets a single absolute-anchored chart frame sized from the
 * document's visible size. Each queued shape is routed by kind to group, WordArt, chart, picture,
 * connector or plain-shape writers. Charts and images become related parts, and the relationship
 * id is kept in relId, which writeChartFrame sets before writeGraphicFrame reads it into r:id.
 * styleApplier carries the computed bounds from the anchor step to the transform writers.
 */
package com.tf.calc.ctrl.filter.xlsx.write;

import com.tf.common.debug.DebugLog;
import com.tf.common.debug.DebugCategory;
import com.tf.cvcalc.ctrl.ChartContext;
import com.tf.cvcalc.ctrl.filter.AnchorCalculator;
import com.tf.cvcalc.ctrl.filter.xlsx.XlsxFilterContext;
import com.tf.cvcalc.doc.CalcDocument;
import com.tf.cvcalc.doc.CellAnchor;
import com.tf.cvcalc.doc.ClientTextbox;
import com.tf.cvcalc.doc.ShapeAnchor;
import com.tf.cvcalc.doc.CalcChartShape;
import com.tf.cvcalc.doc.chart.ChartDataSet;
import com.tf.drawing.ShapeConnection;
import com.tf.drawing.DrawingShape;
import com.tf.drawing.openxml.drawingml.defaultImpl.ex.elementholder.model.ShapeHolder;
import com.tf.drawing.openxml.drawingml.defaultImpl.ex.picture.model.PictureModel;
import com.tf.drawing.openxml.drawingml.defaultImpl.ex.picture.model.ShapeModel;
import com.tf.drawing.openxml.drawingml.ex.exporters.DrawingExporter;
import com.tf.drawing.openxml.drawingml.ex.exporters.ShapeExporter;
import com.tf.drawing.openxml.drawingml.ex.model.objects.NonVisualDrawingProps;
import com.tf.drawing.openxml.drawingml.ex.model.objects.NonVisualGraphicFrameProps;
import com.tf.drawing.openxml.drawingml.ex.model.objects.Xfrm;
import com.tf.drawing.SimpleShape;
import com.tf.drawing.GroupShape;
import com.tf.drawing.ShapeList;
import com.tf.drawing.TextFormat;
import com.tf.drawing.LineFormat;
import com.tf.drawing.util.ShapeTypeUtil;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class ShapeGroup extends RelationshipsPartWriter implements ImageContainer, ItemHolder, FormulaSource {

	public static final byte KIND_ONE = 0;
	public static final byte KIND_TWO = 1;
	public static final byte KIND_THREE = 2;

	private CalcDocument doc;
	/**
	 * Top-level shapes queued by addShape; write() emits them in list order, one twoCellAnchor
	 * each.
	 */
	private List items = null;
	private XlsxFilterContext context = null;
	private ShapeStyleApplier styleApplier = null;
	private PictureShapeFactory factory = null;
	private ShapeHolderFactory holderFactory = null;
	private DrawingExporter xdrExporter;
	private DrawingExporter chartExporter;
	private ShapeModel shapeModel;
	private PictureModel pictureModel;
	private PictureShapeExporter pictureExporter;
	private ShapeHolder shapeHolder;
	private ShapeExporter shapeExporter;
	private int index;
	/**
	 * Relationship id most recently assigned by registerImage or writeChartFrame; init starts it
	 * at 1.
	 */
	private int relId;
	private SheetPartWriter parent;
	/**
	 * Serialized XML from the last successful write(); null before that and again after dispose().
	 */
	private byte[] xmlBytes;
	private ChartContext chartContext;

	/**
	 * The number n ends up in the part's file name, so n = 3 gives drawing3.xml.
	 */
	public ShapeGroup(SheetPartWriter parent, CalcDocument doc, int n, String packagePath) {
		super(packagePath);
		this.parent = parent;
		this.doc = doc;
		index = n;
		init(doc);
	}

	/**
	 * Creates the models, holders and exporters reused for every shape. Writing a shape means
	 * putting it into a model or holder and then calling the matching exporter's export.
	 */
	private void init(CalcDocument doc) {
		chartContext = new ChartContext();
		chartContext.setDocument(doc);
		relId = 1;
		items = new LinkedList();
		context = new XlsxFilterContext(this);
		styleApplier = new ShapeStyleApplier(doc);
		factory = new PictureShapeFactory(styleApplier, context, doc);
		holderFactory = new ShapeHolderFactory();

		// shape
		shapeModel = (ShapeModel) factory.createShapeModel();
		shapeHolder = holderFactory.createShapeHolder();
		// Both chart drawing writers wrap the same shapeModel and differ only in the element
		// prefix, so setting the model's shape affects whichever one exports next.
		xdrExporter = new ChartDrawingWriter(shapeModel, "xdr");
		chartExporter = new ChartDrawingWriter(shapeModel, "c");

		// picture
		pictureModel = (PictureModel) factory.createPictureModel();
		pictureExporter = new PictureShapeExporter("pic", pictureModel, "xdr");

		// text shape
		shapeExporter = new ShapeExporter(shapeHolder, "xdr");
	}

	/**
	 * Returns true on every path shown, including the encoding failure, where xmlBytes keeps its
	 * previous value.
	 */
	@Override
	public boolean write() {
		OutputStreamWriter writer;
		ByteArrayOutputStream stream = new ByteArrayOutputStream();

		try {
			OutputStream os = stream;

			try {
				writer = new OutputStreamWriter(os, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				DebugLog.log(DebugCategory.CALC, e.getMessage(), e);
				return true;
			}

			PrintWriter out = new PrintWriter(writer);
			out.println("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>");
			out.print("<xdr:wsDr " + "xmlns:xdr=\"http://schemas.openxmlformats.org/drawingml/2006/spreadsheetDrawing\" " + "xmlns:a=\"http://schemas.openxmlformats.org/drawingml/2006/main\">");

			// sheet type 2 holds a single chart anchored absolutely
			if (doc.getSheetType() == 2) {
				writeAbsoluteAnchor(out, doc.getChartDataSet());
			} else {
				for (int i = 0; i < items.size(); i++) {
					writeTwoCellAnchor(out, (DrawingShape) items.get(i));
				}
			}

			out.print("</xdr:wsDr>");
			// Closing flushes the PrintWriter and OutputStreamWriter buffers into the byte stream;
			// taking toByteArray before this would lose buffered output.
			out.close();

			xmlBytes = stream.toByteArray();
		} finally {
			try {
				stream.close();
			} catch (IOException e) {}
		}

		return true;
	}

	/**
	 * Children follow the schema order for an absolute anchor: position and extent, then the
	 * graphic frame, then clientData. The null shape tells writeChartFrame to size the chart from
	 * the visible area.
	 */
	private void writeAbsoluteAnchor(PrintWriter out, ChartDataSet chartData) {
		out.print("<xdr:absoluteAnchor>");
		writeAbsolutePosition(out, chartData);
		writeChartFrame(out, null);
		out.print("<xdr:clientData />");
		out.print("</xdr:absoluteAnchor>");
	}

	/**
	 * The position is always the origin, and only the extent comes from the document's visible
	 * size.
	 */
	private void writeAbsolutePosition(PrintWriter out, ChartDataSet chartData) {
		Dimension visibleRect = doc.getVisibleSize();
		double dw = visibleRect.getWidth();
		double dh = visibleRect.getHeight();

		// The visible size is converted with LengthUnit.px and then rounded. Math.round's result
		// is stored straight into an int, so convert returns a float here.
		int w = Math.round(com.tf.drawing.openxml.vml.im.VmlUnits.convert(String.valueOf(dw), 
				com.tf.drawing.openxml.vml.im.LengthUnit.px));
		int h = Math.round(com.tf.drawing.openxml.vml.im.VmlUnits.convert(String.valueOf(dh), 
				com.tf.drawing.openxml.vml.im.LengthUnit.px));

		out.print("<xdr:pos x=\"0\" y=\"0\"/>");
		out.print("<xdr:ext cx=\"" + w + "\" cy=\"" + h + "\"/>");
	}

	private void writeTwoCellAnchor(PrintWriter out, DrawingShape drw) {
		out.print("<xdr:twoCellAnchor>");
		writeAnchor(out, drw);
		writeShape(out, drw);
		out.print("<xdr:clientData />");
		out.print("</xdr:twoCellAnchor>");
	}

	/**
	 * A rotated shape gets a cell anchor recomputed by AnchorCalculator for its normalized angle.
	 * Otherwise the anchor must be a ShapeAnchor, because the cast fails for any other type.
	 */
	private void writeAnchor(PrintWriter out, DrawingShape drw) {
		double rot = drw.getRotation();
		
		CellAnchor cellAnchor = null;
		if (rot != 0) {
			// 0 - 360 normalize
			for (; rot < 0; rot += 360) {}
			cellAnchor = AnchorCalculator.rotateAnchor(chartContext, rot, drw).getCellAnchor();
		} else {
			cellAnchor = ((ShapeAnchor)drw.getAnchor()).getCellAnchor();
		}

		writeFrom(out, cellAnchor);
		writeTo(out, cellAnchor);
	}

	/**
	 * computeX and computeY receive the start column or row as both index arguments with scale 1.
	 * Each result is converted with the px unit and rounded into colOff or rowOff, and the cell
	 * indexes are written unchanged.
	 */
	private void writeFrom(PrintWriter out, CellAnchor cellAnchor) {
		double doff = CellAnchor.computeX(cellAnchor.getStartColumn(), cellAnchor.getStartColumn(), 
				cellAnchor.getStartColumnOffset(), this.doc, 1f);
		double roff = CellAnchor.computeY(cellAnchor.getStartRow(), cellAnchor.getStartRow(), 
				cellAnchor.getStartRowOffset(), this.doc, 1f);

		int coff = Math.round(com.tf.drawing.openxml.vml.im.VmlUnits.convert(String.valueOf(doff), 
				com.tf.drawing.openxml.vml.im.LengthUnit.px));
		int rowoff = Math.round(com.tf.drawing.openxml.vml.im.VmlUnits.convert(String.valueOf(roff), 
				com.tf.drawing.openxml.vml.im.LengthUnit.px));

		out.print("<xdr:from>");

		out.print("<xdr:col>" + Integer.toString(cellAnchor.getStartColumn()) + "</xdr:col>");
		out.print("<xdr:colOff>" + Integer.toString(coff) + "</xdr:colOff>");
		out.print("<xdr:row>" + Integer.toString(cellAnchor.getStartRow()) + "</xdr:row>");
		out.print("<xdr:rowOff>" + Integer.toString(rowoff) + "</xdr:rowOff>");

		out.print("</xdr:from>");
	}

	/**
	 * Same steps as writeFrom, applied to the anchor's end column, end row and end offsets.
	 */
	private void writeTo(PrintWriter out, CellAnchor cellAnchor) {
		double doff = CellAnchor.computeX(cellAnchor.getEndColumn(), cellAnchor.getEndColumn(), 
				cellAnchor.getEndColumnOffset(), this.doc, 1f);
		double roff = CellAnchor.computeY(cellAnchor.getEndRow(), cellAnchor.getEndRow(), 
				cellAnchor.getEndRowOffset(), this.doc, 1f);

		int coff = Math.round(com.tf.drawing.openxml.vml.im.VmlUnits.convert(String.valueOf(doff), 
				com.tf.drawing.openxml.vml.im.LengthUnit.px));
		int rowoff = Math.round(com.tf.drawing.openxml.vml.im.VmlUnits.convert(String.valueOf(roff), 
				com.tf.drawing.openxml.vml.im.LengthUnit.px));

		out.print("<xdr:to>");

		out.print("<xdr:col>" + Integer.toString(cellAnchor.getEndColumn()) + "</xdr:col>");
		out.print("<xdr:colOff>" + Integer.toString(coff) + "</xdr:colOff>");
		out.print("<xdr:row>" + Integer.toString(cellAnchor.getEndRow()) + "</xdr:row>");
		out.print("<xdr:rowOff>" + Integer.toString(rowoff) + "</xdr:rowOff>");

		out.print("</xdr:to>");
	}

	/**
	 * Writes a shape.
	 * 
	 * @param out
	 *            PrintWriter.
	 *            <p>
	 *            Note: this method is used for only not grouped shapes.
	 * @param drw
	 *            DrawingShape.
	 */
	private void writeShape(PrintWriter out, DrawingShape drw) {
		if (drw instanceof SimpleShape) {
			// Top-level shapes take the bounds of their own anchor, so bounds left by an earlier
			// group child are not reused.
			styleApplier.setBounds(XlsxWriteUtils.computeShapeBounds(null, drw, doc));
			writeShapeByType(out, drw);

		} else if (drw instanceof GroupShape) {
			// A group is passed with no parent rectangle, so its own bounds come from its anchor,
			// and those bounds then become the parent rectangle for its children.
			writeShapeAt(out, drw, null);
		}
	}

	/**
	 * Writes a shape.
	 * <p>
	 * This method computes drawing shape's bounds from spreadsheet's.
	 * 
	 * @param out
	 *            PrintWriter.
	 * @param drw
	 *            DrawingShape.
	 */
	private void writeShapeAt(PrintWriter out, DrawingShape drw, Rectangle parentXfrm) {
		// For a group child, parentXfrm holds the enclosing group's bounds, so the result is
		// placed relative to that group.
		Rectangle bounds = XlsxWriteUtils.computeShapeBounds(parentXfrm, drw, doc);
		
		if (drw instanceof SimpleShape) {
			styleApplier.setBounds(bounds);
			writeShapeByType(out, drw);

		} else if (drw instanceof GroupShape) {
			GroupShape g = (GroupShape) drw;
			// The shape id is truncated to int and used for both the id and the name, so id 5
			// gives name "Group 5".
			int id = (int) g.getShapeId();
			out.print("<xdr:grpSp>");
			// xdr:nvGrpSpPr
			out.print("<xdr:nvGrpSpPr>");
			out.print("<xdr:cNvPr id=\"" + id + "\" name=\"Group " + id + "\"/>");
			out.print("<xdr:cNvGrpSpPr/>");
			out.print("</xdr:nvGrpSpPr>");
			// xdr:grpSpPr
			out.print("<xdr:grpSpPr>");
			out.print("<a:xfrm>");
			out.print("<a:off x=\"" + bounds.x + "\" y=\"" + bounds.y + "\"/>");
			out.print("<a:ext cx=\"" + bounds.width + "\" cy=\"" + bounds.height + "\"/>");
			// chOff and chExt repeat off and ext, so child coordinates map one to one onto the
			// group's frame with no scaling.
			out.print("<a:chOff x=\"" + bounds.x + "\" y=\"" + bounds.y + "\"/>");
			out.print("<a:chExt cx=\"" + bounds.width + "\" cy=\"" + bounds.height + "\"/>");
			out.print("</a:xfrm>");
			out.print("</xdr:grpSpPr>");
			// child shapes
			ShapeList childShapeList = g.getChildren();
			for (int i = 0; i < childShapeList.size(); i++) {
				// Recursion handles nested groups: each level passes its own bounds down as the
				// children's parent rectangle.
				writeShapeAt(out, childShapeList.get(i), bounds);
			}
			
			out.print("</xdr:grpSp>");
		}
	}

	/**
	 * Writes a shape with type.
	 * 
	 * @param out
	 *            PrintWriter.
	 * @param drw
	 *            DrawingShape.
	 */
	private void writeShapeByType(PrintWriter out, DrawingShape drw) {
		// WordArt is checked first, so a WordArt shape never reaches the chart or picture
		// branches. A chart shape with no chart object is written as an ordinary shape.
		if (ShapeTypeUtil.isWordArt(drw.getShapeType())) {
			writeAutoShape(out, drw);
		} else if (drw instanceof CalcChartShape) {
			if (((CalcChartShape) drw).getChart() == null) {
				writeShapeOrConnector(out, drw);
			} else {
				writeChartFrame(out, drw);
			}
		} else if (drw.getShapeType() != 75) { // 75: picture frame
			writeShapeOrConnector(out, drw);
		} else {
			writePicture(out, drw);
		}
	}

	/**
	 * Children follow the required order inside sp: non-visual properties, then shape properties,
	 * then the text body.
	 */
	private void writeAutoShape(PrintWriter out, DrawingShape drw) {
		out.print("<xdr:sp macro=\"\" textlink=\"\">");
		writeNonVisualProps(out, drw);
		writeShapeProperties(out, drw);
		writeTextBody(out, drw);
		out.print("</xdr:sp>");
	}

	private void writeShapeProperties(PrintWriter out, DrawingShape drw) {

		out.print("<xdr:spPr>");
		writeTransform(out, drw);
		writeGeometry(out, drw);
		writeNoFill(out, drw);
		writeOutline(out, drw);
		out.print("</xdr:spPr>");

	}

	private void writeTransform(PrintWriter out, DrawingShape drw) {
		// Uses the bounds that writeShape or writeShapeAt stored last. When none are stored, it
		// falls back to bounds computed from the shape's own anchor with no parent.
		Rectangle bounds = styleApplier.getBounds();
		if(bounds == null) {
			bounds = XlsxWriteUtils.computeShapeBounds(null, drw, doc);
		}
		
		double rot = drw.getRotation();
		if (rot != 0) {
			final double ANGLE_NUMBER = 60000;
			
			// 0 - 360 normalize
			for (; rot < 0; rot += 360) {}
			
			// Degrees become 60000ths of a degree and are truncated: 30 gives 1800000, and -30 is
			// normalized to 330, giving 19800000.
			out.print("<a:xfrm rot =\"" + (int) (rot * ANGLE_NUMBER) + "\">");
		} else {
			out.print("<a:xfrm>");
		}
		
		out.print("<a:off x=\"" + bounds.x + "\" y=\"" + bounds.y + "\"/>");
		out.print("<a:ext cx=\"" + bounds.width + "\" cy=\"" + bounds.height + "\"/>");
		out.print("</a:xfrm>");

	}

	private void writeGeometry(PrintWriter out, DrawingShape drw) {

		out.print("<a:prstGeom prst=\"rect\">");
		out.print("<a:avLst/>");
		out.print("</a:prstGeom>");

	}

	private void writeNoFill(PrintWriter out, DrawingShape drw) {
		out.print("<a:noFill/>");

	}

	private void writeOutline(PrintWriter out, DrawingShape drw) {

		// The outline has a fixed width of 9525 but no fill, so no stroke is drawn around the
		// WordArt shape.
		out.print("<a:ln w=\"9525\" cap=\"flat\" cmpd=\"sng\">");
		out.print("<a:noFill/>");
		out.print("<a:prstDash val=\"solid\"/>");
		out.print("<a:round/>");
		out.print("<a:headEnd type=\"none\" w=\"med\" len=\"med\"/>");
		out.print("<a:tailEnd type=\"none\" w=\"med\" len=\"med\"/>");
		out.print("</a:ln> ");

	}

	/**
	 * Writes the WordArt as one paragraph holding one run. The shape's line color becomes the text
	 * outline, its fill foreground color becomes the text fill, and the font size, bold, italic
	 * and shadow come from the text and shadow formats.
	 */
	private void writeTextBody(PrintWriter out, DrawingShape drw) {
		TextFormat textFormat = drw.getTextFormat();
		LineFormat lineFormat = drw.getLineFormat();
		// Both colors are resolved against the shape itself and converted to RGB hex strings for
		// srgbClr.
		Color fill = drw.getFillFormat().getForegroundColor().toColor(drw);
		Color font = lineFormat.getColor().toColor(drw);
		String fillForegroundColor = XlsxWriteUtils.toRgbHex(fill.getRGB());
		String fontName = com.tf.cvcalc.ctrl.filter.xml.XmlUtils.escape(textFormat.getFontName());
		// DrawingML sizes are in hundredths of a point: 10.5 gives sz 1050.
		int fontSize = (int) (textFormat.getFontSize() * 100);
		String fontColor = XlsxWriteUtils.toRgbHex(font.getRGB());
		drw.getTextFormat();

		out.print("<xdr:txBody>");

		out.print("<a:bodyPr vertOverflow=\"clip\" wrap=\"square\" rtlCol=\"false\" anchor=\"t\" fromWordArt=\"1\"/>");

		out.print("<a:lstStyle/>");

		out.print("<a:p>");

		out.print("<a:pPr algn=\"ctr\" rtl=\"false\">");
		// The paragraph default size is fixed at 1100, and the run below overrides it with the
		// shape's own size.
		out.print("<a:defRPr lang=\"" + XlsxWriteUtils.getLocaleTag() + "\" altLang=\"" + XlsxWriteUtils.getLocaleTag() + "\" sz=\"1100\"/>");
		out.print("</a:pPr>");

		out.print("<a:r>");

		out.print("<a:rPr ");
		out.print("lang=\"" + XlsxWriteUtils.getLocaleTag() + "\" ");
		out.print("altLang=\"" + XlsxWriteUtils.getLocaleTag() + "\" ");
		out.print("sz=\"" + fontSize + "\"");

		// Bold and italic attributes are written only when set, so an unset style falls back to
		// the run default.
		if (textFormat.isBold()) {
			out.print(" b=\"1\"");
		}

		if (textFormat.isItalic()) {
			out.print(" i=\"1\"");
		}

		out.print(">");

		out.print("<a:ln w=\"12700\">");
		out.print("<a:solidFill>");
		out.print("<a:srgbClr val=\"" + fontColor + "\"/>");
		out.print("</a:solidFill>");
		out.print("</a:ln>");

		out.print("<a:solidFill>");
		out.print("<a:srgbClr val=\"" + fillForegroundColor + "\"/>");

		out.print("</a:solidFill>");

		// A fixed black outer shadow at 40000 alpha is added only when a shadow format exists and
		// is visible.
		if (drw.getShadowFormat() != null && drw.getShadowFormat().isVisible()) {
			out.print("<a:effectLst>");
			out.print("<a:outerShdw blurRad=\"50800\" dist=\"38100\" dir=\"2700000\" algn=\"tl\" rotWithShape=\"0\">");
			out.print("<a:prstClr val=\"black\">");
			out.print("<a:alpha val=\"40000\"/>");
			out.print("</a:prstClr>");
			out.print("</a:outerShdw>");
			out.print("</a:effectLst>");
		}

		out.print("</a:rPr>");

		// The text is escaped so that markup characters in it cannot break the XML.
		out.print("<a:t>" + com.tf.cvcalc.ctrl.filter.xml.XmlUtils.escape(textFormat.getText()) + "</a:t>");
		out.print("</a:r>");

		// The font name goes on the end-of-paragraph properties for the latin, east Asian and
		// complex scripts, not on the run properties.
		out.print("<a:endParaRPr lang=\"" + XlsxWriteUtils.getLocaleTag() + "\">");
		out.print("<a:latin typeface=\"" + fontName + "\"/>");
		out.print("<a:ea typeface=\"" + fontName + "\"/>");
		out.print("<a:cs typeface=\"" + fontName + "\"/>");
		out.print("</a:endParaRPr>");

		out.print("</a:p>");
		out.print("</xdr:txBody>");

	}

	/**
	 * Numbers the chart as the parent's chart count plus one, sets the chart part's bounds, adds a
	 * relationship to it, writes the part and records the new id. Only then does it write the
	 * frame that refers to that id.
	 */
	private void writeChartFrame(PrintWriter out, DrawingShape drawing) {
		int id = getChartCount() + 1;

		ChartXmlPart xmlPart = new ChartXmlPart(id, "xl/charts", drawing, doc, this);
		
		if(drawing == null) {
			// With no shape, the sheet-level chart is sized from the visible size converted with
			// LengthUnit.twip, not with the px unit that writeAbsolutePosition uses.
			Dimension visibleRect = doc.getVisibleSize();
			double dw = visibleRect.getWidth();
			double dh = visibleRect.getHeight();

			int w = Math.round(com.tf.drawing.openxml.vml.im.VmlUnits.convert(String.valueOf(dw), 
					com.tf.drawing.openxml.vml.im.LengthUnit.twip));
			int h = Math.round(com.tf.drawing.openxml.vml.im.VmlUnits.convert(String.valueOf(dh), 
					com.tf.drawing.openxml.vml.im.LengthUnit.twip));
			
			xmlPart.setBounds(new Rectangle(0, 0, w, h));
		} else if (drawing.getAnchor() instanceof CellAnchor) {
			DebugLog.log(DebugCategory.CALC, "CVRCBounds");
			xmlPart.setBounds(XlsxWriteUtils.computeRectFromAnchor((CellAnchor) drawing.getAnchor(), doc));
		} else if (drawing.getAnchor() instanceof ShapeAnchor) {
			DebugLog.log(DebugCategory.CALC, "CVShapeBounds");
			xmlPart.setBounds(XlsxWriteUtils.computeRectFromAnchor(((ShapeAnchor)drawing.getAnchor()).getCellAnchor(), doc));
		} 

		// add relId
		int newId = addPartRelationship(xmlPart, getBasePath() + "/");
		
		xmlPart.write();
		// Must come before writeGraphicFrame, which writes getRelId() into the chart reference.
		setRelId(newId);

		writeGraphicFrame(out, drawing);
	}

	private void writeGraphicFrame(PrintWriter out, DrawingShape drw) {
		int id = 0;
		String name = "Chart ";
		
		// Reuses bounds left in styleApplier by the last shape write. When there are none, an
		// empty Rectangle is written as the frame transform.
		Rectangle bounds = styleApplier.getBounds();

		out.print("<xdr:graphicFrame macro=\"\">");

		// A null shape means the sheet-level chart from writeAbsoluteAnchor. It has no shape id,
		// so id 0 is written and the name uses the chart number getChartCount() + 1.
		if(drw == null) {
			name = name + (getChartCount() + 1);
		} else {
			id = (int) drw.getShapeId();
			name = name + id;
		}
		// The noGrp lock is added only for the sheet-level chart; frames for chart shapes get no
		// locks.
		new DrawingObjectExporter(new NonVisualGraphicFrameProps(new NonVisualDrawingProps(id, name, null),
				drw == null ? new String[] {"noGrp"} : new String[0]), "xdr:nvGraphicFramePr").export(out);

		out.print("<xdr:xfrm>");
		if(bounds == null) {
			bounds = new Rectangle();
		}
		Xfrm xfrm = new Xfrm(bounds, 0, false, false);
		new DrawingPartWriter(() -> xfrm, "xdr").export(out);
		out.print("</xdr:xfrm>");

		out.print("<a:graphic>");
		out.print("<a:graphicData uri=\"http://schemas.openxmlformats.org/drawingml/2006/chart\">");
		// The relationship id becomes the reference, so relId 3 is written as r:id="rId3".
		out.print("<c:chart xmlns:c=\"http://schemas.openxmlformats.org/drawingml/2006/chart\" " + "xmlns:r=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships\" " + "r:id=\"rId" + getRelId() + "\"/>");
		out.print("</a:graphicData>");
		out.print("</a:graphic>");

		out.print("</xdr:graphicFrame>");

	}

	/**
	 * Connector markup is used only when the shape is a connector kind and the connection manager
	 * has a record for its id. A connector with no record is written as a plain sp.
	 * writeNonVisualProps makes the same test, so the wrapper element and its non-visual
	 * properties always agree.
	 */
	private void writeShapeOrConnector(PrintWriter out, DrawingShape drw) {
		ShapeConnection connectionInfo = doc.getConnectionManager().getConnection(drw.getShapeId());
		if (XlsxWriteUtils.getDrawingKind(drw) == XlsxWriteUtils.KIND_CONNECTOR && connectionInfo != null) {
        	out.print("<xdr:cxnSp macro=\"\">");
    		writeNonVisualProps(out, drw);
    		writeFilledShape(out, drw);
    		writeTextBox(out, drw);
    		out.print("</xdr:cxnSp>");
        } else {
			out.print("<xdr:sp macro=\"\" textlink=\"\">");
			writeNonVisualProps(out, drw);
			writeFilledShape(out, drw);
			writeTextBox(out, drw);
			out.print("</xdr:sp>");
        }
	}

	/**
	 * Does nothing when the shape has no client textbox or the textbox has no text. Otherwise it
	 * loads the built body into the shared holder and exports it, and any exception is logged and
	 * swallowed.
	 */
	private void writeTextBox(PrintWriter out, DrawingShape drawing) {
	    if ((ClientTextbox) drawing.getClientTextbox() == null || ((ClientTextbox) drawing.getClientTextbox()).getText() == null) {
	        return;
	    }
	    
    	TextBoxBodyBuilder bodyBuilder = new TextBoxBodyBuilder(drawing, this.doc);
		try {
			shapeHolder.setTextBody(bodyBuilder.getTextBody());
			shapeExporter.export(out);
		} catch (Exception e) {
			DebugLog.log(DebugCategory.CALC, e.getMessage(), e);
		}
	}

	/**
	 * Looks up the picture's image in the workbook's image store. When the image is not found, the
	 * shape is written as an ordinary shape instead of a pic element.
	 */
	private void writePicture(PrintWriter out, DrawingShape drw) {
		com.tf.common.imageutil.ImageData image = doc.getWorkbook().getDrawingGroup().getImageStore().getImage(drw.getPictureFormat().getImageId());

		if (image != null) {
			// Registering the image first sets relId for the image relationship before the picture
			// is exported.
			registerImage(image, drw);
			pictureModel.setShape((SimpleShape) drw);
			pictureExporter.export(out);
		} else {
			writeShapeOrConnector(out, drw);
		}
	}

	/**
	 * Writes cNvPr with the shape id truncated to int and an empty name. For a connector it also
	 * adds cNvCxnSpPr with the start and end links.
	 */
	private void writeNonVisualProps(PrintWriter out, DrawingShape drw) {
		ShapeConnection connectionInfo = doc.getConnectionManager().getConnection(drw.getShapeId());
		if (XlsxWriteUtils.getDrawingKind(drw) == XlsxWriteUtils.KIND_CONNECTOR && connectionInfo != null) {
			out.print("<xdr:nvCxnSpPr>");
			String name = null;
			if (name != null) {
				out.print("<xdr:cNvPr id=\"" + drw.getShapeId() + "\" name=\"" + name + "\"/>");
			} else {
				out.print("<xdr:cNvPr id=\"" + (int)drw.getShapeId() + "\" name=\"\"/>");
			}

			out.print("<xdr:cNvCxnSpPr>");
			if (connectionInfo != null) {
				// A site of -1 marks that end as unconnected, so its stCxn or endCxn element is
				// left out.
				if (connectionInfo.getStartSite() != -1) {
					out.print("<a:stCxn id=\"" + connectionInfo.getStartShapeId() + "\" " + "idx=\"" + connectionInfo.getStartSite() + "\"/>");
				}
				if (connectionInfo.getEndSite() != -1) {
					out.print("<a:endCxn id=\"" + connectionInfo.getEndShapeId() + "\" " + "idx=\"" + connectionInfo.getEndSite() + "\"/>");
				}
			}
			out.print("</xdr:cNvCxnSpPr>");
			out.print("</xdr:nvCxnSpPr>");
		} else {
			out.print("<xdr:nvSpPr>");
			String name = null;
			if (name != null) {
				out.print("<xdr:cNvPr id=\"" + drw.getShapeId() + "\" name=\"" + name + "\"/>");
			} else {
				out.print("<xdr:cNvPr id=\"" + (int)drw.getShapeId() + "\" name=\"\"/>");
			}
			out.print("<xdr:cNvSpPr>");
			out.print("</xdr:cNvSpPr>");
			out.print("</xdr:nvSpPr>");
		}
	}

	/**
	 * A fill image is registered first, which updates relId, and then the shape is exported
	 * through the xdr-prefixed writer. Export failures are logged and swallowed, so the element
	 * may be written only partly.
	 */
	protected void writeFilledShape(PrintWriter out, DrawingShape drw) {
		com.tf.common.imageutil.ImageData image = doc.getWorkbook().getDrawingGroup().getImageStore().getImage(drw.getFillFormat().getImageId());
		
		if (image != null) {
			registerImage(image, drw);
		}

		try {
			shapeModel.setShape((SimpleShape) drw);
			xdrExporter.export(out);
		} catch (Exception e) {
			DebugLog.log(DebugCategory.CALC, e.getMessage(), e);
		}
	}

	/**
	 * Only one relationship is made per image part. A part already among this drawing's parts
	 * reuses its relationship, whose id is its position among the parts. A part found
	 * elsewhere gets a new relationship.
	 */
	public void registerImage(com.tf.common.imageutil.ImageData image, DrawingShape drawing) {
        // createPart may return a part found in this drawing, in a chart part, or in the parent. A
        // null result means no parent container exists to ask.
        ImagePart part = createPart(image);
        if (part != null) {
            if (!containsPart(part)) {
                int newId = addPartRelationship(part, getBasePath() + "/");
                setRelId(newId);
            } else {
                // Example: a part third in the parts list reuses relationship id 3.
                int id = parts.indexOf(part) + 1;
                setRelId(id);
            }
        } else {                
            // A fresh media part is numbered one past the parent's count, so a count of 2 gives
            // number 3. It is written at once and indexed by its new relationship id.
            part = new ImagePart("xl/media", getCount() + 1, getCount() + 1, image, true);
            int newId = addPartRelationship(part, getBasePath() + "/");
            part.write();
            setRelId(newId);
            part.setIndex(newId);
        }
    }
    
    /**
     * Matches by object identity, not equals, so an equal but separate part instance is not found.
     */
    protected boolean containsPart(ImagePart part) {
        if (parts == null) {
            return false;
        }
        Iterator it = parts.iterator();
        while (it.hasNext()) {
            XlsxPart item = (XlsxPart) it.next();
            if (item == part) {
                return true;    
            }
        }
        return false;
    }    

	/**
	 * Same steps as writeFilledShape, but uses the c-prefixed chart writer and registers no fill
	 * image.
	 */
	protected void writeChartShape(PrintWriter out, DrawingShape drw) {
		try {
			shapeModel.setShape((SimpleShape) drw);
			chartExporter.export(out);
		} catch (Exception e) {
			DebugLog.log(DebugCategory.CALC, e.getMessage(), e);
		}
	}

	/**
	 * Shapes must be added before write(), because later additions appear only in a following
	 * write.
	 */
	public void addShape(DrawingShape drw) {
		items.add(drw);
	}

	@Override
	public String getContentType() {
		return "application/vnd.openxmlformats-officedocument.drawing+xml";
	}

	public void dispose() {
		xmlBytes = null;
	}

	/**
	 * Each call returns a new stream over the same bytes, so the part can be read more than once.
	 */
	public InputStream getInputStream() {
		return new ByteArrayInputStream(xmlBytes);
	}

	public String getFileName() {
		return "drawing" + index + ".xml";
	}

	/**
	 * Returns null only if the fixed URI fails to parse; that failure is logged.
	 */
	public URI getRelationshipType() {
		try {
			return new URI("http://schemas.openxmlformats.org/officeDocument/2006/relationships/drawing");
		} catch (URISyntaxException e) {
			DebugLog.log(DebugCategory.CALC, e.getMessage(), e);
		}
		return null;
	}

	public int getRelId() {
		return relId;
	}

	private void setRelId(int id) {
		relId = id;
	}

	/**
	 * Ignores its argument and returns a path relative to the sheet part, for example
	 * ../drawings/drawing3.xml.
	 */
	@Override
	public URI getTarget(String target) {
		String to = "../drawings/" + getFileName();
		try {
			return new URI(to);
		} catch (URISyntaxException e) {
			DebugLog.log(DebugCategory.CALC, e.getMessage(), e);
		}
		return null;
	}

    /**
     * Searches for a part holding the same ImageData instance, compared by identity. It checks
     * direct image parts first, then image parts among each chart part's children, then parts
     * collected from child image containers. When nothing matches, it delegates to the parent. It
     * returns null when the parent is not an image container.
     */
    public ImagePart createPart(com.tf.common.imageutil.ImageData image) {
        if (parent instanceof ImageContainer) {
            if (parts != null) {
                ImagePart newPart;
                Iterator it = parts.iterator();
                while (it.hasNext()) {
                    XlsxPart part = (XlsxPart) it.next();
                    if (part instanceof ImagePart) {
                        newPart = ((ImagePart) part);
                        if (newPart.getImageData() == image) {
                            return newPart;
                        }
                    
                    } else if (part instanceof ChartXmlPart) {
                        
                        ChartXmlPart p = (ChartXmlPart) part;
                        List charts = p.getChildren();
                        if (charts != null) {
                            for (int i = 0; i < charts.size(); i++) {
    
                                if (charts.get(i) instanceof ImagePart) {
                                    newPart = (ImagePart) charts.get(i);
                                    if (newPart.getImageData() == image) {
                                        return newPart;
                                    }
                                } else if (charts.get(i) instanceof ImageContainer) {
                                    // Collects the child container's image parts into a temporary
                                    // list so they can be compared one by one.
                                    ArrayList tmp = new ArrayList();
                                    ((ImageContainer) charts.get(i)).addParts(tmp);
                                    for (int j = 0; j < tmp.size(); j++) {
                                        if (((ImagePart) tmp.get(j)).getImageData() == image) {
                                            return (ImagePart) tmp.get(j); 
                                        }
                                    }
                                }
                            }
                        } 
                    }
                    
                }
            }
            return ((ImageContainer) parent).createPart(image);
        }
        return null;
    }

	/**
	 * Delegates to the parent's image count, which registerImage uses to number new media parts.
	 */
	public int getCount() {
		return ((ImageContainer) parent).getCount();
	}

	/**
	 * Appends this drawing's image parts that are not already in the list, using equals-based
	 * contains, and recurses into parts that are image containers. The continue skips that
	 * recursion for image parts.
	 */
	public void addParts(List charts) {
		if (parent instanceof ImageContainer) {
			if (parts != null) {
				Iterator it = parts.iterator();
				while (it.hasNext()) {
					XlsxPart part = (XlsxPart) it.next();
					if (part instanceof ImagePart && !charts.contains(part)) {
						charts.add((ImagePart) part);
						continue;
					}
					if (part instanceof ImageContainer) {
						((ImageContainer)part).addParts(charts);
					}
				}
			}
		}
	}

	/**
	 * Chart numbering comes from the parent, so chart numbers stay unique across the sheet's
	 * drawings.
	 */
	public int getChartCount() {
		return ((ItemHolder) parent).getChartCount();
	}

    /**
     * Appends every chart part of this drawing to chartParts, but only when the parent is an item
     * holder.
     */
    public void setItems(List chartParts) {
        if (parent instanceof ItemHolder) {
            if (parts != null) {
                Iterator it = parts.iterator();
                while (it.hasNext()) {
                    XlsxPart part = (XlsxPart) it.next();
                    if (part instanceof ChartXmlPart) {
                        chartParts.add((ChartXmlPart) part);
                    }
                }
            }
        }
    }

    public com.tf.cvcalc.doc.formula.FormulaConverter getFormula() {
        return parent.getFormula();
    }

    /**
     * Each chart part adds its own shape groups to the output list; other part types are skipped.
     */
    public void collectChartParts(List outShapeGroupParts) {
        if (parts != null) {
			Iterator it = parts.iterator();
			while (it.hasNext()) {
				XlsxPart part = (XlsxPart) it.next();
				if (part instanceof ChartXmlPart) {
                    ((ChartXmlPart) part).collectShapeGroups(outShapeGroupParts);
                } 
			}
		}
    }
    
    /**
     * Delegates to the parent sheet writer, as getFormula does.
     */
    public int getDrawingCount() {
        return this.parent.getDrawingCount();
    }    
}
