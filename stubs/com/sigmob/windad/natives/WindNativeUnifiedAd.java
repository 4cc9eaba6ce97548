/*
 * Stand-in for the Sigmob SDK (an ad network, not available here): native ad loading. A load answers on the main
 * looper: an empty placement id fails, any other gives the request's count of ads, each of the
 * pattern type set in patternType (2 image, 4 video).
 */
package com.sigmob.windad.natives;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sigmob.windad.WindAdError;

import java.util.ArrayList;
import java.util.List;

public class WindNativeUnifiedAd {
    public static int patternType = 2;
    public final Context context;
    public final WindNativeAdRequest request;
    public final List<NativeADData> nativeADDataList = new ArrayList<>();

    public interface NativeAdLoadListener {
        void onFeedAdLoad(String placementId);

        void onError(WindAdError error, String placementId);
    }

    public WindNativeUnifiedAd(Context context, WindNativeAdRequest request) {
        this.context = context;
        this.request = request;
    }

    public void loadAd(final NativeAdLoadListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (request.placementId == null || request.placementId.isEmpty()) {
                    listener.onError(new WindAdError(600100, "placement id is empty"), request.placementId);
                    return;
                }
                nativeADDataList.clear();
                for (int i = 0; i < request.adCount; i++) {
                    nativeADDataList.add(new NativeADData(patternType));
                }
                listener.onFeedAdLoad(request.placementId);
            }
        });
    }

    public List<NativeADData> getNativeADDataList() {
        return nativeADDataList;
    }
}
