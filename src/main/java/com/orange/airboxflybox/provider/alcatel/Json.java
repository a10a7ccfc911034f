/*
 * Wraps either a Gson JsonObject or a JsonArray, whichever was passed to the constructor. The
 * other field stays null. The object readers getString, getInt and getLong return "", 0 or 0 when
 * there is no object or the key is absent. getArray, entrySet, getObject and size dereference
 * their field without checking, so they need the matching kind of wrapper.
 */
package com.orange.airboxflybox.provider.alcatel;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.Set;

class Json {
    /**
     * Set only by the object constructor, and null when the wrapper was built from an array.
     */
    private JsonObject mJsonObject;

    private JsonArray mJsonArray;

    public Json(JsonObject jsonObject) {
        mJsonObject = jsonObject;
    }

    public Json(JsonArray jsonArray) {
        mJsonArray = jsonArray;
    }

    public Json getArray(String key) {
        // When the key is absent, JsonObject.get returns null, so this line throws a
        // NullPointerException instead of returning an empty wrapper.
        return new Json(mJsonObject.get(key).getAsJsonArray());
    }

    public String getString(String key) {
        return mJsonObject != null && mJsonObject.get(key) != null ? mJsonObject.get(key).getAsString() : "";
    }

    public int getInt(String key) {
        return mJsonObject != null && mJsonObject.get(key) != null ? mJsonObject.get(key).getAsInt() : 0;
    }

    public long getLong(String key) {
        return mJsonObject != null && mJsonObject.get(key) != null ? mJsonObject.get(key).getAsLong() : 0;
    }

    public Json getObject(int position) {
        return new Json(mJsonArray.get(position).getAsJsonObject());
    }

    public int size() {
        return mJsonArray.size();
    }

    public Set<Map.Entry<String, JsonElement>> entrySet() {
        return mJsonObject.entrySet();
    }

    @Override
    public String toString() {
        // Prints the object if one is held and otherwise the array.
        return mJsonObject != null ? mJsonObject.toString() : mJsonArray.toString();
    }

    public JsonObject getJsonObject() {
        return mJsonObject;
    }
}
