/*
 * Stand-in: a small working replacement, written from this project's callers, for a class of the
 * suite's shared libraries that the filters call but that is not part of this project (see README).
 */
package com.tf.drawing.openxml.drawingml.defaultImpl.ex.picture.model;

import com.tf.common.imageutil.ImageData;
import com.tf.drawing.ClientAnchor;
import com.tf.drawing.DrawingShape;
import com.tf.drawing.FillFormat;
import com.tf.drawing.RelativeBounds;
import com.tf.drawing.openxml.drawingml.defaultImpl.ex.picture.PictureData;
import com.tf.drawing.openxml.drawingml.defaultImpl.model.BlipFillProperties;
import com.tf.drawing.openxml.drawingml.defaultImpl.model.BlipProperties;
import com.tf.drawing.openxml.drawingml.defaultImpl.model.ColorChoice;
import com.tf.drawing.openxml.drawingml.defaultImpl.model.GradientFillProperties;
import com.tf.drawing.openxml.drawingml.defaultImpl.model.NoFillProperties;
import com.tf.drawing.openxml.drawingml.defaultImpl.model.PatternFillProperties;
import com.tf.drawing.openxml.drawingml.defaultImpl.model.SolidColorFillProperties;
import com.tf.drawing.openxml.drawingml.ex.ExportModel;
import com.tf.drawing.openxml.drawingml.ex.model.objects.FillProperties;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

/**
 * The fill of a shape, from its fill format: none, solid, pattern, picture (by the relationship
 * the part registered for it) or gradient.
 */
public class FillFormatModel implements ExportModel, FillProperties {

    private static final int[] PATTERN_PERCENTS = {5, 10, 20, 25, 30, 40, 50, 60, 70, 75, 80, 90};

    private final PictureData part;
    private FillFormat fillFormat;
    private ClientAnchor anchor;
    private DrawingShape shape;

    /** @param part the part the fill is written into, which names a picture's relationship */
    public FillFormatModel(PictureData part) {
        this.part = part;
    }

    public void setFillFormat(FillFormat fillFormat) {
        this.fillFormat = fillFormat;
    }

    /** The anchor of the shape the fill is for. */
    public void setAnchor(ClientAnchor anchor) {
        this.anchor = anchor;
    }

    public ClientAnchor getAnchor() {
        return anchor;
    }

    public void setShape(DrawingShape shape) {
        this.shape = shape;
    }

    /** The fill, or null when no fill format was set. */
    public Object getFill() {
        if (fillFormat == null) {
            return null;
        } else if (!fillFormat.isFilled()) {
            return new NoFillProperties();
        }
        ColorChoice fg = ColorChoice.of(fillFormat.getForegroundColor().toColor(shape, alpha(fillFormat.getForegroundOpacity())));
        ColorChoice bg = ColorChoice.of(fillFormat.getBackgroundColor().toColor(shape, alpha(fillFormat.getBackgroundOpacity())));
        int type = fillFormat.getType();
        String relId = part == null ? null : part.getRelationshipId();
        if (type == 1) {
            return new PatternFillProperties(patternPreset(), fg, bg);
        } else if ((type == 2 || type == 3) && fillFormat.getImageId() != 0 && relId != null) {
            return new BlipFillProperties(new BlipProperties(relId), type == 2);
        } else if (type >= 4 && type <= 8) {
            return gradient(type, fg, bg);
        } else if (type == 9) {
            return new NoFillProperties();
        }
        SolidColorFillProperties solid = new SolidColorFillProperties();
        solid.setColor(fg);
        return solid;
    }

    private static int alpha(double opacity) {
        return (int) Math.round(opacity * 255);
    }

    /** Two colours meeting at the focus: 0 runs from foreground to background, ±100 back, ±50 out and back. */
    private GradientFillProperties gradient(int type, ColorChoice fg, ColorChoice bg) {
        double focus = Math.abs(fillFormat.getFocus());
        int[] positions = focus > 25 && focus < 75 ? new int[] {0, 50000, 100000} : new int[] {0, 100000};
        ColorChoice[] colors = positions.length == 3 ? new ColorChoice[] {fg, bg, fg}
                : focus >= 75 ? new ColorChoice[] {bg, fg} : new ColorChoice[] {fg, bg};
        if (type == 5 || type == 6) {
            RelativeBounds to = fillFormat.getFillToRect();
            RelativeBounds insets = type == 6 ? new RelativeBounds(0.5, 0.5, 0.5, 0.5)
                    : new RelativeBounds(to.getLeft(), to.getTop(), 1 - to.getRight(), 1 - to.getBottom());
            return new GradientFillProperties(positions, colors, null, insets);
        }
        long degrees = Math.round(fillFormat.getAngle()) + 90;
        return new GradientFillProperties(positions, colors, (int) (((degrees % 360) + 360) % 360 * 60000), null);
    }

    /** The pct preset nearest the share of dark pixels in the pattern picture; pct50 without one. */
    private String patternPreset() {
        Object image = fillFormat.getProperty(FillFormat.FILL_IMAGE);
        if (image instanceof ImageData) {
            try (InputStream in = ((ImageData) image).getContent().getInputStream()) {
                BufferedImage bitmap = ImageIO.read(in);
                if (bitmap != null) {
                    int dark = 0;
                    for (int y = 0; y < bitmap.getHeight(); y++) {
                        for (int x = 0; x < bitmap.getWidth(); x++) {
                            Color c = new Color(bitmap.getRGB(x, y));
                            dark += c.getRed() + c.getGreen() + c.getBlue() < 384 ? 1 : 0;
                        }
                    }
                    double percent = 100.0 * dark / (bitmap.getWidth() * bitmap.getHeight());
                    int best = PATTERN_PERCENTS[0];
                    for (int p : PATTERN_PERCENTS) {
                        best = Math.abs(p - percent) < Math.abs(best - percent) ? p : best;
                    }
                    return "pct" + best;
                }
            } catch (IOException e) {
                // an unreadable pattern picture falls back to the default below
            }
        }
        return "pct50";
    }
}
