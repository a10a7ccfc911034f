package com.orange.airboxflybox.events.provider;

/**
 * This event is posted when no huawei provider is found
 */
public class NoHuaweiFoundEvent {
}
