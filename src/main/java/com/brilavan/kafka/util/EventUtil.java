/*
 * Batches analytics events and posts them over HTTP from one background thread. addEvent appends
 * to currentEvent, and flushCurrent moves that batch to retryEvents after five events, during the
 * midnight window, after 60 s or after onPause. The thread posts every batch in retryEvents. A
 * failed batch has report called and moves to pendingEvents, where checkAndReport resends it once
 * its backoff has passed, or at once when forced, and drops it after five counted attempts.
 * currentEvent is shared between callers and the thread, so it is swapped only inside the
 * synchronized methods.
 */
package com.brilavan.kafka.util;

import android.text.TextUtils;

import com.brilavan.core.common.pattern.SingletonParent;
import com.brilavan.core.common.utils.LogUtil;
import com.brilavan.core.kinetic.api.CoreManager;

import java.net.Proxy;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class EventUtil extends SingletonParent {
    public static final String REPORT_URL = "https://d.report-host.example/v2/postSdkData";
    public OkHttpClient httpClient;
    /**
     * Batches whose first send failed; they are resent according to EventObject backoff.
     */
    public final CopyOnWriteArrayList<EventObject> pendingEvents = new CopyOnWriteArrayList<>();
    /**
     * Batches taken out of currentEvent that have not yet been posted.
     */
    public final CopyOnWriteArrayList<EventObject> retryEvents = new CopyOnWriteArrayList<>();
    /**
     * Replaced with a fresh object on every flush that has events, so a flushed batch is never
     * appended to again.
     */
    public EventObject currentEvent = new EventObject();
    public String wifiSsid = "";
    public String carrier = "";
    public String mac = "";
    public String iswifi = "0";

    public long lastFlushTime = System.currentTimeMillis();
    public String bigDataUrl = "";

    /**
     * Written by onPause on the caller's thread and read by the sender loop, hence volatile.
     */
    public volatile boolean paused = false;

    public static EventUtil getInstance() {
        return getInstance(EventUtil.class);
    }


    /**
     * Building the singleton starts the sender thread, so the first getInstance call begins the
     * posting loop.
     */
    public EventUtil() {
        httpClient = new OkHttpClient();
        httpClient = httpClient.newBuilder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .proxy(Proxy.NO_PROXY)
                .build();

        start();
    }

    /**
     * The outer loop never exits. Each pass resets tryCount, posts queued batches for up to 5 s,
     * then flushes and retries.
     */
    public void start() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                while (true) {
                    int tryCount = 0;
                    while (true) {
                        try {
                            int ret;
                            // post queued objects every 50 ms until 5 s passed, a pause or a fast success
                            do {
                                // ret ends up as the result of the last batch posted in this tick.
                                // With an empty queue it is 0, so an idle loop runs 100 ticks of
                                // 50 ms.
                                Thread.sleep(50);
                                ret = 0;
                                for (final EventObject event : retryEvents) {
                                    ret = postEvent(event.toString(), new ResultCallback() {
                                        @Override
                                        public void onResult(boolean b) {
                                            if (!b) {
                                                // report records the first attempt, so retryTimes
                                                // becomes 1 and an unforced retry waits 60 s.
                                                event.report();
                                                pendingEvents.add(event);
                                            }
                                        }
                                    });
                                    // CopyOnWriteArrayList iterates a snapshot, so removing during
                                    // the loop is allowed.
                                    retryEvents.remove(event);
                                }
                                tryCount += 50;
                            } while (tryCount < 5000 && !paused && ret != 2);

                            // The pause seen here is cleared now, so one that comes during the
                            // sends below stays set for the next pass.
                            boolean pausedNow = paused;
                            paused = false;
                            // A negative difference, which happens when the clock moves back, also
                            // triggers a flush so the timer cannot stall.
                            if (System.currentTimeMillis() - lastFlushTime < 0 || (System.currentTimeMillis() - lastFlushTime >= 60 * 1000) || pausedNow) {
                                flushCurrent();
                            }

                            if (pendingEvents.size() > 0) {
                                // Resending is forced after a pause, or when the last post
                                // succeeded within 2 s, which suggests the network is fast.
                                checkAndReport(pausedNow || (ret == 2));
                            }

                            // An exception skips this break and reruns the inner loop with
                            // tryCount unchanged, so the do loop makes one more tick before the
                            // flush step.
                            break;
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }.start();
    }

    /**
     * A forced send skips report, so it neither counts toward the five-attempt limit nor moves the
     * backoff. Success removes the batch in the callback, while failure leaves it queued.
     */
    private void checkAndReport(boolean force) {
        LogUtil.i("tj-kafka", "checkAndReprot   \uff1a fouce  =  " + force);
        for (final EventObject event : pendingEvents) {
            int ret = event.checkReportEnable();
            if (ret == -1) {
                pendingEvents.remove(event);
            } else if (ret == 1 || force) {
                postEvent(event.toString(), new ResultCallback() {
                    @Override
                    public void onResult(boolean b) {
                        if (b) {
                            pendingEvents.remove(event);
                        }
                    }
                });
                if (!force) {
                    event.report();
                }
            }
        }
    }


    /**
     * The bigData config value is cached once it is non-empty; until then each call checks the
     * config again and falls back to REPORT_URL.
     */
    private String getReportUrl() {
        if (TextUtils.isEmpty(bigDataUrl)) {
            if (CoreManager.getInstance().getMMConfig() != null && !TextUtils.isEmpty(CoreManager.getInstance().getMMConfig().getValue("bigData", ""))) {
                bigDataUrl = CoreManager.getInstance().getMMConfig().getValue("bigData", "");
            }
        }

        if (TextUtils.isEmpty(bigDataUrl)) {
            return REPORT_URL;
        }
        return bigDataUrl;
    }


    // returns 0 on failure, 1 on success, 2 on success within 2 seconds
    private int postEvent(String data, ResultCallback callback) {
        long startTime = System.currentTimeMillis();
        boolean ret = false;
        try {
            LogUtil.d("tj-kafka", "report ");
            // The JSON text is sent as raw bytes with an octet-stream type.
            RequestBody body = RequestBody.create(MediaType.parse("application/octet-stream"), data.getBytes());
            Request request = new Request.Builder().url(getReportUrl()).post(body).build();
            Response response = httpClient.newCall(request).execute();
            int code = response.code();
            String respBody = response.body().string();
            LogUtil.d("tj-kafka", "reportKafka   data  \uff1a " + data);
            LogUtil.d("tj-kafka", "reportKafka   body  \uff1a " + respBody);
            ret = code == 200;
            if (callback != null) {
                callback.onResult(ret);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            // If the callback itself throws after a success, ret is already true and the callback
            // is not called a second time with false.
            if (callback != null && !ret) {
                callback.onResult(false);
            }
        }

        // For example, a 200 reply after 1.5 s gives 2 and after 3 s gives 1. Any other code, or
        // an exception, gives 0, and an exception before the reply counts as a failed send.
        return ret ? (System.currentTimeMillis() - startTime < 2 * 1000 ? 2 : 1) : 0;
    }

    /**
     * The timer resets even when the batch is empty; an empty currentEvent is kept rather than
     * queued.
     */
    private synchronized void flushCurrent() {
        lastFlushTime = System.currentTimeMillis();
        if (currentEvent.size() > 0) {
            retryEvents.add(currentEvent);
            currentEvent = new EventObject();
        }
    }

    /**
     * A config value report of "0" drops the event. This check runs on every call, so changing the
     * config takes effect immediately.
     */
    public synchronized void addEvent(Map<String, Object> eventMap) {
        try {
            if (CoreManager.getInstance().getMMConfig() != null) {
                if (CoreManager.getInstance().getMMConfig().getValue("report", "").equals("0")) {
                    return;
                }
            }

            LogUtil.i("tj-kafka", "addEvent " + eventMap.toString());
            currentEvent.addEvent(eventMap);

            // Inside the real-time window each event is flushed alone; otherwise batches reach
            // five events before flushing, unless the 60 s timer or a pause comes first.
            if (isRealTime()) {
                flushCurrent();
            } else {
                if (currentEvent.size() >= 5) {
                    flushCurrent();
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public String getCarrier() {
        return carrier;
    }

    public String getIswifi() {
        return iswifi;
    }

    public String getMac() {
        return mac;
    }

    public String getWifissid() {
        return wifiSsid;
    }


    /**
     * Compares local time as an HHmm number. For example, 2358 and 0003 are inside the window from
     * 23:55 through 00:05, and 0006 is outside it.
     */
    public boolean isRealTime() {
        SimpleDateFormat format = new SimpleDateFormat("HHmm");
        int hhmm = Integer.parseInt(format.format(new Date()));
        return hhmm >= 2355 || hhmm <= 5;
    }

    /**
     * The sender thread sees this flag, flushes currentEvent and forces resends on its next pass.
     */
    public void onPause() {
        paused = true;
    }

    public void setCarrier(String carrier) {
        this.carrier = carrier;
    }

    public void setIswifi(String iswifi) {
        this.iswifi = iswifi;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setWifissid(String wifissid) {
        this.wifiSsid = wifissid;
    }


    public interface ResultCallback {
        void onResult(boolean ret);
    }

}
