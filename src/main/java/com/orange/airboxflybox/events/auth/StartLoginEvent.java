package com.orange.airboxflybox.events.auth;

/**
 * StartLoginEvent Carries the request code and the login activity state
 * of a login request
 */
public class StartLoginEvent {

    public final static int START_NONE = 0;
    public final static int START_MESSAGES_ACTIVITY_REQUEST = 1;
    public final static int START_USERS_ACTIVITY_REQUEST = 2;
    public final static int START_FILES_FRAGMENT_REQUEST = 3;
    public final static int START_SETTINGS_FRAGMENT_REQUEST = 4;
    public final static int START_DIALOG_REQUEST = 5;

    private int requestCode;

    private int loginActivityState;

    /**
     * Constructor without request code, request code = START_NONE
     */
    public StartLoginEvent() {
        // Through the constructor chain both stored values end up START_NONE, i.e. 0.
        this(START_NONE);
    }

    /**
     * Constructor with request code
     */
    public StartLoginEvent(int requestCode) {
        // The login activity state defaults to START_NONE, i.e. 0.
        this(requestCode, START_NONE);
    }

    /**
     * Constructor with request code and login activity state
     */
    public StartLoginEvent(int requestCode, int loginActivityState) {
        // Neither value is checked against the START_ constants; any int is kept as given.
        this.requestCode = requestCode;
        this.loginActivityState = loginActivityState;
    }

    public int getRequestCode() {
        return this.requestCode;
    }

    public int getLoginActivityState() {
        return loginActivityState;
    }
}
