/*
 * Holds no data, so only its class conveys the outcome.
 */
package com.orange.airboxflybox.events.box.message;

public class UpdateMessagesAsReadPartialSuccessEvent {
}
