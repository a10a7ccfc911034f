package com.orange.airboxflybox.provider.huawei;

/**
 * The body of a request to the box: a "request" element whose text is a whole XML document.
 */
class XmlRequest extends XmlElement {

    public XmlRequest() {
        super("request");
    }

    @Override
    public String toString() {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + super.toString();
    }
}
