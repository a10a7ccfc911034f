package com.orange.airboxflybox.tools.apprater;

import android.content.Context;
import android.net.Uri;

/**
 * The store link of the app: its page in the device's app store, found by its package name.
 */
public class GoogleMarket implements Market {

    private static final String MARKET_URI = "market://details?id=";

    @Override
    public Uri getMarketURI(Context context) {
        return Uri.parse(MARKET_URI + context.getPackageName());
    }
}
