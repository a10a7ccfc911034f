/*
 * Builds an XmlElement tree from an XML string using Android's pull parser, with namespace
 * processing switched off. parse takes the first event as the root start tag and names the root
 * from it. populateXmlEntry then reads events recursively until the matching end tag. Each start
 * tag adds a named child and recurses into it, and any text that is not just whitespace becomes
 * the current element's value.
 */
package com.orange.airboxflybox.provider.huawei;

import android.text.Html;
import android.util.Xml;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;

final class XmlElementParser {

    private XmlElementParser() {

    }

    public static XmlElement parse(String xml) throws Exception {

        XmlPullParser parser = Xml.newPullParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        parser.setInput(new StringReader(xml));
        // The first event after the start of the document is assumed to be the root start tag, and
        // its name becomes the root element's name.
        parser.next();
        XmlElement xmlElement = new XmlElement();
        xmlElement.setName(parser.getName());
        populateXmlEntry(xmlElement, parser);
        return xmlElement;
    }

    private static void populateXmlEntry(XmlElement xmlEntry, XmlPullParser parser) throws Exception {
        int eventType = parser.next();
        // Each recursive call reads up to and including its own element's end tag, so after a
        // child returns, this loop carries on with the child's next sibling.
        while (eventType != XmlPullParser.END_TAG) {
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    populateXmlEntry(xmlEntry.add(parser.getName()), parser);
                    break;
                case XmlPullParser.TEXT:
                    String text = parser.getText();
                    // Whitespace between tags is skipped. When an element has several text
                    // segments that are not blank, each call to setValue replaces the previous
                    // one, so the last segment is kept.
                    if (text.replaceAll("\\s", "").length() > 0) {
                        // Decodes a second level of entities: raw "&amp;amp;" arrives as "&amp;"
                        // from the parser and is stored as "&".
                        xmlEntry.setValue(Html.fromHtml(text).toString());
                    }
                    break;
            }
            eventType = parser.next();
        }
    }
}
