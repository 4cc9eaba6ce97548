/*
 * Tracks the status of one ad request and reports its events. Load success, load fail and close
 * each set the status and report an event. Show and click only report; open success and open fail
 * only set the status. Values come from the string map: a missing key reads as "" and an integer
 * that won't parse reads as -1. Every event goes through the private track, which builds the name,
 * drops blacklisted names and hands the fields to EventUtil.
 */
package com.brilavan.ad.common;

import com.brilavan.ad.nat.NativeAdData;
import com.brilavan.kafka.util.EventBlack;
import com.brilavan.kafka.util.EventUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * One ad placement request made by the host: its id, its code (placement id) and its string
 * values ("type", "adAgentName", "substyle", "xdelay", ...). The agents and views set its status,
 * and load, show, click and close are reported as events named "ad_" + type + "_" + status.
 */
public class ADParam {
    /**
     * Status codes 0 to 5 are kept in status, which starts at Idle.
     */
    public static final int ADItemStaus_Idle = 0;
    public static final int ADItemStaus_LoadSuccess = 1;
    public static final int ADItemStaus_LoadFail = 2;
    public static final int ADItemStaus_Opened = 3;
    public static final int ADItemStaus_OpenFail = 4;
    public static final int ADItemStaus_Closed = 5;

    public enum EVENTStatus { LOADSUCC, LOADFAIL, SHOW, SELFSHOW, CLICKED, CLOSE }

    public final int id;
    public final String code;
    public final Map<String, String> values;
    public int status = ADItemStaus_Idle;
    public NativeAdData nativeData;

    public ADParam(int id, String code, Map<String, String> values) {
        this.id = id;
        this.code = code;
        this.values = values;
    }

    public int getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public String getValue(String key) {
        String value = values.get(key);
        // A missing key gives "", so getIntValue on a missing key fails to parse and returns -1.
        return value == null ? "" : value;
    }

    public int getIntValue(String key) {
        try {
            return Integer.parseInt(getValue(key));
        } catch (NumberFormatException e) {
            // For example, "3" gives 3, while an absent key or "2a" gives -1, the same value as a
            // stored "-1".
            return -1;
        }
    }

    public int getSubstyle() {
        return getIntValue("substyle");
    }

    public int getStatus() {
        return status;
    }

    public NativeAdData getNativeData() {
        return nativeData;
    }

    public void setStatusLoadSuccess() {
        status = ADItemStaus_LoadSuccess;
        report(EVENTStatus.LOADSUCC, null, null);
    }

    public void setNativeDataLoadSuccess(NativeAdData data) {
        nativeData = data;
        setStatusLoadSuccess();
    }

    public void setStatusLoadFail(String errorCode, String errorMsg) {
        status = ADItemStaus_LoadFail;
        report(EVENTStatus.LOADFAIL, errorCode, errorMsg);
    }

    public void setStatusLoadFail(String errorCode, String errorMsg, String platformCode, String platformMsg) {
        // The platform code and message are accepted, but only errorCode and errorMsg reach the
        // event.
        setStatusLoadFail(errorCode, errorMsg);
    }

    public void openSuccess() {
        status = ADItemStaus_Opened;
    }

    public void openFail(String errorCode, String errorMsg) {
        status = ADItemStaus_OpenFail;
    }

    public void openFail(String errorCode, String errorMsg, String platformCode, String platformMsg) {
        openFail(errorCode, errorMsg);
    }

    public void setStatusClosed() {
        status = ADItemStaus_Closed;
        report(EVENTStatus.CLOSE, null, null);
    }

    public void onADShow() {
        report(EVENTStatus.SHOW, null, null);
    }

    public void onClicked() {
        report(EVENTStatus.CLICKED, null, null);
    }

    /** A param whose id is -1 has no normal ad callback and reports nothing itself. */
    private void report(EVENTStatus eventStatus, String errorCode, String errorMsg) {
        if (id != -1) {
            track(getValue("type"), getValue("adAgentName"), eventStatus, code, errorCode, errorMsg);
        }
    }

    public static void splashTrack(String agent, EVENTStatus eventStatus, String code) {
        // Uses the fixed type "splash" and skips the id check, so it reports whatever the id of
        // any request is.
        track("splash", agent, eventStatus, code, null, null);
    }

    private static void track(String type, String agent, EVENTStatus eventStatus, String code, String errorCode, String errorMsg) {
        // The enum name is lowercased, so type "banner" with CLICKED gives "ad_banner_clicked",
        // and a missing type gives "ad__clicked".
        String name = "ad_" + type + "_" + eventStatus.name().toLowerCase();
        // A blacklisted name returns before any event map is built.
        if (EventBlack.getInstance().isBlack(name)) {
            return;
        }
        Map<String, Object> event = new HashMap<>();
        event.put("event", name);
        event.put("agent", agent);
        event.put("code", code);
        // errMsg is only added together with errCode, so a null errCode leaves out both.
        if (errorCode != null) {
            event.put("errCode", errorCode);
            event.put("errMsg", errorMsg);
        }
        EventUtil.getInstance().addEvent(event);
    }
}
