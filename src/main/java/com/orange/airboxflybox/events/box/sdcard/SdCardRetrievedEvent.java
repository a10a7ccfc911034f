package com.orange.airboxflybox.events.box.sdcard;

import com.orange.airboxflybox.model.sdcard.SdCard;

/**
 * This event is posted when a sd card is retrieved from api
 */
public class SdCardRetrievedEvent {
    SdCard sdCard;

    /**
     * The sd card is stored as passed; a null is not rejected.
     */
    public SdCardRetrievedEvent(SdCard sdCard) {
        this.sdCard = sdCard;
    }

    public SdCard getSdCard() {
        return sdCard;
    }
}
