package com.tf.cvcalc.ctrl.filter.xlsx.reader;

import com.tf.cvcalc.ctrl.filter.xlsx.exception.XlsxReadException;
import com.tf.cvcalc.doc.CalcDocument;
import com.tf.cvcalc.doc.SheetData;
import com.tf.cvcalc.doc.chart.ChartDataSet;

import java.util.zip.ZipFile;

/**
 * Reads a chart sheet part: the sheet becomes a chart sheet with the chart object from
 * {@link #createSheetData} once that holds a chart; until then it stays an empty worksheet.
 * Reading the chart part's content into it is the chart reader's work.
 */
public abstract class BaseDataSheetReader extends PartReader {

    private final CalcDocument document;

    protected BaseDataSheetReader(ReaderContext root, ZipFile source, String sheetPath)
            throws XlsxReadException {
        super(source, sheetPath);
        document = root.getWorkbookReader().getSheet(sheetPath);
        // A chart sheet part must match a sheet the workbook reader has already created.
        if (document == null) {
            throw new XlsxReadException("No sheet is read from " + sheetPath);
        }
    }

    /** The chart object of the chart sheet. */
    protected abstract SheetData createSheetData(CalcDocument document);

    @Override
    public void read() throws XlsxReadException {
        SheetData data = createSheetData(document);
        // The sheet type and the chart are set together, so a chart sheet always has a chart that
        // holds a chart group.
        if (BaseSheetReader.isChart(data)) {
            document.setSheetType(2);
            document.setChartDataSet((ChartDataSet) data);
        }
    }
}
