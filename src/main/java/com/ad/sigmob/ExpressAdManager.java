/*
 * Wraps the TTAdSdk ad SDK for five placement kinds (banner, interstitial, message, splash and
 * reward video), each driven by open and close methods keyed by the ADParam id, plus load methods
 * for every kind except message. A load method builds an AdSlot, sends the request through a
 * TTAdNative created from the application, reports progress through the ADParam, and caches the
 * result in that kind's SparseArray. The matching open method takes the cached object out,
 * attaches listeners and shows it in the ADContainer's activity; close methods drop the cache
 * entry or remove the placed view. Banners differ: their load only reports success, and the
 * request, render and placement all happen during open. The screen size fields are refreshed by
 * updateScreenSize during some loads and read by later sizing code, and a single rewardGranted
 * flag is shared by whichever reward video is playing.
 */
package com.ad.sigmob;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.MainThread;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.norneVio.adapter.HeadlineAdapter;
import com.brilavan.ad.common.ADContainer;
import com.brilavan.ad.common.ADParam;
import com.brilavan.ad.common.SDKManager;
import com.brilavan.core.common.ui.DipUtils;
import com.brilavan.core.common.ui.UIConmentUtil;
import com.brilavan.core.common.utils.DeviceUtil;
import com.brilavan.core.common.utils.Size;
import com.brilavan.core.kinetic.autotest.AutoTestFileUtils;
import com.brilavan.core.kinetic.common.param.Utils;
import com.brilavan.core.kinetic.config.ConfigVigame;
import com.brilavan.mediation.ad.headline.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ExpressAdManager {
    /**
     * Converts a pixel length to dp using the current activity's density, rounding to nearest by
     * adding 0.5 before the int cast truncates; for example 1080 px at density 3.0 gives 360 + 0.5
     * = 360.5, truncated to 360. It dereferences the current activity, so it needs one to exist.
     */
    public static int pxToDp(float pxValue) {
        final float scale = SDKManager.getInstance().getCurrentActivity().getResources().getDisplayMetrics().density;
        Log.i(HeadlineAdapter.TAG, "HeadlineExpress      scale = " + scale );
        return (int) (pxValue / scale + 0.5f);
    }
    //开屏
    public SparseArray<TTSplashAd> splashAds = new SparseArray<>();
    // 插屏广告缓存
    public SparseArray<TTNativeExpressAd> interstitialAds = new SparseArray<>();
    // 视频奖励状态缓存
    public SparseArray<Boolean> rewardStates = new SparseArray<>();
    public SparseArray<View> cachedViews = new SparseArray<>();
    // Banner广告缓存
    public  SparseArray<View> bannerViews = new SparseArray<>();
    // 消息框广告缓存
    public  SparseArray<View> msgViews = new SparseArray<>();

    /**
     * Height cap for message ads in pixels; -1 means no cap, otherwise openMsg lowers any larger
     * height to this value.
     */
    public int maxHeight = -1;
    public SparseArray<TTNativeExpressAd> msgAds = new SparseArray<>();
    /**
     * Message width in pixels, kept across openMsg calls and replaced only when a non-empty width
     * value is passed; while it and adHeight, x and y are all -1, openMsg falls back to
     * wrap-content sizing.
     */
    public int adWidth = -1;
    public int adHeight = -1;
    /**
     * When true, openMsg adds an 18 dp close image in the top-right corner and a logo image in the
     * bottom-left of the message frame.
     */
    public boolean showCloseButton = true;
    /**
     * Filled only by updateScreenSize; read by openMsg for its width and height fallbacks, by
     * loadSplash in landscape and by loadRewardVideo for the image size. openBanner uses a local
     * variable of the same name instead.
     */
    public int screenWidth;
    public int screenHeight;
    /**
     * Inflated root layout of each shown message, keyed by ADParam id, so closeMsg can remove the
     * whole frame, including the close and logo images.
     */
    public SparseArray<RelativeLayout> msgLayouts = new SparseArray<>();
    //视频
    public boolean rewardGranted = false;
    /**
     * Reward videos stored by onRewardVideoAdLoad, read by openVideo and removed in onAdClose, so
     * each loaded video can be opened at most once.
     */
    public SparseArray<TTRewardVideoAd> rewardVideoAds = new SparseArray<>();
    /**
     * Counts loadRewardVideo calls; only the call that brings it to 1 is deferred, and every later
     * call goes straight to the request.
     */
    public int loadCount = 0;


    /**
     * Stores the application's display size, as reported by DeviceUtil, into screenWidth and
     * screenHeight. Later sizing code reads these fields without refreshing them, so they keep the
     * values from the last call.
     */
    public void updateScreenSize() {
        Size size = DeviceUtil.getDisplaySize(SDKManager.getInstance().getApplication());
        screenWidth = size.getWidth();
        screenHeight = size.getHeight();
    }

    /**
     * Removes the banner view that onRenderSuccess registered under this id and marks the param
     * closed. The closed status also makes a load or render callback that is still pending for the
     * same param return early, so a banner closed mid-request is never placed.
     */
    public void closeBanner(ADParam param){
        UIConmentUtil.removeView(bannerViews.get(param.getId()));
        bannerViews.remove(param.getId());
        param.setStatusClosed();
        Log.i(HeadlineAdapter.TAG,"HeadlineExpress      loadBannerExpressAd --- closeBanner ");
    }

    /**
     * Makes no request and reports load success at once; the real request, render and placement
     * for a banner all happen in openBanner.
     */
    @SuppressLint("LongLogTag")
    public void loadBannerExpressAd(ADParam param) {
        param.setStatusLoadSuccess();
    }

    /**
     * Requests, renders and places a banner in a single pass: it checks the container, sizes the
     * slot from the window width, loads one express ad, binds listeners and calls render. The view
     * is attached only later, in onRenderSuccess, so openSuccess or openFail can arrive from the
     * load error, the load result, the render failure or the render success.
     */
    @SuppressLint("LongLogTag")
    public void openBanner(ADParam param, final ADContainer adContainer) {
        final Activity activity = SDKManager.getInstance().getCurrentActivity();
        Log.i(HeadlineAdapter.TAG,"HeadlineExpress      openBanner --- " + param.getCode());
        if (adContainer == null || adContainer.getActivity() == null) {
            Log.i(HeadlineAdapter.TAG,"HeadlineExpress      Banner open failed,adContainer is null");
            param.openFail("", "adContainer is null");
            return;
        }
        // This local screenWidth hides the field, and both orientation branches below overwrite
        // the display width it starts with.
        final DisplayMetrics display = SDKManager.getInstance().getApplication().getResources().getDisplayMetrics();
        int screenWidth =  display.widthPixels;
        int orientationMode = ConfigVigame.getInstance().getScreenOrientation();

        Point screenSize = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(screenSize);
        Log.i(HeadlineAdapter.TAG,"HeadlineExpress  screenSize.x" + screenSize.x);
        //调整banner尺寸
        if (orientationMode == 0) {
            // In landscape (orientation mode 0) the banner spans 13/32 of the window width; a 2340
            // px window gives 2340 * 13 / 32 = 950 px by integer division, and at density 3.0
            // pxToDp turns that into 317 dp.
            screenWidth =  screenSize.x * 13 / 32;
            Log.i(HeadlineAdapter.TAG,"HeadlineExpress      展示横屏banner");
        } else {
            Log.i(HeadlineAdapter.TAG,"HeadlineExpress      展示竖屏banner");
            screenWidth =  screenSize.x ;
        }
        Log.i(HeadlineAdapter.TAG,"HeadlineExpress      screenWidth1 = " + screenWidth);
        // The express view size given to the AdSlot is in dp, so the pixel width is converted
        // before it is used there.
        screenWidth =  pxToDp(screenWidth) ;
        Log.i(HeadlineAdapter.TAG,"HeadlineExpress      screenWidth2 = " + screenWidth);
        // Asks for one ad, sized to the computed dp width and 55 dp high.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(param.getCode())
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(screenWidth, 55)
                .setImageAcceptedSize(640, 100)
                .build();
        // A new TTAdNative is created from the application for every banner request.
        TTAdNative adNativeLoader = TTAdSdk.getAdManager().createAdNative(SDKManager.getInstance().getApplication());
        adNativeLoader.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @SuppressLint("LongLogTag")
            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.i(HeadlineAdapter.TAG,"HeadlineExpress      loadBannerExpressAd --- onError  code = " + errorCode + "   message = " + errorMsg);
                param.openFail(String.valueOf(errorCode), errorMsg);
            }

            @SuppressLint("LongLogTag")
            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> expressAds) {
                Log.i(HeadlineAdapter.TAG,"HeadlineExpress      loadBannerExpressAd --- oonNativeExpressAdLoad ");
                Activity activity = SDKManager.getInstance().getCurrentActivity();
                // A null or empty result list is reported as an open failure, not a load failure,
                // because this request runs inside open.
                if (expressAds == null || expressAds.size() == 0) {
                    param.openFail("", "Data list is null");
                    return;
                }
                // Gives up if the banner's activity changed while the request was in flight, so
                // the ad is not attached to a screen that is no longer shown.
                if (SDKManager.getInstance().isBannerActivityChanged()) {
                    param.openFail("", " current activity is changed");
                    Log.i(HeadlineAdapter.TAG,"HeadlineExpress      onNativeExpressAdLoad , current activity is changed ");
                    return;
                }
                // Reports the data as loaded before the closed check below, so a banner closed
                // during loading still counts as loaded but is thrown away without being rendered.
                param.onDataLoaded();
                //广告手动关闭
                if(param.getStatus() == ADParam.ADItemStaus_Closed){
                    return;
                }
                // Only the first ad in the list is used. Listeners are bound before render because
                // the render outcome arrives through onRenderSuccess or onRenderFail.
                TTNativeExpressAd expressAd = expressAds.get(0);
                bindExpressAd(expressAd, param, adContainer);
                expressAd.render();
            }
        });
    }

    /**
     * Attaches the interaction listener and the dislike callback; both must be in place before
     * render is called in onNativeExpressAdLoad.
     */
    private void bindExpressAd(final TTNativeExpressAd expressAd, final ADParam param, final ADContainer adContainer) {
        bindListeners(expressAd, param, adContainer);
        bindDislike( expressAd, param, adContainer);
    }


    /**
     * Maps the express ad's click, show and render callbacks onto the param. A render failure
     * becomes an open failure, and a render success attaches the view and registers it for
     * closeBanner.
     */
    private void bindListeners(final TTNativeExpressAd expressAd, final ADParam param, final ADContainer adContainer){
        expressAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @SuppressLint("LongLogTag")
            @Override
            public void onAdClicked(View view, int type) {
                Log.i(HeadlineAdapter.TAG,"HeadlineExpress      bindAdListener   onAdClicked ---  type = " + type);
                param.onClicked();
            }

            @SuppressLint("LongLogTag")
            @Override
            public void onAdShow(View view, int type) {
                Log.i(HeadlineAdapter.TAG,"HeadlineExpress      bindAdListener   onAdShow ---  type = " + type);
                param.onADShow();
            }

            @SuppressLint("LongLogTag")
            @Override
            public void onRenderFail(View view, String msg, int code) {
                Log.i(HeadlineAdapter.TAG,"HeadlineExpress      bindAdListener   onRenderFail ---  code = " +code + "  msg = " + msg);
                param.openFail(String.valueOf(code), msg);
            }

            @SuppressLint("LongLogTag")
            @Override
            public void onRenderSuccess(View view, float width, float height) {
                Log.i(HeadlineAdapter.TAG,"HeadlineExpress      bindAdListener   onRenderSuccess ---  v = " + width + "  v1 = " + height);
                //广告手动关闭
                if(param.getStatus() == ADParam.ADItemStaus_Closed){
                    return;
                }
                // Reads the current activity again because rendering is asynchronous and the
                // activity may differ from the one present when open was called.
                Activity curActivity = SDKManager.getInstance().getCurrentActivity();
                Log.i(HeadlineAdapter.TAG,"HeadlineExpress      getCurrentActivity = " + curActivity.toString() + " -- name:" +curActivity.getClass().getName());
                // The same activity check as after load, repeated because the screen can change
                // between the load and the end of rendering.
                if (SDKManager.getInstance().isBannerActivityChanged()) {
                    param.openFail("", " current activity is changed");
                    Log.i(HeadlineAdapter.TAG,"HeadlineExpress      onRenderSuccess , current activity is changed ");
                    return;
                }
                // Bottom-center wrap-content params; they are used only for the landscape wrapper
                // frame and for the branch without a container.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.BOTTOM | Gravity.CENTER;
                // Gives the banner view a fixed id from the resources before it is attached.
                view.setId(R.id.dn_id_banner);
                FrameLayout container = new FrameLayout(SDKManager.getInstance().getCurrentActivity());
                if(adContainer != null){
                    // In landscape the view is wrapped in a FrameLayout so it sits at the bottom
                    // center with the narrower width; in other orientations the bare view goes to
                    // the container.
                    if(ConfigVigame.getInstance().getScreenOrientation() == 0){
                        container.addView(view,params);
                        adContainer.addADView(container, "banner");
                    }else {
                        adContainer.addADView(view, "banner");
                    }
                }else {
                    SDKManager.getInstance().getCurrentActivity().addContentView(view,params);
                }
                // Success is reported before the view is stored in bannerViews, and closeBanner
                // looks the view up there by the same id.
                param.openSuccess();
                getBannerViews().put(param.getId(), view);
            }
        });

    }

    /**
     * Choosing a dislike reason closes the banner through closeBanner, while cancelling only logs.
     * The dislike dialog's onShow is reported as an ad show. It reads the activity from
     * adContainer, which openBanner has already checked.
     */
    private void bindDislike(final TTNativeExpressAd expressAd, final ADParam param, final ADContainer adContainer){
        expressAd.setDislikeCallback(adContainer.getActivity(), new TTAdDislike.DislikeInteractionCallback() {
            @SuppressLint("LongLogTag")
            @Override
            public void onSelected(int position, String value, boolean b) {
                closeBanner(param);
                Log.i(HeadlineAdapter.TAG,"HeadlineExpress      setDislikeCallback   onSelected ---  value = " + value);
            }
            @SuppressLint("LongLogTag")
            @Override
            public void onCancel() {
                Log.i(HeadlineAdapter.TAG,"HeadlineExpress      setDislikeCallback   onCancel --- ");
            }

            @Override
            public void onShow() {
                param.onADShow();
            }
        });
    }

    /**
     * Drops the cached interstitial and marks the param closed; it does not dismiss anything
     * already on screen.
     */
    public void closeInterstitial(final ADParam param) {
        interstitialAds.remove(param.getId());
        param.setStatusClosed();

    }

    /**
     * Loads a 300 x 450 interstitial and renders it ahead of time. The ad is cached only in
     * onRenderSuccess, so an entry in interstitialAds means an ad that has already rendered, and
     * openInterstitial only has to show it.
     */
    public void loadInterstitialExpressAd(final ADParam param) {
        updateScreenSize();
        Log.i(HeadlineAdapter.TAG,"HeadlineExpress      loadIntersitial ----------- " + screenWidth);
        // The download type is taken from DownloadConfig's current setting at load time.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(param.getCode())
                .setSupportDeepLink(true)
                .setDownloadType(DownloadConfig.getInstance().getDownloadType())
                .setAdCount(1)
                .setExpressViewAcceptedSize(300, 450)
                .build();
        TTAdSdk.getAdManager().createAdNative(SDKManager.getInstance().getApplication())
                .loadInteractionExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        Log.i(HeadlineAdapter.TAG,"HeadlineExpress      loadIntersitial --- onError  code = " + errorCode + "   message = " + errorMsg);
                        param.setStatusLoadFail(String.valueOf(errorCode), errorMsg);
                    }

                    @Override
                    public void onNativeExpressAdLoad(List<TTNativeExpressAd> expressAds) {
                        if (expressAds == null || expressAds.size() == 0) {
                            param.setStatusLoadFail("", "Data list is null");
                            return;
                        }
                        param.onDataLoaded();
                        final TTNativeExpressAd expressAd = expressAds.get(0);
                        expressAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                            @Override
                            public void onAdClicked(View view, int type) {
                                param.onClicked();
                            }

                            @Override
                            public void onAdShow(View view, int type) {
                                param.onADShow();
                            }

                            @Override
                            public void onRenderFail(View view, String msg, int code) {
                                // A render failure here happens before anything is shown, so it is
                                // reported as a load failure.
                                param.setStatusLoadFail(String.valueOf(code), msg);
                            }

                            @Override
                            public void onRenderSuccess(View view, float width, float height) {
                                // The ad is cached before load success is reported, so a caller
                                // that opens right after the success status finds it.
                                getInterstitialAds().put(param.getId(), expressAd);
                                param.setStatusLoadSuccess();
                            }
                        });
                        expressAd.render();
                    }
                });
    }

    /**
     * Shows a pre-rendered interstitial in the container's activity. A missing cache entry or
     * container is reported as an open failure; show success is reported through the dislike
     * dialog's onShow and the listener bound at load time.
     */
    public void openInterstitial(final ADParam param, final ADContainer container) {
        Log.i(HeadlineAdapter.TAG,"HeadlineExpress      openIntersitial --- ");
        TTNativeExpressAd expressAd = interstitialAds.get(param.getId());
        if(expressAd != null){
            if(container == null || container.getActivity() == null){
                param.openFail("", "container is null or activity is null");
                return;
            }
            expressAd.showInteractionExpressAd(container.getActivity());
            expressAd.setDislikeCallback(container.getActivity(), new TTAdDislike.DislikeInteractionCallback() {
                @Override
                public void onCancel() {

                }

                @Override
                public void onSelected(int position, String value, boolean b) {

                    // Choosing a dislike reason removes the cached ad and marks the param closed.
                    closeInterstitial(param);
                }

                @Override
                public void onShow() {
                    param.onADShow();
                }
            });

        }else{
            param.openFail("", "expressAd is null");
        }
    }

    /**
     * Marks the param closed and removes the inflated message layout that openMsg stored under the
     * same id.
     */
    public void closeMsg(ADParam param) {
        Log.i(HeadlineAdapter.TAG,"HeadlineExpress      Msg CloseMsg");
        param.setStatusClosed();
        UIConmentUtil.removeView(msgLayouts.get(param.getId()));
        msgLayouts.remove(param.getId());
    }

    /**
     * Places a message ad at an absolute position in the activity's content. The size comes from
     * the width and height values or the previously stored size, then the maxHeight cap, and falls
     * back to wrap content when size and position are all -1. The view is taken from msgViews,
     * framed in an inflated layout with optional close and logo images, and added through
     * addContentView.
     */
    public void openMsg(final ADParam param, final ADContainer container) {
        if (container == null || container.getActivity() == null) {
            Log.i(HeadlineAdapter.TAG,"HeadlineExpress      Msg open failed,adContainer is null");
            param.openFail("", "adContainer is null");
            return;
        }
        TTNativeExpressAd expressAd = msgAds.get(param.getId());
        if (expressAd != null) {
            // The dislike callback is bound only when a message ad object is cached for this id;
            // the view itself comes from msgViews further down.
            expressAd.setDislikeCallback(container.getActivity(), new TTAdDislike.DislikeInteractionCallback() {
                @Override
                public void onSelected(int position, String value, boolean enforce) {
                    Log.i(HeadlineAdapter.TAG,"HeadlineExpress      Msg dislike selected :" + value);
                    closeMsg(param);
                }

                @Override
                public void onShow() {
                    param.onADShow();
                }

                @Override
                public void onCancel() {
                    Log.i(HeadlineAdapter.TAG,"HeadlineExpress      Msg dislike cancel");
                }
            });
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        String strWidth = param.getValue("width");
        // An empty width keeps the adWidth from the previous call; zero or negative falls back to
        // the screen width.
        if (strWidth.length() > 0) {
            int width = Integer.parseInt(strWidth);
            adWidth = (width > 0) ? width : screenWidth;
        }
        params.width = adWidth;
        String strHeight = param.getValue("height");
        // A zero or negative height falls back to 56% of the stored screen width; with screenWidth
        // 1080 that is 1080 * 56 / 100 = 604 px by integer division.
        if (strHeight.length() > 0) {
            int height = Integer.parseInt(strHeight);
            adHeight = (height > 0) ? height : screenWidth * 56 / 100;
        }
        params.height = adHeight;
        // The cap applies only to the layout params, so adHeight keeps the uncapped value for the
        // next call; with maxHeight 300 and height 604, the params get 300.
        if (maxHeight != -1 && params.height >= maxHeight) {
            params.height = maxHeight;
        }
        // The x and y values must be numeric strings, or parseInt throws; -1 for both is how a
        // caller asks for no position.
        int x = Integer.parseInt(param.getValue("x"));
        int y = Integer.parseInt(param.getValue("y"));
        Log.i(HeadlineAdapter.TAG,"HeadlineExpress      x="+x+" y="+y+" width" + adWidth + " height=" + adHeight);
        // Wrap content is used only when position and both stored sizes are all -1, meaning no
        // size has ever been given.
        if ( x == -1 && y==-1 && adWidth==-1 && adHeight==-1)
        {
            Log.e(HeadlineAdapter.TAG,"HeadlineExpress      No param of x,y,width,height");
            params.width = FrameLayout.LayoutParams.WRAP_CONTENT;
            params.height = FrameLayout.LayoutParams.WRAP_CONTENT;
        }
        // x and y become the left and top margins of the whole message layout inside the activity
        // content.
        params.setMargins(x, y, -1, -1);
        // The view is removed from msgViews whether or not it is then shown, so each cached view
        // is placed at most once.
        View msgView = msgViews.get(param.getId());
        msgViews.remove(param.getId());
        if (msgView != null) {
            // The inflated layout is the root that closeMsg removes; fl_ad_container inside it
            // holds the ad view, centered and full width.
            RelativeLayout viewLayout = (RelativeLayout) LayoutInflater.from(SDKManager.getInstance().getApplication()).inflate(R.layout.tt_native_m_msg, null);
            FrameLayout frameLayout = viewLayout.findViewById(R.id.fl_ad_container);
            RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            relativeLayoutParams.setMargins(-1, -1, -1, -1);
            frameLayout.setLayoutParams(relativeLayoutParams);
            FrameLayout.LayoutParams viewParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            viewParams.gravity = Gravity.CENTER;
            frameLayout.addView(msgView, viewParams);
            if(showCloseButton){
                ImageView imageView = new ImageView(SDKManager.getInstance().getApplication());
                imageView.setImageResource(R.drawable.tt_close);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                // The close and logo images are each 18 dp square with 3 dp top and right margins,
                // converted to pixels with the application's density.
                FrameLayout.LayoutParams closeParams = new FrameLayout.LayoutParams(DipUtils.dip2px(SDKManager.getInstance().getApplication(), 18), DipUtils.dip2px(SDKManager.getInstance().getApplication(), 18));
                closeParams.topMargin = DipUtils.dip2px(SDKManager.getInstance().getApplication(), 3);
                closeParams.rightMargin = DipUtils.dip2px(SDKManager.getInstance().getApplication(), 3);
                closeParams.gravity = Gravity.TOP | Gravity.RIGHT;
                frameLayout.addView(imageView, closeParams);
                imageView.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        closeMsg(param);
                    }
                });
                ImageView logoImageView = new ImageView(SDKManager.getInstance().getApplication());
                logoImageView.setImageResource(R.drawable.tt_logo);
                logoImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                FrameLayout.LayoutParams logoParams = new FrameLayout.LayoutParams(DipUtils.dip2px(SDKManager.getInstance().getApplication(), 18), DipUtils.dip2px(SDKManager.getInstance().getApplication(), 18));
                logoParams.topMargin = DipUtils.dip2px(SDKManager.getInstance().getApplication(), 3);
                logoParams.rightMargin = DipUtils.dip2px(SDKManager.getInstance().getApplication(), 3);
                logoParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
                frameLayout.addView(logoImageView, logoParams);
            }
            // The computed params, with size and x/y margins, apply to the whole inflated layout,
            // not to the ad view inside it.
            container.getActivity().addContentView(viewLayout, params);
            param.openSuccess();
            // Stored after success so closeMsg, triggered by the close image or the dislike
            // callback, can remove this layout.
            msgLayouts.put(param.getId(),viewLayout);
        } else {
            param.openFail("", "Msg view is null");
        }
    }

    /**
     * Marks the param closed, then lets SplashAdManager take down what it showed for this param.
     */
    public void closeSplash(final ADParam param) {
        param.setStatusClosed();
        SplashAdManager.getInstance().closeSplash(param);
    }

    /**
     * Shows a loaded splash through SplashAdManager and then removes it from splashAds, so each
     * loaded splash can be shown at most once.
     */
    public void openSplash(final ADParam param, final ADContainer container){
        if(container == null || container.getActivity() == null) {
            Log.i(HeadlineAdapter.TAG,"HeadlineExpress   Splash open failed,adContainer is null");
            param.openFail("", "adContainer is null");
            return;
        }
        TTSplashAd ttSplashAd = splashAds.get(param.getId());
        // With nothing loaded for this id, the open is reported as failed.
        if(ttSplashAd == null){
            param.openFail("", "ttSplashAd is null");
            return;
        }
        SplashAdManager.getInstance().showSplash(container, ttSplashAd,param);
        splashAds.remove(param.getId());
    }

    /**
     * Sizes the splash request by the application's current orientation: in landscape it uses the
     * screen size just refreshed, in portrait a fixed 1080 x 1920. The request passes a 5000 ms
     * timeout, and onTimeout reports it as a load failure.
     */
    public void loadSplash(final ADParam param) {
        updateScreenSize();
        int orientation = SDKManager.getInstance().getApplication().getResources().getConfiguration().orientation;
        AdSlot.Builder builder = new AdSlot.Builder().setCodeId(param.getCode()).setSupportDeepLink(true);
        if (orientation == Configuration.ORIENTATION_LANDSCAPE){
            builder.setOrientation(TTAdConstant.HORIZONTAL).setImageAcceptedSize(screenWidth,screenHeight);
        }else{
            builder.setOrientation(TTAdConstant.VERTICAL).setImageAcceptedSize(1080, 1920);
        }
        AdSlot adSlot = builder.build();
        TTAdSdk.getAdManager().createAdNative(SDKManager.getInstance().getApplication())
                .loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
                    @MainThread
                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        Log.i(HeadlineAdapter.TAG,"HeadlineExpress      errorCode"+errorCode+",errorMessage="+errorMsg);
                        param.setStatusLoadFail(String.valueOf(errorCode), errorMsg);
                    }

                    @Override
                    public void onSplashAdLoad(TTSplashAd mttSplashAd) {
                        Log.d(HeadlineAdapter.TAG,"HeadlineExpress      开屏广告请求成功");
                        // A null splash is reported as a load failure, with the same text as both
                        // code and message.
                        if (mttSplashAd == null) {
                            Log.i(HeadlineAdapter.TAG,"HeadlineExpress      ttSplashAd is null");
                            param.setStatusLoadFail("ttSplashAd is null", "ttSplashAd is null");
                            return;
                        }
                        // Cached before the load status is reported, so openSplash can find it as
                        // soon as success is seen.
                        splashAds.put(param.getId(), mttSplashAd);
                        param.onDataLoaded();
                        param.setStatusLoadSuccess();

                    }


                    @MainThread
                    @Override
                    public void onTimeout() {
                        param.setStatusLoadFail("","time out");
                    }
                }, 5000);

    }

    /**
     * Shows a cached reward video after binding a listener that decides the outcome. A reward is
     * granted by onVideoComplete or onRewardVerify, and onAdClose turns the flag into openSuccess
     * or openFail, then resets the flag, marks the param closed and drops the cache entry.
     */
    @SuppressLint("LongLogTag")
    public void openVideo(final ADParam param, final ADContainer adContainer){
        final TTRewardVideoAd mttRewardVideoAd = rewardVideoAds.get(param.getId());
        if (mttRewardVideoAd != null) {

            // With a missing container the open is reported as failed, as in the other open methods.
            if(adContainer == null || adContainer.getActivity() == null){
                Log.d(HeadlineAdapter.TAG,"HeadlineExpress      adContainer is null or activity is null");
                param.openFail("", "adContainer is null or activity is null");
                return;
            }

            Log.d(HeadlineAdapter.TAG,"HeadlineExpress      openVideo : showRewardVideoAd");
            /**
             * 穿山甲播放视频自定义回调
             */
            mttRewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                @SuppressLint("LongLogTag")
                @Override
                public void onAdShow() {
                    param.onADShow();
                    Log.i(HeadlineAdapter.TAG,"HeadlineExpress      Video : onAdShow");
                    AutoTestFileUtils.writeLog(param.getParams());
                }

                @Override
                public void onAdVideoBarClick() {
                    Log.i(HeadlineAdapter.TAG,"HeadlineExpress      type=" + mttRewardVideoAd.getInteractionType());
                    // Interaction type 3 shows a short toast before the click is reported.
                    if(mttRewardVideoAd.getInteractionType() ==3){
                        Toast.makeText(SDKManager.getInstance().getApplication(), "正在跳转...",Toast.LENGTH_SHORT).show();
                    }
                    param.onClicked();
                }

                // Reports success only when a reward was granted, and clears the shared flag so
                // the next video starts ungranted. It also marks the param closed and removes the
                // video, so it cannot be opened again.
                @SuppressLint("LongLogTag")
                @Override
                public void onAdClose() {
                    Log.e(HeadlineAdapter.TAG,"HeadlineExpress      onVideo close");
                    if (isRewardGranted()) {
                        param.openSuccess();
                        setRewardGranted(false);
                    } else {
                        param.openFail("", "Video is not Reward");
                    }
                    param.setStatusClosed();
                    getRewardVideoAds().remove(param.getId());
                }

                // Finishing playback grants the reward on its own; a later onRewardVerify can
                // still overwrite it.
                @SuppressLint("LongLogTag")
                @Override
                public void onVideoComplete() {
                    setRewardGranted(true);
                    Log.e(HeadlineAdapter.TAG,"HeadlineExpress      onVideoComplete");
                }

                @SuppressLint("LongLogTag")
                @Override
                public void onVideoError() {
                    Log.e(HeadlineAdapter.TAG,"HeadlineExpress      onVideoError");
                }

                @SuppressLint("LongLogTag")
                @Override
                public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName,int amountType,String s) {
                    Log.i(HeadlineAdapter.TAG,"HeadlineExpress      rewardVerify="+rewardVerify+",rewardAmount="+rewardAmount+",rewardName="+rewardName);
                    // The verification result overwrites the flag, so a false here cancels a grant
                    // made by onVideoComplete. onADReward is fired only for a verified reward.
                    setRewardGranted(rewardVerify);
                    if (rewardVerify) {
                        param.onADReward();
                    }
                }



                // A skip without a granted reward is reported as an open failure and shown as a
                // toast; onAdClose still runs later and reports its own outcome from the same
                // flag.
                @SuppressLint("LongLogTag")
                @Override
                public void onSkippedVideo() {
                    Log.i(HeadlineAdapter.TAG,"HeadlineExpress      Skip video");
                    if (!isRewardGranted()) {
                        param.openFail("", "Video skip");
                        Toast.makeText(SDKManager.getInstance().getApplication(), "视频跳过没有奖励哦", Toast.LENGTH_SHORT).show();
                    }
                }

            });

            /**
             * 穿山甲播放视频下载回调
             */
            mttRewardVideoAd.setDownloadListener(new TTAppDownloadListener() {
                @SuppressLint("LongLogTag")
                @Override
                public void onIdle() {
                }
                @SuppressLint("LongLogTag")
                @Override
                public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {

                }

                @SuppressLint("LongLogTag")
                @Override
                public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                    Log.i(HeadlineAdapter.TAG,"HeadlineExpress      下载暂停");
                }

                @SuppressLint("LongLogTag")
                @Override
                public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                    Log.e(HeadlineAdapter.TAG,"HeadlineExpress  " + appName  + "下载失败,路径=" +fileName);
                }

                @Override
                public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                    Log.i(HeadlineAdapter.TAG,"HeadlineExpress    " + appName + "下载完成,路径=" + fileName);
                }

                @SuppressLint("LongLogTag")
                @Override
                public void onInstalled(String fileName, String appName) {

                }
            });
            // Playback uses the container's activity, which was checked above.
            mttRewardVideoAd.showRewardVideoAd(adContainer.getActivity());

        }else{
            Log.d(HeadlineAdapter.TAG,"HeadlineExpress      openVideo : mttRewardVideoAd == null  请先加载广告");
            param.openFail("", "mttRewardVideoAd is null");
        }
    }

    /**
     * Builds and sends the reward video request. Only the first call is special: it refreshes the
     * screen size and re-posts itself 2000 ms later on a Handler bound to the calling thread's
     * looper, so the request uses the refreshed size. The deferred call increments loadCount to 2
     * and goes straight to the request, as every later call does.
     */
    public void loadRewardVideo(ADParam param){
        loadCount ++;
        // 首次调用只刷新屏幕尺寸，延迟后再加载
        if (loadCount ==1){
            updateScreenSize();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadRewardVideo(param);
                }
            }, 2000);
            return;
        }
        int myOrientation = 0;
        // Screen orientation mode 0 means landscape here, matching the banner sizing in
        // openBanner.
        if(ConfigVigame.getInstance().getScreenOrientation() == 0){
            myOrientation = TTAdConstant.HORIZONTAL;
        }else{
            myOrientation = TTAdConstant.VERTICAL;
        }
        Log.i(HeadlineAdapter.TAG,"HeadlineExpress      myOrientation = "+myOrientation);
        // The trade id and sid are sent as a JSON media extra; if putting them fails, the trace is
        // printed and whatever was already put is sent.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("tradeId", param.getTradeId());
            jsonObject.put("sid", param.getSid());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(param.getCode()) //广告位id
                .setSupportDeepLink(true)
                .setExpressViewAcceptedSize(500, 500)
                .setImageAcceptedSize(screenWidth, screenHeight)
                .setRewardName("金币") //奖励的名称
                .setRewardAmount(3)  //奖励的数量
                .setUserID(Utils.get_androidid())//用户id
                .setMediaExtra(jsonObject.toString()) //附加参数
                .setOrientation(myOrientation) //期望视频的播放方向
                .build();
        TTAdSdk.getAdManager().createAdNative(SDKManager.getInstance().getApplication()).loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {

            @SuppressLint("LongLogTag")
            @Override
            public void onError(int code, String message) {
                Log.e(HeadlineAdapter.TAG,"HeadlineExpress      loadVideo : onError" + message);
                param.setStatusLoadFail(String.valueOf(code),message);
            }

            //视频广告素材加载成功
            @SuppressLint("LongLogTag")
            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                Log.i(HeadlineAdapter.TAG,"HeadlineExpress      loadVideo : onRdVideoVrLoad");
                // The ad is reported as loaded and cached here, but load success waits for
                // onRewardVideoCached, when the video file is stored locally.
                param.onDataLoaded();
                getRewardVideoAds().put(param.getId(), ad);
                // The play-again listener reports through separate param callbacks, so the extra
                // play never touches rewardGranted or the main open result.
                ad.setRewardPlayAgainInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                    @SuppressLint("LongLogTag")
                    @Override
                    public void onAdShow() {
                        Log.e(HeadlineAdapter.TAG,"HeadlineExpress    PlayAgain  onVideo onAdShow");
                        param.onADPlayAgainShow();
                    }
                    @SuppressLint("LongLogTag")
                    @Override
                    public void onAdVideoBarClick() {
                        Log.e(HeadlineAdapter.TAG,"HeadlineExpress    PlayAgain  onVideo onAdVideoBarClick");
                        param.onADPlayAgainClick();
                    }
                    @SuppressLint("LongLogTag")
                    @Override
                    public void onAdClose() {
                    }
                    @SuppressLint("LongLogTag")
                    @Override
                    public void onVideoComplete() {
                        Log.e(HeadlineAdapter.TAG,"HeadlineExpress    PlayAgain  onVideo onVideoComplete");
                        // Completing the extra play sets the play-again status, as a verified
                        // reward does below.
                        param.setPlayAgainStatus(true);
                    }

                    @Override
                    public void onVideoError() {

                    }

                    @SuppressLint("LongLogTag")
                    @Override
                    public void onSkippedVideo() {
                    }
                    @SuppressLint("LongLogTag")
                    @Override
                    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName,int amountType,String s) {
                        Log.e(HeadlineAdapter.TAG,"HeadlineExpress    PlayAgain  onVideo onRewardVerify");
                        if(rewardVerify) {
                            param.setPlayAgainStatus(true);
                        }
                    }
                });
            }


            //视频资源缓存到本地的回调
            @SuppressLint("LongLogTag")
            @Override
            public void onRewardVideoCached(TTRewardVideoAd ad) {
                // Load success is reported only here, once the video is cached, so a video is not
                // marked ready while it still needs downloading.
                Log.i(HeadlineAdapter.TAG,"HeadlineExpress      loadVideo : onRdVideoCached有参数");
                param.setStatusLoadSuccess();
            }

            @SuppressLint("LongLogTag")
            @Override
            public void onRewardVideoCached() {
            }


        });
    }

    /**
     * Has no body; the closed status and cache removal for videos happen in openVideo's onAdClose.
     */
    public void closeVideo(ADParam param) {
    }

    /**
     * A single flag shared by every reward video, written by the video callbacks and read in
     * onAdClose and onSkippedVideo.
     */
    public void setRewardGranted(boolean rewardGranted) {
                 this.rewardGranted = rewardGranted;
    }

    public SparseArray<Boolean> getRewardStates() {
                 return rewardStates;
    }

    public boolean isRewardGranted() {
                 return rewardGranted;
    }

    public SparseArray<TTNativeExpressAd> getInterstitialAds() {
                 return interstitialAds;
    }

    public SparseArray<View> getCachedViews() {
                 return cachedViews;
    }

    public SparseArray<View> getBannerViews() {
                 return bannerViews;
    }

    public SparseArray<TTRewardVideoAd> getRewardVideoAds() {
                 return rewardVideoAds;
    }
}
