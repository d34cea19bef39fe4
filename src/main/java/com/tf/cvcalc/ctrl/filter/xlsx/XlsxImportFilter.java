package com.tf.cvcalc.ctrl.filter.xlsx;

import com.tf.common.debug.DebugCategory;
import com.tf.common.debug.DebugLog;
import com.tf.common.util.Messages;
import com.tf.cvcalc.base.util.FileNameUtil;
import com.tf.cvcalc.ctrl.filter.FilterException;
import com.tf.cvcalc.ctrl.filter.xlsx.exception.XlsxReadException;
import com.tf.cvcalc.ctrl.filter.xlsx.reader.PackageReader;
import com.tf.cvcalc.doc.Workbook;
import com.tf.cvcalc.doc.WorkbookSource;
import com.tf.cvcalc.doc.filter.FilterInput;
import com.tf.cvcalc.doc.filter.ImportFilter;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipFile;

/**
 * Loads an XLSX file into the workbook it was created with: {@link #setInput2} names the file
 * or its bytes (which go to a temporary file, as a zip is read from a file), {@link #load()}
 * opens the package and reads it with the reader from {@link #createReader}. Any failure is a
 * {@link FilterException}.
 */
public abstract class XlsxImportFilter implements ImportFilter, WorkbookSource {

    protected final Workbook workbook;
    private FilterInput input;

    public XlsxImportFilter(Workbook workbook) {
        this.workbook = workbook;
    }

    /** The reader of the package. */
    protected abstract PackageReader createReader(Workbook workbook, ZipFile source)
            throws XlsxReadException;

    /**
     * Either a file or a file source is needed. With neither, the input is refused and any earlier
     * input stays in place.
     */
    public void setInput2(FilterInput input) throws IOException {
        if (input == null || input.getFile() == null && input.getFileSource() == null) {
            throw new FilterException(2);
        }
        this.input = input;
    }

    public boolean load() throws IOException {
        // This is thrown outside the try, so it reaches the caller as is rather than as a
        // FilterException.
        if (input == null) {
            throw new IllegalStateException("no input: call setInput2() first");
        }
        File temp = null;
        try {
            File file = input.getFile() != null ? input.getFile().toFile() : null;
            if (file == null) {
                // ZipFile reads only from a file, so bytes from a file source are copied to a
                // temporary file first.
                temp = File.createTempFile("xlsx", ".zip");
                try (InputStream in = input.getFileSource().getInputStream()) {
                    Files.copy(in, temp.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
                file = temp;
            }
            // The zip is closed by the end of this block, before the finally deletes the temporary
            // file.
            try (ZipFile zip = new ZipFile(file)) {
                workbook.setLocation(input.getFilePath());
                createReader(workbook, zip).read();
            }
            return true;
        } catch (Exception e) {
            DebugLog.error(DebugCategory.CALC, e.getMessage(), e);
            String name = input.getFilePath() == null ? "" : FileNameUtil.getFileName(input.getFilePath());
            FilterException failure = new FilterException(0,
                    Messages.getString("OPEN_ERROR_FAILED", name) + " " + e.getMessage());
            failure.initCause(e);
            throw failure;
        } finally {
            if (temp != null) {
                temp.delete();
            }
        }
    }

    public Workbook getWorkbook() {
        return workbook;
    }
}
