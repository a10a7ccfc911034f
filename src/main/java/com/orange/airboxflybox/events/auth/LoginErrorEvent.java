/*
 * Holds a single integer cause code for a failed login and exposes it read-only. The cause is
 * chosen from the class constants or passed in as any int.
 */
package com.orange.airboxflybox.events.auth;

public class LoginErrorEvent {

    /*
     * identify the cause of the login error.
     */
    public static final int LOGIN_ERROR_BAD_PASSWORD = 1;
    public static final int LOGIN_ERROR_GUEST_WIFI = 2;
    public static final int LOGIN_ERROR_ADMIN_ALREADY_CONNECTED = 3;
    public static final int LOGIN_ERROR_ADMIN_MORE_LOGIN = 4;
    public static final int LOGIN_ERROR_SUCCESS = 5;
    /**
     * This is the only negative code, and the int constructor does not check that a given cause is
     * one of these values.
     */
    public static final int LOGIN_ERROR_UNKNOW = -1;

    /*
     * Cause of the LoginErrorEvent
     */
    private int mCause;

    public LoginErrorEvent() {
        super();
        // The no-argument form defaults the cause to the bad-password code, 1.
        this.mCause = LOGIN_ERROR_BAD_PASSWORD;
    }

    public LoginErrorEvent(int cause) {
        super();
        this.mCause = cause;
    }

    /*
     * Cause getter
     */
    public int getCause() {
        return mCause;
    }
}
