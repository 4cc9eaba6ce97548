/*
 * Keeps a list of event names that must not be reported and answers whether a given event is
 * blocked. init first fills the list from the stored copy, so isBlack works right away. Then, if
 * CfgUtils allows a fetch, it requests a fresh list on a background task and replaces both the
 * in-memory list and the stored copy. isBlack also blocks every event named with the ad_ prefix
 * and the _default_load suffix, whatever the list holds.
 */
package com.brilavan.kafka.util;

import android.text.TextUtils;

import com.brilavan.core.common.net.HttpClient;
import com.brilavan.core.common.net.HttpResponse;
import com.brilavan.core.common.pattern.SingletonParent;
import com.brilavan.core.common.task.TaskManager;
import com.brilavan.core.common.utils.Base64Util;
import com.brilavan.core.common.utils.LogUtil;
import com.brilavan.core.common.utils.MMKVUtils;
import com.brilavan.core.kinetic.common.param.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Obtained through getInstance, so every caller shares one list.
 */
public class EventBlack extends SingletonParent {
    public ArrayList<String> blackEvents = new ArrayList<>();
    public static final String BLACK_LIST_URL = "https://cfg.config-host.example/getBlackSdkEvent?value=";

    public static EventBlack getInstance() {
        return getInstance(EventBlack.class);
    }

    /**
     * Loading the cache before the fetch means a failed or skipped request still leaves the last
     * known list in place.
     */
    public void init() {
        loadBlackFromCache();
        if (CfgUtils.isCfgEnable()) {
            TaskManager.getInstance().runProxy(new Runnable() {
                @Override
                public void run() {
                    LogUtil.i("tj-kafka", "EventBlack ");
                    HttpClient httpClient = new HttpClient();
                    JSONObject params = new JSONObject();
                    // A failure while putting a parameter only loses that field; the request is
                    // still sent with the fields gathered so far.
                    try {
                        params.put("appid", Utils.get_appid());
                        params.put("pid", Utils.get_prjid());
                        params.put("cha_id", Utils.getChannel());
                        params.put("Imei", Utils.get_imei());
                        params.put("oaid", Utils.get_oaid());
                        params.put("lsn", Utils.get_c_lsn());
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }

                    // The parameter JSON is Base64-encoded and appended as the query value, so the
                    // request is a plain GET.
                    String value = Base64Util.encode(params.toString());
                    HttpResponse httpResponse = httpClient.get(BLACK_LIST_URL + value);
                    // Only a 200 reply with a non-empty body is parsed; anything else keeps the
                    // current list.
                    if (httpResponse.getCode() == 200 && !TextUtils.isEmpty(httpResponse.getBody())) {
                        try {
                            JSONObject object = new JSONObject(httpResponse.getBody());
                            if (object.has("names")) {
                                JSONArray array = object.getJSONArray("names");
                                // A missing or empty names array leaves both the list and the
                                // stored copy unchanged, so the server cannot clear the list by
                                // sending an empty one.
                                if (array != null && array.length() > 0) {
                                    blackEvents.clear();
                                    for (int i = 0; i < array.length(); i++) {
                                        blackEvents.add(array.getString(i));
                                    }

                                    // Stored as JSON array text, the form loadBlackFromCache
                                    // parses on the next start.
                                    MMKVUtils.putString("sdk_kafka_black", array.toString());
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }


    /**
     * Replaces the list only when the stored text parses to a non-empty array; bad JSON is logged
     * and ignored.
     */
    private void loadBlackFromCache() {
        String cache = MMKVUtils.getString("sdk_kafka_black", "");
        if (!TextUtils.isEmpty(cache)) {
            try {
                JSONArray array = new JSONArray(cache);
                if (array.length() > 0) {
                    blackEvents.clear();
                    for (int i = 0; i < array.length(); i++) {
                        blackEvents.add(array.getString(i));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public boolean isBlack(String event) {
        // For example, ad_banner_default_load is blocked here even if the list is empty.
        if (event.startsWith("ad_") && event.endsWith("_default_load")) {
            LogUtil.i("tj-kafka", "isBlack :  " + event + " remove load event ");
            return true;
        }

        if (blackEvents != null && blackEvents.contains(event)) {
            LogUtil.i("tj-kafka", "isBlack  " + event + " is in black ");
            return true;
        }

        return false;
    }
}
