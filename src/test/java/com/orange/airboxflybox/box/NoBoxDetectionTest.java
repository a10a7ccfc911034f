package com.orange.airboxflybox.box;

import com.orange.airboxflybox.BoxTestCase;
import com.orange.airboxflybox.events.box.BoxReadyEvent;
import com.orange.airboxflybox.events.provider.NoBoxProviderFoundEvent;

import org.junit.Test;

import static org.junit.Assert.assertNull;

/**
 * Job 1 with nothing answering at the gateway: both checks fail and the app says so.
 */
public class NoBoxDetectionTest extends BoxTestCase {

    @Test
    public void startWithNoBoxAnsweringEndsInNoBoxProviderFound() {
        mEvents.await(NoBoxProviderFoundEvent.class);

        assertNull(mEvents.first(BoxReadyEvent.class));
    }
}
