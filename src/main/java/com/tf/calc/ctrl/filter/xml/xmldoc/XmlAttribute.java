package com.tf.calc.ctrl.filter.xml.xmldoc;

/**
 * An attribute of an element that {@link XmlWriter} writes; the value is written as given, so
 * it must be escaped already.
 */
public class XmlAttribute {

    private final String name;
    /**
     * The value can change after construction, but the name cannot.
     */
    private String value;

    public XmlAttribute(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    /**
     * The new value must be escaped already, like one given to the constructor.
     */
    public void setValue(String value) {
        this.value = value;
    }
}
