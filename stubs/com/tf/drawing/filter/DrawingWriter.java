/*
 * Stand-in: a small working replacement, written from this project's callers, for a class of the
 * suite's shared libraries that the filters call but that is not part of this project (see README).
 */
package com.tf.drawing.filter;

import com.tf.drawing.DrawingShape;
import com.tf.drawing.GroupShape;
import com.tf.drawing.IShapeList;
import org.apache.poi.ddf.EscherComplexProperty;
import org.apache.poi.ddf.EscherContainerRecord;
import org.apache.poi.ddf.EscherDgRecord;
import org.apache.poi.ddf.EscherOptRecord;
import org.apache.poi.ddf.EscherSimpleProperty;
import org.apache.poi.ddf.EscherSpRecord;
import org.apache.poi.ddf.EscherSpgrRecord;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

/**
 * Writes a drawing as OfficeArt (escher) records: a drawing container holding the group of its
 * shapes, each with its id, type, flags and the properties that the format numbers (Integer
 * values as simple properties, strings as complex ones). Anchors are the host program's and are
 * not written. Apache POI's escher records do the encoding.
 */
public class DrawingWriter {

    private static final int MAX_ESCHER_KEY = 0x3FFF;

    public void write(OutputStream out, DrawingObject drawing) {
        EscherContainerRecord dg = container(EscherContainerRecord.DG_CONTAINER);
        EscherDgRecord dgRecord = new EscherDgRecord();
        dgRecord.setOptions((short) (drawing.getDrawingId() << 4));
        dg.addChildRecord(dgRecord);
        EscherContainerRecord patriarch = group(null);
        int[] stats = new int[2];
        addShapes(patriarch, drawing.getShapes(), stats);
        dgRecord.setNumShapes(stats[0] + 1);
        dgRecord.setLastMSOSPID(stats[1]);
        dg.addChildRecord(patriarch);
        try {
            out.write(dg.serialize());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Adds the shapes; stats counts them and keeps the highest id. */
    private void addShapes(EscherContainerRecord parent, IShapeList shapes, int[] stats) {
        for (int i = 0; i < shapes.getShapeCount(); i++) {
            DrawingShape shape = shapes.getShape(i);
            stats[0]++;
            stats[1] = Math.max(stats[1], shape.getShapeId());
            if (shape instanceof GroupShape) {
                EscherContainerRecord g = group(shape);
                addShapes(g, ((GroupShape) shape).getShapeList(), stats);
                parent.addChildRecord(g);
            } else {
                parent.addChildRecord(shape(shape, false));
            }
        }
    }

    /** A group container whose first child describes the group (the patriarch when null). */
    private EscherContainerRecord group(DrawingShape shape) {
        EscherContainerRecord g = container(EscherContainerRecord.SPGR_CONTAINER);
        if (shape == null) {
            EscherContainerRecord head = container(EscherContainerRecord.SP_CONTAINER);
            head.addChildRecord(spgr());
            EscherSpRecord sp = new EscherSpRecord();
            sp.setOptions((short) 0x2);
            sp.setFlags(EscherSpRecord.FLAG_GROUP | EscherSpRecord.FLAG_PATRIARCH);
            head.addChildRecord(sp);
            g.addChildRecord(head);
        } else {
            g.addChildRecord(shape(shape, true));
        }
        return g;
    }

    private static EscherSpgrRecord spgr() {
        EscherSpgrRecord spgr = new EscherSpgrRecord();
        spgr.setOptions((short) 0x1);
        return spgr;
    }

    private EscherContainerRecord shape(DrawingShape shape, boolean group) {
        EscherContainerRecord c = container(EscherContainerRecord.SP_CONTAINER);
        if (group) {
            c.addChildRecord(spgr());
        }
        EscherSpRecord sp = new EscherSpRecord();
        sp.setOptions((short) (0x2 | (shape.getShapeType() << 4)));
        sp.setShapeId(shape.getShapeId());
        int flags = EscherSpRecord.FLAG_HAVEANCHOR | EscherSpRecord.FLAG_HASSHAPETYPE
                | (group ? EscherSpRecord.FLAG_GROUP : 0);
        for (int f : new int[] {DrawingShape.OLE_SHAPE, DrawingShape.FLIP_H, DrawingShape.FLIP_V}) {
            flags |= shape.hasFlag(f) ? f : 0;
        }
        sp.setFlags(flags);
        c.addChildRecord(sp);
        EscherOptRecord opt = new EscherOptRecord();
        opt.setRecordId(EscherOptRecord.RECORD_ID);
        for (int key = 0; key <= MAX_ESCHER_KEY; key++) {
            Object v = shape.getProperty(key);
            if (v instanceof Number) {
                opt.addEscherProperty(new EscherSimpleProperty((short) key, ((Number) v).intValue()));
            } else if (v instanceof Boolean) {
                opt.addEscherProperty(new EscherSimpleProperty((short) key, (Boolean) v ? 1 : 0));
            } else if (v instanceof String) {
                byte[] text = (v + "\0").getBytes(StandardCharsets.UTF_16LE);
                EscherComplexProperty p = new EscherComplexProperty((short) key, false, text.length);
                p.setComplexData(text);
                opt.addEscherProperty(p);
            }
        }
        if (!opt.getEscherProperties().isEmpty()) {
            opt.sortProperties();
            c.addChildRecord(opt);
        }
        return c;
    }

    private static EscherContainerRecord container(short recordId) {
        EscherContainerRecord c = new EscherContainerRecord();
        c.setRecordId(recordId);
        c.setOptions((short) 0xF);
        return c;
    }
}
