/*
 * Wraps one language string, stored as given, including null, and returned unchanged.
 */
package com.orange.airboxflybox.events.box;

public class CurrentLanguageSuccessEvent {
    private String mLanguage;

    public CurrentLanguageSuccessEvent(String currentLanguage) {
        super();
        this.mLanguage = currentLanguage;
    }

    public String getLanguage() {
        return mLanguage;
    }
}
