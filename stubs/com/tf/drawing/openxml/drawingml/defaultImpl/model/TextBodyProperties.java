/*
 * Stand-in: a small working replacement, written from this project's callers, for a class of the
 * suite's shared libraries that the filters call but that is not part of this project (see README).
 */
package com.tf.drawing.openxml.drawingml.defaultImpl.model;

import com.tf.drawing.openxml.drawingml.simpletypes.Coordinate;
import com.tf.drawing.openxml.drawingml.simpletypes.TextAnchoringType;
import com.tf.drawing.openxml.drawingml.simpletypes.TextWrappingType;

/**
 * The properties of a text body (a:bodyPr): wrapping, margins in EMU, anchoring, fitting.
 */
public class TextBodyProperties {

    private Coordinate leftInset;
    private Coordinate topInset;
    private Coordinate rightInset;
    private Coordinate bottomInset;
    private TextWrappingType wrap;
    private TextAnchoringType anchor;
    private Boolean anchorCenter;
    private TextAutofit autofit;

    public void setLeftInset(Coordinate leftInset) {
        this.leftInset = leftInset;
    }

    public void setTopInset(Coordinate topInset) {
        this.topInset = topInset;
    }

    public void setRightInset(Coordinate rightInset) {
        this.rightInset = rightInset;
    }

    public void setBottomInset(Coordinate bottomInset) {
        this.bottomInset = bottomInset;
    }

    public void setWrap(TextWrappingType wrap) {
        this.wrap = wrap;
    }

    public void setAnchor(TextAnchoringType anchor) {
        this.anchor = anchor;
    }

    public void setAnchorCenter(boolean anchorCenter) {
        this.anchorCenter = anchorCenter;
    }

    public void setAutofit(TextAutofit autofit) {
        this.autofit = autofit;
    }

    public String toXml() {
        StringBuilder b = new StringBuilder("<a:bodyPr");
        attr(b, "wrap", wrap);
        attr(b, "lIns", leftInset == null ? null : leftInset.getValue());
        attr(b, "tIns", topInset == null ? null : topInset.getValue());
        attr(b, "rIns", rightInset == null ? null : rightInset.getValue());
        attr(b, "bIns", bottomInset == null ? null : bottomInset.getValue());
        attr(b, "anchor", anchor);
        attr(b, "anchorCtr", anchorCenter == null ? null : anchorCenter ? "1" : "0");
        String fit = autofit == null ? "" : autofit.toXml();
        return fit.isEmpty() ? b.append("/>").toString() : b.append('>').append(fit).append("</a:bodyPr>").toString();
    }

    static void attr(StringBuilder b, String name, Object value) {
        if (value != null) {
            b.append(' ').append(name).append("=\"").append(value).append('"');
        }
    }
}
