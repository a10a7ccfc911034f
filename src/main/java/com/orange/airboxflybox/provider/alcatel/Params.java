package com.orange.airboxflybox.provider.alcatel;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The form fields of a POST to the box, in the order they were first added. Adding a name again
 * replaces its value, so a copied form can be changed field by field.
 */
class Params {

    private final Map<String, List<String>> mParams = new LinkedHashMap<>();

    public Params() {

    }

    public void add(String name, String value) {
        mParams.put(name, Collections.singletonList(value));
    }

    public void add(String name, int value) {
        add(name, String.valueOf(value));
    }

    public void add(String name, long value) {
        add(name, String.valueOf(value));
    }

    public Map<String, List<String>> getParams() {
        return mParams;
    }
}
