/*
 * Renders the document's comments as a SpreadsheetML comments part. The constructor snapshots the
 * comment set into a list. write then emits the author table and one comment element per non-null
 * entry, each with rich-text runs taken from the comment shape's textbox. writeAuthors fills the
 * shared authors list that writeComment reads for authorId, so authors must be written first.
 */
package com.tf.calc.ctrl.filter.xlsx.write;

import com.tf.common.debug.DebugLog;
import com.tf.common.debug.DebugCategory;
import com.tf.cvcalc.base.format.FontRecord;
import com.tf.cvcalc.base.format.FontTable;
import com.tf.cvcalc.base.text.FormatRun;
import com.tf.cvcalc.ctrl.filter.xml.XmlUtils;
import com.tf.cvcalc.doc.CalcDocument;
import com.tf.cvcalc.doc.ClientTextbox;
import com.tf.cvcalc.doc.Comment;
import com.tf.cvcalc.doc.CommentSet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Builds the comments<index>.xml part from the document's comment set. write renders the whole
 * part into memory, and getInputStream serves those bytes until dispose drops them.
 */
public class CommentsPart extends XlsxPart {

	private byte[] content;
	private CalcDocument document;
	private int index;

	private CommentSet commentSet;

	/**
	 * Holds the distinct authors in order of first appearance. writeAuthors fills it, and each
	 * name's position is the authorId written on its comments.
	 */
	private ArrayList authors;
	/**
	 * Snapshot of the comment set taken at construction, so set membership changes made later are
	 * not seen by write.
	 */
	private ArrayList comments = new ArrayList();

	public CommentsPart(String basePath, CalcDocument document, int index) {
		super(basePath);
		this.document = document;
		this.index = index;

		commentSet = document.getComments();

		// copy comments to an ArrayList.
		Iterator iter = commentSet.iterator();
		while (iter.hasNext()) {
			comments.add(iter.next());
		}
	}

	@Override
	public boolean write() {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			OutputStreamWriter writer = new OutputStreamWriter(baos, "UTF-8");
			writeXmlHeader(writer);
			writeCommentsRoot(writer);
			
			// Closing flushes the encoder's buffered characters into baos, so reading the bytes
			// before this point would drop the end of the XML.
			writer.close();
			// content is assigned only when no IOException occurred, yet write returns true either
			// way.
			content = baos.toByteArray();
		} catch (IOException e) {
			DebugLog.log(DebugCategory.CALC, e.getMessage(), e);
		} finally {
			try {
				baos.close();
			} catch (IOException _ioe) {}
		}

		return true;
	}

	private void writeCommentsRoot(OutputStreamWriter writer) throws IOException {
		writer.write("<comments xmlns=\"http://schemas.openxmlformats.org/spreadsheetml/2006/main\">");
		writeAuthors(writer);
		writeCommentList(writer);
		writer.write("</comments>");
	}

	private void writeCommentList(OutputStreamWriter writer) throws IOException {
		writer.write("<commentList>");

		for (int i=0; i<comments.size(); i++) {
			if (comments.get(i) != null) {
				writeComment(writer, (Comment)comments.get(i));
			}
		}

		writer.write("</commentList>");
	}

	private void writeComment(OutputStreamWriter writer, Comment comment) throws IOException {
		writer.write("<comment ref=\"" + XlsxWriteUtils.toCellReference(comment.getRow(), comment.getColumn()) + "\"");
		// indexOf compares with equals, so comments by the same author share one id. Authors are
		// collected from this same list beforehand, so each lookup finds a position.
		writer.write(" authorId=\"" + authors.indexOf(comment.getAuthor()) + "\">");
		writeCommentText(writer, comment);
		writer.write("</comment>");
	}

	private void writeCommentText(OutputStreamWriter writer, Comment comment) throws IOException {
		ClientTextbox textbox = (ClientTextbox)comment.getShape().getClientTextbox();
		// Null or empty text produces an empty text element and no runs. Non-empty text is
		// expected to carry at least one format run.
		if ( textbox.getText() == null || textbox.getText().length() == 0 ) {
			writer.write("<text/>");

		} else {

			FormatRun[] runs = textbox.getFormatRuns();

			writer.write("<text>");
			// Each run except the last ends where the next run starts. For text "Hi there" with
			// runs at 0 and 2, this writes "Hi" and then " there". The last run is passed end 0,
			// which writeText reads as running to the end of the text.
			for (int i=0; i<runs.length-1; i++) {
				writeTextRun(writer, runs[i], textbox.getText(), runs[i+1].getStart());
			}
			writeTextRun(writer, runs[runs.length-1], textbox.getText(), (short)0);
			writer.write("</text>");
		}
	}

	private void writeTextRun(OutputStreamWriter writer, FormatRun run, String text, short textRunEndPos) throws IOException {

		writer.write("<r>");

		writeRunProperties(writer, run);
		writeText(writer, text, run.getStart(), textRunEndPos);

		writer.write("</r>");
	}

	private void writeRunProperties(OutputStreamWriter writer, FormatRun run) throws IOException {
		writer.write("<rPr>");

		short fontID = run.getFontIndex();
		FontTable fontTable = document.getWorkbook().getFontTable();

		FontRecord cf = null;
		try{
			// A font index at or past the table size is replaced by 0, the first font. An
			// ArrayIndexOutOfBoundsException from the lookup also falls back to font 0 and is
			// logged.
			if (fontID >= fontTable.size()) {
				fontID = 0;
			}
			cf = (FontRecord)fontTable.get(fontID);
		} catch (ArrayIndexOutOfBoundsException oob) {
			cf = (FontRecord)fontTable.get(0);
			DebugLog.log(DebugCategory.CALC, oob.getMessage(), oob);
		}

		// bold
		if (cf.isBold()) {
			writer.write("<b/>");
		}

		// italic
		if (cf.isItalic()) {
			writer.write("<i/>");
		}

		// underline
		if (cf.getUnderline() != 0) {
			writer.write("<u val=\"" + XlsxWriteUtils.toUnderlineStyle(cf.getUnderline()) + "\"/>");
		}

		// font size
		writer.write("<sz val=\"" + (int) cf.getSize() + "\"/>");

		// font color
		writer.write("<color rgb=\"" + XlsxWriteUtils.getHexColor(document.getWorkbook(), cf.getColorIndex()) + "\"/>");

		// font name
		writer.write("<rFont val=\"" + XmlUtils.escape(cf.getName()) + "\"/>");

		// strike
		if (cf.isStrikeout()) {
			writer.write("<strike/>");
		}

		// vertical alignment
		if (cf.isSubscript()) {
			writer.write("<vertAlign val=\"subscript\"/>");
		} else if (cf.isSuperscript()) {
			writer.write("<vertAlign val=\"superscript\"/>");
		}

		writer.write("</rPr>");
	}

	private void writeText(OutputStreamWriter writer, String text, short textRunStartPos, short textRunEndPos) throws IOException {

		writer.write("<t");

		// End 0 is the marker for the last run, whose slice runs from its start to the end of the
		// string.
		if (textRunEndPos != 0) {	// when the text run position is not latest

			// xml:space="preserve" is added when the run text begins or ends with a space or
			// newline, so that whitespace survives XML parsing. For example, " there" gets it and
			// "Hi" does not.
			if (text.substring(textRunStartPos, textRunEndPos).startsWith(" ") || text.substring(textRunStartPos, textRunEndPos).startsWith("\n") ||
				text.substring(textRunStartPos, textRunEndPos).endsWith(" ") || text.substring(textRunStartPos, textRunEndPos).endsWith("\n")) {
				writer.write(" xml:space=\"preserve\"");
			}
			writer.write(">");

			writer.write(XmlUtils.escape(text.substring(textRunStartPos, textRunEndPos)));

		} else {	// when the latest text run

			if (text.substring(textRunStartPos).startsWith(" ") || text.substring(textRunStartPos).startsWith("\n") ||
				text.substring(textRunStartPos).endsWith(" ") || text.substring(textRunStartPos).endsWith("\n")) {
				writer.write(" xml:space=\"preserve\"");
			}
			writer.write(">");

			writer.write(XmlUtils.escape(text.substring(textRunStartPos)));

		}

		writer.write("</t>");
	}

	private void writeAuthors(OutputStreamWriter writer) throws IOException {

		// The list is rebuilt on each write, so repeated writes don't accumulate names. A null
		// author is kept as one entry and written as the text null.
		authors = new ArrayList();

		for (int i=0; i<comments.size(); i++) {
			if (comments.get(i) != null) {
				if (!authors.contains(((Comment)comments.get(i)).getAuthor())) {
					authors.add(((Comment)comments.get(i)).getAuthor());
				}
			}
		}

		writer.write("<authors>");

		for (int i=0; i<authors.size(); i++) {
			writeAuthor(writer, (String)authors.get(i));
		}

		writer.write("</authors>");
	}

	private void writeAuthor(OutputStreamWriter writer, String author) throws IOException {
		writer.write("<author>");
		writer.write(author == null ? "null" : XmlUtils.escape(author));
		writer.write("</author>");
	}

	public String getFileName() {
		// For index 2 the name is comments2.xml.
		return "comments" + index + ".xml";
	}
	public InputStream getInputStream() {
		// Valid only after a write that succeeded and before dispose, since content is null
		// otherwise.
		return new ByteArrayInputStream(content);
	}
	@Override
	public String getContentType() {
        return "application/vnd.openxmlformats-officedocument.spreadsheetml.comments+xml";
    }
	public URI getRelationshipType() {
		try {
			return new URI("http://schemas.openxmlformats.org/officeDocument/2006/relationships/comments");
		} catch (URISyntaxException use) {
			DebugLog.log(DebugCategory.CALC, use.getMessage(), use);
		}
		return null;
	}
	@Override
	public URI getTarget(String relId) {
		// The target points one folder up from the referring part, for example ../comments2.xml,
		// and does not depend on relId.
		String uriString = "../" + getFileName();
		try {
			return new URI(uriString);
		} catch (URISyntaxException use) {
			DebugLog.log(DebugCategory.CALC, use.getMessage(), use);
		}
		return null;
	}
	public void dispose() {
		content = null;
	}
}
