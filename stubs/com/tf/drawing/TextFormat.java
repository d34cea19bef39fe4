/*
 * Stand-in: a small working replacement, written from this project's callers, for a class of the
 * suite's shared libraries that the filters call but that is not part of this project (see README).
 */
package com.tf.drawing;

import java.awt.Insets;

/**
 * The text properties of a shape: the text box margins, anchoring and fitting, and for WordArt
 * the text with its font.
 */
public class TextFormat {

    /** Property: left margin in EMU; the top, right and bottom margins follow (130, 131, 132). */
    public static final int INSETS = 129;
    /** Property: anchoring, 0-5 (top, middle, bottom, each plain or centred). */
    public static final int ANCHOR = 135;
    /** Property: text flags; bit 0x2 fits the shape to the text. */
    public static final int TEXT_FLAGS = 191;
    /** Property: the WordArt text. */
    public static final int WORDART_TEXT = 192;
    /** Property: the WordArt font size in points, 16.16 fixed point. */
    public static final int WORDART_SIZE = 195;
    /** Property: the WordArt font name. */
    public static final int WORDART_FONT = 197;
    /** Property: WordArt flags; 0x20 bold, 0x10 italic. */
    public static final int WORDART_FLAGS = 255;

    private static final int[] DEFAULT_INSETS = {91440, 45720, 91440, 45720};
    private static final int EMU_PER_TWIP = 635;

    private final ShapeInfo shape;

    public TextFormat(ShapeInfo shape) {
        this.shape = shape;
    }

    /** True if the shape sets the property. */
    public boolean hasProperty(int key) {
        return shape.getProperty(key) != null;
    }

    /** The margins between the shape's edge and its text, in twips. */
    public Insets getInsets() {
        int[] emu = new int[4];
        for (int i = 0; i < 4; i++) {
            emu[i] = AbstractShape.intValue(shape, INSETS + i, DEFAULT_INSETS[i]) / EMU_PER_TWIP;
        }
        return new Insets(emu[1], emu[0], emu[3], emu[2]);
    }

    public int getAlignment() {
        return AbstractShape.intValue(shape, ANCHOR, 0);
    }

    public int getTextFlags() {
        return AbstractShape.intValue(shape, TEXT_FLAGS, 0);
    }

    /** True if the shape grows or shrinks to fit its text. */
    public boolean isAutoFit() {
        return (getTextFlags() & 0x2) != 0;
    }

    public String getText() {
        return AbstractShape.stringValue(shape, WORDART_TEXT);
    }

    public String getFontName() {
        return AbstractShape.stringValue(shape, WORDART_FONT);
    }

    /** The font size in points; 36 by default. */
    public float getFontSize() {
        return (float) AbstractShape.fixedValue(shape, WORDART_SIZE, 36);
    }

    public boolean isBold() {
        return (AbstractShape.intValue(shape, WORDART_FLAGS, 0) & 0x20) != 0;
    }

    public boolean isItalic() {
        return (AbstractShape.intValue(shape, WORDART_FLAGS, 0) & 0x10) != 0;
    }
}
