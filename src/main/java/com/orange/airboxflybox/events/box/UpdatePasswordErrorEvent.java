/*
 * No payload; receivers learn everything from the object's type alone.
 */
package com.orange.airboxflybox.events.box;

public class UpdatePasswordErrorEvent {
}
