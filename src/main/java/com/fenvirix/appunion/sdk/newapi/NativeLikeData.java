/*
 * Holds the recommended native ad list and loads it through NativeAd. loadAd creates the list if
 * needed and requests likeCount items, and only when no request is marked active. A successful,
 * non-empty result replaces the list contents. A failure clears loadLike, so the next loadAd call
 * tries again.
 */
package com.fenvirix.appunion.sdk.newapi;

import com.brilavan.core.common.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 猜你喜欢原生广告数据管理类
 */
public class NativeLikeData {
    public List<NativeData> likeDataList;

    //是否加载猜你喜欢
    public boolean loadLike;
    /**
     * Passed to loadLikeAd as the number of items requested.
     */
    public int likeCount = 4;


    public List<NativeData> getLikeDataList() {
        return likeDataList;
    }

    public boolean isLoadLike() {
        return loadLike;
    }

    public NativeLikeData() {
    }

    //调用此方法去加载猜你喜欢列表
    public void loadAd(NativeAd nativeAd) {
        if (likeDataList == null) {
            likeDataList = new ArrayList<>();
        }
        LogUtil.e("IconAd", "load likeDataList->" + likeDataList.size());
        // loadLike stays true after a success, so later calls do not reload; only loadFailed or
        // setLoadLike can allow another request.
        if (!loadLike) {
            loadLike = true;
            nativeAd.loadLikeAd(likeCount, new NativeAd.NativeAdLikeLoadListener() {
                @Override
                public void loadSuccess(List<NativeData> likeData) {
                    // An empty or null result keeps the previous items.
                    if (likeData != null && likeData.size() > 0) {
                        likeDataList.clear();
                        likeDataList.addAll(likeData);
                        LogUtil.e("IconAd", "likeDataList->" + likeDataList.size());
                    }
                }

                @Override
                public void loadFailed(String errorMsg) {
                    loadLike = false;
                    LogUtil.e("VigameNativeAd", "errorMsg->" + errorMsg);
                }
            });
        }
    }

    /**
     * A null list here is recreated as an empty list by the next loadAd call.
     */
    public void setLikeDataList(List<NativeData> likeDataList) {
        this.likeDataList = likeDataList;
    }

    public void setLoadLike(boolean loadLike) {
        this.loadLike = loadLike;
    }
}
