/*
 * Checked exception wrapping a cause, whose toString() becomes its message.
 */
package com.orange.airboxflybox.exception;

public class WrongPukCodeException extends Exception {
    public WrongPukCodeException(Exception e) {
        super(e);
    }
}
