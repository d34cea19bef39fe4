package com.tf.calc.ctrl.filter;

import com.tf.cvcalc.ctrl.filter.FilterException;
import com.tf.cvcalc.ctrl.filter.SaveFilter;
import com.tf.cvcalc.doc.Workbook;
import com.tf.cvcalc.doc.WorkbookSource;
import com.tf.cvcalc.doc.filter.DocumentFilter;
import com.tf.cvcalc.doc.filter.ExportFilter;
import com.tf.cvcalc.doc.filter.FilterInput;
import com.tf.cvcalc.doc.filter.FilterOptions;
import com.tf.cvcalc.doc.filter.ImportFilter;
import com.tf.cvcalc.doc.filter.Saver;
import com.tf.io.XFile;

import java.io.File;
import java.io.IOException;

/**
 * Converts one spreadsheet file into another: the import filter is chosen by the input's
 * extension, the export filter by the output's.
 * <pre>java -jar calc-filters.jar input.csv output.xlsx</pre>
 */
public class FileConverter {

    public static void main(String[] args) {
        // Apache POI logs through Log4j; without this it warns on every run that no logger is set up.
        if (System.getProperty("log4j2.loggerContextFactory") == null) {
            // Set only when absent, so a value given with -D on the command line is kept.
            System.setProperty("log4j2.loggerContextFactory",
                    "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
        }
        // Exit status 2 is a usage error, 1 a failed conversion.
        if (args.length != 2) {
            System.err.println("usage: java -jar calc-filters.jar <input file> <output file>");
            System.exit(2);
        }
        try {
            convert(new File(args[0]), new File(args[1]));
        } catch (Exception e) {
            // Any exception ends here and only its message is printed, so a null message shows as
            // "null".
            System.err.println("cannot convert " + args[0] + " to " + args[1] + ": " + e.getMessage());
            System.exit(1);
        }
    }

    /** Loads the input through its import filter and saves the book through the export filter. */
    public static void convert(File input, File output) throws IOException {
        // Both ids are resolved before the input is checked or the output touched, so an unknown
        // extension fails first, even for a missing input.
        int importId = importFilterId(input.getName());
        int exportId = exportFilterId(output.getName());
        if (!input.isFile()) {
            throw new IOException("no such file: " + input);
        }
        // The casts assume the import factory returns a filter that is both an ImportFilter and a
        // WorkbookSource; otherwise a ClassCastException reaches main.
        ImportFilter importer = (ImportFilter) new ImportFilterFactory().createFilter(importId);
        importer.setInput2(new FilterInput(new XFile(input.getPath())));
        importer.load();
        Workbook book = ((WorkbookSource) importer).getWorkbook();

        FilterOptions options = new FilterOptions();
        options.setBook(book);
        options.setRangeMode(1);
        options.setXFile(new XFile(output.getPath()));
        DocumentFilter exporter = new ExportFilterFactory().createFilter(exportId);
        // Checked in this order, so a filter that is both an ExportFilter and a Saver is written
        // through configure and write.
        if (exporter instanceof ExportFilter) {
            ((ExportFilter) exporter).configure(options);
            ((ExportFilter) exporter).write();
        } else if (exporter instanceof Saver) {
            ((Saver) exporter).setInput3(options);
            ((Saver) exporter).save();
        } else if (exporter instanceof SaveFilter) {
            ((SaveFilter) exporter).setOptions(options);
            ((SaveFilter) exporter).save();
        } else {
            throw new FilterException(3, "export filter " + exportId + " cannot save");
        }
    }

    /**
     * The import filter id of a file name: .xlsx 12, .xml 4, .xls 2, .nxl 13 (an XLS workbook in
     * the plain BIFF8 layout or the widened one), .csv 7, .tsv and .txt 8.
     */
    static int importFilterId(String name) throws IOException {
        switch (extension(name)) {
            case "xlsx": return 12;
            case "xml": return 4;
            case "xls": return 2;
            case "nxl": return 13;
            case "csv": return 7;
            case "tsv":
            case "txt": return 8;
            default: throw new IOException("unknown input file type: " + name);
        }
    }

    /** The export filter id of a file name: .xls 0, .xml 1, .csv 2, .tsv and .txt 3, .xlsx 9. */
    static int exportFilterId(String name) throws IOException {
        switch (extension(name)) {
            case "xls": return 0;
            case "xml": return 1;
            case "csv": return 2;
            case "tsv":
            case "txt": return 3;
            case "xlsx": return 9;
            default: throw new IOException("unknown output file type: " + name);
        }
    }

    private static String extension(String name) {
        // The last dot counts, so "a.tar.csv" gives "csv"; no dot or a trailing dot gives "",
        // which no case matches. Locale.ROOT keeps the lowering independent of the default locale.
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(java.util.Locale.ROOT);
    }
}
