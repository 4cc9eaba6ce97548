/*
 * Frame that binds a NativeAdData and its request; subclasses build their view in createView, and
 * closeAd detaches the view and reports the close.
 */
package com.brilavan.ad.nat;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.FrameLayout;

import com.brilavan.ad.common.ADParam;
import com.brilavan.core.common.ui.UIConmentUtil;

/**
 * Base of the views that render native ad data.
 */
public class BaseNativeView extends FrameLayout {
    public Context context;
    public NativeAdData nativeData;
    public ADParam adParam;
    public Bitmap iconBitmap;

    public BaseNativeView(Context context, NativeAdData nativeData) {
        super(context);
        this.context = context;
        this.nativeData = nativeData;
        this.adParam = nativeData.adParam;
        // Runs inside the constructor, so a subclass's field initializers have not run yet when
        // its override executes.
        createView();
    }

    public void createView() {
    }

    public void setupView() {
    }

    public String getImageUrl() {
        return nativeData.getImageUrl();
    }

    public void closeAd() {
        UIConmentUtil.removeView(this);
        // The view is removed first, then the status becomes Closed and the close event is
        // reported.
        adParam.setStatusClosed();
    }
}
