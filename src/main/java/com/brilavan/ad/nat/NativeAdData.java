package com.brilavan.ad.nat;

import android.content.Context;

import com.brilavan.ad.common.ADParam;

/**
 * Native ad data loaded for one placement request; the views report through its param.
 */
public class NativeAdData extends NativeData {
    public Context context;
    public ADParam adParam;

    /**
     * The param whose status and events the views report through.
     */
    public NativeAdData(Context context, ADParam adParam) {
        this.context = context;
        this.adParam = adParam;
    }
}
