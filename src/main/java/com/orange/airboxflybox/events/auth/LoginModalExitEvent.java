/*
 * Stateless marker class; receivers can only tell it apart by type.
 */
package com.orange.airboxflybox.events.auth;

public class LoginModalExitEvent {

}
