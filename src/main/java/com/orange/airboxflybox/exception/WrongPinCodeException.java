/*
 * Checked exception wrapping a cause; its message is cause.toString().
 */
package com.orange.airboxflybox.exception;

public class WrongPinCodeException extends Exception {
    public WrongPinCodeException(Exception e) {
        super(e);
    }
}
