package com.orange.airboxflybox.exception;

import com.google.gson.JsonObject;

/** Add basic non standard exception for Alcatel error */
public class AlcatelException extends Exception {
    /**
     * Codes meant for the constructors. Any other int still builds an exception, with the message
     * "unknown".
     */
    public static final int ERROR_CODE_FAILED = 1;
    public static final int ERROR_CODE_CALL_API_WRONG = 2;
    public static final int ERROR_CODE_UI_PARAMETER_WRONG = 3;
    public static final int ERROR_CODE_DATA_TOO_LONG = 4;

    private int mCode;
    /**
     * Stays null when the single-argument constructor is used.
     */
    private JsonObject mJsonObject;

    /**
     * Constructor with a simple code error.
     * @param code the code of the error. WARNING: it should be one of the ERROR_CODE_* constants.
     */
    public AlcatelException(int code) {
        super(getMessageFromCode(code));
        this.mCode = code;
    }

    /**
     * Constructor with a code and a JSON object of error.
     * @param code the code of the error, WARNING: it should be one of the ERROR_CODE_* constants.
     * @param obj the JSON object which contains additional error information.
     */
    public AlcatelException(int code, JsonObject obj) {
        super(getMessageFromCode(code));
        this.mCode = code;
        this.mJsonObject = obj;
    }

    /**
     * Get the error code.
     * @return the code of the error. WARNING: it should be one of the ERROR_CODE_* constants.
     */
    public int getCode() {
        return mCode;
    }

    /**
     * Get the JSON object of additional error information.
     * @return the JSON object of additional error information, may be null if no object given.
     */
    public JsonObject getJsonObject() {
        return mJsonObject;
    }

    /**
     * Codes outside the four constants fall through the switch to "unknown" instead of throwing.
     */
    private static String getMessageFromCode(int code) {
        switch(code) {
            case ERROR_CODE_FAILED: return "failed";
            case ERROR_CODE_CALL_API_WRONG: return "call API wrong";
            case ERROR_CODE_UI_PARAMETER_WRONG: return "UI parameter wrong";
            case ERROR_CODE_DATA_TOO_LONG: return "data too long, no memory to use";
        }
        return "unknown";
    }
}
