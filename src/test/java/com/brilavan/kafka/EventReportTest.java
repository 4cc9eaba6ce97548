/*
 * Exercises EventUtil's event batching and posting against a TestSupport server whose received
 * posts and response code the tests read and set. Events gather into a batch posted as one JSON
 * body with a header of app fields; a pause or a minute since the last flush sends an unfinished
 * batch. A failed post moves the batch to pendingEvents, which a pause resends at once and the
 * periodic check resends after a doubling backoff, until the fifth try drops it. The last tests
 * cover the EventBlack name list, taken from the MMKV cache or a server fetch that CfgUtils allows
 * once in three hours.
 */
package com.brilavan.kafka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.brilavan.TestSupport;
import com.brilavan.core.common.task.TaskManager;
import com.brilavan.core.common.utils.MMKVUtils;
import com.brilavan.kafka.util.CfgUtils;
import com.brilavan.kafka.util.EventBlack;
import com.brilavan.kafka.util.EventObject;
import com.brilavan.kafka.util.EventUtil;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EventReportTest {
    private TestSupport server;
    private EventUtil events;

    @Before
    public void setUp() throws Exception {
        server = new TestSupport();
        Map<String, String> settings = new HashMap<>();
        settings.put("bigData", server.url("/v2/postSdkData"));
        settings.put("appid", "1001");
        settings.put("channel", "test_cha");
        TestSupport.startSdk(settings);
        events = EventUtil.getInstance();
    }

    @After
    public void tearDown() {
        server.server.stop(0);
    }

    private static Map<String, Object> event(String name) {
        Map<String, Object> map = new HashMap<>();
        map.put("event", name);
        return map;
    }

    @Test
    public void fiveEventsArePostedAsOneBatchWithTheHeader() throws Exception {
        // In real-time mode each event is its own batch, so the first post holds one event instead
        // of five.
        boolean realTime = events.isRealTime();
        for (int i = 0; i < 5; i++) {
            events.addEvent(event("ad_msg_show"));
        }
        JSONObject batch = new JSONObject(server.posts.poll(5, TimeUnit.SECONDS));
        assertEquals(realTime ? "1" : "5", batch.getString("eventsize"));
        assertEquals("ad_msg_show", batch.getJSONArray("events").getJSONObject(0).getString("event"));
        assertEquals("1001", batch.getString("appid"));
        assertEquals("test_cha", batch.getString("channel"));
        assertEquals("com.brilavan.mediation.ad.manager", batch.getString("pn"));
        assertEquals("1", batch.getString("isNewUser"));
        assertTrue(batch.getLong("timestamp") > 0);
    }

    @Test
    public void reportZeroStopsCollection() {
        Map<String, String> settings = new HashMap<>();
        // report=0 turns collection off, so addEvent keeps nothing in the current batch.
        settings.put("report", "0");
        TestSupport.startSdk(settings);
        events.addEvent(event("ad_msg_show"));
        assertEquals(0, events.currentEvent.size());
    }

    @Test
    public void pauseAndTheMinuteFlushSendAnUnfinishedBatch() throws Exception {
        events.addEvent(event("ad_one"));
        Robolectric.buildActivity(Activity.class).setup().pause();
        assertEquals("1", new JSONObject(server.posts.poll(5, TimeUnit.SECONDS)).getString("eventsize"));

        events.addEvent(event("ad_two"));
        // Moving the last flush back 61 s lets the periodic check, expected within the 8 s poll,
        // send the open batch because a minute has passed.
        events.lastFlushTime -= 61 * 1000;
        assertEquals("ad_two", new JSONObject(server.posts.poll(8, TimeUnit.SECONDS))
                .getJSONArray("events").getJSONObject(0).getString("event"));
    }

    /**
     * The server answers 500 so the first post of ad_a is refused; the poll drains that post so
     * later polls see only the resend, and the batch must reach pendingEvents with retryTimes 1
     * before the server is set back to 200.
     */
    private EventObject refusedBatch() throws Exception {
        server.code = 500;
        events.addEvent(event("ad_a"));
        Robolectric.buildActivity(Activity.class).setup().pause();
        server.posts.poll(5, TimeUnit.SECONDS);
        assertTrue(TestSupport.await(() -> events.pendingEvents.size() == 1, 3000));
        EventObject batch = events.pendingEvents.get(0);
        assertEquals(1, batch.retryTimes);
        server.code = 200;
        return batch;
    }

    @Test
    public void aRefusedBatchIsRetriedAfterItsBackoff() throws Exception {
        EventObject batch = refusedBatch();
        // Ageing the batch by 61 s passes the one-minute wait before its first retry; the resend
        // carries retrytimes and subtimes, and success empties pendingEvents.
        batch.reportTime -= 61 * 1000;
        JSONObject retried = new JSONObject(server.posts.poll(8, TimeUnit.SECONDS));
        assertEquals("1", retried.getString("retrytimes"));
        assertTrue(retried.has("subtimes"));
        assertTrue(TestSupport.await(() -> events.pendingEvents.isEmpty(), 3000));
    }

    @Test
    public void aPauseSendsARefusedBatchAtOnce() throws Exception {
        refusedBatch();
        Robolectric.buildActivity(Activity.class).setup().pause();
        assertEquals("ad_a", new JSONObject(server.posts.poll(3, TimeUnit.SECONDS))
                .getJSONArray("events").getJSONObject(0).getString("event"));
        assertTrue(TestSupport.await(() -> events.pendingEvents.isEmpty(), 3000));
    }

    @Test
    public void aBatchThatCannotReachTheServerIsKeptAndSentLater() throws Exception {
        int closedPort;
        // Binding port 0 picks a free port, and closing the socket leaves it with no listener, so
        // the post cannot connect.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        events.bigDataUrl = "http://127.0.0.1:" + closedPort + "/v2/postSdkData";
        events.addEvent(event("ad_a"));
        Robolectric.buildActivity(Activity.class).setup().pause();
        assertTrue(TestSupport.await(() -> events.pendingEvents.size() == 1, 3000));

        events.bigDataUrl = server.url("/v2/postSdkData");
        Robolectric.buildActivity(Activity.class).setup().pause();
        assertEquals("ad_a", new JSONObject(server.posts.poll(3, TimeUnit.SECONDS))
                .getJSONArray("events").getJSONObject(0).getString("event"));
    }

    @Test
    public void aBatchIsDroppedAfterItsFifthTry() throws Exception {
        EventObject batch = refusedBatch();
        // At five tries the batch is removed without another post; the 500 ms poll confirms
        // nothing was sent.
        batch.retryTimes = 5;
        assertTrue(TestSupport.await(() -> events.pendingEvents.isEmpty(), 8000));
        assertNull(server.posts.poll(500, TimeUnit.MILLISECONDS));
    }

    @Test
    public void backoffDoublesFromOneMinute() {
        EventObject batch = new EventObject();
        assertEquals(1, batch.checkReportEnable());
        batch.report();
        assertEquals(0, batch.checkReportEnable());
        // A fresh batch may be sent (1) and one just reported must wait (0); the wait doubles from
        // one minute, so with retryTimes 4 it is 60 s × 2^3 = 480 s: 479 s ago still waits, 481 s
        // ago may send, and retryTimes 5 gives -1.
        batch.retryTimes = 4;
        batch.reportTime = System.currentTimeMillis() - 479 * 1000;
        assertEquals(0, batch.checkReportEnable());
        batch.reportTime -= 2000;
        assertEquals(1, batch.checkReportEnable());
        batch.retryTimes = 5;
        assertEquals(-1, batch.checkReportEnable());
    }

    @Test
    public void blacklistComesFromTheCacheAndDropsItsEvents() throws Exception {
        // The cached blacklist is a JSON array of names; ad_plaque_default_load is black although
        // it is not in the cache, while other names stay allowed.
        MMKVUtils.putString("sdk_kafka_black", "[\"ad_msg_show\"]");
        EventBlack.getInstance().init();
        assertTrue(EventBlack.getInstance().isBlack("ad_msg_show"));
        assertTrue(EventBlack.getInstance().isBlack("ad_plaque_default_load"));
        assertFalse(EventBlack.getInstance().isBlack("ad_msg_clicked"));
    }

    @Test
    public void serverListReplacesTheCacheUnlessEmpty() throws Exception {
        // The fetch runs on TaskManager's pool, so a rise in its completed-task count shows that
        // the fetch has finished.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) TaskManager.getInstance().executor;
        MMKVUtils.putString("sdk_kafka_black", "[\"ad_old\"]");
        // An empty names list from the server leaves the cached list in place.
        TestSupport.blackListAnswer = "{\"names\":[]}";
        CfgUtils.cfgState = 1;
        long done = pool.getCompletedTaskCount();
        EventBlack.getInstance().init();
        assertTrue(TestSupport.await(() -> pool.getCompletedTaskCount() > done, 3000));
        assertTrue(EventBlack.getInstance().isBlack("ad_old"));

        // A non-empty answer replaces both the in-memory list and the cached JSON.
        TestSupport.blackListAnswer = "{\"names\":[\"ad_new\"]}";
        EventBlack.getInstance().init();
        assertTrue(TestSupport.await(() -> EventBlack.getInstance().isBlack("ad_new"), 3000));
        assertFalse(EventBlack.getInstance().isBlack("ad_old"));
        assertEquals("[\"ad_new\"]", MMKVUtils.getString("sdk_kafka_black", ""));
    }

    @Test
    public void listFetchRunsAtMostOnceInThreeHours() {
        // Each check resets cfgState to -1 so isCfgEnable decides again from the stored fetch
        // time: time 0 allows a fetch, the call right after is refused, and a time 3 h 1 s back
        // allows it again.
        MMKVUtils.putLong("sdk_kafka_black_time", 0);
        CfgUtils.cfgState = -1;
        assertTrue(CfgUtils.isCfgEnable());
        CfgUtils.cfgState = -1;
        assertFalse(CfgUtils.isCfgEnable());
        MMKVUtils.putLong("sdk_kafka_black_time", System.currentTimeMillis() - 3 * 60 * 60 * 1000 - 1000);
        CfgUtils.cfgState = -1;
        assertTrue(CfgUtils.isCfgEnable());
    }
}
