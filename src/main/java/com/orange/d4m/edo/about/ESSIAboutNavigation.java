package com.orange.d4m.edo.about;

/**
 * Navigation callbacks of the about pages' web view.
 */
public interface ESSIAboutNavigation {

    /**
     * Called when a page fails to load, with the web view's error code, its description and the
     * address that failed.
     */
    void onNavigatError(int errorCode, String description, String failingUrl);
}
