/*
 * Loads a workbook from an OLE compound file into a Workbook. setInput2 picks the byte source: a
 * zip entry, a supplied source or a file. load then opens the storage, copies the summary and
 * document summary information, finds the workbook stream and hands it to a parser chosen by a
 * version property. The sheet count and the first visible, active and selected sheet are answered
 * by that parser once it exists. Failures other than aborts, file errors and OutOfMemoryError
 * reach the caller as FilterException.
 */
package com.tf.cvcalc.ctrl.filter.tablewriter;

import com.tf.common.debug.DebugLog;
import com.tf.common.debug.DebugCategory;
import com.tf.common.util.CodePageUtil;
import com.tf.common.util.Messages;
import com.tf.cvcalc.base.format.FileFormats;
import com.tf.cvcalc.base.util.FileNameUtil;
import com.tf.cvcalc.ctrl.exception.CalcFileException;
import com.tf.cvcalc.ctrl.filter.EntryNotFoundException;
import com.tf.cvcalc.ctrl.filter.EntryNotSelectedException;
import com.tf.cvcalc.ctrl.filter.FilterAbortException;
import com.tf.cvcalc.ctrl.filter.FilterException;
import com.tf.cvcalc.ctrl.filter.FilterLoader;
import com.tf.cvcalc.doc.CalcDocument;
import com.tf.cvcalc.doc.CalcResources;
import com.tf.cvcalc.doc.Workbook;
import com.tf.cvcalc.doc.WorkbookSource;
import com.tf.cvcalc.doc.filter.FilterFiles;
import com.tf.cvcalc.doc.filter.FilterInput;
import com.tf.cvcalc.doc.filter.ImportFilter;
import com.tf.cvcalc.doc.filter.ObjectEntry;
import com.tf.io.ByteArrayDataSource;
import com.tf.io.DataSource;
import com.tf.io.XFUtil;
import com.tf.io.XFile;
import com.tf.ole.compound.IStorage;
import com.tf.ole.compound.IStream;
import com.tf.ole.compound.OleStorage;
import com.tf.ole.property.DocumentSummaryInformation;
import com.tf.ole.property.PropertySetStorage;
import com.tf.ole.property.SummaryInformation;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class NxlWorkbookLoader implements WorkbookSource, FileFormats,
		ImportFilter, FilterLoader {

	/** load result */
	public static final int RESULT_SUCCESS = 0;

	/** load result */
	public static final int RESULT_WARNING = 1;

	/**
	 * workbook
	 */
	protected Workbook workbook;	
	/**
	 * model
	 */
	protected CalcDocument model;

	/**
	 * sheet count
	 */
	private int sheetCount;

	/**
	 * global error codes.
	 */
	private Vector errorCodes;

	/**
	 * read earlier version file? (DEFAULT:false)
	 */
	protected boolean earlierVersion;

	private boolean useAltFormat = false;

	/**
	 * whole file as bytes
	 */
	private DataSource fileBytes;

	/**
	 * storage
	 */
	protected IStorage storage = null;

	/**
	 * loaded or not? (DEFAULT:false)
	 */
	protected boolean isLoaded = false;

	// /////////////////////////////////////////////////////////////////////
	// biff8 global info.
	// /////////////////////////////////////////////////////////////////////

	/**
	 * is loaded file biff8 ?
	 */
	protected boolean isBiff8;

	private int flags;

	/**
	 * input
	 */
	protected FilterInput filterInput;

	/**
	 * parser
	 */
	protected NxlParser parser;

	// /////////////////////////////////////////////////////////////////////
	//
	// Constructor and Loading
	//
	// /////////////////////////////////////////////////////////////////////

	public NxlWorkbookLoader(Workbook workbook) {
				
		this.workbook = workbook;
	}

	private void loadWorkbook() throws IOException {
		// errorCodes is created here, so addErrorCode works only once loading has started.
		errorCodes = new Vector();
		earlierVersion = false;
		isBiff8 = false;

		try {
			// Open the compound document and find the workbook stream
			storage = OleStorage.openStorage(fileBytes);

			PropertySetStorage propertySetStorage = (PropertySetStorage) storage
					.queryInterface(1);
			if (propertySetStorage != null && propertySetStorage != null) {
				// Read summary info.
				SummaryInformation si = null;
				// An unreadable property set is replaced by an empty one using the default code
				// page, so loading goes on.
				try {
					si = propertySetStorage.getSummaryInformation();
				} catch (Exception e) {
					si = new SummaryInformation();
					si.setCodePage(CodePageUtil.getDefaultCodePage());
				}
				workbook.setSummaryInformation(si);

				// A string under property id 0xFF that starts with "8." selects the BIFF8 parser
				// below.
				String prog = (String) si.getProperties().getValue(0xFFL);
				if (prog != null && prog.startsWith("8.")) {
					isBiff8 = true;
				}

				// Read document info.
				DocumentSummaryInformation dsi = null;
				try {
					dsi = propertySetStorage.getDocumentSummaryInformation();
				} catch (Exception e) {
					dsi = new DocumentSummaryInformation();
					dsi.setCodePage(CodePageUtil.getDefaultCodePage());
				}
				workbook.setDocumentSummaryInformation(dsi);
			}

			// The upper-case stream name is tried when the mixed-case one is absent.
			IStream oleStream;
			// BIFF 8
			if (storage.exists("Workbook"))
				oleStream = storage.openStream("Workbook");
			else
				oleStream = storage.openStream("WORKBOOK");

			// defined names are not restored, so warn the user.
			IStream oleDefinedName = storage.openStream("User Names");

			if (oleDefinedName != null) {
				addErrorCode(30);
			}
			// BIFF 5
			if (oleStream == null) {
				// Finding only a Book stream sets earlierVersion and stops loading with
				// FilterException code 12 and a localized message, before any parser is made.
				if (storage.exists("Book"))
					oleStream = storage.openStream("Book");
				else
					oleStream = storage.openStream("BOOK");
				 if (oleStream != null) {
				earlierVersion = true;
				String ev = CalcResources.getString("ID_FILTER_MSG_EARLIER_VERSION");
				throw new FilterException(12, ev);
				 }
			}

			if (isBiff8)
				parser = createBiff8Parser(oleStream);
			else
				parser = createBiffParser(oleStream);

			// The finally block closes the workbook stream whether or not parsing throws.
			try {
				parser.parse();
			} finally {
				// cleanUp
				oleStream.close();
			}
			// onLoaded runs only after a parse that did not throw.
			onLoaded();
		} catch (FilterAbortException je) {
			// go thru
			throw je;
		} catch (FilterException bfe) {
			// A FilterException is logged and replaced by a new one with the same code and
			// message.
			DebugLog.error(DebugCategory.CALC, bfe
					.getMessage(), bfe);
			throw new FilterException(bfe.getErrorCode(), bfe
					.getMessage());
		} catch (CalcFileException fne) {
			throw fne;
			/* throws Error */
		} catch (java.lang.OutOfMemoryError e) {
			// OutOfMemoryError is rethrown here rather than reaching the Throwable handler below.
			throw e;
		} catch (Throwable e) {
			// Anything else is logged and reported as code 0, with a localized open-failed message
			// naming the file.
			DebugLog.error(DebugCategory.CALC, e.getMessage(),
					e);

			throw new FilterException(0, Messages
					.getString("OPEN_ERROR_FAILED", FileNameUtil.getFileName(filterInput.getFilePath())));
		}
	}

	/**
	 * Subclasses can override either factory to supply another parser.
	 */
	protected NxlParser createBiffParser(IStream oleStream) {
		return new com.tf.calc.ctrl.filter.nxl.PivotXlsLoader(workbook, earlierVersion, storage, oleStream, filterInput);
	}

	protected NxlParser createBiff8Parser(IStream oleStream) {
		return new NxlSheetLoader(workbook, storage, oleStream, filterInput);
	}

	/**
	 * Hook for subclasses; it is empty here.
	 */
	protected void onLoaded() throws Throwable {
	}

	public final int getSheetCount() {
		return parser != null ? parser.getSheetCount() : 99;
	}

	public final void addErrorCode(int code) {
		// Each code is kept once, in the order it was first added.
		Integer integer = new Integer(code);
		if (errorCodes.indexOf(integer) == -1) {
			errorCodes.addElement(integer);
		}
	}

	public void setInput2(FilterInput wki) throws IOException {
		this.filterInput = wki;
		String path = wki.getFilePath();
		String name = wki.getEntryName();
		// A zip path without an entry name throws EntryNotSelectedException carrying the file name
		// after the last backslash.
		if (name == null && path.endsWith(".zip")) {
			String s = path
					.substring(path.lastIndexOf("\\") + 1, path.length());
			throw new EntryNotSelectedException(s + "");
		}

		// When importing an entry in your zip.
		if (path.endsWith(".zip")) {
			ZipFile zf = XFUtil.toZipFile(new XFile(path));
			// The entry name gets .xlt appended. A missing entry closes the zip and throws
			// EntryNotFoundException.
			ZipEntry ze = zf.getEntry(name + ".xlt");

			if (ze == null) {
				zf.close();
				throw new EntryNotFoundException(name + " not found in the zip file.");
			}

			// The whole entry is read into memory, and the resources close both the stream and the
			// zip.
			try (zf; InputStream is = zf.getInputStream(ze)) {
				byte ba[] = XFUtil.readBytes(is, ze.getSize());

				fileBytes = new ByteArrayDataSource(ba);
			}
		}
		// other cases
		else {
			// load from stream
			fileBytes = wki.getFileSource();

			// load from file
			if (fileBytes == null) {
				// With no supplied source the file is opened; with neither, FilterException code 2
				// is thrown.
				XFile file = wki.getFile();
				if (file == null) {
					throw new FilterException(2);
				} else {
					fileBytes = FilterFiles.open(file);
				}
			}
		}
	}

	public boolean load() throws IOException {
		// check
		if (fileBytes == null) {
			// setInput2 must have run and set fileBytes.
			throw new IllegalStateException("no file bytes!! call setInput() first");
		}

		// load
		loadWorkbook();
		// Returns true whenever loadWorkbook returns; failures come as exceptions.
		return true;
	}

	/**
	 * @return	null
	 */
	public List getSheetNames() {
		return null;
	}

	public ObjectEntry[] getDrawings() {
		return null;
	}

	/**
	 * @return	null
	 */
	public List getExternalRefs() {
		return null;
	}

	/**
	 * @return	null
	 */
	public ObjectEntry[] getEmbeddedObjects() {
		return null;
	}

	public int getFileType() {		
		// 8 when useAltFormat is set, otherwise 5 for an earlier-version file and 0 for the rest.
		return (useAltFormat) ? 8 : isEarlierVersion() ? 5 : 0;
	}

	public int getFirstVisibleSheet() {
		// Each of the sheet queries answers 0 until a parser exists.
		return this.parser != null ? this.parser.getFirstVisibleSheet() : 0;
	}

	public int getActiveSheetIndex() {
		return this.parser != null ? this.parser.getActiveSheetIndex() : 0;
	}

	public int getSelectedTab() {
		return this.parser != null ? this.parser.getSelectedTab() : 0;
	}
	
	public boolean isEarlierVersion() {
		return earlierVersion;
	}

	public DataSource getFileBytes() {
		return this.fileBytes;
	}

	public Workbook getWorkbook(){
		return workbook;
	}
}
