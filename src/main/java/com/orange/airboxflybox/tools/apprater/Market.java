/*
 * Supplies the market Uri for a given Context through getMarketURI.
 */
package com.orange.airboxflybox.tools.apprater;

import android.content.Context;
import android.net.Uri;

public interface Market {
        Uri getMarketURI(Context context);
}
