/*
 * Runs the Sigmob message and splash agents under Robolectric, with events reported to a local
 * TestSupport server. Each test idles the main looper briefly after a load so the load callback
 * runs before the ADParam status is checked. Message ads are then shown through NewNativeMsgView;
 * splash ads open either in an ADContainer or through the agent's direct openSplash.
 * WindNativeUnifiedAd.patternType is static, so tearDown resets it to 2 for the next test.
 */
package com.norneVio;

import static com.brilavan.TestSupport.param;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.brilavan.TestSupport;
import com.brilavan.ad.common.ADContainer;
import com.brilavan.ad.common.ADParam;
import com.brilavan.ad.common.SDKManager;
import com.brilavan.ad.nat.NativeAdData;
import com.brilavan.ad.nat.NewNativeMsgView;
import com.norneVio.ADAgents.SigmobMsgAgent;
import com.norneVio.ADAgents.SigmobSplashAgent;
import com.sigmob.windad.R;
import com.sigmob.windad.WindAds;
import com.sigmob.windad.natives.WindNativeUnifiedAd;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SigmobAgentTest {
    private TestSupport server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = new TestSupport();
        TestSupport.startSdk(Collections.singletonMap("bigData", server.url("/report")));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        WindNativeUnifiedAd.patternType = 2;
        server.server.stop(0);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private NewNativeMsgView loadAndShowMsg(SigmobMsgAgent agent, ADParam param) {
        agent.loadMsg(param);
        // 10 ms of idle lets the load callback run before the status is checked.
        idle(10);
        assertEquals(ADParam.ADItemStaus_LoadSuccess, param.getStatus());
        NewNativeMsgView view = new NewNativeMsgView(activity, param.getNativeData());
        view.showAd(param, 700, 500, 0, 0);
        idle(100);
        return view;
    }

    @Test
    public void messageAdLoadsRendersReportsClicksAndCloses() throws Exception {
        SigmobMsgAgent agent = new SigmobMsgAgent();
        ADParam param = param(11, "substyle", "4", "type", "msg", "adAgentName", "sigmob");
        NewNativeMsgView view = loadAndShowMsg(agent, param);
        // The ad's image is placed in img_big as a ColorDrawable.
        assertTrue(((ImageView) view.findViewById(R.id.img_big)).getDrawable() instanceof ColorDrawable);
        view.buttonView.performClick();
        assertTrue(server.reported(5000, "ad_msg_clicked").contains("ad_msg_clicked"));

        agent.closeMsg(param);
        assertEquals(ADParam.ADItemStaus_Closed, param.getStatus());
        assertNull(view.dialogView.getParent());
    }

    @Test
    public void videoAdGetsItsMediaViewAndDislikeRemovesIt() {
        // Pattern type 4 gives a video ad, whose media view the dialog places in its media
        // container inside another view rather than directly.
        WindNativeUnifiedAd.patternType = 4;
        ADParam param = param(12, "substyle", "5");
        NewNativeMsgView view = loadAndShowMsg(new SigmobMsgAgent(), param);
        assertEquals(1, view.mediaContainer.getChildCount());
        assertNotSame(param.getNativeData().getMediaView(), view.mediaContainer.getChildAt(0));

        ArrayList<View> dislike = new ArrayList<>();
        // The dislike option is found by its label; clicking it closes the dialog just as closeMsg
        // does.
        view.findViewsWithText(dislike, "不感兴趣", View.FIND_VIEWS_WITH_TEXT);
        dislike.get(0).performClick();
        assertNull(view.dialogView.getParent());
        assertEquals(ADParam.ADItemStaus_Closed, param.getStatus());
    }

    @Test
    public void messageAdFailsWithoutButtonOrPlacement() {
        ADParam param = param(13);
        new SigmobMsgAgent().loadMsg(param);
        idle(10);
        NativeAdData data = param.getNativeData();
        List<View> views = Collections.singletonList(new View(activity));
        // Registering views that leave out the ad's button fails the open, and the status becomes
        // OpenFail.
        data.registerView(new FrameLayout(activity), views, new FrameLayout.LayoutParams(-1, -1));
        assertEquals(ADParam.ADItemStaus_OpenFail, param.getStatus());

        // An ADParam with an empty string and no settings ends in LoadFail.
        ADParam empty = new ADParam(14, "", Collections.emptyMap());
        new SigmobMsgAgent().loadMsg(empty);
        idle(10);
        assertEquals(ADParam.ADItemStaus_LoadFail, empty.getStatus());
    }

    @Test
    public void overlappingMessageLoadsKeepEachParamsOwnAd() {
        SigmobMsgAgent msgAgent = new SigmobMsgAgent();
        ADParam first = param(15);
        ADParam second = param(16);
        // Two loads started on one agent before either answers must each end in LoadSuccess on
        // their own param.
        msgAgent.loadMsg(first);
        msgAgent.loadMsg(second);
        idle(10);
        assertEquals(ADParam.ADItemStaus_LoadSuccess, first.getStatus());
        assertEquals(ADParam.ADItemStaus_LoadSuccess, second.getStatus());
    }

    @Test
    public void loadedSplashOpensInItsContainerAndCloses() throws Exception {
        SigmobSplashAgent agent = new SigmobSplashAgent();
        ADParam param = param(21, "type", "splash", "adAgentName", "sigmob");
        agent.loadSplash(param);
        idle(10);
        assertEquals(ADParam.ADItemStaus_LoadSuccess, param.getStatus());
        // The loaded splash opens in the activity's content view with the SDK's ad view as the
        // only child of splash_container, and it closes itself within 5 s.
        agent.openSplash(param, new ADContainer(activity));
        View rootView = agent.rootView;
        assertSame(activity.findViewById(android.R.id.content), rootView.getParent());
        assertEquals(1, ((ViewGroup) rootView.findViewById(R.id.splash_container)).getChildCount());
        idle(5000);
        assertNull(rootView.getParent());
        assertEquals(ADParam.ADItemStaus_Closed, param.getStatus());
        assertTrue(server.reported(5000, "ad_splash_show", "ad_splash_close").contains("ad_splash_close"));

        // Opening a param that was never loaded shows nothing, leaving rootView null.
        agent.openSplash(param(22), new ADContainer(activity));
        assertNull(agent.rootView);
        ADParam empty = new ADParam(23, "", Collections.emptyMap());
        agent.loadSplash(empty);
        idle(10);
        assertEquals(ADParam.ADItemStaus_LoadFail, empty.getStatus());
    }

    @Test
    public void directSplashShowsInTheSplashLayerAndTracks() throws Exception {
        SigmobSplashAgent agent = new SigmobSplashAgent();
        // The direct form initialises the Sigmob SDK with the given app id before loading.
        agent.openSplash("code31", "app31", "key31");
        assertEquals("app31", WindAds.sharedAds().options.appId);
        idle(10);
        View rootView = agent.rootView;
        assertSame(SDKManager.getInstance().getLayout("splash"), rootView.getParent());
        // Child 1 of rootView is the SDK's ad frame: its first child is the ad, clicked for
        // ad_splash_clicked, and its second is skip, which closes the splash.
        ViewGroup ad = (ViewGroup) ((ViewGroup) rootView).getChildAt(1);
        ad.getChildAt(0).performClick();
        ad.getChildAt(1).performClick();
        assertNull(rootView.getParent());
        String[] names = {"ad_splash_loadsucc", "ad_splash_clicked", "ad_splash_close"};
        assertTrue(server.reported(5000, names).containsAll(List.of(names)));

        // An empty code makes the load fail and report ad_splash_loadfail.
        agent.openSplash("", "app31", "key31");
        idle(10);
        assertTrue(server.reported(5000, "ad_splash_loadfail").contains("ad_splash_loadfail"));
    }

    @Test
    public void directSplashIsRemovedSixSecondsAfterLoadWithoutClose() {
        SigmobSplashAgent agent = new SigmobSplashAgent();
        agent.openSplash("code32", "app32", "key32");
        // A 10 s fetch delay, set before the looper runs, keeps the SDK from closing the ad first,
        // so only the agent's own timer can remove it.
        agent.mWindSplashAD.request.setFetchDelay(10);
        idle(10);
        View rootView = agent.rootView;
        // At 5910 ms after opening it still shows; by 6110 ms the agent has removed it, so its
        // timer fires about 6 s after the load.
        idle(5900);
        assertTrue(agent.isADShowing);
        idle(200);
        assertFalse(agent.isADShowing);
        assertNull(rootView.getParent());
    }
}
