package com.orange.airboxflybox.events.box.sdcard;

import com.orange.airboxflybox.model.sdcard.SdCard;

/**
 * This event is posted when a sd card is updated and retrieved from api
 */
public class SdCardUpdatedEvent {
    SdCard sdCard;

    /**
     * Same payload as SdCardRetrievedEvent; only the event type tells them apart.
     */
    public SdCardUpdatedEvent(SdCard sdCard) {
        this.sdCard = sdCard;
    }

    public SdCard getSdCard() {
        return sdCard;
    }
}
