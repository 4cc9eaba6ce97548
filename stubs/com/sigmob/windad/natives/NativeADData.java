/*
 * Stand-in for the Sigmob SDK (an ad network, not available here): one loaded native ad. It renders through the
 * given render into the container, with a dislike label whose click calls the dislike callback;
 * it binds clicks on the given views to the listener, puts a plain view in the media container and
 * a plain image in the image views.
 */
package com.sigmob.windad.natives;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sigmob.windad.WindAdError;

import java.util.List;

/**
 * In this stub the title, description, icon URL and logo getters always return null, whereas the
 * real SDK returns the loaded ad's own content. Here the media container receives only a plain
 * coloured view, and each non-null image view receives a plain coloured drawable, instead of the
 * ad's video and images.
 */
public class NativeADData {
    public final int adPatternType;
    public DislikeInteractionCallback dislikeCallback;

    public interface NativeADMediaListener {
        void onVideoError(WindAdError error);

        void onVideoLoad();

        void onVideoStart();

        void onVideoPause();

        void onVideoResume();

        void onVideoCompleted();
    }

    public interface DislikeInteractionCallback {
        void onShow();

        void onSelected(int position, String value, boolean enforce);

        void onCancel();
    }

    public NativeADData(int adPatternType) {
        this.adPatternType = adPatternType;
    }

    public int getAdPatternType() {
        return adPatternType;
    }

    public String getTitle() {
        return null;
    }

    public String getDesc() {
        return null;
    }

    public String getIconUrl() {
        return null;
    }

    public Bitmap getAdLogo() {
        return null;
    }

    public void connectAdToView(Activity activity, WindNativeAdContainer container, WindNativeAdRender render) {
        View adView = render.createView(activity, adPatternType);
        container.addView(adView);
        TextView dislike = new TextView(activity);
        dislike.setText("不感兴趣");
        dislike.setTextColor(Color.WHITE);
        dislike.setBackgroundColor(Color.argb(0x99, 0, 0, 0));
        dislike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dislikeCallback != null) {
                    dislikeCallback.onShow();
                    dislikeCallback.onSelected(0, "不感兴趣", false);
                }
            }
        });
        container.addView(dislike);
        render.renderAdView(adView, this);
    }

    public void bindViewForInteraction(Context context, View adView, List<View> clickViews, List<View> creativeViews,
                                       View dislikeView, final NativeADEventListener listener) {
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onADClicked();
            }
        };
        for (View view : clickViews) {
            view.setOnClickListener(click);
        }
        for (View view : creativeViews) {
            view.setOnClickListener(click);
        }
    }

    public void bindMediaView(Context context, ViewGroup mediaContainer, NativeADMediaListener listener) {
        View video = new View(context);
        video.setBackgroundColor(Color.rgb(0x22, 0x22, 0x66));
        mediaContainer.addView(video, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        listener.onVideoLoad();
    }

    public void bindImageViews(Context context, List<ImageView> imageViews, int defaultImageRes) {
        for (ImageView imageView : imageViews) {
            if (imageView != null) {
                imageView.setImageDrawable(new ColorDrawable(Color.rgb(0x99, 0x66, 0x33)));
            }
        }
    }

    public void setDislikeInteractionCallback(Activity activity, DislikeInteractionCallback callback) {
        dislikeCallback = callback;
    }
}
