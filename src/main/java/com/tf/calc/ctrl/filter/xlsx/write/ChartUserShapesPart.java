package com.tf.calc.ctrl.filter.xlsx.write;

import com.tf.common.debug.DebugLog;
import com.tf.common.debug.DebugCategory;
import com.tf.common.imageutil.ImageData;
import com.tf.cvcalc.ctrl.filter.chart.ChartClientAnchor;
import com.tf.cvcalc.doc.ClientTextbox;
import com.tf.cvcalc.doc.CalcDocument;
import com.tf.cvcalc.doc.CalcChartShape;
import com.tf.cvcalc.doc.formula.FormulaConverter;
import com.tf.cvcalc.ctrl.filter.xml.XmlUtils;
import com.tf.drawing.RelativeBounds;
import com.tf.drawing.ShapeConnection;
import com.tf.drawing.DrawingShape;
import com.tf.drawing.openxml.drawingml.defaultImpl.ex.elementholder.model.ShapeHolder;
import com.tf.drawing.openxml.drawingml.defaultImpl.ex.picture.model.PictureModel;
import com.tf.drawing.openxml.drawingml.defaultImpl.ex.picture.model.ShapeModel;
import com.tf.drawing.openxml.drawingml.ex.exporters.ShapePropertiesExporter;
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
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class ChartUserShapesPart extends ShapeGroup implements ImageContainer, ItemHolder, FormulaSource
{
	/** The parent chart. */
    private ChartXmlPart parentPart;

	/** The sheet document. */
	private CalcDocument document;

    private byte[] xmlBytes;

    private int drawingIndex;
	private int relId;


	/** The user shapes. */
	private List userShapes = null;

	/** The filterEnv. */
	private com.tf.cvcalc.ctrl.filter.xlsx.XlsxFilterContext filterContext = null;

	/** The shape bound holder. */
	private ShapeStyleApplier boundsHolder = null;

	/** The shape bound superHolder. */
	private PictureShapeFactory chartFactory = null;

	/** The shape modelFactory. */
	private ShapeHolderFactory modelFactory = null;

	/** The shape model. */
	private ShapeModel shapeModel;

	/** The elementHolder model. */
	private ShapeHolder elementHolder;

	/** The shape Exporter. */
	private ShapePropertiesExporter shapeExporter;

	/** The chart shape Exporter. */
	private ShapePropertiesExporter chartShapeExporter;

	/** The picture element */
	private PictureModel pictureElement;

	/** The picture Exporter. */
	private PictureShapeExporter pictureExporter;

	/** The TextBox exporter. */
	private ShapeExporter textBoxExporter;
	private com.tf.cvcalc.ctrl.ChartContext drawingContext;


	private Rectangle anchorRect;

	/**
	 * Creates a drawing view.
	 * @param owner base object.
	 * @param parentGroup a parent group.
	 * @param partIndex the part index.
	 * @param document the sheet document.
	 * @param fileName the file name.
	 */
	public ChartUserShapesPart(SheetPartWriter owner, ShapeGroup parentGroup, ChartXmlPart parentPart, CalcDocument document, int partIndex, String fileName, Rectangle anchorRect) {
		super(owner, document, partIndex, fileName);
		this.parentPart = parentPart;
		this.document = document;
		drawingIndex = partIndex;
		this.anchorRect = anchorRect;

		init(document);
	}

    /**
     * Initializes.
     * @param document the sheet document.
     */
    private void init(final CalcDocument document) {
		// allocate and set drawing context
		drawingContext = new com.tf.cvcalc.ctrl.ChartContext();
		drawingContext.setDocument(document);

		relId = 1;

		// allocates userShapes
		userShapes = new LinkedList();

		// create filterEnv
		filterContext = new com.tf.cvcalc.ctrl.filter.xlsx.XlsxFilterContext(this);

		// allocate the holder
		boundsHolder = new ShapeStyleApplier(document);

		// create super-holder
		chartFactory = new PictureShapeFactory(boundsHolder, filterContext, document);

		// allocate shape model factory
		modelFactory = new ShapeHolderFactory();

		// get the model created by the factory
		shapeModel = (ShapeModel)chartFactory.createShapeModel();

		// get elementHolder model
		elementHolder = modelFactory.createShapeHolder();

		// allocate shape exporter
		shapeExporter = new ChartDrawingWriter(shapeModel, "cdr");
		chartShapeExporter = new ChartDrawingWriter(shapeModel, "c");

		// get picture element
		pictureElement = (PictureModel)chartFactory.createPictureModel();

		// allocate picture exporter
		pictureExporter = new PictureShapeExporter("pic", pictureElement, "cdr");

		textBoxExporter = new ShapeExporter(elementHolder, "cdr");
	}

    /**
     * add a shape.
     * @param shape the shape.
     */
    @Override
    public void addShape(final DrawingShape shape) {
    	userShapes.add(shape);
    }

    @Override
	public String getContentType() {
		return "application/vnd.openxmlformats-officedocument.drawingml.chartshapes+xml";
	}


    /**
     * Generates the xml of the chartshapes.
     * @return true.
     */
    @Override
    public boolean write() {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		String tagContent;
    	try {
    		// The output is always encoded as UTF-8. When that encoding is unavailable the error
    		// is logged, xmlBytes keeps its earlier value, and true is still returned.
    		OutputStreamWriter osw = new OutputStreamWriter(os, "UTF-8");
			PrintWriter writer = new PrintWriter(osw);
	
	        tagContent = "<c:userShapes xmlns:c=\"http://schemas.openxmlformats.org/drawingml/2006/chart\" xmlns:a=\"http://schemas.openxmlformats.org/drawingml/2006/main\">";
			writer.print(tagContent);
	
			for (int i = 0; i < userShapes.size(); i++) {
				// get a shape.
		        DrawingShape ds = (DrawingShape)userShapes.get(i);
	
	        	// write the relSizeAnchor node.
	        	writeRelSizeAnchor(writer, ds);
	        }
	
	        tagContent = "</c:userShapes>";
			writer.print(tagContent);
	
			// Closing the writer flushes the buffered text into os, and this must happen before
			// toByteArray is called.
			writer.close();
	
	        // apply bytes
	        xmlBytes = os.toByteArray();
    	} catch (UnsupportedEncodingException e) {
    		DebugLog.log(DebugCategory.CALC, e.getMessage(), e);
    	} finally {
    	    try {
    	        os.close();
    	    } catch (IOException e) {}
    	}
    	return true;
    }

	/**
	 * Writes a <b>cdr:relSizeAnchor</b> node.
	 * @param pw a write object.
	 * @param shape a shaper.
	 */
	private void writeRelSizeAnchor(PrintWriter pw, DrawingShape shape) {
		String tagContent =
			"<cdr:relSizeAnchor xmlns:cdr=\"http://schemas.openxmlformats.org/drawingml/2006/chartDrawing\">";
		pw.print(tagContent);
		// write the position.
		writeAnchorBounds(pw, shape);
		// write a shape.
		writeShape(pw, shape);
		tagContent = "</cdr:relSizeAnchor>";
		pw.print(tagContent);
	}

	/**
	 * Writes bounds of ChartUserShapes using relSizeAnchor node.
	 * @param pw print writer.
	 * @param shape a shape
	 */
	private void writeAnchorBounds(PrintWriter pw, DrawingShape shape) {
		// write child anchor
		// - from it's top-left corner
		// - to it's bottom-right corner

		RelativeBounds clientBounds = null;
		double rotation = shape.getRotation();
		boolean isNormal = rotation == 0.0d;

		// Negative angles are brought up into the 0 to 360 range and larger ones brought down. The
		// result is never read, and both branches take the same relative bounds.
		if (isNormal == false) {
			// convert the rotation degree to [0,360].
			while (rotation < 0.0d) {
				rotation += 360.0d;
			}
			while (rotation > 360.0d) {
				rotation -= 360.0d;
			}
			clientBounds = ((ChartClientAnchor)shape.getAnchor()).getRelativeBounds();
		} else {
			clientBounds = ((ChartClientAnchor)shape.getAnchor()).getRelativeBounds();
		}

		writeFrom(pw, clientBounds);
		writeTo(pw, clientBounds);
	}

	/**
	 * Writes the "from" part of the ChartUserShapes relSizeAnchor node.
	 * @param pw a print writer.
	 * @param bounds a bounds of a shape.
	 */
	private void writeFrom(PrintWriter pw, RelativeBounds bounds) {
		double x1 = bounds.getLeft();
		double y1 = bounds.getTop();

		String tagContent = "<cdr:from>";
		tagContent += "<cdr:x>" + Double.toString(x1) + "</cdr:x>";
		tagContent += "<cdr:y>" + Double.toString(y1) + "</cdr:y>";
		tagContent += "</cdr:from>";
		pw.print(tagContent);
	}

	/**
	 * Writes the "to" part of the ChartUserShapes relSizeAnchor node.
	 * @param pw a print writer.
	 * @param bounds a bounds of a shape
	 */
	private void writeTo(PrintWriter pw, RelativeBounds bounds) {
		double x2 = bounds.getRight();
		double y2 = bounds.getBottom();
		String tagContent = "<cdr:to>";
		tagContent += "<cdr:x>" + Double.toString(x2) + "</cdr:x>";
		tagContent += "<cdr:y>" + Double.toString(y2) + "</cdr:y>";
		tagContent += "</cdr:to>";
		pw.print(tagContent);
	}

	/**
	 * Writes a shape.
	 * @param pw a write object.
	 * @param shape the shape to write.
	 */
	private void writeShape(PrintWriter pw, DrawingShape shape) {
		if (shape instanceof SimpleShape) {
			// The holder is cleared so a top-level shape does not reuse bounds left over from an
			// earlier group child. writeTransform and writeFilledShape then derive fresh bounds
			// from the anchor.
			boundsHolder.setBounds(null);
			// a shape.
			writeShapeByType(pw, shape);
		} else if (shape instanceof GroupShape) {
			// a group.
			writeShapeAt(pw, shape, anchorRect);
		}
	}
	/**
	 * Computes the bounds of the shape and writes the shape
	 * @param pw PrintWriter object
	 * @param shape DrawingShape object
	 * @param anchor the bounds of the anchor 
	 */
	private void writeShapeAt(PrintWriter pw, DrawingShape shape, Rectangle anchor) 
	{
		Rectangle bounds = XlsxWriteUtils.computeShapeBounds(anchor, shape, document);

		if (shape instanceof SimpleShape) {
			boundsHolder.setBounds (bounds);
			writeShapeByType(pw, shape);		
		} else if (shape instanceof GroupShape) {
			// a group.  
			GroupShape  groupShape = (GroupShape)shape;
			int shapeId = (int)groupShape.getShapeId();
			
			String		tagContent	= null;
			tagContent =  "<cdr:grpSp>";
			pw.print(tagContent);
			
			tagContent =  "<cdr:nvGrpSpPr>";
			pw.print(tagContent);
			
			tagContent =  "<cdr:cNvPr id=\"" + shapeId + "\" name=\"" + "Group " + shapeId + "\"/>";
			pw.print(tagContent);
			
			tagContent =  "<cdr:cNvGrpSpPr/>";
			pw.print(tagContent);
			
			tagContent =  "</cdr:nvGrpSpPr>";
			pw.print(tagContent);
			
			tagContent =  "<cdr:grpSpPr>";
			pw.print(tagContent);
				
			// write <a:xfrm>
			tagContent =  "<a:xfrm>";
			pw.print(tagContent);
			
			tagContent = "<a:off x=\"" + bounds.x + "\" y=\"" + bounds.y + "\"/>";
			pw.print(tagContent);

			tagContent = "<a:ext cx=\"" + bounds.width + "\" cy=\"" + bounds.height + "\"/>";
			pw.print(tagContent);
			
			// The child offset and extent equal the group's own offset and extent, so child
			// coordinates map one to one with no scaling.
			tagContent = "<a:chOff x=\"" + bounds.x + "\" y=\"" + bounds.y + "\"/>";
			pw.print(tagContent);
			
			tagContent = "<a:chExt cx=\"" + bounds.width + "\" cy=\"" + bounds.height + "\"/>";
			pw.print(tagContent);
			
			tagContent = "</a:xfrm>";
			pw.print(tagContent);
			
			tagContent =  "</cdr:grpSpPr>";
			pw.print(tagContent);
			
			ShapeList shapeColl = groupShape.getChildren();
			
			for (int i= 0; i < shapeColl.size(); i++) {
				DrawingShape kid = shapeColl.get(i);
				
				// Each child is positioned against this group's computed bounds rather than the
				// chart anchor. Nesting therefore recurses down to the leaf shapes.
				writeShapeAt(pw, kid, bounds);
			}
			
			tagContent =  "</cdr:grpSp>";
			pw.print(tagContent);
		} 
	}

	/**
	 * Writes a shape by it's type.
	 * @param pw a writer object.
	 * @param shape a shape
	 */
	private void writeShapeByType(PrintWriter pw, DrawingShape shape) {
		if (ShapeTypeUtil.isWordArt(shape.getShapeType())) {
			// a WordArt shape.
			writeSp(pw, shape);
		} else if (shape instanceof CalcChartShape) {
			// A chart shape without chart data has nothing to embed in a graphic frame, so it is
			// exported like an ordinary shape.
			if (((CalcChartShape)shape).getChart() == null) {
				// no chart.  this shape is just a picture.
				writeAutoShape(pw, shape);
			} else {
				// this shape is a chart.
				writeChart(pw, shape);
			}
		} else if (shape.getShapeType() != 75) {
			// other auto shape
			writeAutoShape(pw, shape);
		} else {
			// a picture frame shape.
			writePicture(pw, shape);
		}
	}

	@Override
    protected void writeChartShape(PrintWriter pw, DrawingShape shape) {
		try {
			// set the shape to export
			shapeModel.setShape((SimpleShape)shape);

			// write the content of the ChartShape.
			chartShapeExporter.export(pw);
		} catch (Exception e) {
			DebugLog.log(DebugCategory.CALC, e.getMessage(), e);
		}
	}

	private void writeSp(PrintWriter pw, DrawingShape shape) {
		// <cdr:sp>
		String tagName = "cdr:sp";
		String tagContent = "<" + tagName + " macro=\"\" textlink=\"\">";
		pw.print(tagContent);
		// 1. Non-Visual Properties
		writeNonVisualProps(pw, shape);
		// 2. Shape Propertie
		writeShapeProperties(pw, shape);
		// <cdr:txBody>
		writeTextBody(pw, shape);

		// end </cdr:sp>
		tagContent = "</" + tagName + ">";
		pw.print(tagContent);;

	}

	/**
	 * Writes shape property.
	 * underlying <cdr:spPr> tag.
	 * @param pw the print writer.
	 * @param shape the shape.
	 */
	private void writeShapeProperties(PrintWriter pw, DrawingShape shape) {
		// <cdr:spPr>
		String tagContent = "<" + "cdr:spPr" + ">";
		pw.print(tagContent);

		// 1. transform
		writeTransform(pw, shape);
		// 2. geometry
		writeGeometry(pw, shape);
		// 3. fill
		writeFill(pw, shape);
		// 4. line
		writeLine(pw, shape);

		// </cdr:spPr>
		tagContent = "</" + "cdr:spPr" + ">";
		pw.print(tagContent);
	}

	/**
	 * Writes transform property.
	 * underlying tag <i>a:xfrm.</i>
	 * @param pw the print writer.
	 * @param shape the shape.
	 */
	private void writeTransform(PrintWriter pw, DrawingShape shape) {
		java.awt.Rectangle bounds = boundsHolder.getBounds();
		if (bounds == null) {
			bounds = XlsxWriteUtils.computeShapeBounds(anchorRect, shape, document);
		}

		double rotation = shape.getRotation();
		String tagContent = "";

		// rotated shape
		if (rotation != 0) {
			int bigRotation = 60000;
			int drotate = 0;
			// make the rotation degree non-negative.
			while (rotation < 0) {
				rotation += 360;
			}

			// Rotation is written in 60000ths of a degree, so 45 degrees becomes 2700000. The cast
			// truncates any fraction. Only negative values are wrapped; values above 360 pass
			// through unchanged.
			drotate = (int)(rotation * bigRotation);

			tagContent = "<a:xfrm rot =\"" + drotate + "\">";
			pw.print(tagContent);
		} else {
			tagContent = "<a:xfrm>";
			pw.print(tagContent);
		}

		// write offset(x,y)
		tagContent = "<a:off x=\"" + bounds.x + "\" y=\"" + bounds.y + "\"/>";
		pw.print(tagContent);

		// write extend(cx, cy)
		tagContent = "<a:ext cx=\"" + bounds.width + "\" cy=\"" + bounds.height + "\"/>";
		pw.print(tagContent);

		tagContent = "</a:xfrm>";
		pw.print(tagContent);
	}

	/**
	 * writes geometry.
	 * @param pw the print writer.
	 */
	private void writeGeometry(PrintWriter pw, DrawingShape shape) {
		// must have <a:prstGeom>
		// write geometry
		String tagContent = "<a:prstGeom prst=\"rect\">";
		pw.print(tagContent);

		// the avList
		tagContent = "<a:avLst/>";
		pw.print(tagContent);

		tagContent = "</a:prstGeom>";
		pw.print(tagContent);
	}

	/**
	 * writes fill property.
	 * underlying tag <b>a:noFill</b>
	 * @param pw the print writer.
	 * @param shape the shape.
	 */
	private void writeFill(PrintWriter pw, DrawingShape shape) {
	    //no fill
	    String tagContent = "<a:noFill/>";
        pw.print(tagContent);
	}

	/**
	 * Writes line for the shape.
	 * @param pw the print writer.
	 * @param shape the shape.
	 */
	private void writeLine(PrintWriter pw, DrawingShape shape) {
		String tagContent = "<a:ln w=\"9525\" cap=\"flat\" cmpd=\"sng\">";
		pw.print(tagContent);

		//no line
		tagContent = "<a:noFill/>";
		pw.print(tagContent);

		// segment type
		tagContent = "<a:prstDash val=\"solid\"/>";
		pw.print(tagContent);

			// line style
			String tagValue = "<a:round/>";
			pw.print(tagValue);

			// line end, start
			// HEAD
			tagValue = "<a:headEnd type=\"none\" w=\"med\" len=\"med\"/>";
			pw.print(tagValue);
			
			// tail
			tagValue = "<a:tailEnd type=\"none\" w=\"med\" len=\"med\"/>";
			pw.print(tagValue);

			tagContent = "</a:ln> ";
			pw.print(tagContent);
	}

	/**
	 * Writes text body.
	 * Root tag is <b>cdr:txBody</b>, which means <b>.../chartDrawing</b>
	 * @param pw the print writer.
	 * @param shape the shape.
	 */
	private void writeTextBody(PrintWriter pw, DrawingShape shape) {
		// font infomations.
		TextFormat font = shape.getTextFormat();
		// line format
		LineFormat lineFormat = shape.getLineFormat();
		// color
		Color fcolor = shape.getFillFormat().getForegroundColor().toColor(shape);
		Color lcolor = lineFormat.getColor().toColor(shape);
		String fore = XlsxWriteUtils.toRgbHex(fcolor.getRGB());
		String latinFontType = XmlUtils.escape(font.getFontName());
		// DrawingML sizes are in hundredths of a point, so 10.5 becomes 1050.
		int size = (int) (font.getFontSize() * 100);
		String lineClr = XlsxWriteUtils.toRgbHex(lcolor.getRGB());

		shape.getTextFormat();

		// start <cdr:txBody>
		String tagContent = "<cdr:txBody>";
		pw.print(tagContent);

		// body property
		tagContent = "<a:bodyPr vertOverflow=\"clip\" wrap=\"square\" rtlCol=\"false\" anchor=\"t\" fromWordArt=\"1\"/>";
		pw.print(tagContent);
		// text list style
		tagContent = "<a:lstStyle/>";
		pw.print(tagContent);

		// paragraph tags, the shape is written as a single paragraph.
		// start <a:p>
		tagContent = "<a:p>";
		pw.print(tagContent);;

		tagContent = "<a:pPr algn=\"ctr\" rtl=\"false\">";
		pw.print(tagContent);

		tagContent = "<a:defRPr lang=\"" + XlsxWriteUtils.getLocaleTag() +
				"\" altLang=\"" + XlsxWriteUtils.getLocaleTag() + "\" sz=\"1100\"/>";
		pw.print(tagContent);

		tagContent = "</a:pPr>";
		pw.print(tagContent);

		tagContent = "<a:r>";
		pw.print(tagContent);

		// run properties
		tagContent = "<a:rPr ";
		pw.print(tagContent);
		tagContent = "lang=\"" + XlsxWriteUtils.getLocaleTag() + "\" ";
		pw.print(tagContent);
		tagContent = "altLang=\"" + XlsxWriteUtils.getLocaleTag() + "\"" + " ";
		pw.print(tagContent);
		tagContent = "sz=\"" + size + "\"";
		pw.print(tagContent);

		// bold
		if (font.isBold()) {
			tagContent = " b=\"1\"";
			pw.print(tagContent);
		}

		// italic
		if (font.isItalic()) {
			tagContent = " i=\"1\"";
			pw.print(tagContent);
		}
		tagContent = ">";
		pw.print(tagContent);

		// line stroke
		tagContent = "<a:ln w=\"12700\">";
		pw.print(tagContent);
		// fill color *LINE COLOR
		tagContent = "<a:solidFill>";
		pw.print(tagContent);

		tagContent = "<a:srgbClr val=\"" + lineClr + "\"/>";
		pw.print(tagContent);

		tagContent = "</a:solidFill>";
		pw.print(tagContent);

		tagContent = "</a:ln>";
		pw.print(tagContent);

		// fill color *****this is the color of text.
		tagContent = "<a:solidFill>";
		pw.print(tagContent);

		tagContent = "<a:srgbClr val=\"" + fore + "\"/>";
		pw.print(tagContent);

		tagContent = "</a:solidFill>";
		pw.print(tagContent);

		// have a shadow effect
		if (shape.getShadowFormat() != null && shape.getShadowFormat().isVisible()) {
			tagContent = "<a:effectLst>";
			pw.print(tagContent);

			tagContent = "<a:outerShdw blurRad=\"50800\" dist=\"38100\" dir=\"2700000\" algn=\"tl\" rotWithShape=\"0\">";
			pw.print(tagContent);

			tagContent = "<a:prstClr val=\"black\">";
			pw.print(tagContent);

			tagContent = "<a:alpha val=\"40000\"/>";
			pw.print(tagContent);

			tagContent = "</a:prstClr>";
			pw.print(tagContent);

			tagContent = "</a:outerShdw>";
			pw.print(tagContent);

			tagContent = "</a:effectLst>";
			pw.print(tagContent);
		}

		tagContent = "</a:rPr>";
		pw.print(tagContent);

		// start <a:t>
		tagContent = "<a:t>" + XmlUtils.escape(font.getText()) + "</a:t>";
		pw.print(tagContent);

		// </a:r>
		tagContent = "</a:r>";
		pw.print(tagContent);

		tagContent = "<a:endParaRPr lang=\"" + XlsxWriteUtils.getLocaleTag() + "\">";
		pw.print(tagContent);

		tagContent = "<a:latin typeface=\"" + latinFontType + "\"/>";
		pw.print(tagContent);
		tagContent = "<a:ea typeface=\"" + latinFontType + "\"/>";
		pw.print(tagContent);
		tagContent = "<a:cs typeface=\"" + latinFontType + "\"/>";
		pw.print(tagContent);
		tagContent = "</a:endParaRPr>";
		pw.print(tagContent);

		// </a:p>
		tagContent = "</a:p>";
		pw.print(tagContent);;

		// </cdr:txBody>
		tagContent = "</cdr:txBody>";
		pw.print(tagContent);
	}

	/**
	 * Writes a chart.
	 * @param pw a write object.
	 * @param shape the shape.
	 */
	private void writeChart(PrintWriter pw, DrawingShape shape) {
		// create a new chart file
		int newPartIndex = this.getChartCount() + 1;
		// The new chart part is numbered one past every chart already counted here and in the
		// parent chart. This keeps file indices from colliding.
		ChartXmlPart cxp = new ChartXmlPart(newPartIndex, "xl/charts", shape, document, this);
		// The relationship id returned by addPartRelationship must be stored before
		// writeGraphicFrame runs. The frame's r:id reads it through getRelId.
		setRelId(this.addPartRelationship(cxp, this.getBasePath() + "/"));
		// generate content
		cxp.write();
		// write graph frame with this new relId
		writeGraphicFrame(pw, shape);
	}

	/**
	 * Writes <b>cdr:graphicFrame</b> which means .../chartDrawing/graphicFrame.
	 * @param pw a writer object.
	 * @param shape the shape.
	 */
	private void writeGraphicFrame(PrintWriter pw, DrawingShape shape) {
		int shapeId = 0;
		String name = "Chart ";

		// write it.
		Rectangle bounds = boundsHolder.getBounds();

		String tagContent = "<cdr:graphicFrame macro=\"\">";
		pw.print(tagContent);

		// general info(id and name) of the chart in document.
		if (shape == null) {
			name += (getChartCount() + 1);
		} else {
			shapeId = (int)shape.getShapeId();
			name += shapeId;
		}
		new DrawingObjectExporter(new NonVisualGraphicFrameProps(new NonVisualDrawingProps(shapeId, name, null),
				shape == null ? new String[] {"noGrp"} : new String[0]), "cdr:nvGraphicFramePr").export(pw);

		// write position
		// start <cdr:xfrm>
		tagContent = "<cdr:xfrm>";
		pw.print(tagContent);

		// When no bounds were set, a zero offset and extent are written so that the xfrm element
		// is still well formed.
		if (bounds == null) {
			bounds = new Rectangle();
		}
		Xfrm xfrm = new Xfrm(bounds, 0, false, false);
		new DrawingPartWriter(() -> xfrm, "cdr").export(pw);

		// end </cdr:xfrm>
		tagContent = "</cdr:xfrm>";
		pw.print(tagContent);

		// ...write chart's content...
		tagContent = "<a:graphic>";
		pw.print(tagContent);

		tagContent = "<a:graphicData uri=\"http://schemas.openxmlformats.org/drawingml/2006/chart\">";
		pw.print(tagContent);

		tagContent = "<c:chart xmlns:c=\"http://schemas.openxmlformats.org/drawingml/2006/chart\" " +
				"xmlns:r=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships\" " +
				"r:id=\"rId" + this.getRelId() + "\"/>";

		pw.print(tagContent);

		// </a:graphicData>
		tagContent = "</a:graphicData>";
		pw.print(tagContent);
		// </a:graphic>
		tagContent = "</a:graphic>";
		pw.print(tagContent);
		// </cdr:graphicFrame>
		tagContent = "</cdr:graphicFrame>";
		pw.print(tagContent);
	}

	/**
	 * Writes an auto shape like rectangle, line, ellipse.
	 * @param pw a write object.
	 * @param shape the shape.
	 */
	private void writeAutoShape(PrintWriter pw, DrawingShape shape) {
		String tagName;
		String tagContent;
	    
		ShapeConnection connection  = document.getConnectionManager().getConnection(shape.getShapeId());
	    int drawingShapeKind	= XlsxWriteUtils.getDrawingKind(shape);
		// 1 means a connector
		if (drawingShapeKind == XlsxWriteUtils.KIND_CONNECTOR && connection != null)
		{
			tagName = "cdr:cxnSp";
			tagContent = "<" + tagName + " macro=\"\">";
		}
		else
		{
			tagName = "cdr:sp";
			tagContent = "<" + tagName + " macro=\"\" textlink=\"\">";
		}

		pw.print(tagContent);
		// 1. Non-Visual Properties		
		writeNonVisualProps(pw, shape);

		// 2. Shape Properties		
		writeFilledShape(pw, shape);

		// 3. TextBody(ClientTextBox),
		writeClientTextBox(pw, shape);

		// close the shape tag.
		tagContent = "</" + tagName + ">";
		pw.print(tagContent);

	}

	/**
	 * Writes clent text box.
	 * @param pw a write object.
	 * @param shape the shape.
	 */
	private void writeClientTextBox(PrintWriter pw, DrawingShape shape) {
		{
			ClientTextbox textBox = (ClientTextbox)shape.getClientTextbox();
			if (textBox != null && textBox.getText() != null) {
				TextBoxBodyBuilder builder = new TextBoxBodyBuilder(shape, document);
				try {
					// set new one
					elementHolder.setTextBody(builder.getTextBody());
					
					// write
					textBoxExporter.export(pw);
				} catch (Exception e) {
					DebugLog.log(DebugCategory.CALC, e.getMessage(), e);
				}
			}
		} 
	}

	/**
	 * Writes picture.
	 * @param pw a write object.
	 * @param shape the shape.
	 */
	private void writePicture(PrintWriter pw, DrawingShape shape) {
		// get the image from the target shape.
		ImageData image = document.getWorkbook().getDrawingGroup().getImageStore().getImage(shape.getPictureFormat().getImageId());
		// if the image exists, write a pic, otherwise write an autoshape
		if(image != null)
		{
			// adds the relationship id of the image.
			registerImage(image, shape);

			pictureElement.setShape((SimpleShape)shape);

			// image exists, just write a pic.
			pictureExporter.export(pw);
		}
		else
		{
			// writes autoshape instead
			writeAutoShape (pw, shape);
		}
	}


	/**
	 * Writes cdr:nvSpPr, cdr:nvCxnSpPr.
	 * @param pw a write object.
	 * @param shape the shape.
	 */
	private void writeNonVisualProps(PrintWriter pw, DrawingShape shape) 
	{	
	    ShapeConnection connection = document.getConnectionManager().getConnection(shape.getShapeId());
	    int drawingShapeKind	= XlsxWriteUtils.getDrawingKind(shape);
	    // 1 means a connector
	    if (drawingShapeKind == XlsxWriteUtils.KIND_CONNECTOR && connection != null)
	    {
	        String drawingName = null;
	        // creates the tag
	        String tagContent  = "cdr:nvCxnSpPr";
	        
	        tagContent = "<" + tagContent + ">";
	        pw.print(tagContent);
	        
	        if (drawingName != null)
	            tagContent = "<cdr:cNvPr id=\"" + shape.getShapeId() + "\" name=\"" + drawingName + "\"/>";
	        else
	            tagContent = "<cdr:cNvPr id=\"" + (int)shape.getShapeId() + "\" name=\"\"/>";
	        pw.print(tagContent);
	        
	        tagContent = "<cdr:cNvCxnSpPr>";
	        pw.print(tagContent);

		    if (connection != null)
		    {
		        // A site of -1 means that end is not attached, so its stCxn or endCxn element is
		        // omitted.
		        if (connection.getStartSite() != -1)
		        {
		            tagContent = "<a:stCxn id=\"" + connection.getStartShapeId() + "\" idx=\"" + connection.getStartSite() + "\"/>";
		            pw.print(tagContent);
		        }
		        if (connection.getEndSite() != -1)
		        {
		            tagContent = "<a:endCxn id=\"" + connection.getEndShapeId() + "\" idx=\"" + connection.getEndSite() + "\"/>";
		            pw.print(tagContent);
		        }
		    }
		            
		    tagContent = "</cdr:cNvCxnSpPr>";
		    pw.print(tagContent);

		    tagContent = "</cdr:nvCxnSpPr>";
		    pw.print(tagContent);
	    }
	    else
	    {
	        String drawingName = null;
	        String tagName = "cdr:nvSpPr";
	        String tagContent = "<" + tagName + ">";
	        pw.print(tagContent);

	        if (drawingName != null)
			    tagContent = "<cdr:cNvPr id=\"" + shape.getShapeId() + "\" name=\"" + drawingName + "\"/>";
			else
			    tagContent = "<cdr:cNvPr id=\"" + (int)shape.getShapeId() + "\" name=\"\"/>";
			pw.print(tagContent);
			
			tagContent = "<cdr:cNvSpPr>";
			pw.print(tagContent);

			tagContent = "</cdr:cNvSpPr>";
			pw.print(tagContent);

			tagContent = "</" + tagName + ">";
			pw.print(tagContent);
	    }
	}
	
	@Override
	protected void writeFilledShape(PrintWriter pw, DrawingShape shape)
	{
		// get the fill image from the target shape.
		ImageData image = document.getWorkbook().getDrawingGroup().getImageStore().getImage(shape.getFillFormat().getImageId());
		if(image != null)
		{
			// adds the relationship id of the image.
			registerImage(image, shape);
		}

		try {
			// compute the bounds from the relative anchor when no bounds are set
			if (this.boundsHolder.getBounds() == null)
			{
			    if(shape.getAnchor() instanceof ChartClientAnchor)
			    {
			        RelativeBounds logicalBounds =  ((ChartClientAnchor)shape.getAnchor()).getRelativeBounds();
			        Rectangle bounds = XlsxWriteUtils.toTwipRectangle(this.anchorRect);
			        // Converts the relative anchor fractions into absolute offsets inside the
			        // twip-sized chart anchor. For example, a width of 10000 with left 0.1 and
			        // right 0.4 gives x = 1000 and w = 3000. Width and height are taken as right
			        // minus left and bottom minus top after scaling.
			        int x = (int) Math.round(bounds.width*logicalBounds.getLeft());
			        int y = (int) Math.round(bounds.height*logicalBounds.getTop());
    				int w = (int) Math.round(bounds.width*logicalBounds.getRight() - bounds.width*logicalBounds.getLeft());
    				int h = (int) Math.round(bounds.height*logicalBounds.getBottom() - bounds.height*logicalBounds.getTop());
    				boundsHolder.setBounds(new Rectangle(x, y, w, h));
			    }
			}
			// set the shape to export
		    shapeModel.setShape((SimpleShape)shape);
			// write the content of the Shape.
			shapeExporter.export(pw);
		} catch (Exception e) {
			DebugLog.log(DebugCategory.CALC, e.getMessage(), e);
		}
	}

    @Override
    public void registerImage(ImageData image, DrawingShape shape) {
        // check if the image already exists on this part or on the chart
        ImagePart mpImagePart = createPart(image);
        // A new image part is created only when neither this part nor the parent chart already
        // holds the same ImageData instance. Images are matched by identity, not by equality.
        if(mpImagePart == null)
        {
            ImagePart imagePart = new ImagePart("xl/media",
                    getCount() + 1, getCount() + 1, image, true);
            // to get a id of the image, let this part hold the image.
            int id = addPartRelationship(imagePart,  getBasePath() + "/");
            imagePart.write();
            // The relationship id is also stored as the image part's index, so later lookups
            // through getIndex return this same id.
            setRelId(id);
            imagePart.setIndex(id);
        }
        else
        {
            // An image found on the parent chart but not yet linked from this part is added here,
            // so it gets its own relationship id. An image already linked here reuses its stored
            // index.
            if (!containsPart(mpImagePart))
                setRelId(addPartRelationship(mpImagePart,  getBasePath() + "/"));
            else
                setRelId(parts.indexOf(mpImagePart) + 1);
        }
    }
    
	@Override
	public InputStream getInputStream() {
		// This returns the bytes from the last write call. After dispose, xmlBytes
		// is null.
		return new ByteArrayInputStream(xmlBytes);
	}

	@Override
	public String getFileName() {
		// The file name is built from the part index given to the constructor, for example
		// drawing3.xml.
		return "drawing" + drawingIndex + ".xml";
	}

	@Override
	public URI getRelationshipType() {
		try {
			return new URI("http://schemas.openxmlformats.org/officeDocument/2006/relationships/chartUserShapes");
		} catch (URISyntaxException e) {
			DebugLog.log(DebugCategory.CALC, e.getMessage(), e);
		}
		return null;
	}

	@Override
	public int getRelId() {
		return relId;
	}

	/**
	 * The id is shared: writeChart and registerImage both overwrite it, and the last writer wins.
	 */
	private void setRelId(int id) {
		relId  = id;
	}

	@Override
	public void dispose() {
		// release the generated xml
		xmlBytes = null;
	}

	@Override
	public URI getTarget(String rootFolderURI) {
		// chartShapes
		String folderName = "../drawings/";
		String fileName = getFileName();
		try {
			return new URI(folderName + fileName);
		} catch (URISyntaxException e) {
			DebugLog.log(DebugCategory.CALC, e.getMessage(), e);
		}
		return null;
	}

	@Override
	public ImagePart createPart(ImageData image) {
		//ask the chart to hold the image otherwise you will not be able to collect pictures.
		ImagePart mpImagePart = null;
		// The search runs only when the parent chart can hold images. Local children are checked
		// first, then the parent chart is asked.
		if(parentPart instanceof ImageContainer)
		{

			if(parts != null )
			{
				Iterator iter = parts.iterator();
				while(iter.hasNext()) {
					XlsxPart part = (XlsxPart)iter.next();
					if (part instanceof ImagePart)
						if (((ImagePart)part).getImageData() == image) {
							mpImagePart = (ImagePart)part;
							break;
						}
				}
			}
			if (mpImagePart == null)
			    mpImagePart = ((ImageContainer)parentPart).createPart(image);
	    }

        return mpImagePart;
	}

	@Override
	public int getCount() {
		return parentPart.getCount();
	}

	@Override
	public void addParts(List list) {
		if(parentPart instanceof ImageContainer)
		{
			if(parts != null)
			{
				Iterator iter = parts.iterator();
				while(iter.hasNext())
				{
					XlsxPart part = (XlsxPart) iter.next();
					if(part instanceof ImagePart)
					{
						if(!list.contains(part))
							list.add((ImagePart)part);
					}
				}
			}
		}
	}

    @Override
    public int getChartCount()
    {
        if(parentPart instanceof ItemHolder)
        {
        	int items = 0;
        	if(this.parts != null)
        	{
        		Iterator iter = parts.iterator();
        		while(iter.hasNext())
        		{
        			XlsxPart part = (XlsxPart) iter.next();
        			if(part instanceof ChartXmlPart)
        			{
        				// it's a chart!
        				items ++;
        			}
        		}
        	}
        	// Charts counted in the parent are added so that numbering is unique across the chart
        	// and its user shapes.
        	return items + ((ItemHolder)parentPart).getChartCount();
        }
        // A parent that is not an ItemHolder contributes nothing, and local charts are then not
        // counted either.
        return 0;
    }

    @Override
    public void setItems(List list)
    {
        if(parentPart instanceof ItemHolder)
            if(parts != null)
            {
            	Iterator iter = parts.iterator();
            	while(iter.hasNext())
            	{
            		XlsxPart part = (XlsxPart) iter.next();
            		if(part instanceof ChartXmlPart)
            		{
            			// it's a chart
            			list.add((ChartXmlPart)part);
            		}
            	}
            }
    }
	
	@Override
    public FormulaConverter getFormula() {
        return parentPart.getFormula();
    }
}
