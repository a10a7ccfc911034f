/*
 * Holds one process-wide record of which optional features the connected device reports.
 * `getInstance` reaches it through a holder class, and the JVM builds that instance on first
 * access using thread-safe class initialization. Writers set each flag through the setters and
 * readers query them. The ACL type is a bit mask, so `isWhiteSupported` and `isBlackSupported`
 * test their bits independently. `reset` returns every field to its declared default.
 */
package com.orange.airboxflybox.model;

public class Capabilities {

    public static final int NONE = 0;
    public static final int WHITE = 1;
    public static final int BLACK = 2;
    public static final String TAG = "Capabilities";

    /**
     * Bit mask of `WHITE` and `BLACK`. For example, 3 makes both `isWhiteSupported` and
     * `isBlackSupported` true, while `NONE` makes both false.
     */
    int aclSupportedType = NONE;
    boolean aclEnabled = false;
    boolean supportWifiExtender = false;
    boolean supportWifiGuest = false;
    boolean supportFiles = false;
    boolean supportLanguageBox = false;

    /**
     * Private, so `getInstance` is the only way to obtain the shared object.
     */
    private Capabilities() {
    }

    public static Capabilities getInstance() {
        return SingletonHolder.instance;
    }

    public int getAclSupportedType() {
        return aclSupportedType;
    }

    public void setAclSupportedType(int aclSupportedType) {
        this.aclSupportedType = aclSupportedType;
    }

    public boolean isWifiExtenderSupported() {
        return supportWifiExtender;
    }

    public void setWifiExtenderSupported(boolean supportWifiExtender) {
        this.supportWifiExtender = supportWifiExtender;
    }

    public boolean isWifiGuestSupported() {
        return supportWifiGuest;
    }

    public void setWifiGuestSupported(boolean supportWifiGuest) {
        this.supportWifiGuest = supportWifiGuest;
    }

    public boolean isFilesSupported() {
        return supportFiles;
    }

    public void setFilesSupported(boolean supportFiles) {
        this.supportFiles = supportFiles;
    }

    public boolean isLanguageBoxSupported() {
        return supportLanguageBox;
    }

    public void setLanguageBoxSupported(boolean supportLanguageBox) {
        this.supportLanguageBox = supportLanguageBox;
    }

    public boolean isBlackSupported() {
        return ((aclSupportedType & BLACK) == BLACK);
    }

    public boolean isWhiteSupported() {
        return ((aclSupportedType & WHITE) == WHITE);
    }

    public boolean isAclEnabled() {
        return aclEnabled;
    }

    public void setAclEnabled(boolean aclEnabled) {
        this.aclEnabled = aclEnabled;
    }

    /**
     * Must assign the same values as the field initializers, because the single instance is never
     * rebuilt and this is the only way back to defaults.
     */
    public void reset() {
        aclSupportedType = NONE;
        aclEnabled = false;
        supportWifiExtender = false;
        supportWifiGuest = false;
        supportFiles = false;
        supportLanguageBox = false;
    }

    private static class SingletonHolder {
        private static final Capabilities instance = new Capabilities();
    }
}
