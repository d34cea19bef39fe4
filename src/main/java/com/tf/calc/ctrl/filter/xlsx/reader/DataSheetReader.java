package com.tf.calc.ctrl.filter.xlsx.reader;

import com.tf.calc.doc.CalcChartDocument;
import com.tf.cvcalc.ctrl.filter.xlsx.exception.XlsxReadException;
import com.tf.cvcalc.ctrl.filter.xlsx.reader.BaseDataSheetReader;
import com.tf.cvcalc.ctrl.filter.xlsx.reader.ReaderContext;
import com.tf.cvcalc.doc.CalcDocument;
import com.tf.cvcalc.doc.SheetData;

import java.util.zip.ZipFile;

/**
 * DataSheet Reader class.
 */
public class DataSheetReader extends BaseDataSheetReader {

    /**
     * Create a new instance of DataSheetReader.
     * 
     * @param root The parent reader.
     * @param source The source of the xlsx file.
     * @param sheetPath The path of the sheet.
     * @throws XlsxReadException An exception occurred.
     */
	public DataSheetReader(ReaderContext root, ZipFile source,
            final String sheetPath) throws XlsxReadException {
		
        // All reading is done by the base reader; this class only supplies the sheet data type.
        super(root, source, sheetPath);
    }

	/**
     * {@inheritDoc}
     */
    protected SheetData createSheetData(CalcDocument document) {
        // Chart data sheets are held as CalcChartDocument instances.
        return new CalcChartDocument(document);
    }

}
