/*
 * Holds no data; receivers learn the outcome from its type alone.
 */
package com.orange.airboxflybox.events.box.network;

public class ExtenderUpdatedEvent {
}
