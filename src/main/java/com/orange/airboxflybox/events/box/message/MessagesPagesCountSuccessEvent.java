/*
 * Carries one page count that is final, so it cannot change after construction.
 */
package com.orange.airboxflybox.events.box.message;

public class MessagesPagesCountSuccessEvent {

    /**
     * No range check: zero or negative values pass through.
     */
    private final int pagesCount;

    public MessagesPagesCountSuccessEvent(int pagesCount) {
        this.pagesCount = pagesCount;
    }

    public int getPagesCount() {
        return pagesCount;
    }
}
