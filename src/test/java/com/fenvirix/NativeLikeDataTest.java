/*
 * Checks that NativeLikeData asks the ad SDK for its list once per successful load and asks again
 * after a failure, counting calls through a NativeAd subclass.
 */
package com.fenvirix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fenvirix.appunion.sdk.newapi.NativeAd;
import com.fenvirix.appunion.sdk.newapi.NativeLikeData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NativeLikeDataTest {
    private int asked;
    private final NativeAd nativeAd = new NativeAd() {
        @Override
        public void loadLikeAd(int count, NativeAdLikeLoadListener listener) {
            asked++;
            super.loadLikeAd(count, listener);
        }
    };

    @Test
    public void likeListLoadsOnceAndAgainAfterAFailure() {
        NativeLikeData likeData = new NativeLikeData();
        likeData.likeCount = 0;
        likeData.loadAd(nativeAd);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, likeData.getLikeDataList().size());

        likeData.likeCount = 4;
        // Two loads before the looper runs make one request, and a load after the four items
        // arrive makes none; with the failed first round, asked ends at 2.
        likeData.loadAd(nativeAd);
        likeData.loadAd(nativeAd);
        shadowOf(Looper.getMainLooper()).idle();
        likeData.loadAd(nativeAd);
        assertEquals(4, likeData.getLikeDataList().size());
        assertEquals(2, asked);
    }
}
