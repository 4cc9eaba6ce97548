/*
 * Stand-in for the Sigmob SDK (an ad network, not available here): its start, which keeps the app's options.
 */
package com.sigmob.windad;

import android.content.Context;

public class WindAds {
    public static final WindAds sharedAds = new WindAds();
    public Context context;
    public WindAdOptions options;

    public static WindAds sharedAds() {
        return sharedAds;
    }

    public void startWithOptions(Context context, WindAdOptions options) {
        this.context = context;
        this.options = options;
    }
}
