/*
 * Drives the native message dialog and the native splash view under Robolectric against a local
 * TestSupport server that serves the ad image and collects reported events. Each test builds
 * NativeAdData with a ready bitmap, an image URL or a media view, shows the view, then moves the
 * main looper clock so close-button delays and countdowns run without real waiting. setUp starts
 * the server, points event reporting at it and creates the activity; tearDown stops the server.
 */
package com.brilavan.ad.nat;

import static com.brilavan.TestSupport.param;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilavan.TestSupport;
import com.brilavan.ad.common.ADContainer;
import com.brilavan.ad.common.ADParam;
import com.brilavan.ad.common.SDKManager;
import com.brilavan.mediation.ad.manager.R;

import java.nio.file.Files;
import java.nio.file.Paths;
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
public class NativeViewTest {
    private TestSupport server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = new TestSupport();
        // These bytes are what the server returns for image URLs; tests that set image to null
        // make the download fail instead.
        server.image = Files.readAllBytes(Paths.get("src/main/res/drawable/bg_guanggao_vigame.png"));
        // The bigData URL sends tracked events to this server's /report path, where
        // server.reported later finds them by name.
        TestSupport.startSdk(Collections.singletonMap("bigData", server.url("/report")));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.server.stop(0);
    }

    /**
     * A bitmap makes the ad ready at once; with only a URL the view has to download the image
     * first.
     */
    private NativeAdData data(ADParam param, Bitmap bitmap, String imageUrl) {
        NativeAdData data = new NativeAdData(activity, param);
        data.setBigBitmap(bitmap);
        data.setImageUrl(imageUrl);
        return data;
    }

    private static Bitmap bitmap() {
        return Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void messageDialogShowsFilledAndClosesAfterTheDelay() throws Exception {
        ADParam param = param(7, "substyle", "4", "type", "msg", "adAgentName", "sigmob");
        NativeAdData data = data(param, bitmap(), null);
        List<View> registered = new ArrayList<>();
        data.setRegisterListener((parent, views, lp) -> registered.addAll(views));
        NewNativeMsgView view = new NewNativeMsgView(activity, data);
        assertEquals("猜你喜欢", ((TextView) view.findViewById(R.id.title_text)).getText().toString());
        assertEquals("点击查看", view.buttonView.getText().toString());
        assertTrue(registered.contains(view.buttonView));

        view.showAd(param, 700, 500, 10, 20);
        assertSame(SDKManager.getInstance().getLayout("msg"), view.getParent());
        assertEquals(300, view.buttonView.getLayoutParams().width);
        assertEquals(ADParam.ADItemStaus_Opened, param.getStatus());
        // With no xdelay the close button is still hidden at 900 ms and shows by 1100 ms, so the
        // default delay lies between the two.
        idle(900);
        assertEquals(View.INVISIBLE, view.closeView.getVisibility());
        idle(200);
        assertEquals(View.VISIBLE, view.closeView.getVisibility());
        // Clicking close detaches the dialog and marks it Closed; reported then waits up to 5 s
        // for both the show and the close event.
        view.closeView.performClick();
        assertNull(view.getParent());
        assertEquals(ADParam.ADItemStaus_Closed, param.getStatus());
        assertTrue(server.reported(5000, "ad_msg_show", "ad_msg_close").containsAll(List.of("ad_msg_show", "ad_msg_close")));
    }

    @Test
    public void buttonIsSizedForEachSubstyle() {
        // Substyle 5 gives a full-width button 50 high, while substyle 6 gives a 300-wide button
        // and a top margin of 20 above the media.
        NewNativeMsgView five = new NewNativeMsgView(activity, data(param(1, "substyle", "5"), bitmap(), null));
        five.showAd(five.adParam, 700, 300, 0, 0);
        assertEquals(50, five.buttonView.getLayoutParams().height);
        assertEquals(LinearLayout.LayoutParams.MATCH_PARENT, five.buttonView.getLayoutParams().width);

        NewNativeMsgView six = new NewNativeMsgView(activity, data(param(2, "substyle", "6"), bitmap(), null));
        six.showAd(six.adParam, 700, 400, 0, 0);
        assertEquals(300, six.buttonView.getLayoutParams().width);
        assertEquals(20, ((LinearLayout.LayoutParams) six.mediaContainer.getLayoutParams()).topMargin);
    }

    @Test
    public void closeDelayComesFromXdelay() {
        // xdelay sets the close delay in milliseconds: 0 shows the button at once, while 2500
        // keeps it hidden at 2400 ms and shows it by 2600 ms.
        NewNativeMsgView now = new NewNativeMsgView(activity, data(param(1, "substyle", "4", "xdelay", "0"), bitmap(), null));
        now.showAd(now.adParam, 700, 500, 0, 0);
        assertEquals(View.VISIBLE, now.closeView.getVisibility());

        NewNativeMsgView later = new NewNativeMsgView(activity, data(param(2, "substyle", "4", "xdelay", "2500"), bitmap(), null));
        later.showAd(later.adParam, 700, 500, 0, 0);
        idle(2400);
        assertEquals(View.INVISIBLE, later.closeView.getVisibility());
        idle(200);
        assertEquals(View.VISIBLE, later.closeView.getVisibility());
    }

    @Test
    public void messageDialogWaitsForItsImageOrFails() throws Exception {
        ADParam param = param(1, "substyle", "5");
        NewNativeMsgView view = new NewNativeMsgView(activity, data(param, null, server.url("/img.png")));
        // With only a URL, showAd does not attach the dialog yet; it attaches once the download
        // finishes, and the image then sits in the media container.
        view.showAd(param, 700, 500, 0, 0);
        assertNull(view.getParent());
        assertTrue(TestSupport.await(() -> view.getParent() != null, 5000));
        assertTrue(view.mediaContainer.findViewById(R.id.img_big) != null);

        // Substyle 3 is refused by the constructor itself, which marks OpenFail without any showAd
        // call.
        ADParam badStyle = param(2, "substyle", "3");
        new NewNativeMsgView(activity, data(badStyle, bitmap(), null));
        assertEquals(ADParam.ADItemStaus_OpenFail, badStyle.getStatus());

        ADParam noImage = param(3, "substyle", "4");
        new NewNativeMsgView(activity, data(noImage, null, null));
        assertEquals(ADParam.ADItemStaus_OpenFail, noImage.getStatus());

        ADParam badUrl = param(4, "substyle", "4");
        // With no image bytes the download fails, and OpenFail arrives later on its own.
        server.image = null;
        new NewNativeMsgView(activity, data(badUrl, null, server.url("/missing.png")));
        assertTrue(TestSupport.await(() -> badUrl.getStatus() == ADParam.ADItemStaus_OpenFail, 5000));
    }

    @Test
    public void mediaViewShowsAtOnce() {
        ADParam param = param(1, "substyle", "4");
        NativeAdData data = data(param, null, null);
        View media = new View(activity);
        // A ready media view needs no download, so showAd attaches the dialog at once with the
        // media view inside the media container.
        data.setMediaView(media);
        NewNativeMsgView view = new NewNativeMsgView(activity, data);
        view.showAd(param, 700, 500, 0, 0);
        assertSame(view.mediaContainer, media.getParent());
        assertTrue(view.getParent() != null);
    }

    @Test
    public void splashCountsDownAndClosesInItsContainer() {
        ADParam param = param(5, "type", "splash");
        NativeSplashView view = new NativeSplashView(activity, data(param, bitmap(), null));
        // The skip label counts down from the first tick, showing 4 s left at 150 ms, and by 4150
        // ms the splash removes itself and marks the param Closed.
        view.showAd(param, new ADContainer(activity));
        assertSame(activity.findViewById(android.R.id.content), view.getParent());
        idle(150);
        assertEquals("跳过4s", view.skipView.getText().toString());
        idle(4000);
        assertNull(view.getParent());
        assertEquals(ADParam.ADItemStaus_Closed, param.getStatus());

        NativeSplashView skipped = new NativeSplashView(activity, data(param(6), bitmap(), null));
        // With no container the splash goes into the SDK's natSplash layout instead, and clicking
        // skip removes it before the countdown ends.
        skipped.showAd(skipped.adParam, null);
        assertSame(SDKManager.getInstance().getLayout("natSplash"), skipped.getParent());
        skipped.skipView.performClick();
        assertNull(skipped.getParent());
    }

    @Test
    public void splashWithoutCallbackTracksItsEvents() throws Exception {
        // With id -1 the splash view reports its own lifecycle events: after the image loads and
        // skip is clicked, all four names must reach the server.
        ADParam param = param(-1, "adAgentName", "sigmob");
        NativeSplashView view = new NativeSplashView(activity, data(param, null, server.url("/img.png")));
        view.showAd(param, null);
        assertTrue(TestSupport.await(() -> view.getParent() != null, 5000));
        view.skipView.performClick();
        String[] names = {"ad_splash_selfshow", "ad_splash_loadsucc", "ad_splash_show", "ad_splash_close"};
        assertTrue(server.reported(5000, names).containsAll(List.of(names)));

        server.image = null;
        new NativeSplashView(activity, data(param(-1), null, server.url("/missing.png")));
        assertTrue(server.reported(5000, "ad_splash_loadfail").contains("ad_splash_loadfail"));
    }
}
