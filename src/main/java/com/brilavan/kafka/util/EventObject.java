/*
 * Holds one batch of analytics events and its retry bookkeeping. The first addEvent builds a
 * header of device, app, network and location fields plus an empty events array. Later calls
 * append event maps to that array. EventUtil calls checkReportEnable before a resend and report
 * after a send attempt, which spaces retries with a doubling wait. toString produces the body that
 * is posted, and before that it updates the retry count and the seconds elapsed since the first
 * attempt.
 */
package com.brilavan.kafka.util;

import android.os.Build;
import android.text.TextUtils;

import com.brilavan.core.common.utils.MMKVUtils;
import com.brilavan.core.kinetic.api.CoreManager;
import com.brilavan.core.kinetic.common.param.Utils;
import com.brilavan.core.kinetic.mdid.MdidManager;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventObject {
    public JSONObject data;
    /**
     * Counts the send attempts recorded by report; it drives both the backoff and the give-up
     * limit.
     */
    public int retryTimes = 0;
    public long reportTime = 0;
    public long firstReportTime = 0;

    /**
     * Returns -1 to drop the batch, 0 to keep waiting and 1 to send now. With retryTimes 0 the
     * wait is 0, so the result is 1. With retryTimes 3 the wait is 60 s times 2^2, which is 240 s
     * after the last reportTime. Once report has been called five times, retryTimes is 5 and the
     * result is -1.
     */
    public int checkReportEnable() {
        if (retryTimes > 4) {
            return -1;
        }

        int waitTime = 0;
        if (retryTimes > 0) {
            waitTime = 60 * 1000 * (int) Math.pow(2, retryTimes - 1);
        }

        if ((System.currentTimeMillis() - reportTime) < waitTime) {
            return 0;
        }

        return 1;
    }

    /**
     * firstReportTime is set only on the first call, so toString can measure the total time across
     * all retries.
     */
    public void report() {
        reportTime = System.currentTimeMillis();
        if (firstReportTime == 0) {
            firstReportTime = reportTime;
        }

        retryTimes++;
    }

    /**
     * Header fields are read when this runs, which is the first addEvent, not when the batch is
     * sent.
     */
    private JSONObject buildPayload() {
        JSONObject payload = new JSONObject();
        try {
            long now = System.currentTimeMillis();
            payload.put("idfa", "");
            payload.put("oaid", Utils.get_oaid());
            payload.put("uuid", Utils.get_uuid());
            payload.put("android_id", Utils.get_androidid());

            // Before the core is initialised, the identifier fields are sent as empty strings so
            // the keys are always present.
            if (CoreManager.getInstance().isInited()) {
                payload.put("lsn", Utils.get_c_lsn());
                payload.put("imei", Utils.get_imei());
                String newLsn = Utils.get_dnid();
                payload.put("lsn_new", newLsn);
                if (!TextUtils.isEmpty(newLsn)) {
                    String newModel = MdidManager.getInstance().getOther();
                    payload.put("lsn_model", newModel);
                }
            } else {
                payload.put("lsn", "");
                payload.put("imei", "");
                payload.put("lsn_new", "");
                payload.put("lsn_model", "");
            }

            if (CoreManager.getInstance().getAdConfig() != null) {
                payload.put("userTag", CoreManager.getInstance().getAdConfig().getUserTag());
            } else {
                payload.put("userTag", "");
            }

            long lastTime = MMKVUtils.getLong("sdk_kafka_launch_time", 0);
            // With no stored launch time, lastTime is 0, so the difference exceeds a day and the
            // value is "0". A launch time under 24 hours ago gives "1".
            if (now - lastTime >= 24 * 60 * 60 * 1000) {
                payload.put("isNewUser", "0");
            } else {
                payload.put("isNewUser", "1");
            }

            payload.put("appid", Utils.get_appid());
            payload.put("channel", Utils.getChannel());
            payload.put("sub_channel", Utils.getSubChannel());
            payload.put("pid", Utils.get_prjid());
            payload.put("ver", Utils.get_app_ver());
            payload.put("os", "Android");
            payload.put("os_version", Build.VERSION.RELEASE);
            payload.put("brand", Build.BRAND);
            payload.put("model", Build.MODEL);

            payload.put("city", IPNetUtil.getInstance().getCity());
            payload.put("country", IPNetUtil.getInstance().getCountry());
            payload.put("ip", IPNetUtil.getInstance().getIp());

            payload.put("wifissid", EventUtil.getInstance().getWifissid());
            payload.put("carrier", EventUtil.getInstance().getCarrier());
            payload.put("mac", EventUtil.getInstance().getMac());

            payload.put("pn", Utils.get_package_name());

            payload.put("buy_id", Utils.getNormalBuyID());
            payload.put("buy_act", Utils.getNormalBuyAct());
            payload.put("is_wifi", EventUtil.getInstance().getIswifi());

            payload.put("timestamp", now);


            // Holds the count at build time, which is normally 0; toString overwrites it on
            // resends.
            payload.put("retrytimes", retryTimes + "");

            // addEvent appends into this array; size and eventsize both read its length.
            payload.put("events", new JSONArray());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return payload;
    }

    /**
     * eventsize is written as a string and is updated after every append.
     */
    public void addEvent(Map<String, Object> param) {
        if (data == null) {
            data = buildPayload();
        }

        try {
            data.getJSONArray("events").put(new JSONObject(param));
            data.put("eventsize", data.getJSONArray("events").length() + "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns 0 when no event has been added yet, because data stays null until the first
     * addEvent.
     */
    public int size() {
        try {
            if (data != null) {
                return data.getJSONArray("events").length();
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public String toString() {
        if (data == null) {
            return "";
        }

        if (retryTimes > 0) {
            try {
                data.put("retrytimes", retryTimes + "");
                int elapsedSeconds = (int) (System.currentTimeMillis() - firstReportTime) / 1000;
                if (elapsedSeconds > 960) {
                    elapsedSeconds = 960;
                } else if (elapsedSeconds < 0) {
                    elapsedSeconds = 0;
                }

                data.put("subtimes", elapsedSeconds + "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return data.toString();
    }
}
