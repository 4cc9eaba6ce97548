/*
 * Plain holder for one native ad's text, images and media view, which rendering views read through
 * getters. An ad network that loads the ad fills it through setters and installs the two
 * listeners. Once a view has been rendered, registerView passes the parent and its click views to
 * the network. The download listener is only stored here for whoever reports download progress.
 */
package com.brilavan.ad.nat;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.List;

/**
 * One native ad as the views render it. The network that loaded it binds clicks through the
 * register listener; its download progress reaches the view through the download listener.
 */
public class NativeData {
    public String title;
    public String desc;
    public String iconUrl;
    public String imageUrl;
    public String buttonText;
    public String adSource;
    public Bitmap adLogo;
    public Bitmap bigBitmap;
    /**
     * A ready-made view from the network, shown in place of the image when set.
     */
    public View mediaView;
    public String renderType;
    /**
     * Opaque object from the network; nothing here reads it.
     */
    public Object data;
    public RegisterListener registerListener;
    public DownloadListener downloadListener;

    /**
     * Set by the network so it can attach its own click handling to the views it is given.
     */
    public interface RegisterListener {
        void registerAd(ViewGroup parent, List<View> clickViews, FrameLayout.LayoutParams layoutParams);
    }

    /**
     * Callbacks for an app download started from the ad: progress, failure with a code and reason,
     * completion and install.
     */
    public interface DownloadListener {
        void downloadActive(int percent);

        void downloadFailed(int code, String reason);

        void downloadFinished();

        void appInstalled();
    }

    /** Hands the rendered view and its click views to the network that loaded the ad. */
    public void registerView(ViewGroup parent, List<View> clickViews, ViewGroup.LayoutParams layoutParams) {
        // With no listener set the call does nothing.
        if (registerListener != null) {
            // FrameLayout params pass through as they are; any other ViewGroup params are copied
            // into new FrameLayout params, keeping their width and height.
            registerListener.registerAd(parent, clickViews, layoutParams instanceof FrameLayout.LayoutParams
                    ? (FrameLayout.LayoutParams) layoutParams : new FrameLayout.LayoutParams(layoutParams));
        }
    }

    public String getTitle() {
        return title;
    }

    public void setTittle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconBitmapUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getButtonText() {
        return buttonText;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public String getAdSource() {
        return adSource;
    }

    public void setAdSource(String adSource) {
        this.adSource = adSource;
    }

    public Bitmap getAdLogo() {
        return adLogo;
    }

    public void setAdLogo(Bitmap adLogo) {
        this.adLogo = adLogo;
    }

    public Bitmap getBigBitmap() {
        return bigBitmap;
    }

    public void setBigBitmap(Bitmap bigBitmap) {
        this.bigBitmap = bigBitmap;
    }

    public View getMediaView() {
        return mediaView;
    }

    public void setMediaView(View mediaView) {
        this.mediaView = mediaView;
    }

    public void setRenderType(String renderType) {
        this.renderType = renderType;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public void setRegisterListener(RegisterListener registerListener) {
        this.registerListener = registerListener;
    }

    public void setDownloadListener(DownloadListener downloadListener) {
        this.downloadListener = downloadListener;
    }
}
