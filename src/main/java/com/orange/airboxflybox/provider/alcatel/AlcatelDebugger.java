/*
 * Writes Alcatel HTTP exchanges to the debug log as blocks divided by long separator lines. get
 * logs the URL and the JSON response, and post also logs the request parameters between them.
 * Parameters are printed one "key = value" line each, and JSON goes through a shared
 * pretty-printing Gson. Every printed body line starts with a "|    " margin. The class keeps no
 * state, and its private constructor stops it from being instantiated.
 */
package com.orange.airboxflybox.provider.alcatel;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.orange.airboxflybox.tools.Log;

import java.util.List;
import java.util.Map;

final class AlcatelDebugger {

    private AlcatelDebugger() {

    }

    private static final String LOG_TAG = "AlcatelDebugger";

    private static final String SEPARATOR =
            "\n========================================================================================================================================================================================================================================\n";

    /**
     * A single pretty-printing Gson instance, reused by every call to prettyPrintJson.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    public static void get(String url, JsonObject response) {
        Log.d(LOG_TAG, "AlcatelDebugger" +
                        SEPARATOR +
                        "GET " + url +
                        SEPARATOR +
                        "Response" +
                        SEPARATOR +
                        prettyPrintJson(response) +
                        SEPARATOR
        );
    }

    public static void post(String url, Params params, JsonObject response) {
        Log.d(LOG_TAG, "AlcatelDebugger: " +
                        SEPARATOR +
                        "POST " + url +
                        SEPARATOR +
                        "Request" +
                        SEPARATOR +
                        prettyPrintParams(params) +
                        SEPARATOR +
                        "Response" +
                        SEPARATOR +
                        prettyPrintJson(response) +
                        SEPARATOR
        );
    }

    private static String prettyPrintParams(Params params) {
        StringBuilder stringBuilder = new StringBuilder();
        for (Map.Entry<String, List<String>> item : params.getParams().entrySet()) {
            // Only the first value in each parameter's list is printed, so any further values
            // under the same key do not appear in the log.
            stringBuilder.append("|    ").append(item.getKey()).append(" = ").append(item.getValue().get(0)).append("\n");
        }
        return stringBuilder.toString();
    }

    private static String prettyPrintJson(JsonObject jsonObject) {
        // The literal prefix indents the first line, and replaceAll adds the same margin after
        // every newline in Gson's multi-line output. For example, "{\n  \"a\": 1\n}" becomes "|
        // {\n|      \"a\": 1\n|    }".
        return "|    " + GSON.toJson(jsonObject).replaceAll("\\n", "\n|    ");
    }
}
