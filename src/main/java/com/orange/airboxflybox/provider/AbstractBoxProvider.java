/*
 * Base for box providers. The constructor gets an Ion instance named by the box id, reads the
 * gateway address once and registers on the bus. destroy unregisters and cancels that instance's
 * pending requests.
 */
package com.orange.airboxflybox.provider;

import com.koushikdutta.ion.Ion;
import com.orange.airboxflybox.application.BoxApp;
import com.orange.airboxflybox.tools.WiFiTools;

public abstract class AbstractBoxProvider implements BoxProvider {
    protected static final int REQUEST_TIMEOUT = 30 * 1000;

    protected Ion mIon;
    protected String mGatewayIpAddress;

    protected AbstractBoxProvider(String boxId) {
        mIon = Ion.getInstance(BoxApp.getInstance(), boxId);
        mGatewayIpAddress = WiFiTools.getGatewayIpAddress();
        BoxApp.getBus().register(this);
    }

    public void destroy() {
        BoxApp.getBus().unregister(this);
        mIon.cancelAll();
    }

    public abstract void check();

    protected abstract String buildUrl(String path);

    /**
     * Posts only non-null events, so subclasses can pass a possibly null result straight in.
     */
    protected static void trigger(Object event) {
        if (event != null) {
            BoxApp.getBus().post(event);
        }
    }
}
