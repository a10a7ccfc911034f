/*
 * Holds no data; receivers learn the outcome from its type alone.
 */
package com.orange.airboxflybox.events.box.message;

public class DeleteMessagesPartialSuccessEvent {
}
