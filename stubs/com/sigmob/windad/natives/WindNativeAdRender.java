/*
 * Stand-in for the Sigmob SDK (an ad network, not available here): the host's renderer of a native ad.
 */
package com.sigmob.windad.natives;

import android.content.Context;
import android.view.View;

public interface WindNativeAdRender {
    View createView(Context context, int adPatternType);

    void renderAdView(View adView, NativeADData nativeADData);
}
