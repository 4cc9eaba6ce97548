/*
 * Singleton that copies the manifest meta-data into a string map at init. It builds an MMConfig
 * over that map and an AdConfig holding its userTag. Until init runs, both configs are null and
 * isInited is false.
 */
package com.brilavan.core.kinetic.api;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.brilavan.core.common.pattern.SingletonParent;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the settings the host app gives in its manifest's application meta-data ("report",
 * "bigData", "userTag", "appid", "pid", "channel", "sub_channel", "buy_id", "buy_act").
 */
public class CoreManager extends SingletonParent {
    public MMConfig mmConfig;
    public AdConfig adConfig;

    public static CoreManager getInstance() {
        return getInstance(CoreManager.class);
    }

    public void init(Context context) {
        Map<String, String> values = new HashMap<>();
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            if (metaData != null) {
                for (String key : metaData.keySet()) {
                    // Each value is stringified: an integer meta-data 5 becomes "5", and true
                    // becomes "true".
                    values.put(key, String.valueOf(metaData.get(key)));
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // If the package is not found, the map stays empty, so every setting reads its
            // default.
            e.printStackTrace();
        }
        mmConfig = new MMConfig(values);
        // A missing "userTag" gives an AdConfig with "".
        adConfig = new AdConfig(mmConfig.getValue("userTag", ""));
    }

    public boolean isInited() {
        // True after any init, even when the manifest has no meta-data.
        return mmConfig != null;
    }

    public MMConfig getMMConfig() {
        return mmConfig;
    }

    public AdConfig getAdConfig() {
        return adConfig;
    }

    public static class MMConfig {
        public final Map<String, String> values;

        public MMConfig(Map<String, String> values) {
            this.values = values;
        }

        public String getValue(String key, String defaultValue) {
            String value = values.get(key);
            return value == null ? defaultValue : value;
        }
    }

    public static class AdConfig {
        public final String userTag;

        public AdConfig(String userTag) {
            this.userTag = userTag;
        }

        public String getUserTag() {
            return userTag;
        }
    }
}
