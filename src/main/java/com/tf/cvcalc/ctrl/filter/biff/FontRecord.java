/*
 * Decodes one font record into a base-format FontRecord and puts it in the shared fonts map. The
 * map key is the font index as a string, and font 0 is also written to the document's font table.
 * Name, size, family and charset are kept only for toString.
 */
package com.tf.cvcalc.ctrl.filter.biff;

import java.util.HashMap;

import com.tf.cvcalc.doc.filter.FilterSettings;

public class FontRecord extends StreamProcessor {
	public String name;
	private int size;
	private int family;
	private int charset;
	private int fontIndex;
	
	private HashMap fonts;

	public FontRecord(RecordStream stream, HashMap fonts, int count) {
		super(stream);
		this.fonts = fonts;
		this.fontIndex = count;
	}

	@Override
	public void parse() {
		RecordStream stream = getStream();
		FilterSettings config = stream.getFilterSettings();
		int twips = stream.readShort();
		int flags = stream.readByte();
		// Bit 1 of flags is italic and bit 3 is strikeout.
		int italic = (flags & 0x02) >> 1;
		int strikeOut = (flags & 0x08) >> 3;
		stream.skip(1);
		int colorScheme = stream.readShort();
		int bold = stream.readShort();
		int underline = stream.readShort();
		int color = stream.readByte();
		family = stream.readByte();
		charset = stream.readByte();
		stream.skip(1);
		this.name = config.isLegacyFormat() ? stream.readByteString() : stream
				.readShortUnicodeString();
		
		// Integer division by 20: 230 twips gives a size of 11.
		this.size = twips / 20;
		byte scheme = config.convertColor(colorScheme);

		com.tf.cvcalc.base.format.FontRecord fontStyle = new com.tf.cvcalc.base.format.FontRecord(this.name,
				twips, (short) bold, config.toBoolean(italic), config.toBoolean(strikeOut),
				(byte) color, scheme, (byte) underline, (byte) family, (byte) charset);

		// Only the first font goes into the document's font table here.
		if (this.fontIndex == 0) {
			stream.getDocument().getFontTable().set(this.fontIndex,
					fontStyle);
		}
		
		// Example: a font index of 3 gives the key "3".
		this.fonts.put(this.fontIndex + "", fontStyle);
		
	}

	@Override
	public String toString() {
		StringBuffer strBuf = new StringBuffer();
		strBuf.append("[" + this.fontIndex + " FONT]\n");
		strBuf.append("    Name = ").append(this.name).append('\n');
		strBuf.append("    Size = ").append(this.size).append('\n');
		strBuf.append("    Family = ").append(this.family).append('\n');
		strBuf.append("    Charset = ").append(this.charset).append('\n');
		strBuf.append("[/FONT]\n");

		return strBuf.toString();
	}
}
