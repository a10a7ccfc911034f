/*
 * Pairs a box language id with the string resource used to label it, choosing the resource once in
 * the constructor.
 */
package com.orange.airboxflybox.model;

import com.orange.airboxflybox.R;

public class BoxLanguage {

    public static final String ENGLISH_LANG_ID = "en-us";
    public static final String FRENCH_LANG_ID = "fr-fr";
    public static final String SPANISH_LANG_ID = "es-es";
    public static final String POLISH_LANG_ID = "pl-pl";
    public static final String ROMANIAN_LANG_ID = "ro-ro";
    public static final String SLOVAK_LANG_ID = "sk-sk";

    private String id;

    private int labelResId;

    /**
     * Matching is exact and case-sensitive, so "EN-US" or any unlisted id gets lang_unknown; a
     * null id makes the String switch throw NullPointerException.
     */
    public BoxLanguage(String id) {

        this.id = id;
        switch(id) {
            case ENGLISH_LANG_ID:
                labelResId = R.string.lang_en;
                break;
            case FRENCH_LANG_ID:
                labelResId = R.string.lang_fr;
                break;
            case SPANISH_LANG_ID:
                labelResId = R.string.lang_es;
                break;
            case POLISH_LANG_ID:
                labelResId = R.string.lang_pl;
                break;
            case ROMANIAN_LANG_ID:
                labelResId = R.string.lang_ro;
                break;
            case SLOVAK_LANG_ID:
                labelResId = R.string.lang_sk;
                break;
            default:
                labelResId = R.string.lang_unknown;
                break;
        }
    }

    public int getLabelResId() {
        return labelResId;
    }

    public String getId() {
        return id;
    }
}
