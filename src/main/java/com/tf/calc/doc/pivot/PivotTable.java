package com.tf.calc.doc.pivot;

import com.tf.calc.ctrl.pivot.PivotViewSettings;
import com.tf.calc.doc.CalcSheet;
import com.tf.cvcalc.doc.CellRange;

import java.util.ArrayList;
import java.util.List;

/**
 * A pivot table on a sheet (SXVIEW and the records after it): the cache it shows, where it
 * stands, its fields, the fields on each axis, its data fields and its options.
 * <p>
 * The column axis holds the fields whose items run down the left of the table (BIFF row fields,
 * sxaxis 1) and the row axis those whose items run across its top (BIFF column fields, sxaxis 2),
 * as the XLS writer maps them.
 */
public class PivotTable {

    /**
     * The cache and the location are fixed at construction. The rest of the table is filled in
     * through setters and the lists, which start empty.
     */
    private final PivotCache cache;
    private final CellRange location;
    private String name;
    private String dataCaption;
    private byte orientation;
    private final List<PivotTableField> fields = new ArrayList<>();
    /**
     * columnAxis carries the BIFF row fields and rowAxis the BIFF column fields. Keep this mapping
     * when reading and when writing.
     */
    private final PivotRowAxis columnAxis = new PivotRowAxis();
    private final PivotRowAxis rowAxis = new PivotRowAxis();
    private final ItemIndexMap pageAxis = new ItemIndexMap();
    private final DataItemList dataAxis = new DataItemList();
    private final PivotTableInfo info = new PivotTableInfo();

    /**
     * @param cache the cache the table shows
     * @param location the top left cell of the table (without its page fields)
     * @param sheet the sheet the table stands on; its list holds the table, the table keeps no
     *     reference back
     * @param name the table name, null for the default name
     * @param dataOnRows whether several data fields show down the rows rather than across the
     *     columns
     */
    public PivotTable(PivotCache cache, CellRange location, CalcSheet sheet, String name, boolean dataOnRows) {
        this.cache = cache;
        this.location = location;
        // Only a null name here takes the default name; setName can still set null later.
        this.name = name == null ? PivotUtil.getDefaultName() : name;
        // 1 for rows and 2 for columns, the same SXVIEW sxaxis4Data codes that setOrientation
        // takes.
        this.orientation = (byte) (dataOnRows ? 1 : 2);
    }

    public PivotCache getCache() {
        return cache;
    }

    /** The top left cell of the table. */
    public CellRange getLocation() {
        return location;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** Sets the caption of the data fields (SXVIEW stData). */
    public void setDataCaption(String caption) {
        dataCaption = caption;
    }

    /** The caption of the data fields, see {@link #setDataCaption}. */
    public String getSourceName() {
        return dataCaption;
    }

    /** Sets the axis the data fields show on (SXVIEW sxaxis4Data: 1 rows, 2 columns). */
    public void setOrientation(byte axis) {
        orientation = axis;
    }

    /** The axis set by {@link #setOrientation}. */
    public byte getTotalSize() {
        return orientation;
    }

    public void addField(PivotTableField field) {
        fields.add(field);
    }

    public int getFieldCount() {
        return fields.size();
    }

    public PivotTableField getField(int index) {
        return fields.get(index);
    }

    public PivotRowAxis getColumnAxis() {
        return columnAxis;
    }

    public PivotRowAxis getRowAxis() {
        return rowAxis;
    }

    public ItemIndexMap getPageAxis() {
        return pageAxis;
    }

    public DataItemList getDataAxis() {
        return dataAxis;
    }

    public PivotTableInfo getTableInfo() {
        return info;
    }

    /** The areas of the table on its sheet, worked out from its location, fields and lines. */
    public PivotViewSettings getViewSettings() {
        // Builds a new PivotViewSettings on each call, so two calls give two objects.
        return new PivotViewSettings(this);
    }
}
