package com.tf.calc.ctrl.filter.xml;

import com.tf.calc.ctrl.filter.xml.xmldoc.WorkbookWriter;
import com.tf.calc.ctrl.filter.xml.xmldoc.XmlWriter;
import com.tf.cvcalc.ctrl.filter.FilterException;
import com.tf.cvcalc.doc.Workbook;
import com.tf.cvcalc.doc.filter.FilterOptions;
import com.tf.cvcalc.doc.filter.FilterInfo;
import com.tf.cvcalc.doc.filter.Saver;
import com.tf.io.XFUtil;
import com.tf.io.XFile;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

/**
 * saver that writes a book as Spreadsheet 2003 XML.<br>
 * <br>
 * this creates a XML Document from <code>Workbook</code> and
 * saves it to the destination stream specified by client.<br>
 * <br>
 * <code>setInput3()</code> method must be called to set
 * source <code>Workbook</code> before calling <code>save()</code>.<br>
 * it throws <code>IllegalStateException</code> if <code>save()</code> is called without
 * a source <code>Workbook</code> or a destination stream.
 */
public class XmlSaver implements Saver {
    
    /**
     * Kept only for reference; save() uses book and output alone.
     */
    private FilterOptions filter;
    private Workbook book;
    private OutputStream output;
    
    /**
     * saves the document data into the stream.
     * @return true if the document is perfectly saved. 
     * @throws IOException if writing fails.
     */
    public boolean save() throws IOException {
        
        // Both checks run before any write, so a misconfigured saver leaves the destination
        // untouched.
        if(book == null){
            throw new IllegalStateException("[XmlSaver] book has not been set. please call setInput() first");
        } else if(output == null){
            throw new IllegalStateException("[XmlSaver] output stream has not been set. plase call setOutputStream() first.");
        }
        
        boolean ret = false;
        try {
            
            // The writer wrapping this stream is closed inside writeStream, which also closes the
            // stream here.
            writeStream( output );
            
            // if the output supports commit, commit the stream.
            if( output instanceof com.tf.io.TransactionalOutputStream ){
                ((com.tf.io.TransactionalOutputStream)output).commit();
            } else {
                // The stream is already closed by writeStream; this second close is expected to be
                // harmless for the stream types used.
                output.close();
            }
            
            // Reached only when writing and commit or close succeed, so save() never returns
            // false; failures surface as IOException.
            ret = true;
            
        } catch(IOException | RuntimeException failure){
            
            // if the output supports commit, roll the stream back; any other stream is closed.
            if( output instanceof com.tf.io.TransactionalOutputStream ){
                ((com.tf.io.TransactionalOutputStream)output).rollback();
            } else {
                try {
                    output.close();
                } catch(IOException e){
                    failure.addSuppressed(e);
                }
            }
            // The exception is rethrown after rollback, so callers still see the failure.
            throw failure;
        }
        return ret;
    }

    private void writeStream(OutputStream docOuput) throws IOException {
        
        long start = System.currentTimeMillis();
        com.tf.common.debug.DebugLog.log(com.tf.common.debug.DebugCategory.CALC, ">> XML Document save start... : ");

        // use the specified output stream.
        XmlWriter writer = new XmlWriter( new BufferedWriter( new OutputStreamWriter(docOuput, "UTF-8") ) );

        writeXml(writer);

        // Flushing before close pushes buffered characters through to the underlying stream.
        writer.flush();
        writer.close();

        long end = System.currentTimeMillis();
        com.tf.common.debug.DebugLog.log(com.tf.common.debug.DebugCategory.CALC, ">> XML Document save end.. ( " + (end - start) + " ms )");
    }

    private void writeXml(XmlWriter writer) throws IOException {
        writer.write("<?xml version='1.0'?>\n");
        
        WorkbookWriter.write(writer, "", book);
    }
    
    /**
     * {@inheritDoc}
     */
    public void setInput3(FilterOptions filter) throws IOException {
        this.filter = filter;
        
        // The book and output are read from the filter once; later changes to the filter are not
        // seen.
        this.book = filter.getBook();
        
        // Destination priority: explicit stream first, then File, then XFile; if none is set,
        // FilterException(3) is thrown.
        this.output = filter.getOutputStream();
        if(output == null){
            File file = filter.getFile();
            if(file != null){
                output = new BufferedOutputStream(new FileOutputStream(file));
            } 

            if(output == null){
                XFile xfile = filter.getXFile();
                if(xfile == null){
                    throw new FilterException(3);
                }
                // Any non-null "autoSave" property selects the plain stream; otherwise the safe
                // variant from XFUtil is used.
                if( filter.getOption( "autoSave" ) != null )
                    output = XFUtil.getOutputStream(xfile);
                else 
                    output = XFUtil.getSafeOutputStream(xfile);
            }
        }
    }
    
    /**
     * {@inheritDoc}
     */
    public FilterInfo[] getExportFilters() {
        // This saver advertises no filters; callers must accept null.
        return null;
    }

    /**
     * {@inheritDoc}
     */
    public FilterInfo[] getImportFilters() {
        return null;
    }
}
