/*
 * Drives the partner cross promo end to end in the example game against a local stub server. It
 * covers the cache sync at start, the banner show and click, the video screen for interstitial and
 * rewarded shows, and the sync outcomes when files or the server are missing. Tests read results
 * from the Events recorder and from Robolectric shadows of the started activities and views. The
 * static started flag carries across tests, and the name order fixed on the class makes
 * appStartSyncsCacheAndShowsBanner run first.
 */
package com.ad.crosspromo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.ad.Events;
import com.ad.example.GameActivity;
import com.ad.stubs.StubServer;
import com.ad.wrapper.Rx;
import com.ssd.utils.AssetsUtils;
import com.ssd.utils.Dips;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.FixMethodOrder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

/**
 * Partner cross promo against the stub promo server (stubs/www/promo). The library syncs the
 * cache on the first start in a JVM only, so the first test (by name) takes that path.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CrossPromoTest {
    private static final File PROMO = new File("stubs/www/promo");
    /**
     * Set after the first start. Later starts call syncCache themselves, because the library's own
     * start sync has already run in this JVM.
     */
    private static boolean started;
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final Events events = new Events();
    private StubServer server;

    @After
    public void stopServer() {
        // Null when serverDownLeavesNothingAvailable has already stopped it.
        if (server != null) server.stop();
    }

    @Test
    public void appStartSyncsCacheAndShowsBanner() throws Exception {
        Activity game = start();
        // Every promo file but the list and the tablet banner (a phone shows 320x50) is cached.
        for (String file : PROMO.list()) {
            assertEquals(!file.equals("promo.json") && !file.contains("728"), new File(cache(game), file).exists());
        }
        assertEquals(true, events.last("promo_banner_available"));
        assertEquals(true, events.last("promo_video_available"));
        assertEquals(true, events.last("promo_banner_init"));
        events.await("promo_interstitial_init");

        Rx.publish("show_promo_banner", "game");
        events.await("promo_banner_loaded");
        // The loaded event's value is a map that holds the banner's view under "view".
        WebView banner = (WebView) ((Map<?, ?>) events.last("promo_banner_loaded")).get("view");
        // Sizes are compared in pixels converted from dips for the test display.
        assertEquals(Dips.dipsToIntPixels(320, game), banner.getLayoutParams().width);
        assertEquals(Dips.dipsToIntPixels(50, game), banner.getLayoutParams().height);
        assertEquals("file://" + cache(game) + "/partner_320x50.png", shadowOf(banner).getLastLoadedUrl());
        // A touch down inside the banner is enough to start a view intent for the partner game.
        banner.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals("market://details?id=com.partner.game", started(game, Intent.ACTION_VIEW).getDataString());
    }

    @Test
    public void videoScreenPlaysCountsDownAndEndsOnTheCard() throws Exception {
        Activity game = start();
        Rx.publish("show_promo_interstitial", "game");
        // The show starts VideoActivity through the game. The test builds it from that intent,
        // since Robolectric does not run started activities itself.
        ActivityController<VideoActivity> controller = Robolectric.buildActivity(VideoActivity.class,
                started(game, VideoActivity.class.getName())).setup();
        VideoActivity screen = controller.get();
        VideoView video = screen.findViewById(R.id.video_view);
        ShadowVideoView shadowVideo = shadowOf(video);
        ImageView image = screen.findViewById(R.id.imageView);
        // Both the video path and the image are set asynchronously, so the test polls until they
        // are.
        Events.await(() -> shadowVideo.getVideoPath() != null && image.getDrawable() != null);
        assertEquals(new File(cache(screen), "partner_video.mp4").getPath(), shadowVideo.getVideoPath());
        events.await("promo_interstitial_shown");

        MediaPlayer player = new MediaPlayer();
        // A 15 s duration and the prepared callback with a fresh player give the screen a player
        // to count down and mute.
        shadowVideo.setDuration(15000);
        shadowVideo.getOnPreparedListener().onPrepared(player);
        TextView counter = screen.findViewById(R.id.video_downcounter);
        View close = screen.findViewById(R.id.close_ad);
        video.seekTo(4200);
        // Lets one second of delayed main-thread work run, so the screen reacts to the new
        // position.
        idle(1);
        assertEquals("10", counter.getText().toString());
        assertEquals(View.GONE, close.getVisibility());

        ImageView sound = screen.findViewById(R.id.sound_button);
        sound.performClick();
        // Mute sets the player volume to 0 and swaps the icon; the second click restores 1 and the
        // on icon.
        assertEquals(0f, shadowOf(player).getLeftVolume(), 0);
        assertEquals(R.drawable.sound_off_btn, shadowOf(sound.getDrawable()).getCreatedFromResId());
        sound.performClick();
        assertEquals(1f, shadowOf(player).getLeftVolume(), 0);
        assertEquals(R.drawable.sound_on_btn, shadowOf(sound.getDrawable()).getCreatedFromResId());

        // Past the 5 s skip interval: the close button and the end card with 4.5 stars.
        video.seekTo(5100);
        idle(1);
        assertEquals(View.GONE, counter.getVisibility());
        assertEquals(View.VISIBLE, close.getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.starsContainer).getVisibility());
        assertEquals("(1200)", ((TextView) screen.findViewById(R.id.votes)).getText().toString());
        assertEquals(R.drawable.full_star, star(screen, R.id.star4));
        assertEquals(R.drawable.half_star, star(screen, R.id.star5));

        // Completing the video hides the sound button, and the download button then opens the same
        // target as the banner.
        shadowVideo.getOnCompletionListener().onCompletion(player);
        assertEquals(View.GONE, sound.getVisibility());
        screen.findViewById(R.id.download_button).performClick();
        assertEquals("market://details?id=com.partner.game", started(screen, Intent.ACTION_VIEW).getDataString());
        close.performClick();
        assertTrue(screen.isFinishing());
        // The screen is taken through the end of its life before the test waits for the closed
        // report.
        controller.pause().stop().destroy();
        events.await("promo_interstitial_closed");

        // The rewarded show reports under its own ids; with no skip interval it plays to the end.
        Rx.publish("skip_interval", "game", 0);
        Rx.publish("show_promo_rewarded", "game");
        controller = Robolectric.buildActivity(VideoActivity.class, started(game, VideoActivity.class.getName())).setup();
        VideoView rewarded = controller.get().findViewById(R.id.video_view);
        Events.await(() -> shadowOf(rewarded).getVideoPath() != null);
        rewarded.seekTo(5100);
        idle(1);
        // With a zero interval the close button stays hidden at 5.1 s, unlike in the interstitial
        // above.
        assertEquals(View.GONE, controller.get().findViewById(R.id.close_ad).getVisibility());
        controller.pause().stop().destroy();
        events.await("promo_rewarded_shown");
        events.await("promo_rewarded_closed");
        // Still one, so the rewarded close did not report under the interstitial's id.
        assertEquals(1, events.of("promo_interstitial_closed").size());
    }

    @Test
    public void itemWithAFileMissingOnTheServerIsLeftOut() throws Exception {
        // Only the second banner has its file served, and the video's image is missing, so the
        // banner stays available and the video does not.
        sync("{'promo_banner_320x50': [{'image_hash': 'gone.png'}, {'image_hash': 'partner_320x50.png'}],"
                + " 'promo_video': [{'video_hash': 'partner_video.mp4', 'image_hash': 'gone.png'}]}",
                "partner_320x50.png", "partner_video.mp4");
        assertEquals(true, events.last("promo_banner_available"));
        assertEquals(false, events.last("promo_video_available"));
        // Ten picks never return the item whose file is missing.
        for (int i = 0; i < 10; i++) {
            assertEquals("partner_320x50.png", PartnerPromo.getBannerJson().toBlocking().single().optString("image_hash"));
        }
    }

    @Test
    public void serverDownLeavesNothingAvailable() throws Exception {
        // A first sync makes the video available, so the second sync can show it being withdrawn.
        sync("{'promo_video': [{'video_hash': 'partner_video.mp4', 'image_hash': 'partner_video.png'}]}",
                "partner_video.mp4", "partner_video.png");
        String url = "http://localhost:" + server.port() + "/promo.json";
        server.stop();
        server = null;
        // Cleared so that last reads only the second sync's reports.
        events.all.clear();
        syncFrom(url);
        assertEquals(false, events.last("promo_banner_available"));
        assertEquals(false, events.last("promo_video_available"));
        assertEquals(false, events.last("promo_banner_init"));
        events.await("promo_interstitial_init");
        // The interstitial source emits nothing after the failed sync.
        assertTrue(PartnerPromo.getInterstitialJson().isEmpty().toBlocking().single());
    }

    /**
     * Starts the game against the stub server and waits for the cache sync; the library syncs on
     * its first start only, so later starts sync here.
     */
    private Activity start() throws Exception {
        // Serves stubs/www, so the list is at promo/promo.json; port 0 picks a free port, which
        // port() reads back.
        server = StubServer.start(0, PROMO.getParentFile());
        String base = "http://localhost:" + server.port() + "/";
        JSONObject keys = new JSONObject(AssetsUtils.getAllFileData(RuntimeEnvironment.getApplication(), "keys.json"))
                .put("gdpr_url", base + "none.json").put("promo_url", base + "promo/promo.json");
        Activity game = Robolectric.buildActivity(GameActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GameActivity.class).putExtra("keys", keys.toString()))
                .setup().get();
        if (started) PartnerPromo.syncCache(game, keys, true);
        started = true;
        // In every test here, the rewarded init report is taken as the end of the sync.
        events.await("promo_rewarded_init");
        return game;
    }

    /**
     * Serves the promo list with the named files of stubs/www/promo and syncs from it.
     */
    private void sync(String promoJson, String... files) throws Exception {
        File www = folder.newFolder();
        // Single quotes in the test's JSON become double quotes, so the lists can be written
        // inline.
        Files.write(new File(www, "promo.json").toPath(), promoJson.replace('\'', '"').getBytes());
        for (String file : files) Files.copy(new File(PROMO, file).toPath(), new File(www, file).toPath());
        server = StubServer.start(0, www);
        syncFrom("http://localhost:" + server.port() + "/promo.json");
    }

    private void syncFrom(String url) throws Exception {
        // A bare activity is enough as the sync's context; the game itself is not started.
        PartnerPromo.syncCache(Robolectric.buildActivity(Activity.class).create().get(),
                new JSONObject().put("promo_url", url), true);
        events.await("promo_rewarded_init");
    }

    private static File cache(Activity activity) {
        // Uses the external cache dir when there is one, else the internal one; the file checks
        // above read from here.
        return activity.getExternalCacheDir() != null ? activity.getExternalCacheDir() : activity.getCacheDir();
    }

    /**
     * The next intent started from the activity with that action or activity class name, once one
     * has been started.
     */
    private static Intent started(Activity from, String what) {
        Events.await(() -> shadowOf(from).peekNextStartedActivity() != null);
        // Drains started intents in order until one matches the action or the class name; intents
        // skipped on the way are consumed.
        for (Intent intent; (intent = shadowOf(from).getNextStartedActivity()) != null; ) {
            if (what.equals(intent.getAction())
                    || intent.getComponent() != null && what.equals(intent.getComponent().getClassName())) return intent;
        }
        throw new AssertionError("not started: " + what);
    }

    private static int star(Activity screen, int id) {
        // The star ImageViews hold bitmap drawables, and the shadow reports which resource each
        // bitmap was decoded from.
        return shadowOf(((BitmapDrawable) ((ImageView) screen.findViewById(id)).getDrawable()).getBitmap())
                .getCreatedFromResId();
    }

    private static void idle(int seconds) {
        // Runs the main-looper tasks that fall due within that many seconds of simulated time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }
}
