/*
 * Singleton that holds the application, the resumed activity and a map of named overlay layers.
 * init starts lifecycle tracking, then the manifest settings, the first-launch time and the event
 * blacklist, in that order. getLayout reads currentActivity, so an activity must have resumed
 * before it is called.
 */
package com.brilavan.ad.common;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.brilavan.core.common.pattern.SingletonParent;
import com.brilavan.core.common.utils.MMKVUtils;
import com.brilavan.core.kinetic.api.CoreManager;
import com.brilavan.kafka.util.EventBlack;
import com.brilavan.kafka.util.EventUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Start of the library: the host calls init(Application) in Application.onCreate. It follows the
 * resumed activity and lays named layers over that activity's content for the ad views.
 */
public class SDKManager extends SingletonParent {
    public Application application;
    public Activity currentActivity;
    public final Map<String, FrameLayout> layouts = new HashMap<>();

    public static SDKManager getInstance() {
        return getInstance(SDKManager.class);
    }

    public void init(Application app) {
        // Set first, because MMKVUtils and Utils reach storage and context through getApplication,
        // and the MMKVUtils calls below depend on it.
        application = app;
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Only a resume changes the current activity; pause, stop and destroy leave the
                // last resumed one in place.
                currentActivity = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {
                // Each activity pause is passed on to EventUtil.
                EventUtil.getInstance().onPause();
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
        CoreManager.getInstance().init(app);
        // 0 means no time has been stored, so the time is written on the first init only and later
        // launches keep it.
        if (MMKVUtils.getLong("sdk_kafka_launch_time", 0) == 0) {
            MMKVUtils.putLong("sdk_kafka_launch_time", System.currentTimeMillis());
        }
        EventBlack.getInstance().init();
    }

    public Application getApplication() {
        return application;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    /**
     * The layer of this name over the current activity's content; a new one is added on first use
     * and after the current activity has changed.
     */
    public FrameLayout getLayout(String name) {
        FrameLayout layout = layouts.get(name);
        // A layer made for an earlier activity sits in that activity's content, so a new one is
        // added to the current activity and replaces the map entry.
        if (layout == null || layout.getContext() != currentActivity) {
            layout = new FrameLayout(currentActivity);
            // addContentView puts the full-size layer above the content already present.
            currentActivity.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            layouts.put(name, layout);
        }
        return layout;
    }
}
