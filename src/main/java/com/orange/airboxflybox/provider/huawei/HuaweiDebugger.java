/*
 * Writes Huawei request and response traffic to the debug log. logSendingRequest logs the verb and
 * URL, and its overload that takes an XmlRequest also logs the request body. logResponseToRequest
 * logs a response string after reparsing it with XmlElementParser and re-rendering it with
 * four-space nesting and a "|    " margin. If the response cannot be parsed, the raw string is
 * logged instead.
 */
package com.orange.airboxflybox.provider.huawei;

import com.orange.airboxflybox.tools.Log;

final class HuaweiDebugger {

    public static final String TYPE_GET = "GET";
    public static final String TYPE_POST = "POST";

    private static final String LOG_TAG = "HuaweiDebugger";

    private static final String SEPARATOR =
            "\n========================================================================================================================================================================================================================================\n";

    private HuaweiDebugger() {

    }

    /**
     * Print command to send in the console.
     *
     * @param type        GET or POST ("GET" or "POST")
     * @param request     The request
     */
    public static void logSendingRequest(String type, String url, XmlRequest request) {
        logSendingRequest(type, url);
        // Overload resolution sends request to the XmlElement version of prettyPrintXml, so it is
        // rendered directly, without reparsing and without the "|    " margin.
        Log.d(LOG_TAG, prettyPrintXml(request) + SEPARATOR);
    }

    public static void logSendingRequest(String type, String url) {
        Log.d(LOG_TAG, "=> Sending " + type + " " + url);
    }

    /**
     * Print the API response in the console.
     *
     * @param type     GET or POST ("GET" or "POST")
     * @param url      the API called
     * @param response the API response
     */
    public static void logResponseToRequest(String type, String url, String response) {
        Log.d(LOG_TAG,
                "Response to " + type + " " + url + SEPARATOR +
                        prettyPrintXml(response) + SEPARATOR
        );
    }

    private static String prettyPrintXml(String xml) {
        try {
            // Any exception, whether from a null or malformed string or from rendering, is
            // swallowed, and the code falls through to log the original text unchanged.
            return "|    " + prettyPrintXml(XmlElementParser.parse(xml)).replaceAll("\\n", "\n|    ");
        } catch (Exception ignore) {

        }
        return xml;
    }

    /**
     * Renders an element recursively. When the element has a value, it prints "<name>value</name>"
     * and ignores any children. When it has children, each child goes on its own line indented
     * four spaces. When it has neither, the result is "<name></name>". For example, a with a
     * single child b of value "1" gives "<a>\n    <b>1</b>\n</a>".
     */
    private static String prettyPrintXml(XmlElement xml) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("<").append(xml.getName()).append(">");
        if (xml.getValue() != null) {
            stringBuilder.append(xml.getValue());
        } else if (!xml.getChildren().isEmpty()) {
            for (XmlElement child : xml.getChildren()) {
                // The child's own newlines are indented again, so each nesting level adds four
                // more spaces.
                stringBuilder.append("\n    ").append(prettyPrintXml(child).replaceAll("\\n", "\n    "));
            }
            stringBuilder.append("\n");
        }
        stringBuilder.append("</").append(xml.getName()).append(">");
        return stringBuilder.toString();
    }
}
