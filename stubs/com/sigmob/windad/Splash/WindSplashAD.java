/*
 * Stand-in for the Sigmob SDK (an ad network, not available here): a splash ad. Loads answer on the main
 * looper (an empty placement id fails); the shown ad is a plain view with a skip label, and it
 * closes after the request's fetch delay or when skip is clicked.
 */
package com.sigmob.windad.Splash;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sigmob.windad.WindAdError;

public class WindSplashAD {
    public final Activity activity;
    public final WindSplashAdRequest request;
    public final WindSplashADListener listener;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public boolean ready;

    public final Runnable close = new Runnable() {
        @Override
        public void run() {
            handler.removeCallbacks(this);
            listener.onSplashClosed();
        }
    };

    public WindSplashAD(Activity activity, WindSplashAdRequest request, WindSplashADListener listener) {
        this.activity = activity;
        this.request = request;
        this.listener = listener;
    }

    public void loadAdOnly() {
        load(null);
    }

    public void loadAdAndShow(ViewGroup container) {
        load(container);
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Unlike the Sigmob SDK, which fetches the ad over the network, this stub only posts to the
     * main looper and succeeds for any non-empty placement id.
     */
    private void load(final ViewGroup container) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (request.placementId == null || request.placementId.isEmpty()) {
                    listener.onSplashAdFailToLoad(new WindAdError(600100, "placement id is empty"), request.placementId);
                    return;
                }
                ready = true;
                listener.onSplashAdSuccessLoad();
                if (container != null) {
                    showAd(container);
                }
            }
        });
    }

    public void showAd(ViewGroup container) {
        TextView adView = new TextView(container.getContext());
        adView.setText("广告");
        adView.setTextColor(Color.WHITE);
        adView.setGravity(Gravity.CENTER);
        adView.setBackgroundColor(Color.rgb(0x33, 0x66, 0x99));
        adView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSplashAdClicked();
            }
        });
        TextView skipView = new TextView(container.getContext());
        skipView.setText("跳过");
        skipView.setTextColor(Color.WHITE);
        skipView.setBackgroundColor(Color.argb(0x99, 0, 0, 0));
        skipView.setPadding(24, 12, 24, 12);
        skipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close.run();
            }
        });
        FrameLayout ad = new FrameLayout(container.getContext());
        ad.addView(adView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ad.addView(skipView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
        container.addView(ad, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        listener.onSplashAdSuccessPresent();
        handler.postDelayed(close, request.fetchDelay * 1000L);
    }
}
