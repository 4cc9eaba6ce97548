/*
 * Static getters over three sources. Channel and app ids come from CoreManager's settings.
 * Package, version and device ids come from the application context. Stored ids come from
 * MMKVUtils. Missing values come back as "" and not null, and the context and storage ones need
 * SDKManager.init to have run.
 */
package com.brilavan.core.kinetic.common.param;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.brilavan.ad.common.SDKManager;
import com.brilavan.core.common.utils.MMKVUtils;
import com.brilavan.core.kinetic.api.CoreManager;

import java.util.UUID;

/**
 * App, channel and device parameters: the host's settings, the device's ids, and the values the
 * SDK's registration stores in MMKVUtils ("" until then).
 */
public class Utils {
    private static String setting(String key) {
        CoreManager.MMConfig config = CoreManager.getInstance().getMMConfig();
        // Before CoreManager.init, every setting reads as "".
        return config == null ? "" : config.getValue(key, "");
    }

    private static Context context() {
        return SDKManager.getInstance().getApplication();
    }

    public static String get_appid() {
        return setting("appid");
    }

    public static String get_prjid() {
        return setting("pid");
    }

    public static String getChannel() {
        return setting("channel");
    }

    public static String getSubChannel() {
        return setting("sub_channel");
    }

    public static String getNormalBuyID() {
        return setting("buy_id");
    }

    public static String getNormalBuyAct() {
        return setting("buy_act");
    }

    public static String get_androidid() {
        String id = Settings.Secure.getString(context().getContentResolver(), Settings.Secure.ANDROID_ID);
        // A null ANDROID_ID is returned as "".
        return id == null ? "" : id;
    }

    public static String get_package_name() {
        return context().getPackageName();
    }

    public static String get_app_ver() {
        try {
            return context().getPackageManager().getPackageInfo(context().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String get_uuid() {
        String uuid = MMKVUtils.getString("sdk_uuid", "");
        // Made and stored on first call, so later calls and launches return the same value until
        // the app's data is cleared.
        if (uuid.isEmpty()) {
            uuid = UUID.randomUUID().toString();
            MMKVUtils.putString("sdk_uuid", uuid);
        }
        return uuid;
    }

    public static String get_imei() {
        // Without READ_PHONE_STATE, it returns "" without touching TelephonyManager.
        if (context().checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        try {
            String imei = ((TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            return imei == null ? "" : imei;
        } catch (SecurityException e) {
            return "";
        }
    }

    public static String get_oaid() {
        return MMKVUtils.getString("sdk_oaid", "");
    }

    public static String get_c_lsn() {
        return MMKVUtils.getString("sdk_lsn", "");
    }

    public static String get_dnid() {
        return MMKVUtils.getString("sdk_dnid", "");
    }
}
