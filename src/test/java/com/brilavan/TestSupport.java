/*
 * Tests make one TestSupport for its local server and call startSdk before anything that reads
 * settings or storage. They build requests with param, then wait with reported for posted event
 * names, or with await for main-thread results. The server keeps POST bodies in posts and answers
 * GETs with image.
 */
package com.brilavan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;

import com.brilavan.ad.common.ADParam;
import com.brilavan.ad.common.SDKManager;
import com.brilavan.core.common.net.HttpClient;
import com.brilavan.kafka.util.CfgUtils;
import com.brilavan.kafka.util.EventBlack;
import com.brilavan.kafka.util.EventObject;
import com.brilavan.kafka.util.EventUtil;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.BooleanSupplier;

import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import org.robolectric.RuntimeEnvironment;

/** A report and image server on 127.0.0.1, and the host app's start with its settings. */
public class TestSupport {
    public final HttpServer server;
    public final LinkedBlockingQueue<String> posts = new LinkedBlockingQueue<>();
    /**
     * Status sent back for POSTs; tests can change it to make posting fail.
     */
    public volatile int code = 200;
    /**
     * Body served for every GET; while it is null, GETs get 404.
     */
    public volatile byte[] image;
    /** What the fixed-host blacklist fetch answers; it never leaves the process. */
    public static volatile String blackListAnswer = "";

    public TestSupport() throws IOException {
        // Port 0 lets the system pick a free port; url reads the actual one back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = exchange.getRequestBody().readAllBytes();
            byte[] out = "ok".getBytes(StandardCharsets.UTF_8);
            int status = code;
            // Any GET path serves the same image, so picture tests only set this field.
            if ("GET".equals(exchange.getRequestMethod())) {
                out = image == null ? out : image;
                status = image == null ? 404 : 200;
            } else {
                // Each POST body is queued whole for reported to parse.
                posts.add(new String(body, StandardCharsets.UTF_8));
            }
            // The length is sent up front, matching the bytes written next.
            exchange.sendResponseHeaders(status, out.length);
            exchange.getResponseBody().write(out);
            exchange.close();
        });
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** Starts the library as the host app does, with these manifest settings. */
    public static Application startSdk(Map<String, String> settings) {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        Bundle metaData = new Bundle();
        // Every setting is stored as a string meta-data entry, which CoreManager reads during
        // init.
        settings.forEach(metaData::putString);
        info.applicationInfo.metaData = metaData;
        // Replaced before init, so any request made during init already goes through this
        // interceptor.
        HttpClient.client = new OkHttpClient.Builder().addInterceptor(chain -> {
            if (!chain.request().url().toString().startsWith(EventBlack.BLACK_LIST_URL)) {
                // Every URL other than the blacklist one goes to the real network.
                return chain.proceed(chain.request());
            }
            return new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                    .body(ResponseBody.create(null, blackListAnswer)).build();
        }).build();
        // Reset before init, since static state carries over between tests in the same process.
        CfgUtils.cfgState = 0;
        // Must come after the meta-data and the client are in place.
        SDKManager.getInstance().init(app);
        EventUtil events = EventUtil.getInstance();
        // The EventUtil singleton outlives earlier tests, so its URL, retry and pending queues,
        // and current event are reset here.
        events.bigDataUrl = "";
        events.retryEvents.clear();
        events.pendingEvents.clear();
        events.currentEvent = new EventObject();
        return app;
    }

    /** An ad request with these key, value pairs. */
    public static ADParam param(int id, String... keyValues) {
        Map<String, String> values = new HashMap<>();
        // Arguments are read in key, value pairs, so an odd count makes the last read go past the
        // end and throw.
        for (int i = 0; i < keyValues.length; i += 2) {
            values.put(keyValues[i], keyValues[i + 1]);
        }
        // For example, param(3, "type", "banner") gives code "code3", and its events are named
        // like "ad_banner_show" because the id is not -1.
        return new ADParam(id, "code" + id, values);
    }

    /** Names of the events posted until all the expected ones came or the time is up. */
    public Set<String> reported(long timeoutMs, String... expected) throws Exception {
        Set<String> names = new HashSet<>();
        long end = System.currentTimeMillis() + timeoutMs;
        // Stops early once every expected name has been seen; the returned set can hold more names
        // than were expected.
        while (!names.containsAll(Arrays.asList(expected)) && System.currentTimeMillis() < end) {
            // Runs queued main-thread tasks, such as NewPictureLoader callbacks, before each
            // check.
            shadowOf(Looper.getMainLooper()).idle();
            // Calls EventUtil.onPause each round, as an activity pause would.
            EventUtil.getInstance().onPause();
            // Waits up to 200 ms for a post, so one round takes at most about that long.
            String post = posts.poll(200, TimeUnit.MILLISECONDS);
            if (post != null) {
                // Each post is a JSON object with an "events" array, and each item in it has an
                // "event" name.
                JSONArray events = new JSONObject(post).getJSONArray("events");
                for (int i = 0; i < events.length(); i++) {
                    names.add(events.getJSONObject(i).getString("event"));
                }
            }
        }
        return names;
    }

    /** Runs the main looper until the condition holds or the time is up. */
    public static boolean await(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            // A short sleep gives background threads time between checks.
            Thread.sleep(20);
        }
        // One last check after the deadline, so a condition that becomes true at the end still
        // counts.
        return condition.getAsBoolean();
    }
}
