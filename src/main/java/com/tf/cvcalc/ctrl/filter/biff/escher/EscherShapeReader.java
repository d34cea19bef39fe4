package com.tf.cvcalc.ctrl.filter.biff.escher;

import com.tf.common.imageutil.ImageData;
import com.tf.cvcalc.doc.CalcChartShape;
import com.tf.cvcalc.doc.CalcDocument;
import com.tf.cvcalc.doc.CellAnchor;
import com.tf.cvcalc.doc.PictureRecord;
import com.tf.cvcalc.doc.ShapeClientData;
import com.tf.cvcalc.doc.Workbook;
import com.tf.cvcalc.doc.chart.ChartDataSet;
import com.tf.cvcalc.doc.filter.DrawingOptions;
import com.tf.drawing.AbstractShape;
import com.tf.drawing.ClientTextbox;
import com.tf.drawing.DrawingShape;
import com.tf.drawing.GroupShape;
import com.tf.drawing.RelativeAnchor;
import com.tf.drawing.RelativeBounds;
import com.tf.drawing.ShapeList;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * Reads the OfficeArt (escher) records of a BIFF8 file: the pictures of the drawing group
 * (MSODRAWINGGROUP) into the workbook's image store, and the shapes of a sheet's drawing
 * (MSODRAWING) into an {@link EscherDrawingContext}. A record header is a version/instance
 * word, a type word and a 32-bit length; containers (version 15) hold records.
 */
public final class EscherShapeReader {

    /**
     * Record types as they appear in the type word of each header.
     */
    private static final int DGG = 0xF000, BSTORE = 0xF001, DG = 0xF002, SPGR = 0xF003, SP = 0xF004,
            BSE = 0xF007, FDG = 0xF008, FSPGR = 0xF009, FSP = 0xF00A, FOPT = 0xF00B, TEXTBOX = 0xF00D,
            CHILD_ANCHOR = 0xF00F, CLIENT_ANCHOR = 0xF010, CLIENT_DATA = 0xF011;
    /** The blip property: the 1-based picture index (BSE) of a picture shape. */
    private static final int PIB = 0x0104;

    /**
     * Every position used below is an offset into this array, and each record starts with an
     * 8-byte header.
     */
    private final byte[] data;

    private EscherShapeReader(byte[] data) {
        this.data = data;
    }

    /** The pictures of the drawing group, in BLIP store order (the shapes' picture indexes). */
    public static List<PictureRecord> readDrawingGroup(byte[] data, Workbook book) {
        List<PictureRecord> pictures = new ArrayList<>();
        EscherShapeReader reader = new EscherShapeReader(data);
        int dgg = reader.find(0, data.length, DGG);
        // With no DGG, bstore is -1 and the list comes back empty.
        int bstore = dgg < 0 ? -1 : reader.find(dgg + 8, reader.end(dgg), BSTORE);
        if (bstore >= 0) {
            // end() always moves at least 8 bytes and is clamped to the array, so this loop ends
            // even on a truncated store.
            for (int at = bstore + 8; at < reader.end(bstore); at = reader.end(at)) {
                ImageData image = reader.type(at) == BSE ? reader.readBse(at) : null;
                if (image != null) {
                    book.getDrawingGroup().getImageStore().addImage(image);
                }
                // A null entry keeps its place, so index pib - 1 still matches the BLIP store
                // order.
                pictures.add(image == null ? null : new PictureRecord(image));
            }
        }
        return pictures;
    }

    /**
     * Reads the shapes of a sheet's drawing. Shapes with client data take, in order, the object
     * ids of the sheet's OBJ records; a text box takes the text its object has.
     * @param objectIds the ids of the sheet's OBJ records, in file order
     * @param texts the texts by object id (TXO records)
     * @param pictures the drawing group's pictures
     * @param charts the charts by object id, whose shapes become chart shapes
     * @return the shapes by object id
     */
    public static java.util.Map<Integer, DrawingShape> readDrawing(byte[] data, CalcDocument sheet,
            Workbook book, List<Integer> objectIds, java.util.Map<Integer, ? extends ClientTextbox> texts,
            List<PictureRecord> pictures, java.util.Map<Integer, ChartDataSet> charts) {
        EscherDrawingContext context = new EscherDrawingContext(sheet, book, data.length);
        context.appendBytes(data);
        EscherShapeReader reader = new EscherShapeReader(data);
        java.util.Map<Integer, DrawingShape> shapes = new java.util.HashMap<>();
        int dg = reader.find(0, data.length, DG);
        if (dg < 0) {
            return shapes;
        }
        int fdg = reader.find(dg + 8, reader.end(dg), FDG);
        if (fdg >= 0) {
            context.setDrawingId(reader.inst(fdg), new DrawingOptions(reader.int32(fdg + 8),
                    reader.int32(fdg + 12)));
        }
        // The counter is held in an array so that nested groups share and advance one position in
        // objectIds.
        int[] nextObject = {0};
        int spgr = reader.find(dg + 8, reader.end(dg), SPGR);
        if (spgr >= 0) {
            reader.readGroup(spgr, context, objectIds, nextObject, texts, pictures, charts, shapes, null, null);
        }
        return shapes;
    }

    /**
     * A group container: its first shape is the group's own (the drawing's patriarch at the top),
     * whose coordinate space (FSPGR) places the shapes and groups after it.
     * @param parent the group the container's own shape belongs to, null for the sheet
     * @param space the coordinate space of the parent: left, top, right, bottom
     */
    private void readGroup(int spgr, EscherDrawingContext context, List<Integer> objectIds,
            int[] nextObject, java.util.Map<Integer, ? extends ClientTextbox> texts,
            List<PictureRecord> pictures, java.util.Map<Integer, ChartDataSet> charts,
            java.util.Map<Integer, DrawingShape> shapes, GroupShape parent, int[] space) {
        GroupShape group = null;
        int[] groupSpace = null;
        for (int at = spgr + 8; at < end(spgr); at = end(at)) {
            // Only a shape that is the container's first record is the group's own shape. Later
            // shapes are its members.
            if (at == spgr + 8 && type(at) == SP) {
                DrawingShape own = readShape(at, context, objectIds, nextObject, texts, pictures, charts, shapes,
                        parent, space);
                // When the own shape is the patriarch, group stays null and the members go to the
                // sheet's shape list.
                group = own instanceof GroupShape ? (GroupShape) own : null;
                int fspgr = find(at + 8, end(at), FSPGR);
                groupSpace = fspgr < 0 ? null
                        : new int[] {int32(fspgr + 8), int32(fspgr + 12), int32(fspgr + 16), int32(fspgr + 20)};
            } else if (type(at) == SPGR) {
                readGroup(at, context, objectIds, nextObject, texts, pictures, charts, shapes, group, groupSpace);
            } else if (type(at) == SP) {
                readShape(at, context, objectIds, nextObject, texts, pictures, charts, shapes, group, groupSpace);
            }
        }
    }

    /**
     * A shape container: FSP, FOPT, the anchor and client records. A group's own shape becomes a
     * {@link GroupShape}; the shape joins the parent group, or the sheet's drawing.
     * @return the shape, or null for the drawing's patriarch
     */
    private DrawingShape readShape(int sp, EscherDrawingContext context, List<Integer> objectIds,
            int[] nextObject, java.util.Map<Integer, ? extends ClientTextbox> texts,
            List<PictureRecord> pictures, java.util.Map<Integer, ChartDataSet> charts,
            java.util.Map<Integer, DrawingShape> shapes, GroupShape parent, int[] space) {
        int fsp = find(sp + 8, end(sp), FSP);
        // Flag bit 0x4 marks the patriarch. Returning here means it consumes no object id.
        if (fsp < 0 || (int32(fsp + 12) & 0x4) != 0) {
            return null; // the drawing's patriarch
        }
        // Only shapes with a CLIENT_DATA record consume an id, and only while ids remain. Extra
        // shapes get null.
        Integer objectId = find(sp + 8, end(sp), CLIENT_DATA) >= 0 && nextObject[0] < objectIds.size()
                ? objectIds.get(nextObject[0]++) : null;
        DrawingShape shape;
        if ((int32(fsp + 12) & 0x1) != 0) {
            shape = new GroupShape();
            shape.setShapeType(inst(fsp));
            shape.setContainer(context);
        } else if (charts.containsKey(objectId)) {
            CalcChartShape chartShape = new CalcChartShape();
            chartShape.setShapeType(inst(fsp));
            chartShape.setContainer(context);
            chartShape.setChart(charts.get(objectId));
            shape = chartShape;
        } else {
            shape = context.createShape(inst(fsp), false, parent != null);
        }
        shape.setShapeId(int32(fsp + 8));
        ((AbstractShape) shape).setFlags(int32(fsp + 12));
        int fopt = find(sp + 8, end(sp), FOPT);
        if (fopt >= 0) {
            // The FOPT instance is the property count, and each entry is 6 bytes: a 16-bit id and
            // a 32-bit value. Entries with bit 0x8000 set are skipped, and the top two bits are
            // masked off the id.
            for (int i = 0, p = fopt + 8; i < inst(fopt); i++, p += 6) {
                int id = u16(p);
                if ((id & 0x8000) == 0) {
                    shape.setProperty(id & 0x3FFF, int32(p + 2));
                }
            }
        }
        Object pib = shape.getProperty(PIB);
        // pib is 1-based and range-checked. For example, pib 3 uses pictures.get(2).
        if (pib instanceof Integer && (Integer) pib > 0 && (Integer) pib <= pictures.size()
                && pictures.get((Integer) pib - 1) != null) {
            context.getRecordIndex().putPicture((Integer) pib, pictures.get((Integer) pib - 1));
        }
        int anchor = find(sp + 8, end(sp), CLIENT_ANCHOR);
        int childAnchor = find(sp + 8, end(sp), CHILD_ANCHOR);
        // A client anchor wins over a child anchor. A child anchor is used only when the group's
        // space is known.
        if (anchor >= 0) {
            CellAnchor cells = readAnchor(anchor + 8, (CalcDocument) context.getDocument());
            ((AbstractShape) shape).setAnchor(cells);
            ((AbstractShape) shape).setClientData(new ShapeClientData(cells));
        } else if (childAnchor >= 0 && space != null) {
            // Each edge is scaled against the group's space. For example, a space of 0 to 1000
            // with a left of 250 gives 0.25.
            shape.setAnchor(new RelativeAnchor(new RelativeBounds(fraction(childAnchor + 8, space[0], space[2]),
                    fraction(childAnchor + 12, space[1], space[3]), fraction(childAnchor + 16, space[0], space[2]),
                    fraction(childAnchor + 20, space[1], space[3]))));
        }
        if (objectId != null) {
            shapes.put(objectId, shape);
            if (find(sp + 8, end(sp), TEXTBOX) >= 0 && texts.containsKey(objectId)) {
                ((AbstractShape) shape).setClientTextbox(texts.get(objectId));
            }
        }
        if (parent != null) {
            parent.addChild(shape);
        } else {
            ((ShapeList) context.getShapeList()).add(shape);
        }
        context.getRecordIndex().putShape(shape.getShapeId(), shape);
        if (shape instanceof GroupShape) {
            context.getRecordIndex().putGroup(shape.getShapeId(), shape);
        }
        return shape;
    }

    /** A child anchor's coordinate as a fraction of its group's span from start to end. */
    private float fraction(int at, int start, int end) {
        // An empty span returns 0 instead of dividing by zero.
        return end == start ? 0 : (int32(at) - start) / (float) (end - start);
    }

    /**
     * A sheet's client anchor: flags, then for each corner the column, the offset in 1/1024 of its
     * width, the row and the offset in 1/256 of its height.
     */
    private CellAnchor readAnchor(int at, CalcDocument sheet) {
        // The first word is the flags, so each corner starts at offset 2.
        int col1 = u16(at + 2), dx1 = u16(at + 4), row1 = u16(at + 6), dy1 = u16(at + 8);
        int col2 = u16(at + 10), dx2 = u16(at + 12), row2 = u16(at + 14), dy2 = u16(at + 16);
        // Offsets scale the cell size. For example, a 1500-twip column with dx 512 gives 750.
        return new CellAnchor(col1, columnTwips(sheet, col1) * dx1 / 1024f, row1,
                rowTwips(sheet, row1) * dy1 / 256f, col2, columnTwips(sheet, col2) * dx2 / 1024f,
                row2, rowTwips(sheet, row2) * dy2 / 256f);
    }

    private static int columnTwips(CalcDocument sheet, int col) {
        com.tf.cvcalc.doc.ColumnInfo info = sheet.getColumnModel().getColumn(col);
        // The column width is multiplied by 15. A column with no info uses the model's default
        // width.
        return 15 * (info != null ? info.getWidth() : sheet.getColumnModel().getDefaultWidth());
    }

    private static int rowTwips(CalcDocument sheet, int row) {
        com.tf.cvcalc.doc.Row r = sheet.getRow(row);
        // A missing row or a height of 0 or less falls back to the sheet's default height, used
        // without scaling.
        return r != null && r.getHeight() > 0 ? r.getHeight() : sheet.getDefaultRowHeight();
    }

    /**
     * The picture of a BLIP store entry: a BSE header of 36 bytes and the name, then the blip
     * record. Bitmaps keep their bytes after the uid(s) and a tag byte; metafiles after a
     * 34-byte header, deflated unless marked otherwise; a DIB gets its file header.
     */
    private ImageData readBse(int bse) {
        // The name length is the byte at offset 33 of the BSE body, and the blip follows the
        // 36-byte header and the name. For example, a name length of 0 puts the blip at bse + 44.
        int blip = bse + 8 + 36 + (data[bse + 8 + 33] & 0xFF);
        // Null is returned when there is no room for the blip's header.
        if (blip + 8 > end(bse)) {
            return null;
        }
        int blipType = type(blip);
        // Instance bit 0 means two 16-byte uids instead of one.
        int start = blip + 8 + ((inst(blip) & 1) != 0 ? 32 : 16);
        int end = end(blip);
        if (blipType >= 0xF01A && blipType <= 0xF01C) {
            // Byte 32 of the 34-byte metafile header is 0 when the data is deflated.
            boolean compressed = data[start + 32] == 0;
            byte[] bytes = java.util.Arrays.copyOfRange(data, start + 34, end);
            return new ImageData(compressed ? inflate(bytes) : bytes);
        }
        // The 1 skips the tag byte after the uid.
        byte[] bytes = java.util.Arrays.copyOfRange(data, start + 1, end);
        if (blipType == 0xF01F) {
            ByteArrayOutputStream file = new ByteArrayOutputStream();
            int size = 14 + bytes.length;
            // The offset is the 14-byte file header, plus the DIB header size (its first int),
            // plus 4 per palette entry. For example, 14 + 40 + 4 * 256 gives 1078.
            int offset = 14 + int32At(bytes, 0) + 4 * colorCount(bytes);
            file.writeBytes(new byte[] {'B', 'M', (byte) size, (byte) (size >> 8), (byte) (size >> 16),
                (byte) (size >> 24), 0, 0, 0, 0, (byte) offset, (byte) (offset >> 8), 0, 0});
            file.writeBytes(bytes);
            bytes = file.toByteArray();
        }
        return new ImageData(bytes);
    }

    /** The palette entries of a DIB after its header. */
    private static int colorCount(byte[] dib) {
        // The bit count is at offset 14 of the DIB header, and the used colour count is at offset
        // 32.
        int bits = (dib[14] & 0xFF) | (dib[15] & 0xFF) << 8;
        int used = int32At(dib, 32);
        // With no used count, 8 bits or fewer gives 2 to that power. For example, 8 bits gives
        // 256, and deeper images have no palette.
        return used != 0 ? used : bits <= 8 ? 1 << bits : 0;
    }

    private static byte[] inflate(byte[] bytes) {
        Inflater inflater = new Inflater();
        inflater.setInput(bytes);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        try {
            while (!inflater.finished()) {
                int n = inflater.inflate(chunk);
                // Without this break, truncated input that yields no output would loop forever.
                if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                    break;
                }
                out.write(chunk, 0, n);
            }
        } catch (DataFormatException e) {
            // On corrupt data, the compressed bytes are returned unchanged.
            return bytes;
        } finally {
            inflater.end();
        }
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- record headers

    /** The position of the first record of the type among the records from start to end, or -1. */
    private int find(int start, int end, int type) {
        // A record is considered only when its whole 8-byte header fits before end.
        for (int at = start; at + 8 <= end; at = end(at)) {
            if (type(at) == type) {
                return at;
            }
        }
        return -1;
    }

    private int type(int at) {
        return u16(at + 2);
    }

    private int inst(int at) {
        // The instance is the upper 12 bits of the first word. The low 4 bits are the version.
        return u16(at) >> 4;
    }

    /** The position after the record. */
    private int end(int at) {
        // The length is read unsigned and the result is clamped to the array, so an oversized
        // length stops at the data's end.
        return (int) Math.min(data.length, at + 8 + (int32(at + 4) & 0xFFFFFFFFL));
    }

    private int u16(int at) {
        return (data[at] & 0xFF) | (data[at + 1] & 0xFF) << 8;
    }

    private int int32(int at) {
        return int32At(data, at);
    }

    /**
     * Little-endian. For example, the bytes 01 02 00 00 give 513.
     */
    private static int int32At(byte[] b, int at) {
        return (b[at] & 0xFF) | (b[at + 1] & 0xFF) << 8 | (b[at + 2] & 0xFF) << 16 | (b[at + 3] & 0xFF) << 24;
    }
}
