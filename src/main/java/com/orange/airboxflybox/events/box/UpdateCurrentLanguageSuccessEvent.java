/*
 * Holds one language string exactly as passed in and returns it unchanged.
 */
package com.orange.airboxflybox.events.box;

public class UpdateCurrentLanguageSuccessEvent {
    private String mLanguage;

    public UpdateCurrentLanguageSuccessEvent(String language) {
        mLanguage = language;
    }

    public String getLanguage() {
        return mLanguage;
    }
}
