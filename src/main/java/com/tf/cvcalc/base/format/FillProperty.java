package com.tf.cvcalc.base.format;

/**
 * The gradient fill of a format; its colour stops are the {@link GradientStops} property.
 */
public class FillProperty extends FormatProperty {

    private final GradientFill gradient;

    public FillProperty(GradientFill gradient) {
        // The type code is GRADIENT; the colour stops have their own code, GRADIENT_STOPS.
        super(FormatAttributeTypes.GRADIENT);
        this.gradient = gradient;
    }

    public GradientFill getGradient() {
        return gradient;
    }

    @Override
    protected Object value() {
        return gradient;
    }
}
