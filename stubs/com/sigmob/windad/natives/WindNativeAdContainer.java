/*
 * Stand-in for the Sigmob SDK (an ad network, not available here): the container a native ad is connected to.
 */
package com.sigmob.windad.natives;

import android.content.Context;
import android.widget.FrameLayout;

public class WindNativeAdContainer extends FrameLayout {
    public WindNativeAdContainer(Context context) {
        super(context);
    }
}
