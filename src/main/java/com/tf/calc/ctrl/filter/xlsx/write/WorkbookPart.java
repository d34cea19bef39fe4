/*
 * Produces the workbook.xml part of a spreadsheet package and drives export of the parts it
 * relates to. write() first creates external link parts and records each link's part number in
 * externalIndexMap, the map also handed to the formula converter's ExternalRefResolver. It then
 * writes one part per sheet, then styles and shared strings, adding a relationship for each. Only
 * after that does it render workbook.xml into a byte buffer, because writeSheets and
 * writeExternalReferences read back the relationship ids created for those parts. The remaining
 * methods walk the child parts to gather images, charts, drawings and comments for counts and
 * lookups.
 */
package com.tf.calc.ctrl.filter.xlsx.write;

import com.tf.common.debug.DebugLog;
import com.tf.common.debug.DebugCategory;
import com.tf.common.imageutil.ImageData;
import com.tf.common.openxml.types.CT_Relationship;
import com.tf.cvcalc.base.util.TableEntry;
import com.tf.cvcalc.ctrl.filter.SheetCountProvider;
import com.tf.cvcalc.ctrl.filter.xml.XmlUtils;
import com.tf.cvcalc.doc.Workbook;
import com.tf.cvcalc.doc.CalcDocument;
import com.tf.cvcalc.doc.DefinedName;
import com.tf.cvcalc.doc.DefinedNameTable;
import com.tf.cvcalc.doc.ExternalBook;
import com.tf.cvcalc.doc.ExternalBookList;
import com.tf.cvcalc.doc.formula.ExternalRefResolver;
import com.tf.cvcalc.doc.formula.FormulaConverter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class WorkbookPart extends RelationshipsPartWriter implements SheetCountProvider, ImageContainer, ItemHolder, FormulaSource{

    private Workbook workbook = null;
    /**
     * Rendered workbook.xml; set at the end of write(), served by getInputStream() and cleared by
     * dispose().
     */
    private byte[] bytes;
    /**
     * Handed to every ExternalLinkWriter; a link part is written and related only when this map is
     * non-empty after that writer is built.
     */
    private HashMap externalLinks = new HashMap();
    
    //number of all written sheets. Worksheets or chartsheets
    private int writtenSheets = 0;
    /**
     * Maps the position of a link in the external book table to its link part number; the same
     * instance goes to the ExternalRefResolver in the constructor and is filled during write().
     */
    private Map externalIndexMap;
	private FormulaConverter formulaConverter;
	/**
	 * Passed to SharedStringsPart during write(); the setter replaces the instance, so it must run
	 * before write() to take effect there.
	 */
	private Map stringFontMap = new HashMap();
    
    public WorkbookPart(Workbook book, String basePath) {
        super(basePath);
        this.workbook = book;
        
        externalIndexMap = new HashMap();
        this.formulaConverter = new XlsxFormulaWriter(book, new ExternalRefResolver(book, externalIndexMap));
    }

	public FormulaConverter getFormula() {
		return formulaConverter;
	}
    
    /**
     * Returns the file name of this part.
     */
    public String getFileName() {
        return "workbook.xml";
    }

    /** {@inheritDoc} */
    @Override
    public boolean write() {
        /*
         * Export process.
         * 1. export external links.
         * 2. export all sheets.
         * 3. export styles and shared strings.
         * 4. export workbook.
         */

        int sheetCount = 0;
        int chartsheetCount = 0;

        /****** External links ******/
        ExternalBookList linkTable = workbook.getExternalBooks();
        // Link parts are numbered from 1, counting only entries that are external books; other
        // table entries get no number.
        int linkCnt = linkTable.size();

        if(linkCnt > 0) {
            TableEntry[] links = linkTable.getLinks();

            int linkPartCount = 0;

            for (int i=0; i< linkCnt; i++) {
                ExternalBook link = (ExternalBook)links[i];
                if(link.isExternalBook() == true) {
                    linkPartCount ++;

                    try {
                        ExternalLinkWriter part = new ExternalLinkWriter(basePath + '/' + "externalLinks", workbook, link, linkPartCount, externalLinks);
                        if(externalLinks.isEmpty() == false) {
                            // A failed link part ends the whole export with false before any sheet
                            // is written.
                            if (part.write() == false) {
                                return false;
                            }
                            addPartRelationship(part, getBasePath() + '/');    
                        }
                        // Keys are table positions and values part numbers; for entries [book,
                        // book that throws, book] this yields 0 to 1 and 2 to 2, since the failing
                        // entry gives its number back.
                        externalIndexMap.put(i, linkPartCount);
                    } catch (URISyntaxException e) {
                        linkPartCount--; // no part was created for this link

                        continue;
                    }
                }
            }
        }

        // export all sheets first.
        RelationshipsPartWriter sheetPart = null;
        // Chart sheets (type 2) and worksheets are numbered separately from 1, so [worksheet,
        // chart sheet, worksheet] gives worksheets/sheet1, chartsheets/sheet1 and
        // worksheets/sheet2; writeSheets repeats this numbering to find each relationship.
        for (int sheetIndex = 0; sheetIndex < workbook.getSheetCount(); sheetIndex++) {

            CalcDocument act = workbook.getSheet(sheetIndex);

            // sheet type 2 is a chart sheet
            if (act.getSheetType() == 2) {
                ++chartsheetCount;
                sheetPart = new ChartsheetExporter(act, this, basePath + '/' + "chartsheets", chartsheetCount);
            } else {
                ++sheetCount;
                sheetPart = new WorksheetWriter(basePath + '/' + "worksheets", this, act, sheetCount);
            }

            // The relationship is added before the sheet part is written, and writtenSheets counts
            // only sheets whose write succeeded.
            addPartRelationship(sheetPart, getBasePath() + '/');
            if (sheetPart.write() == false) {
                return false;
            }
            
            //set number of written sheets
            writtenSheets++;
        }

        // Styles and shared strings follow the sheets, and the shared strings part is created only
        // when the workbook has any strings.
        StylesPart stylePart = new StylesPart(workbook, "xl");
        stylePart.write();
        addPartRelationship(stylePart, getBasePath() + '/');

        if (workbook.getSharedStrings().isEmpty() == false) {
            SharedStringsPart sharedStringsPart = new SharedStringsPart(workbook, "xl", stringFontMap);
            sharedStringsPart.write();
            addPartRelationship(sharedStringsPart, getBasePath() + '/');
        }
        
        // workbook.xml is rendered last, in memory as UTF-8, so every relationship it references
        // already exists.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            OutputStreamWriter out = new OutputStreamWriter(baos, "UTF-8");
            writeXmlHeader(out);
            writeWorkbook(out);
            out.close();
            bytes = baos.toByteArray();
        } catch (IOException e) {
            DebugLog.error(DebugCategory.CALC, e.getMessage(), e);
        }finally {
            try {
                baos.close();
            } catch (IOException e) {
            }
        }
        return true;
    }

    private void writeWorkbook(OutputStreamWriter out) throws IOException {
        // Children are written in the sequence SpreadsheetML requires, so a new child must go in
        // at its schema position.
        out.write("<workbook xmlns=\"http://schemas.openxmlformats.org/spreadsheetml/2006/main\" xmlns:r=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships\">");

        writeWorkbookPr(out);
        // workbook protection is not written

        writeBookViews(out);
        writeSheets(out);
        writeExternalReferences(out);
        writeDefinedNames(out);
        writeCalcPr(out);

        out.write("</workbook>");
    }

    private void writeExternalReferences(OutputStreamWriter out) throws IOException {
        try {
            // With no relationships, or none of the externalLink type, the element is left out
            // entirely.
            if(this.relationships == null) {
                return;
            }
            CT_Relationship[] items = this.relationships.getByType(new URI("http://schemas.openxmlformats.org/officeDocument/2006/relationships/externalLink"));
            if(items == null) {
                return;
            }

            out.write("<externalReferences>");

            int[] linkValues = new int[items.length];
            for(int i=0;i<items.length;i++) {
                String relId = items[i].getId();
                // The number is read after the first three characters, so ids are expected in the
                // form rId7.
                String strVal = relId.substring(3);
                linkValues[i] = Integer.parseInt(strVal);
            }

            int[] result = sortIds(linkValues);

            for(int i=0;i<result.length;i++) {
                out.write("<externalReference r:id=\"rId"+result[i]+"\" />");
            }

        } catch (URISyntaxException e) {
            DebugLog.error(DebugCategory.CALC, e.getMessage(), e); 
        }

        out.write("</externalReferences>");
    }

    /**
     * Makes one left-to-right pass in place, swapping each adjacent pair that is out of order; [3,
     * 1, 2] becomes [1, 3, 2] and then [1, 2, 3] as 3 moves to the end.
     */
    private int[] sortIds(int[] ids) {
        for(int i=0;i<ids.length-1;i++) {
            int temp1 = ids[i];
            int temp2 = ids[i+1];
            if(ids[i] > ids[i+1]) {
                ids[i] = temp2;
                ids[i+1] = temp1;
            }
        }
        return ids;
    }

    private void writeCalcPr(OutputStreamWriter out) throws IOException {
        out.write("<calcPr ");
        // Calc mode 0 is written as manual and 2 as autoNoTable; any other code writes no
        // calcMode, leaving the SpreadsheetML default of automatic.
        if (workbook.getOptions().getCalcMode() == 0) {
            out.write(" calcMode=\"manual\"");
        } else if (workbook.getOptions().getCalcMode() == 2) {
            out.write(" calcMode=\"autoNoTable\"");
        }
        if (workbook.getOptions().isR1C1()) {
            out.write(" refMode=\"R1C1\" ");
        }
        if (workbook.getOptions().isCalcOnSave() == false) {
            out.write(" calcOnSave=\"0\"");
        }
        if (workbook.getOptions().isFullPrecision() == false) {
            out.write(" fullPrecision=\"0\"");
        }
        if (workbook.getOptions().isIterate()) {
            out.write(" iterate=\"1\"");
            // Iteration count and delta are written only when they differ from 100 and 0.001, the
            // schema's default values.
            if (workbook.getOptions().getIterateCount() != 100) {
                out.write(" iterateCount=\"" + workbook.getOptions().getIterateCount() + '\"');
            }
            if (workbook.getOptions().getIterateDelta() != Double.parseDouble("0.001")) {
                out.write(" iterateDelta=\"" + workbook.getOptions().getIterateDelta() + '\"');
            }
        }
        out.write("/>");
    }

    private void writeDefinedNames(OutputStreamWriter out) throws IOException {
        DefinedNameTable definedNames = workbook.getDefinedNames();
        // No definedNames element is written for an empty table.
        if (definedNames.size() > 0) {
            out.write("<definedNames>");
            for (int i = 0; i < definedNames.size(); i++) {
                DefinedName name = definedNames.get(i);
                writeDefinedName(out, name);
            }
            out.write("</definedNames>");
        }
    }

    /**
     * Uses formulaConverter, as the sheets' formulas do, so external books are named by their link
     * numbers.
     */
    private void writeDefinedName(OutputStreamWriter out, DefinedName name) throws IOException {

        FormulaConverter formula = formulaConverter;
        String itemString = null;
        try {
            itemString = formula.toText((byte) 105, name.getFormula(), name.getSheetIndex(), 0, 0);
        } catch (Exception e) {
            // an unconvertible formula is handled as a missing one below
        }
        
        String itemName = null;
        // Without formula text, a global name is dropped entirely while a sheet-local name is kept
        // with #REF! as its value.
        if (itemString == null) {
            // for some time, the definedNames may not be parsed and converted.
            if (name.isGlobal())
                return;
            else
                itemName = "#REF!";
        } else {
            // Any #REF! inside the text makes the whole value #REF!; otherwise the text is escaped
            // after dropping its first character.
            if (itemString.indexOf("#REF!") > -1)
                itemName = "#REF!";
            else
                itemName = XmlUtils.escape(itemString.substring(1));
        }

        out.write("<definedName");
        
        String definedNameString = name.getName();
            
        // Built-in names stored without a prefix are written with the _xlnm. prefix; any other
        // name is written as stored.
        if (definedNameString.equals("Print_Area")) {
            out.write(" name=\"_xlnm.Print_Area\"");
        } else if (definedNameString.equals("Print_Titles")) {
            out.write(" name=\"_xlnm.Print_Titles\"");
        } else if (definedNameString.equals("Criteria")) {
            out.write(" name=\"_xlnm.Criteria\"");
        } else if (definedNameString.equals("_FilterDatabase")) {
            out.write(" name=\"_xlnm._FilterDatabase\"");
        } else if (definedNameString.equals("Extract")) {
            out.write(" name=\"_xlnm.Extract\"");
        } else if (definedNameString.equals("Consolidate_Area")) {
            out.write(" name=\"_xlnm.Consolidate_Area\"");
        } else if (definedNameString.equals("Database")) {
            out.write(" name=\"_xlnm.Database\"");
        } else if (definedNameString.equals("Sheet_Title")) {
            out.write(" name=\"_xlnm.Sheet_Title\"");
        }else
        	out.write(" name=\"" + definedNameString + '\"');
        
        // localSheetId is the sheet index of a non-global name and is omitted when that index is
        // negative.
        if (!name.isGlobal() && name.getSheetIndex() > -1) {
            out.write(" localSheetId=\"" + name.getSheetIndex() + '\"');
        }
        if (name.isHidden()) {
            out.write(" hidden=\"1\"");
        }

        out.write('>');

        out.write(itemName);
        out.write("</definedName>");

    }

    /**
     * not supported
     */
    private void writeWorkbookProtection(OutputStreamWriter out) throws IOException {
        out.write("<workbookProtection");
        out.write(" />");
    }

    private void writeWorkbookPr(OutputStreamWriter out) throws IOException {
        out.write("<workbookPr");
        if (workbook.getOptions().isDate1904()) {
            out.write(" date1904=\"1\"");
        }
        if (workbook.isBackupFile()) {
            out.write(" backupFile=\"1\"");
        }
        out.write("/>");
    }

    private void writeSheets(OutputStreamWriter out) throws IOException {
        out.write("<sheets>");

        // These counters mirror those in write(), so the nth sheet of each kind looks for the same
        // sheetN.xml path that write() created.
        int sheetCount = 0;
        int chartsheetCount = 0;

        for (int sheetIndex = 0; sheetIndex < workbook.getSheetCount(); sheetIndex++) {
            CalcDocument act = workbook.getSheet(sheetIndex);
            if (act.getSheetType() == 2) {
                ++chartsheetCount;
                writeSheet(out, act, chartsheetCount);
            } else {
                ++sheetCount;
                writeSheet(out, act, sheetCount);
            }
        }
        out.write("</sheets>");
    }

    private void writeSheet(OutputStreamWriter out, CalcDocument model, int i) throws IOException {
        out.write("<sheet");
        out.write(" name=\"" + XmlUtils.escape(model.getName()) + '\"');
        // sheetId is the zero-based sheet index plus one.
        out.write(" sheetId=\"" + (model.getSheetIndex() + 1) + '\"');

        // Visibility 0 writes no state attribute; other values are mapped by
        // XlsxWriteUtils.toSheetVisibility.
        if (model.getVisibility() != 0) {
            out.write(" state=\"" + XlsxWriteUtils.toSheetVisibility(model.getVisibility()) + '\"');
        }

        // Producing a text-literal relationship id
        String part = null;
        CT_Relationship[] sheets = null;

        try {
            if (model.getSheetType() == 2) {
                part = "chartsheets/sheet" + i + ".xml";
                sheets = this.relationships.getByType(new URI("http://schemas.openxmlformats.org/officeDocument/2006/relationships/chartsheet"));
            } else {
                part = "worksheets/sheet" + i + ".xml";
                sheets = this.relationships.getByType(new URI("http://schemas.openxmlformats.org/officeDocument/2006/relationships/worksheet"));
            }

            // r:id is written when a relationship of the sheet's type has exactly the target path;
            // without a match the sheet element has no r:id.
            for (int j = 0; j < sheets.length; j++) {
                if (sheets[j].getTarget().equals(new URI(part))) {
                    out.write(" r:id=\"" + sheets[j].getId() + '\"');
                }
            }
        } catch (URISyntaxException e) {
            DebugLog.error(DebugCategory.CALC, e.getMessage(), e);
        }

        out.write("/>");
    }

    private void writeBookViews(OutputStreamWriter out) throws IOException {
        out.write("<bookViews>");
        writeWorkbookView(out);
        out.write("</bookViews>");
    }

    private void writeWorkbookView(OutputStreamWriter out) throws IOException {
        out.write("<workbookView");

        if (Integer.valueOf(workbook.getActiveSheetIndex()) != null) {
            out.write(" activeTab=\"" + workbook.getActiveSheetIndex() + '\"');
        }

        if (workbook.getOptions().isShowHorizontalScroll() == false) {
            out.write(" showHorizontalScroll=\"0\"");
        }
        if (workbook.getOptions().isShowVerticalScroll() == false) {
            out.write(" showVerticalScroll=\"0\"");
        }
        if (workbook.getOptions().isShowSheetTabs() == false) {
            out.write(" showSheetTabs=\"0\"");
        }

        // firstSheet is written only when the first visible tab is not index 0.
        if (workbook.getFirstVisibleTab() != 0) {
            out.write(" firstSheet=\"" + workbook.getFirstVisibleTab() + '\"');
        }

        out.write("/>");
    }

    public InputStream getInputStream() {
        // Needs write() to have filled bytes; after dispose() the buffer is null.
        return new ByteArrayInputStream(bytes);
    }

    public URI getRelationshipType() {
        try {
            return new URI("http://schemas.openxmlformats.org/officeDocument/2006/relationships/officeDocument");
        } catch (URISyntaxException e) {
            DebugLog.error(DebugCategory.CALC, e.getMessage(), e);
        }
        return null;
    }

    @Override
    public String getContentType() {
        return "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet.main+xml";
    }

	public void dispose() {
		bytes = null;
	}

	public Map getStringFontMap() {
		return this.stringFontMap;
	}

	public void setStringFontMap(Map stringFontMap) {
		this.stringFontMap = stringFontMap;
	}
	
	public ImagePart createPart(ImageData key) {
		// Gathers the image parts of all children and returns the one holding this exact ImageData
		// instance, compared by reference, or null when none does.
		List itemList = new ArrayList();
		this.addParts(itemList);

		for(int i=0; i<itemList.size(); i++) {
			ImagePart part = (ImagePart)itemList.get(i);
			if(part.getImageData() == key) {
				return part;
			}
		}

		return null;
	}
	
	public int getCount() {
		// Recomputed on every call by walking the child parts, so the count reflects the parts
		// added so far.
		List itemList = new ArrayList();
        this.addParts(itemList);
        return itemList.size();
	}

	public void addParts(List items) {
		if(parts != null) {
			for (Iterator iter = parts.iterator(); iter.hasNext();) {
				XlsxPart part = (XlsxPart) iter.next();
				// Only children that are image containers contribute, and a child already in the
				// list is not asked again.
				if(part instanceof ImageContainer && items.contains(part) == false) {
					((ImageContainer) part).addParts(items);
				}
			}
		}
	}
	
	public int getChartCount() {
		// Counts what the ItemHolder children add through setItems, walking them again on each
		// call.
		List itemList = new ArrayList();
        this.setItems(itemList);
        return itemList.size();
	}

	public void setItems(List items) {
		if(parts != null) {
			for (Iterator iter = parts.iterator(); iter.hasNext();) {
				XlsxPart part = (XlsxPart) iter.next();
				if(part instanceof ItemHolder) {
					((ItemHolder) part).setItems(items);
				}
			}
		}
	}
	
	/**
	 * Returns number of the drawing items in the given workbook.
	 */
	public int getDrawingCount() {
		List itemList = new ArrayList();
        this.collectDrawingItems(itemList);
        return itemList.size();
	}
	
	/**
	 * Collects the drawing items on the sheets
	 * @param items
	 */
	public void collectDrawingItems(List items) {
        if(parts != null) {
            for (Iterator iter2 = parts.iterator(); iter2.hasNext();) {
                XlsxPart part2 = (XlsxPart) iter2.next();
                // Only sheet part children contribute; other parts are ignored here.
                if(part2 instanceof SheetPartWriter) {
                	SheetPartWriter ww = (SheetPartWriter) part2;					
					// Chart parts are added in the order of the child sheet parts.
					ww.collectChartParts(items);
                }
            }
        }
	}
	
	/**
	 * Collects the VML drawing items on the sheets
	 * @param items
	 */
	 void collectVmlDrawingItems(List items) {
        if(parts != null) {
            for (Iterator iter2 = parts.iterator(); iter2.hasNext();) {
                XlsxPart part2 = (XlsxPart) iter2.next();
                // Only WorksheetWriter children contribute VML drawings; other child parts are
                // skipped.
                if(part2 instanceof WorksheetWriter) {
                	WorksheetWriter ww = (WorksheetWriter) part2;					
					ww.collectDrawingWriters(items);
                }
            }
        }
	}
	
	/**
	 * Returns number of the VML drawing items in the given workbook.
	 */
	public int getVmlIndex() {
		List itemList = new ArrayList();
        this.collectVmlDrawingItems(itemList);
        return itemList.size();
	}

	/**
	 * Collects the Note items on the sheets
	 * @param items
	 */
	 void collectCommentItems(List items) {
        if(parts != null) {
            for (Iterator iter2 = parts.iterator(); iter2.hasNext();) {
                XlsxPart part2 = (XlsxPart) iter2.next();
                // Comments are likewise gathered only from WorksheetWriter children.
                if(part2 instanceof WorksheetWriter) {
                	WorksheetWriter ww = (WorksheetWriter) part2;					
					ww.collectCommentWriters(items);
                }
            }
        }
	}
	
	/**
	 * Returns number of the items collected by collectCommentItems.
	 */
	public int getCommentIndex() {
		List itemList = new ArrayList();
		this.collectCommentItems(itemList);
        return itemList.size();
	}

	public int getSheetCount() {
		return this.workbook.getSheetCount();
	}

	public int getSheetOffset() {
		return 0;
	}
	
	/**
	 * After a failed sheet write this keeps the number of sheets written before it.
	 */
	public int getWrittenSheetCount() {
	    return writtenSheets;
	}
}
