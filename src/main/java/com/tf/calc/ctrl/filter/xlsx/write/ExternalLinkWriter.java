package com.tf.calc.ctrl.filter.xlsx.write;

import com.tf.common.debug.DebugCategory;
import com.tf.common.debug.DebugLog;
import com.tf.common.openxml.types.CT_Relationship;
import com.tf.cvcalc.base.util.ItemList;
import com.tf.cvcalc.base.util.ListItem;
import com.tf.cvcalc.ctrl.filter.xml.XmlUtils;
import com.tf.cvcalc.doc.Workbook;
import com.tf.cvcalc.doc.CalcDocument;
import com.tf.cvcalc.doc.CellIterator;
import com.tf.cvcalc.doc.CellValue;
import com.tf.cvcalc.doc.DefinedName;
import com.tf.cvcalc.doc.DefinedNameTable;
import com.tf.cvcalc.doc.Xti;
import com.tf.cvcalc.doc.ExternalBook;
import com.tf.cvcalc.doc.ReferenceContext;
import com.tf.cvcalc.doc.ReferenceFormatter;
import com.tf.cvcalc.doc.VirtualPath;
import com.tf.cvcalc.doc.formula.Ref3dToken;
import com.tf.cvcalc.doc.ReferenceList;
import com.tf.cvcalc.doc.formula.FormulaException;
import com.tf.cvcalc.doc.util.Cell;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * ExternalLinkWriter
 */
public class ExternalLinkWriter extends RelationshipsPartWriter {
    /** 엑셀 통합문서 */
    private Workbook workbook;
    /** 외부 통합문서 */
    private ExternalBook externalBook;
    /** Index 번호 */
    private int index;
    /** 임시 파일 */
    private File tempFile;

    /**
     * <pre>
     * 생성자
     * </pre>
     * 
     * @param partName
     * @param workbook 엑셀 통합문서
     * @param externalBook 외부 통합문서
     * @param idx Index 번호
     * @param buildMap
     */
    @SuppressWarnings("unchecked")
    public ExternalLinkWriter(String partName, Workbook workbook, ExternalBook externalBook,
            int idx, HashMap buildMap) throws URISyntaxException {
        super(partName);

        this.workbook = workbook;
        this.externalBook = externalBook;
        this.index = idx;

        this.registerRelationship(buildMap);
    }

    @Override
    public boolean write() {
        boolean b = true;

        FileOutputStream fos = null;
        try {
            this.tempFile = File.createTempFile(this.getFileName() + System.currentTimeMillis(),
                    ".xml");
            fos = new FileOutputStream(this.tempFile);
            OutputStreamWriter osw = new OutputStreamWriter(fos, "UTF-8");
            BufferedWriter bw = new BufferedWriter(osw, 8192);

            this.writeXmlHeader(bw);
            this.writeExternalLink(bw);

            bw.close();
            osw.close();
            fos.close();
        } catch (IOException e) {
            DebugLog.log(DebugCategory.CALC, e.getMessage(), e);
            b = false;
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
            }
        }

        return b;
    }

    private final StringBuffer appendReplaced(VirtualPath usage, String delimeter, StringBuffer buf, int i) {
        buf.append(usage.getPath().replace('\u0003',
                delimeter.charAt(0)));
        return buf;
    }

    /**
     * <pre>
     * 외부 통합문서 경로를 관계로 등록한다.
     * </pre>
     * 
     * @throws URISyntaxException
     */
    @SuppressWarnings("unchecked")
    private void registerRelationship(HashMap buildMap) throws URISyntaxException {
        String path = buildPath(this.externalBook.getPath());

        if ((path != null) && (path.length() > 0)) {
            String uriString = "http://schemas.openxmlformats.org/officeDocument/2006/relationships/externalLinkPath";
            buildMap.put(path, getIndex());
            if (path.indexOf(":\\") > -1) {
                path = "file:///" + path;
            }
            path = path.replace('\\', '/');

            addExternalRelationship(new URI(uriString), new URI(path));
        }
    }

    /**
     * <pre>
     * 외부 통합문서 경로를 URI 형식의 문자열로 만든다.
     * </pre>
     * 
     * @return
     */
    private String buildPath(VirtualPath linkPath) {
        String path = "";

        String lastString = "";

        int index = linkPath == null ? -1 : linkPath.getPath().indexOf('@');

        if (linkPath != null) {
            String temp = linkPath.getPath();

            if (linkPath.getPathType() == 2) {
                path = "/" + temp.replace('\u0003', '/');
            } else if (linkPath.getPathType() == 1 && index == -1) {
                path = "file:///" + temp.substring(0, 1) + ":/"
                        + temp.substring(1).replace('\u0003', '/');
            } else {
                path = temp.replace('\u0003', '/');
            }
        }

        if (index > -1) {
            path = "file:///\\\\" + path.substring(1).replace('/', '\\');
        }

        if (path.indexOf(' ') > -1) {
            path = path.replaceAll(" ", "%20");
        }

        return path;
    }

    /**
     * @throws IOException
     */
    private void writeExternalLink(BufferedWriter bw) throws IOException {
        bw.write("<externalLink xmlns=\"http://schemas.openxmlformats.org/spreadsheetml/2006/main\">");

        writeExternalBook(bw);

        bw.write("</externalLink>");
    }

    /**
     * @throws IOException
     */
    @SuppressWarnings("unchecked")
    private void writeExternalBook(BufferedWriter bw) throws IOException {
        if (this.relationships == null) {
            return;
        }

        bw
                .write("<externalBook xmlns:r=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships\"");

        try {
            CT_Relationship[] rArr = this.relationships
                    .getByType(new URI(
                            "http://schemas.openxmlformats.org/officeDocument/2006/relationships/externalLinkPath"));

            String path = buildPath(this.externalBook.getPath());
            if (path.indexOf(":\\") > -1) {
                path = "file:///" + path;
            }
            path = path.replace('\\', '/');
            for (int i = 0; i < rArr.length; i++) {
                if (rArr[i].getTarget().equals(new URI(path))) {
                    bw.write(" r:id=\"" + rArr[i].getId() + "\"");
                }
            }
        } catch (URISyntaxException e) {
            DebugLog.log(DebugCategory.CALC, e.getMessage(), e);
        }

        bw.write(">");

        if (this.externalBook.getSheetNames() != null && this.externalBook.getSheetNames().length > 0) {
            writeSheetNames(bw, this.externalBook.getSheetNames());
        }

        /* Store all defined names */
        DefinedNameTable dns = null;
        if (this.externalBook.isSelfReference()) {
            dns = this.workbook.getDefinedNames();
        } else if (this.externalBook.isAddIn()) {
            dns = this.workbook.getAddInNames();
        } else if (this.externalBook.getDefinedNames() != null) {
            dns = this.externalBook.getDefinedNames();
        }
        writeDefinedNames(bw, dns);

        if (this.externalBook.getSheetDataList().size() != 0) {
            writeSheetDataSet(bw);
        }

        bw.write("</externalBook>");
    }

    /**
     * @throws IOException
     */
    private void writeDefinedNames(BufferedWriter bw, ItemList dns) throws IOException {
        int nameSize = dns.size();

        if (nameSize > 0) {
            bw.write("<definedNames>");

            ListItem[] defNName = dns.getItems();

            /* Append */
            for (int i = 0; i < nameSize; i++) {
                writeDefinedName(bw, (DefinedName) defNName[i]);
            }

            bw.write("</definedNames>");
        }
    }

    /**
     * @param bw
     * @throws IOException
     */
    @SuppressWarnings("unchecked")
    private void writeDefinedName(BufferedWriter bw, DefinedName dn) throws IOException {
        try {
            String name = dn.getText();

            Object obj = this.workbook.getFormulaManager().getParser().parse(105, name,
                    this.workbook.getFormulaContext());
            ReferenceList area3d = null;

            if (obj instanceof ReferenceList) {
                area3d = (ReferenceList) obj;
            }

            StringBuffer value = new StringBuffer();

            if (area3d != null && area3d.size() == 1) {
                Object data = area3d.get(0);

                if (data instanceof Ref3dToken) {
                    Ref3dToken ref3d = (Ref3dToken) data;
                    Xti ext = this.workbook.getExternSheetTable()
                            .get(ref3d.getExternSheetIndex());

                    value.append('\'');
                    if (ext.getFirstSheet() != ext.getLastSheet()) {
                        value.append(this.externalBook.getSheetName(ext.getFirstSheet()));
                        value.append(':');
                        value.append(this.externalBook.getSheetName(ext.getLastSheet()));
                    } else {
                        value.append(this.externalBook.getSheetName(ext.getFirstSheet()));
                    }
                    value.append("'!");
                    value.append(ReferenceFormatter.toReferenceString(ReferenceContext.DEFAULT, area3d
                            .get(0), false, 0, 0, true));
                } else {
                    value.append("#REF!");
                }
            } else {
                value.append("#REF!");
            }

            bw.write("<definedName");
            bw.write(" name=\"" + XmlUtils.escape(dn.getName()) + "\"");
            bw.write(" refersTo=\"" + XmlUtils.escape(value.toString()) + "\"");
            bw.write("/>");

        } catch (FormulaException e) {
            DebugLog.log(DebugCategory.CALC, e.getMessage(), e);
        }
    }

    /**
     * @throws IOException
     */
    private void writeSheetDataSet(BufferedWriter bw) throws IOException {
        bw.write("<sheetDataSet>");

        int size = this.externalBook.getSheetCount();

        for (int i = 0; i < size; i++) {
            writeSheetData(bw, i, this.externalBook.getSheet(i, this.workbook));
        }

        bw.write("</sheetDataSet>");
    }

    /**
     * @param i
     * @throws IOException
     */
    private void writeSheetData(BufferedWriter bw, int i, CalcDocument cdoc) throws IOException {
        bw.write("<sheetData");
        bw.write(" sheetId=\"" + i + "\"");

        // rows
        writeRows(cdoc, bw);
    }

    /**
     * <pre>
     * 시트의 셀 값을 행 단위로 출력한다.
     * </pre>
     * 
     * @throws IOException
     */
    public void writeRows(CalcDocument doc, BufferedWriter bw) throws IOException {
        boolean exist = false;

        if (doc != null) {
            Object obj = null;
            int row;

            short firstCol = -1;
            short lastCol = -1;
            int firstRow = doc.getFirstRow();
            int lastRow = doc.getLastRow();
            CellIterator iter = doc.getCellIterator((byte) 60, firstRow,
                    doc.getFirstColumn(), lastRow, doc.getLastColumn());

            List listValueArr = new ArrayList();
            boolean isFirst = true;
            row = -1;
            int currow = row;
            while (iter.hasNext()) {
                if (isFirst) {
                    bw.write(">");
                    exist = true;
                }

                row = iter.getRow();
                short col = iter.getColumn();

                Cell cellInfo = iter.getCellInfo();
                int val_type;

                if (cellInfo.isString()) {
                    val_type = CellValue.TYPE_STRING;
                    obj = cellInfo.getStringValue(doc.getWorkbook());
                } else if (cellInfo.isBoolean()) {
                    val_type = CellValue.TYPE_BOOLEAN;
                    obj = cellInfo.getBooleanValue() ? 1 : 0;
                } else if (cellInfo.isError()) {
                    val_type = CellValue.TYPE_ERROR;
                    obj = cellInfo.getValue(doc.getWorkbook());
                } else {
                    val_type = CellValue.TYPE_NUMBER;
                    obj = cellInfo.getValue(doc.getWorkbook());
                }

                if (isFirst) {
                    isFirst = false;
                    currow = row;
                    firstCol = (short) col;
                    lastCol = (short) col;

                }

                if (row != currow) {
                    // 직전 row를 마무리한다.
                    writeRow(bw, lastCol, firstCol, currow, listValueArr);

                    listValueArr.clear();
                    firstCol = (short) col;

                } else {
                    // a gap between the columns holds no values; the row goes on
                    if (lastCol + 1 < col) {
                        for (int gap = lastCol + 1; gap < col; gap++) {
                            listValueArr.add(null);
                        }
                    }
                }

                currow = row;
                lastCol = (short) col;

                listValueArr.add(new CellValue(val_type, obj));
                obj = null;

            }

            if (exist) {

                writeRow(bw, lastCol, firstCol, row, listValueArr);
                listValueArr.clear();
                bw.write("</sheetData>");

            } else {

                bw.write("/>");
            }

        } else {

            bw.write("/>");
        }
    }

    /**
     * @param bw
     * @param lastCol
     * @param firstCol
     * @param row
     * @param listValueArr
     * @throws IOException
     */
    private void writeRow(BufferedWriter bw, int lastCol, int firstCol, int row, List listValueArr)
            throws IOException {
        bw.write("<row");
        bw.write(" r=\"" + (row + 1) + "\"");
        bw.write(">");
        for (int col = firstCol; col <= lastCol; col++) {
            CellValue data = (CellValue) listValueArr.get(col - firstCol);
            if (data != null) {
                writeCell(bw, row, col, data);
            }
        }

        bw.write("</row>");
    }

    /**
     * @throws IOException
     */
    private void writeCell(BufferedWriter bw, int rowIndex, int colIndex, CellValue valueArr)
            throws IOException {
        bw.write("<cell");
        bw.write(" r=\"" + XlsxWriteUtils.toCellReference(rowIndex, colIndex) + "\"");

        int type = valueArr.getType();
        Object value = valueArr.getValue();

        switch (type) {
        case 2:
            bw.write(" t=\"str\"");
            break;
        case 4:
            bw.write(" t=\"b\"");
            break;
        case 16:
            bw.write(" t=\"e\"");
            break;
        default:
            break;
        }

        bw.write(">");

        bw.write("<v>");
        bw.write(XmlUtils.escape(String.valueOf(value)));
        bw.write("</v>");
        bw.write("</cell>");
    }

    /**
     * @param names
     * @throws IOException
     */
    private void writeSheetNames(BufferedWriter bw, String[] names) throws IOException {
        bw.write("<sheetNames>");

        for (int i = 0; i < names.length; i++) {
            writeSheetName(bw, names[i]);
        }

        bw.write("</sheetNames>");
    }

    /**
     * @param name
     * @throws IOException
     */
    private void writeSheetName(BufferedWriter bw, String name) throws IOException {
        bw.write("<sheetName");
        bw.write(" val=\"" + XmlUtils.escape(name) + "\"");
        bw.write("/>");
    }

    @Override
    public String getContentType() {
        return "application/vnd.openxmlformats-officedocument.spreadsheetml.externalLink+xml";
    }

    /**
     * <pre>
     * 임시 파일을 삭제한다.
     * </pre>
     */
    public void dispose() {
        this.tempFile.delete();
        this.tempFile = null;
    }

    public InputStream getInputStream() {
        InputStream fis = null;
        try {
            fis = new FileInputStream(this.tempFile);
        } catch (FileNotFoundException e) {
            DebugLog.log(DebugCategory.CALC, e.getMessage(), e);
        }

        return fis;
    }

    /**
     * @return the fileName
     */
    public String getFileName() {
        return "externalLink" + this.index + ".xml";
    }

    public URI getRelationshipType() {
        URI uri = null;

        try {
            uri = new URI(
                    "http://schemas.openxmlformats.org/officeDocument/2006/relationships/externalLink");
        } catch (URISyntaxException e) {
            DebugLog.log(DebugCategory.CALC, e.getMessage(), e);
        }

        return uri;
    }

    protected void writeXmlHeader(BufferedWriter bw) throws IOException {
        bw.write("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\" ?> ");
    }

    /**
     * @return Index 번호
     */
    public int getIndex() {
        return this.index;
    }
}
