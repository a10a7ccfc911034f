/*
 * Empty class with no fields; only its type carries meaning.
 */
package com.orange.airboxflybox.events.box.datatraffic;

public class ResetDataTrafficErrorEvent {
}
