/*
 * Empty class with no state, meaningful only through its type.
 */
package com.orange.airboxflybox.events.auth;

public class LoginSuccessEvent {
}
