/*
 * Loads native ads through the WindAd SDK for an ADParam, hands them to the host as a
 * NativeAdData, and wires the host's views to the ad once the host registers them. loadMsg builds
 * a request. Its load callback fills NativeAdData from the ad, connects the ad to a
 * WindNativeAdContainer and installs a RegisterListener. When the host later calls registerAd, the
 * parent view is stored in msgArray under the ADParam id, a click button is looked up, the ad is
 * bound for clicks and media, and the container is added to the parent after layout. closeMsg and
 * the dislike callback later remove that stored parent view, and failures are reported back
 * through the ADParam.
 */
package com.norneVio.ADAgents;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.norneVio.adapter.SigmobAdapter;
import com.sigmob.windad.R;
import com.sigmob.windad.WindAdError;
import com.sigmob.windad.natives.NativeADData;
import com.sigmob.windad.natives.NativeADEventListener;
import com.sigmob.windad.natives.WindNativeAdContainer;
import com.sigmob.windad.natives.WindNativeAdRender;
import com.sigmob.windad.natives.WindNativeAdRequest;
import com.sigmob.windad.natives.WindNativeUnifiedAd;
import com.brilavan.ad.common.ADParam;
import com.brilavan.ad.common.SDKManager;
import com.brilavan.ad.nat.NativeAdData;
import com.brilavan.ad.nat.NativeData;
import com.brilavan.core.common.ui.UIConmentUtil;
import com.brilavan.core.common.utils.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One agent can serve several ADParams at once; they are told apart only by their ids in msgArray.
 */
public class SigmobMsgAgent{

    /**
     * The unified ad of the most recent loadMsg call; each load overwrites it.
     */
    public WindNativeUnifiedAd windNativeUnifiedAd;
    /**
     * Maps an ADParam id to the parent ViewGroup the host passed to registerAd. An id gets an
     * entry only once registerAd runs, so a close before that finds no view.
     */
    public SparseArray<View> msgArray = new SparseArray<>();
    /**
     * Marks the ADParam closed, detaches its registered parent view, then drops the id so a later
     * close for the same id finds no old view.
     */
    public void closeMsg(final ADParam adParam) {
        Log.i(SigmobAdapter.TAG, "SigmobMsgAgent     Msg CloseMsg");
        adParam.setStatusClosed();
        UIConmentUtil.removeView(msgArray.get(adParam.getId()));
        msgArray.remove(adParam.getId());

    }

    /**
     * Requests native ads for adParam's code. Only the first ad returned is used. The
     * windNativeUnifiedAd field is replaced on every call, but each callback reads the list of its
     * own request, so overlapping loads keep their own ads.
     */
    public void loadMsg(final ADParam adParam) {
        Map<String, Object> options = new HashMap<String, Object>();
        // The request uses the ADParam's placement code and an empty options map; the other
        // arguments are passed as given.
        final WindNativeAdRequest windNativeAdRequest = new WindNativeAdRequest(adParam.getCode(), null, 3, options);
        // Built on the Application context; the current Activity is only needed later, when the ad
        // is connected to a view.
        final WindNativeUnifiedAd nativeUnifiedAd = new WindNativeUnifiedAd(SDKManager.getInstance().getApplication(), windNativeAdRequest);
        windNativeUnifiedAd = nativeUnifiedAd;
        windNativeUnifiedAd.loadAd(new WindNativeUnifiedAd.NativeAdLoadListener() {
            @Override
            public void onFeedAdLoad(String placementId) {
                final List<NativeADData> nativeADDataList = nativeUnifiedAd.getNativeADDataList();
                // A null or empty list goes to the else branch below and is reported as a load
                // failure with code -19.
                if (null != nativeADDataList && nativeADDataList.size() > 0) {
                    Log.d(SigmobAdapter.TAG, "SigmobMsgAgent onFeedAdLoad:" + nativeADDataList.size());
                    final NativeADData nativeADData = nativeADDataList.get(0);
                    // The host-side wrapper carries render type, images and texts, plus the
                    // RegisterListener that renderAdView sets later.
                    final NativeAdData adData = new NativeAdData(SDKManager.getInstance().getApplication(), adParam);
                    adData.setData(nativeADData);
                    // Pattern type 4 gets a bare View as media view and render type "video". Any
                    // other pattern gets a 151×151 RGB_565 bitmap as big image and render type
                    // "SignleImg". The real video or image is bound later in registerAd, into
                    // fl_mediaViewContainer or img_big.
                    if (nativeADData.getAdPatternType() == 4) {
                        adData.setMediaView(new View(SDKManager.getInstance().getApplication()));
                        adData.setRenderType("video");
                    } else {
                        adData.setBigBitmap(Bitmap.createBitmap(151, 151, Bitmap.Config.RGB_565));
                        adData.setRenderType("SignleImg");
                    }
                    adData.setTittle(nativeADData.getTitle());
                    Log.i(SigmobAdapter.TAG, "nativeADData.getIconUrl() = " + nativeADData.getIconUrl());
                    Log.i(SigmobAdapter.TAG, "nativeADData.getDesc() = " + nativeADData.getDesc());
                    adData.setAdLogo(nativeADData.getAdLogo());
                    // The icon is passed as a URL, unlike the big image above, which is a bitmap.
                    adData.setIconBitmapUrl(nativeADData.getIconUrl());
                    adData.setDesc(nativeADData.getDesc());

                    //绑定数据，与数据渲染方法
                    final WindNativeAdContainer windContainer = new WindNativeAdContainer(SDKManager.getInstance().getApplication());
                    Log.i("SHLog","sigmob = "+SDKManager.getInstance().getCurrentActivity());

                    // Success reaches the ADParam only from renderAdView below, so a load whose
                    // render callback never runs is never reported as loaded.
                    nativeADData.connectAdToView(SDKManager.getInstance().getCurrentActivity(),
                            windContainer, new WindNativeAdRender() {
                                @Override
                                public View createView(Context context, int i) {
                                    return new FrameLayout(context);
                                }

                                @Override
                                public void renderAdView(View adViewParent, NativeADData nativeADData) {
                                    adData.setRegisterListener(new NativeData.RegisterListener() {
                                        @Override
                                        public void registerAd(final ViewGroup parent, List<View> clickViewList, FrameLayout.LayoutParams layoutParams) {
                                            msgArray.put(adParam.getId(),parent);
                                            int patternType = nativeADData.getAdPatternType();
                                            LogUtil.v(SigmobAdapter.TAG, "patternType  = " + patternType + "--4是video");
                                            View clickView = null;
                                            // Searches the click views in list order for one of
                                            // three ids: mix_tv_btn1, then dialog_btn, then
                                            // dialog_dy_btn. The first view that holds any of them
                                            // wins. For example, if view 0 holds only dialog_btn
                                            // and view 1 holds mix_tv_btn1, dialog_btn from view 0
                                            // is used. An empty list leaves clickView null.
                                            for (int i = 0; i < clickViewList.size(); i++) {
                                                clickView = clickViewList.get(i).findViewById(R.id.mix_tv_btn1);
                                                if (clickView == null) {
                                                    clickView = clickViewList.get(i).findViewById(R.id.dialog_btn);
                                                }
                                                if (clickView == null) {
                                                    clickView = clickViewList.get(i).findViewById(R.id.dialog_dy_btn);
                                                }
                                                if (clickView != null) {
                                                    break;
                                                }
                                            }
                                            //没有找到可以使用的按钮，该广告不展示
                                            if (clickView == null) {
                                                // The open fails with -19 while the parent stays in
                                                // msgArray and nothing is bound to the ad.
                                                adParam.openFail("-19", "clickViewList 为null");
                                                return;
                                            }
                                            // The whole clickViewList goes as the first view list
                                            // and only the found button as the second.
                                            List<View> views = new ArrayList<>();
                                            views.add(clickView);
                                            // With a null ad, nothing is bound and the container
                                            // is never added to the parent.
                                            if (null != nativeADData) {
                                                nativeADData.bindViewForInteraction(SDKManager.getInstance().getApplication(),
                                                        parent, clickViewList, views, null, new NativeADEventListener() {
                                                            @Override
                                                            public void onADExposed() {
                                                                Log.d(SigmobAdapter.TAG, "onADExposed: ");
                                                            }

                                                            @Override
                                                            public void onADClicked() {
                                                                Log.d(SigmobAdapter.TAG, "onADClicked: ");
                                                                adParam.onClicked();
                                                            }

                                                            @Override
                                                            public void onADError(WindAdError windAdError) {
                                                                Log.d(SigmobAdapter.TAG, "onADError error code :" + windAdError.toString());

                                                            }

                                                            @Override
                                                            public void onADStatusChanged(String s) {
                                                                Log.d(SigmobAdapter.TAG, "onADStatusChanged: " + s);
                                                            }
                                                        });
                                                // Uses the pattern type read at the start of
                                                // registerAd, so this branch matches the render type
                                                // chosen at load.
                                                if (patternType == 4) {
                                                    //如果是视频广告，将视频view添加到容器中
                                                    final ViewGroup mediaContainer = parent.findViewById(R.id.fl_mediaViewContainer);
                                                    mediaContainer.removeAllViews();
                                                    nativeADData.bindMediaView(SDKManager.getInstance().getApplication(),
                                                            mediaContainer, new NativeADData.NativeADMediaListener() {
                                                                @Override
                                                                public void onVideoError(WindAdError windAdError) {
                                                                    Log.d(SigmobAdapter.TAG, "onVideoError: " + windAdError.toString());
                                                                }

                                                                @Override
                                                                public void onVideoLoad() {
                                                                    Log.d(SigmobAdapter.TAG, "onVideoLoad: ");
                                                                }

                                                                @Override
                                                                public void onVideoStart() {
                                                                    Log.d(SigmobAdapter.TAG, "onVideoStart: ");
                                                                }

                                                                @Override
                                                                public void onVideoPause() {
                                                                    Log.d(SigmobAdapter.TAG, "onVideoPause: ");
                                                                }

                                                                @Override
                                                                public void onVideoResume() {
                                                                    Log.d(SigmobAdapter.TAG, "onVideoResume: ");
                                                                }

                                                                @Override
                                                                public void onVideoCompleted() {
                                                                    Log.d(SigmobAdapter.TAG, "onVideoCompleted: ");
                                                                }
                                                            });
                                                } else {
                                                    //非视频广告，将大图对应的图片控件绑定到广告
                                                    ImageView img = parent.findViewById(R.id.img_big);
                                                    List<ImageView> imageViews = new ArrayList<>();
                                                    imageViews.add(img);
                                                    nativeADData.bindImageViews(SDKManager.getInstance().getApplication(),
                                                            imageViews, 0);
                                                }
                                                //设置好布局
                                                parent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                                    @Override
                                                    public void onGlobalLayout() {
                                                        // removeOnGlobalLayoutListener exists from API 16
                                                        // (JELLY_BEAN). On older versions the listener stays
                                                        // registered and runs again on later layouts.
                                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                                            parent.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                                        }
                                                        // The container was never attached, so it
                                                        // usually has no FrameLayout params yet and
                                                        // gets wrap-content ones here.
                                                        FrameLayout.LayoutParams layoutParams = windContainer.getLayoutParams() instanceof FrameLayout.LayoutParams
                                                                ? (FrameLayout.LayoutParams) windContainer.getLayoutParams()
                                                                : new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                                        // Bottom and horizontal centre; the gravity takes
                                                        // effect when the parent lays children out as a
                                                        // FrameLayout.
                                                        layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                                                        windContainer.setLayoutParams(layoutParams);
                                                        parent.addView(windContainer);
                                                    }
                                                });

                                            }

                                        }
                                    });
                                    // Reported after the listener is set, so once the host sees
                                    // success it can already call registerAd.
                                    adParam.setNativeDataLoadSuccess(adData);

                                }
                            });


                    //设置不喜欢的监听
                    nativeADData.setDislikeInteractionCallback(SDKManager.getInstance().getCurrentActivity(),
                            new NativeADData.DislikeInteractionCallback() {
                                @Override
                                public void onShow() {
                                    Log.d(SigmobAdapter.TAG, "SigmobMsgAgent onShow: ");
                                }

                                @Override
                                public void onSelected(int position, String value, boolean enforce) {
                                    Log.d(SigmobAdapter.TAG, "SigmobMsgAgent onSelected: " +position +":"+value +":"+enforce);
                                    UIConmentUtil.removeView(msgArray.get(adParam.getId()));
                                    adParam.setStatusClosed();
                                }

                                @Override
                                public void onCancel() {
                                    Log.d(SigmobAdapter.TAG, "SigmobMsgAgent onADExposed: ");
                                }
                            });
                } else {
                    Log.i(SigmobAdapter.TAG, "SigmobMsgAgent unifiedADData = null or unifiedADData.size() = 0");
                    // Uses the four-argument failure form with two empty strings, while the SDK
                    // error path below uses the two-argument form.
                    adParam.setStatusLoadFail("-19", "unifiedADData = null or unifiedADData.size() = 0", "", "");
                }
            }

            @Override
            public void onError(WindAdError windAdError, String s) {
                //当没有广告或者其他错误发生的时候回调
                adParam.setStatusLoadFail(windAdError.getErrorCode()+"",windAdError.getMessage());
                Log.d(SigmobAdapter.TAG, "SigmobMsgAgent onError:" + windAdError.toString() + ":" + s);

            }
        });
    }
}
