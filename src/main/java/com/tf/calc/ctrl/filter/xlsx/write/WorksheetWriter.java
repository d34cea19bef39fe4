/*
 * Serializes one sheet of a CalcDocument as SpreadsheetML worksheet XML into a temporary file,
 * which getInputStream later reads back as the part's content. write first builds the drawing, VML
 * and comments child parts and registers their relationships, then streams the worksheet elements
 * in schema order. The hyperlink, drawing and legacy drawing elements look up relationship ids
 * registered earlier, so part creation must come before the XML. Part counters, image parts, the
 * chart count, the string font map and the formula formatter all come from the parent workbook
 * writer, so numbering is shared across sheets. dispose deletes the temporary file once the part
 * has been consumed.
 */
package com.tf.calc.ctrl.filter.xlsx.write;

import com.tf.calc.doc.FormulaCell;
import com.tf.common.debug.DebugLog;
import com.tf.common.debug.DebugCategory;
import com.tf.common.imageutil.ImageData;
import com.tf.common.openxml.types.CT_Relationship;
import com.tf.cvcalc.base.format.CellFormat;
import com.tf.cvcalc.base.formula.ErrorCodes;
import com.tf.cvcalc.base.util.ColumnRange;
import com.tf.cvcalc.base.util.UnitConverter;
import com.tf.cvcalc.ctrl.filter.HeaderFooterFormatter;
import com.tf.cvcalc.ctrl.filter.xml.XmlUtils;
import com.tf.calc.doc.ArrayFormula;
import com.tf.cvcalc.doc.ArrayFormulaManager;
import com.tf.cvcalc.doc.AutoFilter;
import com.tf.cvcalc.doc.CalcDocument;
import com.tf.cvcalc.doc.CalcShape;
import com.tf.cvcalc.doc.CellRange;
import com.tf.cvcalc.doc.ColumnInfo;
import com.tf.cvcalc.doc.ColumnModel;
import com.tf.cvcalc.doc.FilterColumn;
import com.tf.cvcalc.doc.FilterCondition;
import com.tf.cvcalc.doc.FilterValue;
import com.tf.cvcalc.doc.Hyperlink;
import com.tf.cvcalc.doc.HyperlinkList;
import com.tf.cvcalc.doc.PageBreak;
import com.tf.cvcalc.doc.PageBreakList;
import com.tf.cvcalc.doc.PageSetup;
import com.tf.cvcalc.doc.ReferenceContext;
import com.tf.cvcalc.doc.ReferenceFormatter;
import com.tf.cvcalc.doc.Row;
import com.tf.cvcalc.doc.RowIterator;
import com.tf.cvcalc.doc.ShapeKeys;
import com.tf.cvcalc.doc.SharedString;
import com.tf.cvcalc.doc.SheetProtection;
import com.tf.cvcalc.doc.SheetSettings;
import com.tf.cvcalc.doc.Top10Filter;
import com.tf.cvcalc.doc.filter.ColorIndexConverter;
import com.tf.cvcalc.doc.util.Cell;
import com.tf.drawing.IShapeList;
import com.tf.drawing.DrawingShape;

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
import java.util.Iterator;
import java.util.List;

/**
 * Exports a worksheet object.
 * 
 */
public class WorksheetWriter extends SheetPartWriter implements
		ImageContainer, ItemHolder {


	/**
	 * 사용된 drawing 수.
	 */
	transient private int drawingIndex;
	
	/**
	 * 사용된 comment 수.
	 */
	transient private int commentIndex;

	/**
	 * 이 sheet 의 drawing part 번호.
	 */
	transient private int shapeGroupIndex;
	
	/**
	 * tempFile 객체.
	 */
	private File tempFile;

	/**
	 * Constuctor.
	 * 
	 * @param p_PartId - worksheetWriter 의 partId.
	 * @param p_ParentWriter - worksheetWriter 의 상위 writer.
	 * @param p_SpreadSheet - src object.
	 * @param p_SheetIndex - sheet Index.
	 * @see CalcWriter
	 */
	public WorksheetWriter(String p_PartId,
			WorkbookPart p_ParentWriter, CalcDocument p_SpreadSheet,
			int p_SheetIndex) {
		// Only forwards to the base writer; the temporary file does not exist until write runs, so
		// getInputStream and dispose depend on write having been called first.
		super(p_PartId, p_SpreadSheet, p_ParentWriter, p_SheetIndex);
	}

	/**
	 * worksheet 의 내용을 export 한다.
	 * 
	 * @return true, or false if the temp file could not be written.
	 * @see SheetPartWriter#writeContent()
	 */
	@Override
	public boolean write() {		
		// drawing 관련 part 를 추가한다.
		createDrawingParts();

		// 코멘트 관련 part 를 추가한다.
		if (sheet.getComments().getCount() > 0) {
			// The comments part number is the parent's current comment index plus one; for
			// example, a parent reporting 2 makes this sheet's part number 3.
			this.commentIndex = getCommentIndex()+1;
			CommentsPart comWriter = new CommentsPart("xl", sheet, commentIndex);
			comWriter.write();
			
			// The relationship is registered under this part's base path, so the worksheet's
			// relationship list names the comments part.
			this.addPartRelationship(comWriter, getBasePath() + "/");
		}
		
		FileOutputStream fos = null;
		try {
			// The temporary file name is the part file name followed by the current milliseconds,
			// with an .xml suffix; its path is kept in tempFile for getInputStream and dispose.
			this.tempFile = File.createTempFile(this.getFileName() + System.currentTimeMillis(), ".xml");
			fos = new FileOutputStream(this.tempFile);
			// The XML is encoded as UTF-8, and the 8192-character buffer gathers the many small
			// write calls into larger writes to the file.
			OutputStreamWriter osw = new OutputStreamWriter(fos, "UTF-8");
			BufferedWriter bw = new BufferedWriter(osw, 8192);
			this.writeXmlHeader(bw);
			
			// Write Worksheet Part
			writeWorksheet(bw);
			// Closing the BufferedWriter flushes the buffered XML, so it must happen before the
			// temp file is read. On an IOException the file is closed and false is returned.
			bw.close();
			osw.close();
			fos.close();
		} catch (IOException e) {
			DebugLog.error(DebugCategory.CALC, e.getMessage(), e);
			return false;
		} finally {
			// Closes the file stream even when an exception escaped; on the normal path the stream
			// is already closed, and closing a closed FileOutputStream has no effect.
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {
			}
		}

		// True means the worksheet XML is complete in tempFile and can be read back through
		// getInputStream.
		return true;
	}
	
	/**
	 * drawing part 을 추가한다.
	 * 
	 */
	private void createDrawingParts() {
		// Shapes are split between two lazily created writers: shapes without a VML property go
		// into one ShapeGroup part, and shapes with one go into one VmlDrawingWriter part. If a
		// kind has no shapes, its writer is never built and its index field stays 0, which
		// writeDrawing and writeLegacyDrawing check later.
		ShapeGroup shGpWriter = null;
		VmlDrawingWriter drawingWriter = null;
		IShapeList shapes = sheet.getShapes();
		
		if (shapes.getShapeCount() > 0) {
			for (int i = 0; i < shapes.getShapeCount(); i++) {
				// Shapes that are CalcShapes whose client data is a FilterColumn, such as
				// autofilter buttons, are left out of both drawing parts.
				DrawingShape shape = shapes.getShape(i);
				// 필터 column 에 연결된 shape 은 drawing 에 포함하지 않는다.
				if(!((shape instanceof CalcShape) && 
						(((CalcShape)shape).getClientData() instanceof FilterColumn)))
				{
					// vml 을 포함하고 있지 않은 shape 의 경우.
					if (shape.getProperty(ShapeKeys.VML) == null) {
						if (shGpWriter == null) {
							int groupIndex = this.partIndex;
							// The DrawingML part number is the parent's drawing count plus one;
							// writeDrawing later looks for the target "../drawings/drawingN.xml"
							// with this same number.
							this.shapeGroupIndex = getDrawingCount()+1;
							shGpWriter = new ShapeGroup(this, sheet, shapeGroupIndex, "xl/drawings");
						}
						// Every shape of this kind on the sheet goes into the same ShapeGroup, so
						// a sheet has at most one DrawingML part.
						shGpWriter.addShape(shape);
					} else {
						// vml 을 포함하는 shape 의 경우.
						if (drawingWriter == null) {
							// The VML part number is the parent's VML index plus one;
							// writeLegacyDrawing matches the target "../drawings/vmlDrawingN.vml"
							// built from it.
							drawingIndex = getVmlIndex()+1;
							drawingWriter = new VmlDrawingWriter(this, sheet, drawingIndex, "xl/drawings");
						}
						drawingWriter.addShape(shape);
					}
				}
			}
		
			if(shGpWriter != null){
				// Each child part's relationship is registered before that child writes its own
				// content, and only when the child received at least one shape.
				this.addPartRelationship(shGpWriter, getBasePath() + "/");
				shGpWriter.write();
			}
			
			if(drawingWriter != null){
				this.addPartRelationship(drawingWriter, getBasePath() + "/");
				drawingWriter.write();
			}
		}
	}
	
	/**
	 * worksheet 의 내용을 쓴다.
	 * 
	 * @param p_Writer - BufferedWriter.
	 * @throws IOException - BufferedWriter 에 IO 연산이 실패한 경우.
	 */
	private void writeWorksheet(BufferedWriter p_Writer) throws IOException {
		// SpreadsheetML defines the worksheet children as an ordered sequence, so the calls below
		// follow that order: properties, dimension, views, format, columns, data, protection,
		// filter, merges, links, print settings, breaks and drawings. Reordering them produces a
		// part that does not match the schema.
		p_Writer
				.write("<worksheet xmlns=\"http://schemas.openxmlformats.org/spreadsheetml/2006/main\" xmlns:r=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships\">");
		writeSheetPr(p_Writer);
		writeDimension(p_Writer);
		writeSheetViews(p_Writer);
		writeSheetFormatPr(p_Writer);
		writeColumns(p_Writer);
		writeSheetData(p_Writer);
		writeSheetProtection(p_Writer);
		writeAutoFilter(p_Writer);
		writeMergeCells(p_Writer);
		writeHyperlinks(p_Writer);
		writePrintOptions(p_Writer);
		writePageMargins(p_Writer);
		writePageSetup(p_Writer);
		writeHeaderFooter(p_Writer);
		writeRowBreaks(p_Writer);
		writeColBreaks(p_Writer);
		writeDrawing(p_Writer);
		writeLegacyDrawing(p_Writer);
		p_Writer.write("</worksheet>");
	}
	
	private void writeAutoFilter(BufferedWriter p_Writer)
			throws IOException {
		// A null AutoFilter means the sheet has no filter, and no autoFilter element is written.
		AutoFilter filterRange = sheet.getAutoFilter();
		if (filterRange != null) {
			p_Writer.write("<autoFilter");		
			// The ref attribute is the filter range written as an A1-style reference by
			// ReferenceFormatter in the default context.
			p_Writer.write(" ref=\"" + ReferenceFormatter.toReferenceString(ReferenceContext.DEFAULT, filterRange.getRange(), false, 0, 0, true) + "\"");
			p_Writer.write(" >");
			
			// colId is the loop position i among the filter's columns. Only columns with a hidden
			// button or an active filter get a filterColumn element.
			for(int i = 0; i < filterRange.getColumnCount(); i++) {
				FilterColumn filterColumn = filterRange.getColumn(i);
			
				// 필터가 있는 filter column 만 추출한다.
				if (filterColumn.isButtonVisible() == false || filterColumn.isFiltered()){
					this.writeFilterColumn(p_Writer, i, filterColumn);
				}
			}
	
			p_Writer.write("</autoFilter>");
		}		
	}
	
	private void writeFilterColumn(BufferedWriter p_Writer, int p_ColID, FilterColumn p_FilterColumn)
			throws IOException {
		p_Writer.write("<filterColumn");
		p_Writer.write(" colId=\"" + p_ColID + "\"");

		// 필터 버튼 보이기 여부 속성 
		if (p_FilterColumn.isButtonVisible() == false){
			p_Writer.write(" showButton=\"0\"");
			if(!p_FilterColumn.isFiltered()){
				p_Writer.write("/>");
				return;
			}
		}
			
		p_Writer.write(" >");
		
		// 필터 정보를 기록
		if(p_FilterColumn.hasValueFilter() && p_FilterColumn.getCondition1().getValue() != FilterCondition.NOT_BLANK){
			this.writeFilters(p_Writer, p_FilterColumn);
		}else if(p_FilterColumn.getTop10Filter() != null){
			this.writeTop10Filter(p_Writer, p_FilterColumn);
		}else{
			this.writeCustomFilters(p_Writer, p_FilterColumn);
		}
		
		p_Writer.write("</filterColumn>");
	}
	
	private void writeTop10Filter(BufferedWriter p_Writer, FilterColumn p_FilterColumn)
			throws IOException{
		// Only the value is always written; direction and percent appear only when they differ
		// from their defaults.
		Top10Filter top10Filter = p_FilterColumn.getTop10Filter();
		
		p_Writer.write("<top10");

		boolean top = top10Filter.isTop();
		// top 그리고 bottom 속성 
		// 이 속성은 default 값이 true. 따라서 이 속성이 없으면 true 이고 전달 값은 false.
		if(top == true){
			// default 값 이므로 속성 pass
		}else{
			// bottom 인경우. 전달 값은 false
			p_Writer.write(" top=\"0\"");
		}
		
		boolean percent = top10Filter.isPercent();
		// percent 속성 
		// 이 속성의 default 값이 false 인 점에 유의할 것.
		if(percent == false){
			// default 값 이므로 속성 pass
		}else{
			// percent 가 true 값 
			p_Writer.write(" percent=\"1\"");
		}

		// filter 할 항목 수와 백분율 
		p_Writer.write(" val=\"" + top10Filter.getValue() + "\"");
		
		// top10 carries no children, so it is self-closed.
		p_Writer.write(" />");
	}

	private void writeCustomFilters(BufferedWriter p_Writer, FilterColumn p_FilterColumn)
			throws IOException {
		
		p_Writer.write("<customFilters");
		
		// and 혹은 or 속성
		boolean and = p_FilterColumn.isAnd();
		// and 이면 속성값은 "1". or면 "0"인데 0는 default 값으로 간주 됨.
		if(and == true){
			p_Writer.write(" and=\"1\"");
		}
		p_Writer.write(" >");
		
		// 커스텀 필터가 사용한 필터 정보 기록. 
		FilterCondition filter1 = p_FilterColumn.getCondition1();
		FilterCondition filter2 = p_FilterColumn.getCondition2();
		
		// $ 커스텀 필터는 필터가 2개를 쓸 수 있다. filter1 과 filter2
		if(filter1 != null){
			// Each condition that is not null becomes its own customFilter child, so the element
			// holds zero, one or two conditions, always in condition1, condition2 order.
			this.writeCustomFilter(p_Writer, filter1);
		}
		
		if(filter2 != null){
			this.writeCustomFilter(p_Writer, filter2);	
		}
		
		p_Writer.write("</customFilters>");
	}

	private void writeCustomFilter(BufferedWriter p_Writer, FilterCondition p_Filter)
			throws IOException {

		p_Writer.write("<customFilter");
		
		// operator stays an empty string unless one of the branches below sets it; val stays empty
		// for the NOT_BLANK case.
		String operator = "";
		String val = "";
		
		// not equals 관련 특별 처리
		if (p_Filter.getValue() == FilterCondition.NOT_BLANK) {
			operator = "notEqual";
			val = "";
		}else{
		
			//연산 처리
			byte operatorSymbol = p_Filter.getOperator();
			
			// operator 속성
			if(operatorSymbol == 2) { 		// equals
				operator = "equal";
			}else if(operatorSymbol == 4) {	// greater
				operator = "greaterThan";
			}else if(operatorSymbol == 6) {	// greater equals
				operator = "greaterThanOrEqual";
			}else if(operatorSymbol == 1) {	// less
				operator = "lessThan";
			}else if(operatorSymbol == 3) {	// less equals
				operator = "lessThanOrEqual";
			}else if(operatorSymbol == 5) {	// not equals
				operator = "notEqual";
			}else if(operatorSymbol == 7) {	// equals
				operator = "equal";
			}else if(operatorSymbol == 8) {	// not equals
				operator = "notEqual";
			}else if(operatorSymbol == 9) {	// equals
				operator = "equal";
			}else if(operatorSymbol == 10) {	// not equals
				operator = "notEqual";
			}else if(operatorSymbol == 11) {	// equals
				operator = "equal";
			}else if(operatorSymbol == 12) {	// not equals
				operator = "notEqual";
			}
			
			// value
			val = ((FilterValue) p_Filter.getValue()).getText();
		}
		
		// operator 속성
		// 디폴트가 "equal" 이므로 이부분은 최적화
		if(operator != null && !operator.equals("equal")){
			p_Writer.write(" operator=\"" + operator + "\"");
		}
		
		// value 속성		
		p_Writer.write(" val=\"" + escapeAttribute(String.valueOf(val))  + "\"");
		
		p_Writer.write(" />");
	}

	private void writeFilters(BufferedWriter p_Writer, FilterColumn p_FilterColumn)
			throws IOException {
		// Only the first condition is exported here, so a value filter written by this method
		// lists a single filter value.
		FilterCondition firstFilterCondition = p_FilterColumn.getCondition1();
		
		p_Writer.write("<filters");
		
		// blank 인 경우.
		if(firstFilterCondition.getValue() == FilterCondition.BLANK){
			p_Writer.write(" blank=\"1\"");
			p_Writer.write(" />");
		}else{
			p_Writer.write(">");
			if(firstFilterCondition != null){
				this.writeFilter(p_Writer, firstFilterCondition);
			}
			
			p_Writer.write("</filters>");
		}
	}

	private void writeFilter(BufferedWriter p_Writer, FilterCondition p_FilterCondition)
			throws IOException {
		
		p_Writer.write("<filter");
		
		Object val = p_FilterCondition.getValue();
		
		// String.valueOf turns any value type into text through its toString before it is escaped
		// into the attribute.
		p_Writer.write(" val=\"" + escapeAttribute(String.valueOf(val))  + "\"");
		
		p_Writer.write("/>");	
	}

	private static String escapeAttribute(String p_Value) {
		// The five XML predefined-entity characters are replaced and every other character is
		// copied unchanged; for example, a"b&c becomes a&quot;b&amp;c. The buffer starts at the
		// input length because the output is never shorter.
		StringBuffer buf = new StringBuffer(p_Value.length());
		for (int n = 0; n < p_Value.length(); n++) {
			char c = p_Value.charAt(n);
			switch (c) {
			case '&': buf.append("&amp;"); break;
			case '<': buf.append("&lt;"); break;
			case '>': buf.append("&gt;"); break;
			case '"': buf.append("&quot;"); break;
			case '\'': buf.append("&apos;"); break;
			default: buf.append(c);
			}
		}
		return buf.toString();
	}

	private void writeHyperlinks(BufferedWriter p_Writer)
			throws IOException {
		// Works in two passes. The first registers an external hyperlink relationship for each
		// link that has a target, and the second writes the hyperlink elements that look those
		// relationships up by target. The registration pass must run first. An empty list writes
		// no hyperlinks element at all.
		int i, numLinks;
		HyperlinkList links = sheet.getHyperlinks();
		if ((numLinks = links.getCount()) < 1)
			return;

		for (i = 0; i < numLinks; i++) {
			Hyperlink link = links.get(i);
			// A link is considered when it is valid or has a non-empty url or name. The target is
			// then taken from the url first, then the address, then the name.
			if (link.isValid()
					|| (link.getUrl() != null && !link.getUrl()
							.equals(""))
					|| (link.getName() != null && !link.getName()
							.equals(""))) {

				String relationshipLink = "";
				if(link.getUrl() != null && !link.getUrl().equals("")){
					relationshipLink = link.getUrl();
				}else if(link.getAddress() != null && !link.getAddress().equals("")){
					relationshipLink = link.getAddress();
				}else if(link.getName() != null && !link.getName().equals("")){
					relationshipLink = link.getName();
				}

				// Spaces become %20 because java.net.URI rejects unescaped spaces and would throw
				// URISyntaxException below.
				relationshipLink = encodeUriSpaces(relationshipLink);
				
				if(relationshipLink.indexOf(":\\") > -1) {
					relationshipLink = "file:///" + relationshipLink;
				}
				relationshipLink = relationshipLink.replace('\\', '/');
				// A link to a place in the document alone has no outside target.
				if (relationshipLink.length() == 0) {
					continue;
				}
				
				try {
					// If the target does not parse as a URI, the error is logged and no
					// relationship is added. writeHyperlink then finds no r:id for this link and
					// can only write its location.
					addExternalRelationship(
							new URI("http://schemas.openxmlformats.org/officeDocument/2006/relationships/hyperlink"),
							new URI(relationshipLink));
				} catch (URISyntaxException e) {
					DebugLog.error(DebugCategory.CALC, e.getMessage(), e);
				}
			}
		}

		p_Writer.write("<hyperlinks>");
		// The second pass writes every link in the list, including links the first pass skipped.
		for (i = 0; i < numLinks; i++) {
			writeHyperlink(p_Writer, links.get(i));
		}
		p_Writer.write("</hyperlinks>");
	}

	private String encodeUriSpaces(String value) {
		// A null input is returned as null, and strings without a space are returned unchanged;
		// only the space character is percent-encoded.
		if (value == null)
			return null;
		if (value.indexOf(' ') != -1) {
			String str = value;
			StringBuffer l = new StringBuffer();
			for (int n = 0; n < str.length(); n++) {
				char c = str.charAt(n);
				if (c == ' ') {
					l.append("%20");
				} else {
					l.append(c);
				}
			}
			value = l.toString();
		}
		return value;
	}

	private void writeHyperlink(BufferedWriter p_Writer, Hyperlink p_Link)
			throws IOException {

		p_Writer.write("<hyperlink");

		// ref 속성 쓰기
		CellRange refRange = p_Link.getRange();
		// ref is the cell range the link covers, written in A1 style.
		p_Writer.write(" ref=\""
				+ ReferenceFormatter.toReferenceString(ReferenceContext.DEFAULT, refRange, false, 0, 0, true) + "\"");

		// url 을 인코딩한다. 
		String content = null;
		// '\' 를 '/' 로 바꾼다.
		String url = this.encodeUriSpaces(p_Link.getUrl());
		// A url containing backslashes gets a file scheme and forward slashes, even when it has no
		// drive colon.
		if( url != null && url.indexOf("\\") > -1 ){
			url = url.replace('\\', '/');		
			url = "file:///" + url;
		}
		
		String address = this.encodeUriSpaces(p_Link.getAddress());
		if(address != null && address.indexOf("\\") > -1){
			address = (address.indexOf(":\\") > -1 ? "file:///" : "") + address.replace('\\', '/');
		}

		String name = null;
		name = this.encodeUriSpaces(p_Link.getName());
		if(name != null && name.indexOf("\\") > -1){
			name = name.replace('\\', '/');
		}

		if (this.relationships != null) {
			try {
				// Each hyperlink relationship is compared with the normalized url, address and
				// name, in that order. The first relationship that matches any of them supplies
				// r:id, and the loop stops after writing it. A null candidate is compared as the
				// empty URI.
				CT_Relationship[] relations = this.relationships.getByType(new URI(
						"http://schemas.openxmlformats.org/officeDocument/2006/relationships/hyperlink"));
				if (relations != null) {
					for (int i = 0; i < relations.length; i++) {
						if (relations[i].getTarget().equals(
								new URI(url == null ? "" : url))) {
							content = relations[i].getId();
						} else if (relations[i].getTarget().equals(
								new URI(address == null ? "" : address))) {
							content = relations[i].getId();
						} else if (relations[i].getTarget().equals(
								new URI(name == null ? "" : name))) {
							content = relations[i].getId();
						} else {
							continue;
						}
						
						p_Writer.write(" r:id=\"" + content + "\"");
						break;
					}
				}
			} catch (URISyntaxException e) {
				DebugLog.error(DebugCategory.CALC, e.getMessage(), e);
			}
		}
		
		// Without a matching relationship, the link is written as a location inside the workbook
		// when it has one. Otherwise it keeps only its ref and optional tooltip and display.
		if (content == null) {
			// no url
			if(p_Link.hasLocation()){
				p_Writer.write(" location=\"" + escapeAttribute(String.valueOf(p_Link.getLocation())) + "\"");
			}
		}

		// tooltip 속성 쓰기
		if (p_Link.getTooltip() != null && !p_Link.getTooltip().equals("")) {
			// The tooltip and display attributes are omitted when they are null or empty; both are
			// escaped because they are free text.
			p_Writer.write(" tooltip=\"" + escapeAttribute(p_Link.getTooltip())
					+ "\"");
		}
		
		// display 속성 쓰기
		if (p_Link.getDisplay() != null && !p_Link.getDisplay().equals("")){
			p_Writer.write(" display=\"" + escapeAttribute(p_Link.getDisplay())
					+ "\"");
		}

		p_Writer.write(" />");
	}

	private void writeColBreaks(BufferedWriter p_Writer)
			throws IOException {
		PageBreakList breaks = sheet
				.getColumnBreaks();
		// count and manualBreakCount are both the number of breaks, because writeBreak marks every
		// break as manual with man="1".
		int numBreaks = breaks.getCount();

		if (numBreaks < 1)
			return;

		p_Writer.write("<colBreaks");
		p_Writer.write(" count=\"" + numBreaks + "\"");
		p_Writer.write(" manualBreakCount=\"" + numBreaks
				+ "\"");
		p_Writer.write(" >");
		
		// The list comes back untyped, so it is cast to a list of PageBreak; it must hold at least
		// numBreaks entries.
		List<PageBreak> theBreaksVector = (List<PageBreak>) breaks.getBreaks();
		for (int i = 0; i < numBreaks; i++) {
			writeBreak(p_Writer, theBreaksVector.get(i));
		}

		p_Writer.write("</colBreaks>");
	}

	private void writeRowBreaks(BufferedWriter p_Writer)
			throws IOException {
		PageBreakList breaks = sheet
				.getRowBreaks();
		int numBreaks = breaks.getCount();

		if (numBreaks < 1)
			return;

		p_Writer.write("<rowBreaks");
		p_Writer.write(" count=\"" + numBreaks + "\"");
		p_Writer.write(" manualBreakCount=\"" + numBreaks
				+ "\"");
		p_Writer.write(" >");

		// Row breaks are written the same way as column breaks, from the sheet's separate row
		// break list.
		List<PageBreak> theBreaksVector = (List<PageBreak>) breaks.getBreaks();
		for (int i = 0; i < numBreaks; i++) {
			writeBreak(p_Writer, theBreaksVector.get(i));
		}

		p_Writer.write("</rowBreaks>");
	}

	private void writeBreak(BufferedWriter p_Writer, PageBreak p_Break)
			throws IOException {
		p_Writer.write("<brk");
		// id, min and max are each omitted when they are zero, so only nonzero positions and
		// extents appear on the brk element.
		if (p_Break.getId() != 0) {
			p_Writer.write(" id=\"" + p_Break.getId() + "\"");
		}
		if (p_Break.getMin() != 0) {
			p_Writer.write(" min=\"" + p_Break.getMin() + "\"");
		}
		if (p_Break.getMax() != 0) {
			p_Writer.write(" max=\"" + p_Break.getMax() + "\"");
		}
		p_Writer.write(" man=" + "\"1\"");
		p_Writer.write("/>");
	}

	private void writeHeaderFooter(BufferedWriter p_Writer)
			throws IOException {
		p_Writer.write("<headerFooter");
		// alignWithMargins="0" is written even when there is no header or footer text, so the
		// element is always present.
		p_Writer.write(" alignWithMargins=\"0\"");
		// The header formatter is created with 0 and the footer formatter with 1; both produce the
		// odd-page text that is used below.
		HeaderFooterFormatter header = new HeaderFooterFormatter(sheet,
				0, false);
		HeaderFooterFormatter footer = new HeaderFooterFormatter(sheet,
				1, false);
		String oddHeader = header.getText();
		String oddFooter = footer.getText();

		// When both texts are null, a self-closed element is written. When only one is present,
		// only that child is written, with its text XML-escaped.
		if (oddHeader == null && oddFooter == null) {
			p_Writer.write("/>");
			return;
		}
		p_Writer.write(">");

		if (oddHeader != null) {
			p_Writer.write("<oddHeader>");
			p_Writer.write(XmlUtils.escape(oddHeader));
			p_Writer.write("</oddHeader>");
		}
		if (oddFooter != null) {
			p_Writer.write("<oddFooter>");
			p_Writer.write(XmlUtils.escape(oddFooter));
			p_Writer.write("</oddFooter>");
		}

		p_Writer.write("</headerFooter>");
	}

	private void writePageSetup(BufferedWriter p_Writer)
			throws IOException {
		p_Writer.write("<pageSetup");
		PageSetup pps = sheet.getPageSetup();
		// Each attribute below is written only when it differs from the value the code treats as
		// its default: paper size 1, scale 100, fit height and width 1, first page 1 and copies 1.
		// Orientation is always written.
		int val16 = pps.getPaperSize();
		if (val16 != 1)
			p_Writer.write(" paperSize=\"" + val16 + "\"");
		val16 = pps.getScale();
		if (val16 != 100)
			p_Writer.write(" scale=\"" + val16 + "\"");
		boolean val = pps.isLandscape();
		if (val)
			p_Writer.write(" orientation=\"landscape\"");
		else
			p_Writer.write(" orientation=\"portrait\"");
		val = pps.isBlackAndWhite();
		if (val)
			p_Writer.write(" blackAndWhite=\"1\"");
		val16 = pps.getFitHeight();
		if (val16 != 1)
			p_Writer.write(" fitToHeight=\"" + val16 + "\"");
		val16 = pps.getFitWidth();
		if (val16 != 1)
			p_Writer.write(" fitToWidth=\"" + val16 + "\"");
		val16 = pps.getFirstPageNumber();
		// A first page number other than 1 also needs useFirstPageNumber="1", so both attributes
		// are written together.
		if (val16 != 1) {
			p_Writer.write(" useFirstPageNumber=\"1\"");
			p_Writer.write(" firstPageNumber=\"" + val16 + "\"");
		}

		val16 = pps.getCopies();
		if (val16 != 1)
			p_Writer.write(" copies=\"" + val16 + "\"");

		// Only the error print codes 1024, 2048 and 3072 produce an errors attribute (blank, dash
		// and NA); any other code leaves the default.
		val16 = pps.getErrorPrintMode();
		if (val16 == 1024)
			p_Writer.write(" errors=\"blank\"");
		else if (val16 == 2048)
			p_Writer.write(" errors=\"dash\"");
		else if (val16 == 3072)
			p_Writer.write(" errors=\"NA\"");

		val = pps.isDraft();
		if (val)
			p_Writer.write(" draft=\"1\"");

		// Comment print code 4096 maps to asDisplayed and 8192 maps to atEnd; any other value
		// writes no cellComments attribute.
		val16 = pps.getCommentPrintMode();
		if (val16 == 4096)
			p_Writer.write(" cellComments=\"asDisplayed\"");
		else if (val16 == 8192)
			p_Writer.write(" cellComments=\"atEnd\"");

		val = pps.isOverThenDown();
		if (val)
			p_Writer.write(" pageOrder=\"overThenDown\"");

		p_Writer.write(" />");
	}

	private void writeMergeCells(BufferedWriter p_Writer) throws IOException {
		// An empty merge table writes no mergeCells element; otherwise the count attribute matches
		// the number of mergeCell children.
		int numMerges = sheet.getMergeTable().getCount();

		if (numMerges < 1)
			return;

		p_Writer.write("<mergeCells");
		p_Writer.write(" count=\"" + numMerges + "\">");

		for (int i = 0; i < numMerges; i++) {
			writeMergeCell(p_Writer, sheet.getMergeTable().getMerge(i));
		}
		p_Writer.write("</mergeCells>");
	}

	private void writeMergeCell(BufferedWriter p_Writer, CellRange p_MergeCell)
			throws IOException {

		p_Writer.write("<mergeCell");
		p_Writer.write(" ref=\"" + ReferenceFormatter.toReferenceString(ReferenceContext.DEFAULT, p_MergeCell,
				false, 0, 0, true) + "\"");
		p_Writer.write("/>");
	}

	private void writeSheetProtection(BufferedWriter p_Writer)
			throws IOException {
		boolean prot = sheet.isProtected();
		// An unprotected sheet writes no sheetProtection element, so the flags below are only
		// examined for protected sheets.
		if (!prot)
			return;

		p_Writer.write("<sheetProtection");
		prot = sheet.isProtected();
		if(prot)
			p_Writer.write(" sheet=\"1\"");
		SheetProtection ssp = sheet.getProtection();
		// The stored password string is parsed as a decimal integer and written in hexadecimal;
		// for example, "52651" is written as "cdab".
		if (ssp.isPasswordEnabled() && ssp.hasPassword()) {
			p_Writer.write(" password=\""
					+ Integer.toHexString(Integer.parseInt(sheet.getProtection()
							.getPassword())) + "\"");
		}
		// The two select permissions and objects are written as "1" when their bit is not locked.
		// The remaining permissions are written as "0" when their bit is locked. Each isLocked
		// code maps to exactly one attribute.
		if (!sheet.getProtection().isLocked(1024)){
			// Don't select locked cells is not set.
			p_Writer.write(" selectLockedCells=\"1\"");
		}
		if (!sheet.getProtection().isLocked(16384)){
			// Don't select unlocked cells is not set.
			p_Writer.write(" selectUnlockedCells=\"1\"");
		}
		if (sheet.getProtection().isLocked(4))
			p_Writer.write(" formatCells=\"0\"");
		if (sheet.getProtection().isLocked(8))
			p_Writer.write(" formatColumns=\"0\"");
		if (sheet.getProtection().isLocked(16))
			p_Writer.write(" formatRows=\"0\"");
		if (sheet.getProtection().isLocked(32))
			p_Writer.write(" insertColumns=\"0\"");
		if (sheet.getProtection().isLocked(64))
			p_Writer.write(" insertRows=\"0\"");
		if (sheet.getProtection().isLocked(256))
			p_Writer.write(" deleteColumns=\"0\"");
		if (sheet.getProtection().isLocked(512))
			p_Writer.write(" deleteRows=\"0\"");
		if (sheet.getProtection().isLocked(2048))
			p_Writer.write(" sort=\"0\"");

		if (!sheet.getProtection().isLocked(1))
			p_Writer.write(" objects=\"1\"");

		p_Writer.write("/>");
	}

	private void writePrintOptions(BufferedWriter p_Writer)
			throws IOException {
		// The printOptions element is always written; when no option is set it carries no
		// attributes.
		p_Writer.write("<printOptions");
		boolean printGrid = sheet.getPageSetup().isPrintGridLines();
		if (printGrid)
			p_Writer.write(" gridLines=\"1\"");
		boolean printRowColHeaders = sheet.getPageSetup().isPrintHeadings();
		if (printRowColHeaders)
			p_Writer.write(" headings=\"1\"");
		boolean centerHorizontal = sheet.getPageSetup().isHorizontallyCentered();
		if (centerHorizontal)
			p_Writer.write(" horizontalCentered=\"1\"");
		boolean centerVertical = sheet.getPageSetup().isVerticallyCentered();
		if (centerVertical)
			p_Writer.write(" verticalCentered=\"1\"");
		p_Writer.write("/>");
	}

	private void writeColumns(BufferedWriter p_Writer)
			throws IOException {
		ColumnModel cols = sheet.getColumnModel();
		// No column information writes no cols element at all.
		int numCols = cols.size();
		if (numCols < 1)
			return;

		p_Writer.write("<cols>");
		int firstColIdx = cols.getFirstColumn();
		int lastColIdx = cols.getLastColumn();

		// When a ColumnInfo is found, i jumps to its last column, so a span is written once. For
		// example, an entry covering columns 2 to 4 is found at i=2, i becomes 4, and the loop
		// resumes at 5.
		for (int i = firstColIdx; i < lastColIdx + 1; i++) {
			ColumnInfo cinfo = cols.getColumn(i);
			if (cinfo != null) {
				i = cinfo.getLast();

				writeColumn(p_Writer, cinfo, cols);
			}
		}
		p_Writer.write("</cols>");
	}

	private void writeColumn(BufferedWriter p_Writer, ColumnInfo p_Column,
			ColumnModel p_Columns) throws IOException {

		p_Writer.write("<col");
		// min and max are 1-based in the file, while ColumnInfo start and last are 0-based.
		p_Writer.write(" min=\"" + (p_Column.getStart() + 1)
				+ "\"");
		p_Writer.write(" max=\"" + (p_Column.getLast() + 1)
				+ "\"");
		// The width is scaled to 1/256 character units using the model's character width, offset
		// by half a unit, and divided back. For example, width 70 with character width 7 gives
		// (2560 + .5) / 256 = 10.001953125.
		p_Writer.write(" width=\""
				+ ((p_Column.getWidth() * 256 / p_Columns
						.getCharWidth()) + .5) / 256 + "\"");

		if (p_Column.getStyleIndex() != 0) {
			p_Writer.write(" style=\"" + p_Column.getStyleIndex() + "\"");
		}
		if (p_Column.isHidden()) {
			p_Writer.write(" hidden=\"1\"");
		}
		if (p_Column.isBestFit()) {
			p_Writer.write(" bestFit=\"1\"");
		}
		if (p_Column.isCollapsed()) {
			p_Writer.write(" collapsed=\"1\"");
		}
		if (p_Column.isCustomWidth()) {
			p_Writer.write(" customWidth=\"1\"");
		}
		if (p_Column.getOutlineLevel() != 0) {
			p_Writer.write(" outlineLevel=\"" + p_Column.getOutlineLevel() + "\"");
		}
		p_Writer.write("/>");
	}

	private void writeSheetPr(BufferedWriter p_Writer) throws IOException {
		// The children of sheetPr must appear in this order: tabColor, outlinePr, pageSetUpPr. The
		// sheetPr element itself is always written.
		p_Writer.write("<sheetPr>");
		writeTabColor(p_Writer);
		writeOutlinePr(p_Writer);
		writePageSetUpPr(p_Writer);
		p_Writer.write("</sheetPr>");
	}

	private void writeTabColor(BufferedWriter p_Writer) throws IOException {
		int tabColorIndex = sheet.getTabColorIndex();
		// A negative tab color index means the sheet has no tab color, so tabColor is omitted.
		if (tabColorIndex < 0) {
			// tab sheet color is not in the model.
			return;
		}
		// The model's color index is converted by ColorIndexConverter into the indexed palette
		// value the file expects.
		p_Writer.write("<tabColor indexed=\""
				+ ColorIndexConverter.toIndexed(tabColorIndex));
		p_Writer.write("\"/>");
	}

	private void writePageSetUpPr(BufferedWriter p_Writer)
			throws IOException {
		p_Writer.write("<pageSetUpPr");

		// autoPageBreaks defaults to true, so it is written only when it is off; fitToPage is
		// written only when it is on.
		if (!sheet.isAutoPageBreaks())
			p_Writer.write(" autoPageBreaks=\"0\"");
		boolean val = sheet.getPageSetup().isFitToPage();
		if (val)
			p_Writer.write(" fitToPage=\"1\"");
		p_Writer.write("/>");
	}

	private void writeOutlinePr(BufferedWriter p_Writer)
			throws IOException {
		p_Writer.write("<outlinePr");
		// Each outline flag is written only when it differs from its default: applyStyles off, and
		// the symbol and summary settings on.
		if (sheet.getOutlineSettings().isApplyStyles()) {
			p_Writer.write(" applyStyles=\"1\"");
		}
		if (!sheet.isShowOutlineSymbols()) {
			p_Writer.write(" showOutlineSymbols=\"0\"");
		}
		if (!sheet.getOutlineSettings().isSummaryBelow()) {
			p_Writer.write(" summaryBelow=\"0\"");
		}
		if (!sheet.getOutlineSettings().isSummaryRight()) {
			p_Writer.write(" summaryRight=\"0\"");
		}
		p_Writer.write("/>");
	}

	private void writeLegacyDrawing(BufferedWriter p_Writer)
			throws IOException {
		// drawingIndex is above zero only when createDrawingParts built a VML writer for this
		// sheet, so sheets without VML shapes skip this element. A sheet with no relationships at
		// all also writes nothing.
		if (this.drawingIndex > 0) {
			if (this.relationships == null) {
				return;
			}
	
			try {
				CT_Relationship[] drawingRelations = this.relationships.getByType(new URI(
						"http://schemas.openxmlformats.org/officeDocument/2006/relationships/vmlDrawing"));
				// The target must match the name VmlDrawingWriter registers under drawingIndex.
				// The legacyDrawing is emitted only when the sheet has a VML drawing part.
				String target = "../drawings/vmlDrawing" + this.drawingIndex + ".vml";
				// A legacyDrawing element is written for each vmlDrawing relationship whose target
				// matches this sheet's VML part.
				for (int i = 0; i < drawingRelations.length; i++) {
					if (drawingRelations[i].getTarget().equals(
							new URI(target))) {
						p_Writer.write("<legacyDrawing r:id=\"" + drawingRelations[i].getId()
								+ "\"" + " />");
					}
				}
			} catch (URISyntaxException e) {
				DebugLog.error(DebugCategory.CALC, e.getMessage(), e);
			}
		}
	}

	/**
	 * drawing element 를 기록한다.
	 * 
	 * @param p_Writer - 파일을 출력할 writer 객체.
	 * @throws IOException
	 */
	private void writeDrawing(BufferedWriter p_Writer) throws IOException {
		if (sheet.getDrawingObjectCount() > 0) {
			// When the drawing object count equals the comment count, every drawing object is
			// treated as a comment, and the comments are carried by the VML part instead.
			if(sheet.getComments().getCount() == sheet.getDrawingObjectCount()){
				// 코멘트만 존재하는 경우 drawing 관련정보를 생성하지 않는다.
				return;	
			}
			
			try {
				if (this.relationships == null) {
					return;
				}
				CT_Relationship[] drawingRelations = this.relationships.getByType(new URI(
						"http://schemas.openxmlformats.org/officeDocument/2006/relationships/drawing"));
				// The target is built from shapeGroupIndex set in createDrawingParts; with no
				// DrawingML part, no relationship matches and nothing is written.
				String target = "../drawings/drawing" + this.shapeGroupIndex + ".xml";
				if(drawingRelations != null){
					for (int i = 0; i < drawingRelations.length; i++) {
						if (drawingRelations[i].getTarget().equals(
								new URI(target))) {
							
							p_Writer.write("<drawing r:id=\"" + drawingRelations[i].getId()
									+ "\"" + " />");
						}
					}
				}
			} catch (URISyntaxException e) {
				DebugLog.error(DebugCategory.CALC, e.getMessage(), e);
			}
			
		}
	}

	private void writePageMargins(BufferedWriter p_Writer)
			throws IOException {
		p_Writer.write("<pageMargins");

		// All six margins are always written, each converted by UnitConverter from the model's
		// units to inches.
		p_Writer.write(" left=\"" + UnitConverter.toInches(sheet.getPageSetup().getLeftMargin()) + "\"");

		p_Writer.write(" right=\"" + UnitConverter.toInches(sheet.getPageSetup().getRightMargin()) + "\"");

		p_Writer.write(" top=\"" + UnitConverter.toInches(sheet.getPageSetup().getTopMargin()) + "\"");

		p_Writer.write(" bottom=\"" + UnitConverter.toInches(sheet.getPageSetup().getBottomMargin()) + "\"");

		p_Writer.write(" footer=\"" + UnitConverter.toInches(sheet.getPageSetup().getFooterMargin()) + "\"");

		p_Writer.write(" header=\"" + UnitConverter.toInches(sheet.getPageSetup().getHeaderMargin()) + "\"");

		p_Writer.write(" />");
	}

	private void writeSheetData(BufferedWriter p_Writer)
			throws IOException {
		// Rows come from the sheet's iterator; getRowIndex is read after next, so it gives the
		// 0-based index of the row just returned.
		RowIterator rows = sheet.getRowIterator();
		p_Writer.write("<sheetData>");
		while (rows.hasNext()) {
			writeRow(p_Writer, rows.next(), rows.getRowIndex());
		}
		p_Writer.write("</sheetData>");
	}

	private void writeRow(BufferedWriter p_Writer, Row p_Row,
			int p_RowIdx) throws IOException {
		// A row with no cells and every property at its default adds nothing to the file, so it is
		// skipped entirely.
		if (p_Row.getCellCount() < 1 && 										
				p_Row.getStyleIndex() == 0 &&														
				!p_Row.isCollapsed() &&															
				p_Row.getHeight() == CalcDocument.DEFAULT_ROW_HEIGHT &&				
				!p_Row.isHidden() &&																					
				p_Row.getOutlineLevel() == 0 ) {							
			return;
		}

		p_Writer.write("<row");
		
		// Row numbers are 1-based in the file, so the 0-based index 0 is written as r="1".
		p_Writer.write(" r=\"" + (p_RowIdx + 1) + "\"");
		
		if (p_Row.getStyleIndex() != 0) {
			p_Writer.write(" s=\"" + p_Row.getStyleIndex() + "\"");
			// A row style is applied only when customFormat is set, so both attributes are written
			// together. A height other than the document default is likewise written in points
			// with customHeight.
			p_Writer.write(" customFormat=\"1\"");
		}
		if (p_Row.isCollapsed()) {
			p_Writer.write(" collapsed=\"1\"");
		}
		if (p_Row.getHeight() != CalcDocument.DEFAULT_ROW_HEIGHT) {
			p_Writer.write(" ht=\""+ UnitConverter.toPoints(p_Row.getHeight()) + "\"");				
			p_Writer.write(" customHeight=\"1\"");
		}
		if (p_Row.isHidden()) {
			p_Writer.write(" hidden=\"1\"");
		}
		if (p_Row.getOutlineLevel() != 0) {
			p_Writer.write(" outlineLevel=\"" + p_Row.getOutlineLevel() + "\"");
		}

		p_Writer.write(">");

		// Only columns inside the row's column range are visited, and getCell may return null for
		// gaps within it.
		ColumnRange range = p_Row.getColumnRange();

		// Missing cells and blank cells of the default style are skipped; a formula without a
		// cached value is written.
		for (int i = range.getStart(); i <= range.getEnd(); i++) {
			if (p_Row.getCell(i) != null && (!p_Row.getCell(i).isEmpty() || p_Row.getCell(i).isFormula()
					|| p_Row.getCell(i).getStyleIndex() != 0)) {
				writeCell(p_Writer, p_Row.getCell(i), p_RowIdx, i);
			}
		}
		p_Writer.write("</row>");
	}

	private void writeCell(BufferedWriter p_Writer, Cell p_Cell,
			int p_RowIdx, int p_ColIdx) throws IOException {
		p_Writer.write("<c");

		String cellRef = XlsxWriteUtils.toCellReference(p_RowIdx, p_ColIdx);
		p_Writer.write(" r=\"" + cellRef + "\"");

		// Cells with style index 0 omit s. The type attribute is b for booleans, e for errors, str
		// for formulas with a string result and s for shared strings; numbers get no t.
		if (p_Cell.getStyleIndex() != 0) {
			p_Writer.write(" s=\"" + p_Cell.getStyleIndex() + "\"");
		}

		// type attribute
		if (p_Cell.isBoolean()) {
			p_Writer.write(" t=\"b\"");
		}else if (p_Cell.isError()) {
			p_Writer.write(" t=\"e\"");
		}else if (p_Cell.isFormula() && p_Cell.isString()) {
			p_Writer.write(" t=\"str\"");
		}else if (p_Cell.isString()) {
			int index = p_Cell.getStringIndex();
			// When the shared string has rich-text runs, the string index is recorded in the
			// parent writer's string font map together with the font index of this cell's format.
			if (((SharedString) sheet
					.getWorkbook().getSharedStrings().get(index)).getRuns() != null) {
				CellFormat cellStyle = (CellFormat) sheet
						.getWorkbook().getCellFormats().get(p_Cell.getStyleIndex());
				parentWriter.getStringFontMap().put(index, cellStyle.getFontIndex());
			}
			p_Writer.write(" t=\"s\"");
		}
		p_Writer.write(">");
		// The formula goes before the value because the schema orders f before v inside c.
		if (p_Cell.isFormula()) {
			writeCellFormula(p_Writer, (FormulaCell) p_Cell);
		}
		
		// A cell whose value is null, such as a formula without a cached result, gets only its
		// formula and no v element.
		if(p_Cell.getValue(sheet.getWorkbook()) != null){
			writeCellValue(p_Writer, p_Cell);
		}
		
		p_Writer.write("</c>");
	}

	private void writeCellValue(BufferedWriter p_Writer, Cell p_Cell)
			throws IOException {
		p_Writer.write("<v>");

		// A formula string result is written inline and escaped, matching t="str"; a plain string
		// writes its shared string index, matching t="s".
		if (p_Cell.isString()) {
			if (p_Cell.isFormula()) {
				p_Writer.write(XmlUtils.escape(p_Cell.getStringValue(sheet
						.getWorkbook())));
			} else{
				p_Writer.write(p_Cell.getStringIndex() + "");
			}
		} else if (p_Cell.isError()) {
			// Error cells write the error's text form from ErrorCodes; booleans are written as 1
			// or 0.
			p_Writer.write(new String(ErrorCodes.toText(p_Cell.getErrorCode())));
		} else if (p_Cell.isBoolean()) {
			p_Writer.write(p_Cell.getBooleanValue() ? "1" : "0");
		} else {
			// Any other value, typically a number, is written through its toString and escaped.
			p_Writer.write(XmlUtils.escape(p_Cell.getValue(sheet.getWorkbook()).toString()));
		}

		p_Writer.write("</v>");
	}

	private void writeCellFormula(BufferedWriter p_Writer, FormulaCell p_Cell)
			throws IOException {
		byte[] formulaValue = p_Cell.getFormula();
		ArrayFormulaManager arrayManager = sheet.getArrayFormulas();
		// findArray reports whether the cell lies inside an array formula. A cell outside any
		// array writes a plain f element.
		ArrayFormula arrayDefinition = arrayManager.findArray(p_Cell.getRow(),
				p_Cell.getColumn());
		/*
		 * array 에 속한 셀의 경우 array 정의를 가진 셀에만 t="array" 속성으로 <f> tag 를 쓴다.
		 */
		if (arrayDefinition == null) {
			p_Writer.write("<f>");
		} else {
			// getArrayFor returns an array only for the cell holding its definition. That cell
			// gets t="array" with the array's range as ref, and the array's own formula bytes
			// replace the cell's.
			ArrayFormula arrayRef = arrayManager.getArrayFor(p_Cell);
			if (arrayRef != null) {
				p_Writer.write("<f ");
				p_Writer.write(" t=\"array\"");
				p_Writer.write(" ref=\"" + ReferenceFormatter.toReferenceString(ReferenceContext.DEFAULT,
						arrayRef.getRange(), false, 0, 0, true) + "\"");
				if (p_Cell.isAlwaysCalculate()) {
					p_Writer.write(" aca=\"1\"");
				}
				p_Writer.write(">");
				formulaValue = arrayRef.getFormulaBytes();
			}
			// array 의 시작 셀이 아니면 formula 를 쓰지 않는다.
			if (!arrayDefinition.getRange().isStartCell(p_Cell.getRow(),
					p_Cell.getColumn())) {
				return;
			}
		}
		// The parent's formula formatter turns the token bytes into text in the cell's own context
		// and position.
		String formula = parentWriter.getFormula().toText(
				(byte) 100,
				formulaValue, 
				p_Cell.getContext(), 
				p_Cell.getRow(), 
				p_Cell.getColumn());
		if(formula != null) {
			// Everything up to and including the first "=" is dropped, so "=SUM(A1:A3)" becomes
			// "SUM(A1:A3)". Text without "=" gives an index of -1, and substring(0) keeps it
			// whole.
			int index = formula.indexOf("=");
			formula = formula.substring(index + 1);
			p_Writer.write(XmlUtils.escape(formula));
		}
		p_Writer.write("</f> ");
	}

	private void writeSheetFormatPr(BufferedWriter p_Writer)
			throws IOException {
		p_Writer.write("<sheetFormatPr");
		// defaultRowHeight is always written in points; customHeight is added only when it differs
		// from the document default.
		p_Writer.write(" defaultRowHeight=\""
				+ UnitConverter.toPoints(sheet.getDefaultRowHeight()) + "\"");
		if (sheet.getDefaultRowHeight() != CalcDocument.DEFAULT_ROW_HEIGHT) {
			p_Writer.write(" customHeight=\"1\"");
		}
		if(sheet.isZeroHeight())
			p_Writer.write(" zeroHeight=\"1\"");
		if (sheet
				.getOutlineLevels().getColumnLevelCount() != 0) {
			// The counts are reduced by one, so three column outline levels give
			// outlineLevelCol="2"; a zero count omits the attribute.
			p_Writer.write(" outlineLevelCol=\""
					+ (sheet.getOutlineLevels().getColumnLevelCount() - 1) + "\"");
		}
		if (sheet
				.getOutlineLevels().getRowLevelCount() != 0) {
			p_Writer.write(" outlineLevelRow=\""
					+ (sheet.getOutlineLevels().getRowLevelCount() - 1) + "\"");
		}

		p_Writer.write("/>");
	}

	private void writeSheetViews(BufferedWriter p_Writer)
			throws IOException {
		p_Writer.write("<sheetViews>");
		writeSheetView(p_Writer);
		p_Writer.write("</sheetViews>");
	}

	private void writeSheetView(BufferedWriter p_Writer)
			throws IOException {
		p_Writer.write("<sheetView");
		if (sheet.isTabSelected())						//selected : if 'true' sheet is selected(default : false)
			p_Writer.write(" tabSelected=\"1\"");

		// topLeftCell is written only when the view does not start at A1; workbookViewId is always
		// 0, the only view written.
		if (sheet.getTopRow() != 0
				|| sheet.getLeftColumn() != 0) {
			p_Writer.write(" topLeftCell=\""
					+ XlsxWriteUtils.toCellReference(sheet.getTopRow(), sheet.getLeftColumn()) + "\"");
		}
		p_Writer.write(" workbookViewId=\"0\"");
		if (sheet.isPageBreakPreview()) {
			p_Writer.write(" view=\"pageBreakPreview\"");
		}
		// Gridline color index 56 is treated as the default. Any other index turns off the default
		// color and writes the converted indexed color.
		if(sheet.getGridlineColorIndex() != 56){
			// 기본 grid color(56) 가 아닌 경우.
			p_Writer.write(" defaultGridColor=\"0\"");
			p_Writer.write(" colorId=\"" + ColorIndexConverter.toIndexed(sheet.getGridlineColorIndex()) + "\"");
		}
		if (sheet.isShowFormulas()) {
			p_Writer.write(" showFormulas=\"1\"");}
		if (!sheet.isShowGridlines()) {
			p_Writer.write(" showGridLines=\"0\"");}
		if (!sheet.isShowOutlineSymbols()) {
			p_Writer.write(" showOutlineSymbols=\"0\"");}
		if (!sheet.isShowRowColHeaders()) {
			p_Writer.write(" showRowColHeaders=\"0\"");}
		if (!sheet.isShowZeros()) {
			p_Writer.write(" showZeros=\"0\"");}
		if(sheet.getZoom() != 100){
			//+ default : 100
			p_Writer.write(" zoomScale=\"" + sheet.getZoom()+"\"");
		}
		// The zoom factors are multiplied by 100 and truncated, so 0.75 becomes 75. A factor below
		// 0.01 truncates to 0 and the attribute is omitted.
		if((int)(sheet.getZoomNormal()*100) != 0){
			//+ default : 0
			p_Writer.write(" zoomScaleNormal=\"" + (int)(sheet.getZoomNormal()*100)+"\"");;
		}
		if((int)(sheet.getZoomPageBreakPreview()*100) != 0){
			//+ default : 0
			p_Writer.write(" zoomScaleSheetLayoutView=\"" + (int)(sheet.getZoomPageBreakPreview()*100) +"\"");
		}
		p_Writer.write(">");

		// A pane element is needed only for frozen panes or point-based splits; otherwise the view
		// has a single pane.
		if (sheet.isUsingPoints()
				|| sheet.isFrozen()) {
			writePane(p_Writer);
		}

		com.tf.cvcalc.doc.SheetSettings settings = sheet
				.getSheetSettings();
		// A selection is always written for pane 3 (topLeft). Pane 1 (topRight) is added for a
		// column split, pane 2 (bottomLeft) for a row split, and pane 0 (bottomRight) when both
		// splits exist. Every selection uses the same active cell and ranges.
		writeSelection(p_Writer, settings, 3);
		if (sheet.getSplitColumn() > 0) { // there's column split
			writeSelection(p_Writer, settings, 1);
		}

		if (sheet.getSplitRow() > 0) { // there's row split
			writeSelection(p_Writer, settings, 2);
			if (sheet.getSplitColumn() > 0) // there's column split
				writeSelection(p_Writer, settings, 0);
		}

		p_Writer.write("</sheetView>");
	}

	private void writePane(BufferedWriter p_Writer) throws IOException {
		p_Writer.write("<pane");
		if (sheet.isFrozen()) {
			if (sheet.getSplitColumn() != 0) {
				// For frozen panes, the split is counted from the first visible cell. For example,
				// split column 5 with left column 2 gives xSplit="3".
				int xSplit = sheet.getSplitColumn() - sheet
						.getLeftColumn();
				p_Writer.write(" xSplit=\"" + xSplit + "\"");
			}
			if (sheet.getSplitRow() != 0) {
				int ySplit = sheet.getSplitRow() - sheet
						.getTopRow();
				p_Writer.write(" ySplit=\"" + ySplit + "\"");
			}

			// topLeftCell here is the first visible cell of the bottom-right pane, built from its
			// own top row and left column, not the sheet's top-left.
			String refString = XlsxWriteUtils.toCellReference(sheet.getTopRowBottomPane(), sheet
					.getLeftColumnRightPane());
			p_Writer.write(" topLeftCell=\"" + refString + "\"");
			p_Writer.write(" activePane=\""
					+ getPaneName(sheet.getActivePane()) + "\"");
			final String stateFreezed = "frozen";
			final String stateFreezedSplit = "frozenSplit";
			String stateString = "";
			if (sheet.isFrozen())
				stateString = stateFreezed;
			else if (sheet.isFrozenSplit())
				// this case this is never happened, but in here just to make sure.
				stateString = stateFreezedSplit;
			if (!stateString.equals("")) {
				p_Writer.write(" state=\"" + stateString
						+ "\"");
			}
		} else if (sheet.isUsingPoints()) {
			// For point-based splits, the split values are written as they are, and topLeftCell is
			// the sheet's top-left visible cell; no state attribute is written.
			if (sheet.getSplitColumn() != 0)
				p_Writer.write(" xSplit=\"" + sheet.getSplitColumn()
						+ "\"");
			if (sheet.getSplitRow() != 0)
				p_Writer.write(" ySplit=\"" + sheet.getSplitRow()
						+ "\"");
			String refString = XlsxWriteUtils.toCellReference(sheet.getTopRow(), sheet
					.getLeftColumn());
			p_Writer.write(" topLeftCell=\"" + refString + "\"");
			p_Writer.write(" activePane=\""
					+ getPaneName(sheet.getActivePane()) + "\"");
		}
		p_Writer.write("/>");
	}

	private void writeSelection(BufferedWriter p_Writer, SheetSettings p_SheetView, int p_Pane)
			throws IOException {
		p_Writer.write("<selection");
		// topLeft is the schema default for pane, so the attribute is omitted for pane 3.
		if (p_Pane != 3) {
			p_Writer.write(" pane=\"" + getPaneName(p_Pane)
					+ "\"");
		}

		int activeCellRow = p_SheetView.getActiveRow();
		int activeCellCol = p_SheetView.getActiveColumn();
		p_Writer
				.write(" activeCell=\""
						+ XlsxWriteUtils.toCellReference(activeCellRow,
								activeCellCol) + "\"");

		com.tf.cvcalc.doc.RangeList selections = sheet.getSelection();
		String sqref = "";
		// All selected ranges are joined with single spaces into one sqref string, for example
		// "A1:B2 D4".
		for (int i = 0; i < selections.size(); i++) {
			sqref = sqref.concat(ReferenceFormatter.toReferenceString(ReferenceContext.DEFAULT, selections.get(i),
					false, 0, 0, true));
			if (i != selections.size() - 1) {
				sqref = sqref.concat(" ");
			}
		}

		// A selection of exactly A1 is the default and omits sqref.
		if (!sqref.equals("A1")) {
			p_Writer.write(" sqref=\"" + sqref + "\"");

		}
		p_Writer.write("/>");
	}

	private void writeDimension(BufferedWriter p_Writer) throws IOException {	
		String refStr = "";
		CellRange rng = new CellRange(sheet.getFirstRow(), sheet.getFirstColumn(), sheet
				.getLastRow(), sheet.getLastColumn());

		// A last row of -1 is written as A1. When only the last column is -1, the part before ":"
		// is kept; otherwise the full used range is written.
		if (sheet.getLastRow() == -1) {
			refStr = "A1";
		} else if (sheet.getLastColumn() == -1) {
			String strTemp = ReferenceFormatter.toReferenceString(ReferenceContext.DEFAULT, rng, false, 0,
					0, true);
			int idx =strTemp.indexOf(":");
			if (idx != -1){
				refStr = strTemp.substring(0,idx);
			}else{
				refStr = strTemp.substring(0);
			}
		} else {
			refStr = ReferenceFormatter.toReferenceString(ReferenceContext.DEFAULT, rng, false, 0, 0, true);
		}

		p_Writer.write("<dimension ref=\"" + refStr + "\"/>");
	}

	/**
	 * Opens a new stream on the temporary file each time; the caller must close it. A file that
	 * cannot be opened is logged and gives null.
	 */
	public InputStream getInputStream() {
		try {
			return new FileInputStream(this.tempFile);
		} catch (FileNotFoundException e) {
			DebugLog.error(DebugCategory.CALC, e.getMessage(), e);
			return null;
		}
	}

	/**
	 * The relationship type URI that a workbook uses to point at a worksheet part.
	 */
	public URI getRelationshipType() {
		try {
			return new URI(
					"http://schemas.openxmlformats.org/officeDocument/2006/relationships/worksheet");
		} catch (URISyntaxException e) {
			DebugLog.error(DebugCategory.CALC, e.getMessage(), e);
			return null;
		}
	}

	@Override
	public String getContentType() {
		return "application/vnd.openxmlformats-officedocument.spreadsheetml.worksheet+xml";
	}

	/**
	 * Deletes the temp file after the worksheet has been exported.
	 * 
	 */
	public void dispose() {
		// Deletes the temporary file and clears the reference, so getInputStream must not be
		// called after dispose.
		tempFile.delete();
		tempFile = null;
	}

	/**
	 * Pane codes map as 3 topLeft, 1 topRight, 2 bottomLeft and 0 bottomRight; any other code
	 * yields an empty string.
	 */
	public String getPaneName(int p_Pane) {
		String paneName = "";
		if (p_Pane == 3) {
			paneName = "topLeft";
		} else if (p_Pane == 1) {
			paneName = "topRight";
		} else if (p_Pane == 2) {
			paneName = "bottomLeft";
		} else if (p_Pane == 0) {
			paneName = "bottomRight";
		}
		return paneName;
	}

	/*
	 * ImageContainer 멤버 함수
	 */
	public ImagePart createPart(ImageData p_ImageDescriptor) {
		// Image parts are created by the parent writer, so image numbering is shared by every
		// sheet.
		return parentWriter.createPart(p_ImageDescriptor);
	}

	public int getCount() {
		return parentWriter.getCount();
	}

	//+ Worksheet writer 하나하나가 image container 가 될 수 있다.
	public void addParts(List p_Writers) {
		// 각각의 자식 part 들에 대해서 collectWriters()를 호출한다.
		if (parts != null) {
			// Child parts that are image containers and not already in the list are asked to add
			// their own parts. This method adds nothing to the list itself.
			for (Iterator iter = parts.iterator(); iter.hasNext();) {	
				XlsxPart childPart = (XlsxPart) iter.next();

				if (childPart instanceof ImageContainer) {
					if (!p_Writers.contains(childPart)) {
						((ImageContainer) childPart).addParts(p_Writers);
					}
				}
			}
		}
	}

	public void setItems(List p_Items) {
		if (parts != null) {
			// The same item list is forwarded to every child part that is an ItemHolder.
			for (Iterator iter = parts.iterator(); iter.hasNext();) {
				XlsxPart childPart = (XlsxPart) iter.next();
				if(childPart instanceof ItemHolder){
					((ItemHolder)childPart).setItems(p_Items);	
				}
			}
		}
	}

	/**
	 * Returns the parent writer's chart count, so every sheet sees the same workbook-wide count.
	 */
	public int getChartCount() {
		return parentWriter.getChartCount();
	}

	void collectDrawingWriters(List p_Writers) {
		if (parts != null) {
			for (Iterator iter = parts.iterator(); iter.hasNext();) {	
				XlsxPart childPart = (XlsxPart) iter.next();
				// Only VML drawing children are collected; ShapeGroup parts are not.
				if(childPart instanceof VmlDrawingWriter){
					p_Writers.add( (VmlDrawingWriter) childPart );
				}
			}
		}
	}

	/**
	 * vml 의 index.
	 * @return vml 의 index.
	 */
	public int getVmlIndex() {
		// Returns the parent writer's VML index, which createDrawingParts uses to number this
		// sheet's VML part.
		return parentWriter.getVmlIndex();
	}

	void collectCommentWriters(List p_Writers) {
		if (parts != null) {
			for (Iterator iter = parts.iterator(); iter.hasNext();) {	
				XlsxPart childPart = (XlsxPart) iter.next();
				// Only comments parts created in write are collected from the child parts.
				if(childPart instanceof CommentsPart){
					p_Writers.add((CommentsPart)childPart);
				}
			}
		}
	}

	public int getCommentIndex() {
		// Returns the parent writer's comment index, which write uses to number this sheet's
		// comments part.
		return parentWriter.getCommentIndex();
	}
	
}
