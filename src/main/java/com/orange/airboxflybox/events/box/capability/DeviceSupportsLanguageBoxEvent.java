/*
 * Holds one language string as given and hands it back unchanged on request.
 */
package com.orange.airboxflybox.events.box.capability;

public class DeviceSupportsLanguageBoxEvent {
    private String language;

    public DeviceSupportsLanguageBoxEvent(String language) {
        this.language = language;
    }

    public String getLanguage() {
        return language;
    }
}
