package com.tf.calc.ctrl.filter.xlsx.write;

import com.tf.cvcalc.doc.CalcDocument;
import com.tf.cvcalc.doc.Comment;
import com.tf.drawing.DrawingShape;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Writes the legacy drawing of a worksheet, vmlDrawingN.vml: the shapes kept as VML. A note shape
 * (the shape of a comment) is written with the x:ClientData that ties it to its cell; the other
 * shapes go through the sheet's VML shape models. Each v:shapetype is written once.
 */
public class VmlDrawingWriter extends XlsxPart {

    private static final String SHAPETYPE_END = "</v:shapetype>";

    private final CalcDocument sheet;
    private final int index;
    /**
     * Shapes are written in the order they were added.
     */
    private final List<DrawingShape> shapes = new ArrayList<>();
    private byte[] content;

    /**
     * @param parent the worksheet part that relates to this part
     * @param index the number of the part in the workbook
     */
    public VmlDrawingWriter(WorksheetWriter parent, CalcDocument sheet, int index, String basePath) {
        super(basePath);
        this.sheet = sheet;
        this.index = index;
    }

    public void addShape(DrawingShape shape) {
        shapes.add(shape);
    }

    @Override
    public boolean write() {
        StringBuilder b = new StringBuilder("<xml xmlns:v=\"urn:schemas-microsoft-com:vml\""
                + " xmlns:o=\"urn:schemas-microsoft-com:office:office\""
                + " xmlns:x=\"urn:schemas-microsoft-com:office:excel\">");
        // The id map names the blocks of 1024 shape ids the shapes of this drawing take.
        Set<Integer> blocks = new TreeSet<>();
        for (DrawingShape shape : shapes) {
            // Shape id 2049 falls in block 2. The TreeSet keeps the blocks sorted and unique.
            blocks.add(shape.getShapeId() / 1024);
        }
        b.append("<o:shapelayout v:ext=\"edit\"><o:idmap v:ext=\"edit\" data=\"")
                .append(blocks.toString().replaceAll("[\\[\\] ]", "")).append("\"/></o:shapelayout>");
        // Ids of the shapetypes already written, shared by all shapes of this drawing.
        Set<String> typeIds = new TreeSet<>();
        for (DrawingShape shape : shapes) {
            // A shape is a note only if it is the very object a comment holds. The match is by
            // identity.
            Comment note = findComment(shape);
            String vml = note != null ? new VmlCustomShapeWriter(shape, note, null).toVml()
                    : new SheetVmlShapeExporter(shape, sheet, sheet.getName()).toVml();
            // The leading shapetypes are peeled off one by one. The first id="…" inside each is
            // taken as its id.
            while (vml.startsWith("<v:shapetype")) {
                int end = vml.indexOf(SHAPETYPE_END) + SHAPETYPE_END.length();
                int idStart = vml.indexOf("id=\"") + 4;
                // A shapetype whose id was already written is dropped, so each id appears once.
                if (typeIds.add(vml.substring(idStart, vml.indexOf('"', idStart)))) {
                    b.append(vml, 0, end);
                }
                vml = vml.substring(end);
            }
            // The shape's own markup is always written, even when its shapetypes were dropped.
            b.append(vml);
        }
        b.append("</xml>");
        content = b.toString().getBytes(StandardCharsets.UTF_8);
        return true;
    }

    /** The comment whose note the shape is, or null. */
    private Comment findComment(DrawingShape shape) {
        for (Comment c : sheet.getComments()) {
            if (c.getShape() == shape) {
                return c;
            }
        }
        return null;
    }

    @Override
    public String getFileName() {
        return "vmlDrawing" + index + ".vml";
    }

    @Override
    public InputStream getInputStream() {
        return new ByteArrayInputStream(content);
    }

    @Override
    public void dispose() {
        content = null;
    }

    @Override
    public String getContentType() {
        return "application/vnd.openxmlformats-officedocument.vmlDrawing";
    }

    @Override
    public URI getRelationshipType() {
        return URI.create("http://schemas.openxmlformats.org/officeDocument/2006/relationships/vmlDrawing");
    }

    /** The drawings folder is a sibling of the worksheets folder. */
    @Override
    public URI getTarget(String srcFolder) {
        return URI.create("../drawings/" + getFileName());
    }
}
