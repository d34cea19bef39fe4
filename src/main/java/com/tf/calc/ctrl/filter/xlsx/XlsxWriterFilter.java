package com.tf.calc.ctrl.filter.xlsx;

import com.tf.calc.ctrl.filter.xlsx.write.ContentTypesPart;
import com.tf.calc.ctrl.filter.xlsx.write.XlsxPart;
import com.tf.common.debug.DebugCategory;
import com.tf.common.debug.DebugLog;
import com.tf.common.openxml.PackageWriter;
import com.tf.common.openxml.exceptions.OpenXmlException;
import com.tf.cvcalc.ctrl.filter.FilterException;
import com.tf.cvcalc.ctrl.filter.ProgressReporter;
import com.tf.cvcalc.doc.Workbook;
import com.tf.cvcalc.doc.filter.FilterOptions;
import com.tf.cvcalc.doc.filter.ExportFilter;
import com.tf.cvcalc.doc.filter.FilterInfo;
import com.tf.io.TransactionalOutputStream;
import com.tf.io.XFUtil;
import com.tf.io.XFile;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import javax.xml.stream.XMLStreamException;

/**
 * A excel file filter.
 */
public class XlsxWriterFilter implements ExportFilter, ProgressReporter {
    /** A target workbook. */
    private Workbook workbook;
    
    /** A output stream. */
    private OutputStream output;
    
    /**
     * Built by write() and read by the progress methods, which fall back to fixed values while it
     * is still null.
     */
    private ContentTypesPart writeContext;

    /**
     * Writes the excel file.
     * @return true, if the file is saved successfully.
     */
    public boolean write() throws IOException {
        // generates the contents of the opc file
        writeContext = new ContentTypesPart(workbook);
        
        // The package writer wraps the stream set by configure(), so configure() must run first or
        // output is null here.
        final PackageWriter writer = new PackageWriter(output);
        try {
            // The content types part must be generated before any part is written, since writePart
            // walks the tree it builds.
            writeContext.generate();
            writePart(writeContext, writer);
            // finish() completes the package before the stream is committed or closed.
            writer.finish();
            
            // A transactional stream is committed instead of closed, so the target is only
            // replaced once the whole package has been written.
            if (output instanceof TransactionalOutputStream) {
                final TransactionalOutputStream bout = (TransactionalOutputStream) output;
                bout.commit();
            } else {
                output.close();
            }
        } catch (IOException | XMLStreamException | OpenXmlException ex) {
            // On an I/O failure a transactional stream is rolled back so the previous target stays
            // intact, any other stream is closed, then the exception is passed on; XML and package
            // errors fail the save in the same way.
            if (output instanceof TransactionalOutputStream) {
                final TransactionalOutputStream bout = (TransactionalOutputStream) output;
                bout.rollback();
            } else {
                output.close();
            }
            if (ex instanceof IOException) {
                throw (IOException) ex;
            }
            DebugLog.log(DebugCategory.CALC, ex.getMessage(), ex);
            throw new FilterException(3, ex.getMessage());
        }
        return true;
    }
    
    /**
     * Writes the given part and its child parts. 
     * 
     * @param part  A instance of {@link XlsxPart}
     * @param writer A instance of {@link PackageWriter}
     */
    private void writePart(XlsxPart part, PackageWriter writer) throws IOException, XMLStreamException, OpenXmlException {
        // write the contents of the current part
        if (part.hasContent()) {
            // The stream is closed in the finally block even when addPart fails, and the part is
            // disposed only after a successful add.
            final InputStream stream = part.getInputStream();
            try {
                writer.addPart(part.getPartName(), stream,
                        part.getContentType());
            } finally {
                stream.close();
            }
            part.dispose();
        }
        
        // write the contents from the children parts
        final List children = part.getChildren();
        // A part with no children may return null, which ends the recursion here.
        if (children != null) {
            for (int i = 0; i < children.size(); i++) {
                final XlsxPart child = (XlsxPart) children.get(i);
                // Parts are written depth first, each parent before its children, in list order.
                writePart(child, writer);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    public FilterInfo[] getInputFilters() {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    public FilterInfo[] getOutputFilters() {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    public void configure(FilterOptions docInfo) throws IOException {
        workbook = docInfo.getBook();
        output = docInfo.getOutputStream();
        // if output stream is not set
        if (output == null) {
            // File
            final File file = docInfo.getFile();
            if (file != null) {
                // An explicit file is buffered and takes priority over an XFile.
                output = new BufferedOutputStream(new FileOutputStream(file));
            }
            // It means that the output is empty now, so you have to try another way.
            if (output == null) {
                final XFile xfile = docInfo.getXFile();
                
                if (xfile == null) {
                    // Neither a stream, a file nor an XFile was given, so there is nowhere to
                    // write.
                    throw new FilterException(3);
                } else if (docInfo.getOption("autoSave") != null) {
                    // With the autoSave attribute set, the plain output stream is used instead of
                    // the safe one.
                    output = XFUtil.getOutputStream(xfile);
                } else {
                    output = XFUtil.getSafeOutputStream(xfile);
                }
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    public int getMaxProgress() {
        final int pMax;
        if (writeContext != null) {
            // The sheet count is the maximum progress; 100 is used before writing starts.
            pMax = writeContext.getSheetCount();
        } else {
            pMax = 100;
        }
        return pMax;
    }

    /**
     * {@inheritDoc}
     */
    public int getCurrentProgress() {
        final int p;
        if (writeContext != null) {
            p = writeContext.getActiveTab();
        } else {
            p = 0;
        }
        return p;
    }

    /**
     * {@inheritDoc}
     */
    public int getProgressStep() {
        final int p;
        if (writeContext != null) {
            p = writeContext.getSelectedTab();
        } else {
            p = 0;
        }
        return p;
    }

}
