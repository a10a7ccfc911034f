package com.orange.airboxflybox.provider.huawei;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of the XML exchanged with the box: a name, a text value and ordered children, where
 * several children may share a name. A child missing or empty reads as null through getString,
 * and makes getInt and getLong fail unless a default is given.
 */
class XmlElement {

    private String mName;

    private String mValue;

    private final List<XmlElement> mChildren = new ArrayList<>();

    public XmlElement() {

    }

    XmlElement(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getValue() {
        return mValue;
    }

    public void setValue(String value) {
        mValue = value;
    }

    public List<XmlElement> getChildren() {
        return mChildren;
    }

    /**
     * Appends a new empty child and returns it, so it can be filled in.
     */
    public XmlElement add(String name) {
        return add(new XmlElement(name));
    }

    public XmlElement add(String name, String value) {
        XmlElement child = add(name);
        child.setValue(value);
        return child;
    }

    public XmlElement add(String name, int value) {
        return add(name, String.valueOf(value));
    }

    public XmlElement add(XmlElement child) {
        mChildren.add(child);
        return child;
    }

    /**
     * @return the first child with this name
     * @throws IllegalArgumentException when there is none
     */
    public XmlElement getElement(String name) {
        for (XmlElement child : mChildren) {
            if (name.equals(child.getName())) {
                return child;
            }
        }
        throw new IllegalArgumentException("No element " + name + " in " + mName);
    }

    /**
     * @return every child with this name, in document order; an empty list when there is none
     */
    public List<XmlElement> getList(String name) {
        List<XmlElement> list = new ArrayList<>();
        for (XmlElement child : mChildren) {
            if (name.equals(child.getName())) {
                list.add(child);
            }
        }
        return list;
    }

    /**
     * @return the value of the first child with this name, or null when it is missing or empty
     */
    public String getString(String name) {
        for (XmlElement child : mChildren) {
            if (name.equals(child.getName())) {
                return child.getValue();
            }
        }
        return null;
    }

    public int getInt(String name) {
        return Integer.parseInt(getElement(name).getValue());
    }

    public int getInt(String name, int defaultValue) {
        String value = getString(name);
        return value != null ? Integer.parseInt(value) : defaultValue;
    }

    public long getLong(String name) {
        return Long.parseLong(getElement(name).getValue());
    }

    public long getLong(String name, long defaultValue) {
        String value = getString(name);
        return value != null ? Long.parseLong(value) : defaultValue;
    }

    /**
     * The element as XML text: its value, or else its children, between its tags; an element with
     * neither is written "&lt;a&gt;&lt;/a&gt;". Values are escaped.
     */
    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append('<').append(mName).append('>');
        if (mValue != null) {
            stringBuilder.append(escape(mValue));
        } else {
            for (XmlElement child : mChildren) {
                stringBuilder.append(child);
            }
        }
        stringBuilder.append("</").append(mName).append('>');
        return stringBuilder.toString();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }
}
