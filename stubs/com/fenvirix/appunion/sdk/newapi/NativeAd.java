/*
 * Stand-in for the ad union's SDK (an ad network, not available here): it loads the "guess you
 * like" list with as many plain items as were asked for.
 */
package com.fenvirix.appunion.sdk.newapi;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class NativeAd {
    public interface NativeAdLikeLoadListener {
        void loadSuccess(List<NativeData> list);

        void loadFailed(String errorMsg);
    }

    /** Answers on the main looper: count items, or loadFailed when nothing is asked for. */
    public void loadLikeAd(final int count, final NativeAdLikeLoadListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (count <= 0) {
                    listener.loadFailed("no ad asked for");
                    return;
                }
                List<NativeData> list = new ArrayList<>();
                for (int i = 0; i < count; i++) {
                    list.add(new NativeData());
                }
                listener.loadSuccess(list);
            }
        });
    }
}
