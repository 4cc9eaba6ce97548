/*
 * Shows splash ads through the WindAd SDK in two ways that share one singleton's fields.
 * openSplash(code, appID, appKey) starts the SDK, then loads and shows an ad into an inflated
 * rootView. When the load succeeds it adds that view to the host's "splash" layout, and it reports
 * events through ADParam.splashTrack. loadSplash and openSplash(ADParam, ADContainer) split
 * loading from showing: loaded ads wait in windSplashADSparseArray, keyed by ADParam id, until
 * shown. Both paths close through gotoMainActivity, which reports the close and then clears
 * rootView and isADShowing via removeSplash.
 */
package com.norneVio.ADAgents;

import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.norneVio.adapter.SigmobAdapter;
import com.sigmob.windad.R;
import com.sigmob.windad.Splash.WindSplashAD;
import com.sigmob.windad.Splash.WindSplashADListener;
import com.sigmob.windad.Splash.WindSplashAdRequest;
import com.sigmob.windad.WindAdError;
import com.sigmob.windad.WindAdOptions;
import com.sigmob.windad.WindAds;
import com.brilavan.ad.common.ADContainer;
import com.brilavan.ad.common.ADParam;
import com.brilavan.ad.common.SDKManager;
import com.brilavan.core.common.ui.UIConmentUtil;
import com.brilavan.core.common.utils.HandlerUtil;
import com.brilavan.core.common.utils.LogUtil;

import java.util.HashMap;
import java.util.Map;

public class SigmobSplashAgent {


	/**
	 * Placement code of the last openSplash(code, appID, appKey) call; gotoMainActivity(null)
	 * tracks the close under it.
	 */
	public String code;
	public static SigmobSplashAgent sigmobSplashAgent;
	/**
	 * The splash ad currently being loaded or shown; each load or show call replaces it.
	 */
	public WindSplashAD mWindSplashAD;
	/**
	 * Inflated splash layout currently in use; removeSplash detaches it and sets it to null.
	 */
	public RelativeLayout rootView;
	public SparseArray<WindSplashAD> windSplashADSparseArray = new SparseArray<>();

	/**
	 * Created on the first call and returned on every later one.
	 */
	public static SigmobSplashAgent getInstance(){
		if (sigmobSplashAgent == null){
			sigmobSplashAgent = new SigmobSplashAgent();
		}
		return sigmobSplashAgent;
	}

	public boolean isAdOpen = false;
	/**
	 * With an ADParam, it reports open success and then close to it. With null, a CLOSE track is
	 * sent only while isADShowing is true, so a second call after removeSplash sends nothing. In
	 * both cases removeSplash runs.
	 */
	public void gotoMainActivity(ADParam adParam){

		if(adParam != null) {
			adParam.openSuccess();
			adParam.setStatusClosed();
		}else{
			if (isADShowing){
				ADParam.splashTrack("sigmob", ADParam.EVENTStatus.CLOSE, code);
			}
		}
		removeSplash();
	}


	public void loadSplash(final ADParam adParam){
		Map<String, Object> options = new HashMap<String, Object>();
		WindSplashAdRequest request = new WindSplashAdRequest(adParam.getCode(), "", options);
		// Auto hide is turned off and the fetch delay is set to 5, so removal is driven by
		// onSplashClosed.
		request.setDisableAutoHideAd(true);
		request.setFetchDelay(5);

		LogUtil.i(SigmobAdapter.TAG,"SDKManager.getInstance().getCurrentActivity()" + SDKManager.getInstance().getCurrentActivity());
		// Holds this request's own ad, because mWindSplashAD may belong to a later load by the time
		// the success callback arrives.
		final WindSplashAD[] loadedAD = new WindSplashAD[1];
		// Every callback of this listener reports to the ADParam of this call.
		loadedAD[0] = mWindSplashAD = new WindSplashAD(SDKManager.getInstance().getCurrentActivity(), request, new WindSplashADListener() {
			@Override
			public void onSplashAdClicked() {
				LogUtil.i(SigmobAdapter.TAG,"SigmobSplashAgent onSplashAdClicked");
				adParam.onClicked();//点击统计
			}

			@Override
			public void onSplashAdFailToLoad(WindAdError windAdError, String s) {
				//广告加载失败
				LogUtil.i(SigmobAdapter.TAG,"SigmobSplashAgent onSplashAdFailToLoad" + windAdError.getMessage() + "--s = " + s);
				adParam.setStatusLoadFail(String.valueOf(windAdError.getErrorCode()),windAdError.getMessage());
			}

			@Override
			public void onSplashAdSuccessLoad() {
				//广告加载成功
				LogUtil.i(SigmobAdapter.TAG,"SigmobSplashAgent onSplashAdSuccessLoad");
				adParam.setStatusLoadSuccess();
				// The ad is stored only on success, so openSplash(ADParam, ADContainer) finds
				// nothing for an id whose load failed.
				windSplashADSparseArray.put(adParam.getId(),loadedAD[0]);
			}

			@Override
			public void onSplashAdSuccessPresent() {
				//广告显示
				LogUtil.i(SigmobAdapter.TAG,"SigmobSplashAgent onSplashAdSuccessPresent");
			}

			@Override
			public void onSplashClosed() {
				LogUtil.i(SigmobAdapter.TAG,"SigmobSplashAgent onSplashClosed");
				gotoMainActivity(adParam);
			}
		});

		// Loads without showing; showAd in openSplash(ADParam, ADContainer) shows it later.
		mWindSplashAD.loadAdOnly();

	}
	/**
	 * Set by both show paths and cleared only by removeSplash; the delayed check and
	 * gotoMainActivity(null) read it.
	 */
	public boolean isADShowing = false;
	public void openSplash(String code, String appID, String appKey){
		this.code = code;

		// The SDK is started with appID and appKey before the request is built, then the ad is
		// shown as soon as it loads.
		WindAds.sharedAds().startWithOptions(SDKManager.getInstance().getApplication(), new WindAdOptions(appID, appKey,false));

		Map<String, Object> options = new HashMap<String, Object>();
		WindSplashAdRequest request = new WindSplashAdRequest(code, "", options);
		request.setDisableAutoHideAd(true);
		request.setFetchDelay(5);
		LogUtil.i(SigmobAdapter.TAG,"SDKManager.getInstance().getCurrentActivity() = " + (SDKManager.getInstance().getCurrentActivity() == null));
		mWindSplashAD = new WindSplashAD(SDKManager.getInstance().getCurrentActivity(), request, new WindSplashADListener() {
			@Override
			public void onSplashAdClicked() {
				LogUtil.i(SigmobAdapter.TAG,"cool SigmobSplashAgent onSplashAdClicked");
				// The code parameter shadows the field, which holds the same value from the
				// assignment above.
				ADParam.splashTrack("sigmob", ADParam.EVENTStatus.CLICKED, code);//开屏点击
			}

			@Override
			public void onSplashAdFailToLoad(WindAdError windAdError, String s) {
				//广告加载失败
				LogUtil.i(SigmobAdapter.TAG,"cool SigmobSplashAgent onSplashAdFailToLoad" + windAdError.getMessage() + "--s = " + s);
				ADParam.splashTrack("sigmob", ADParam.EVENTStatus.LOADFAIL, code);//开屏加载失败
			}

			@Override
			public void onSplashAdSuccessLoad() {
				//广告加载成功
				LogUtil.i(SigmobAdapter.TAG,"cool SigmobSplashAgent onSplashAdSuccessLoad");
				ADParam.splashTrack("sigmob", ADParam.EVENTStatus.LOADSUCC, code);//开屏加载成功
				//拦截开屏根布局上的点击
				rootView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
					}
				});
				SDKManager.getInstance().getLayout("splash").addView(rootView,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				// Six seconds after load, a splash still marked showing is closed through
				// gotoMainActivity(null). If it closed at 3 s instead, removeSplash has already
				// cleared isADShowing and the check does nothing.
				HandlerUtil.postDelayed(new Runnable() {
					@Override
					public void run() {
						if(isADShowing){
							Log.i(SigmobAdapter.TAG,"SigmobSplashAgent 闪屏未正常关闭");
							gotoMainActivity(null);
						}
					}
				},6000);

			}

			@Override
			public void onSplashAdSuccessPresent() {
				//广告显示
				LogUtil.i(SigmobAdapter.TAG,"cool SigmobSplashAgent onSplashAdSuccessPresent");
			}

			@Override
			public void onSplashClosed() {
				LogUtil.i(SigmobAdapter.TAG,"cool SigmobSplashAgent onSplashClosed");
				gotoMainActivity(null);
			}
		});
		rootView = (RelativeLayout) SDKManager.getInstance().getCurrentActivity().getLayoutInflater().inflate(R.layout.sigmob_activity_splash,null);
		// loadAdAndShow needs rootView, so the layout is inflated before this call; the showing
		// flag is set right after it.
		mWindSplashAD.loadAdAndShow(rootView);
		isADShowing = true;
	}
	/**
	 * Both paths end here; rootView is set to null so a later show inflates a fresh layout.
	 */
	public void removeSplash(){
		UIConmentUtil.removeView(rootView);
		rootView = null;
		isADShowing = false;
	}

	public void openSplash(ADParam adParam, ADContainer container) {
		// Shows only an ad stored by loadSplash for this id, once: it is dropped from the store when
		// shown. The ad renders into splash_container inside a fresh rootView, which the ADContainer
		// then hosts under the "splash" name.
		mWindSplashAD = windSplashADSparseArray.get(adParam.getId());
		// Readiness is only logged; the ad is shown whenever an entry exists for the id.
		Log.i(SigmobAdapter.TAG,"mWindSplashAD.isready =" + (mWindSplashAD != null && mWindSplashAD.isReady()));
		if (mWindSplashAD != null){
			rootView = (RelativeLayout) SDKManager.getInstance().getCurrentActivity().getLayoutInflater().inflate(R.layout.sigmob_activity_splash,null);
			ViewGroup splashContainer = rootView.findViewById(R.id.splash_container);
			mWindSplashAD.showAd(splashContainer);
			container.addADView(rootView,"splash");
			adParam.onADShow();
			isADShowing = true;
			windSplashADSparseArray.remove(adParam.getId());
		}
	}
}
