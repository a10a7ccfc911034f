/*
 * Enumerates the login outcomes and session states the app distinguishes, from unknown through
 * success.
 */
package com.orange.airboxflybox.model;

public enum LoginState {
    LOGIN_STATE_UNKNOWN,
    LOGIN_STATE_LOGOUT,
    LOGIN_STATE_WRONG_CREDENTIALS,
    LOGIN_STATE_OTHER_USER_ALREADY_LOGGED_IN,
    LOGIN_STATE_MORE,
    LOGIN_STATE_GUEST,
    LOGIN_STATE_SUCCESS
}
