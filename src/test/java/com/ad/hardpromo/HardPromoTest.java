/*
 * Exercises the built-in hard promo of the example game: its init and availability reports, the
 * asset banner, the player screen for interstitial and rewarded shows, and the redraw of a promo
 * when a show returns. The promo is read through HardPromo.randomPromoObservable. Availability
 * follows the partner promo's reports published on the bus, and its last state is kept in the
 * amad_storage preferences. OtherGame swaps in an asset set with a rewritten promo.json, so a test
 * can control the promo list.
 */
package com.ad.hardpromo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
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
import com.ad.wrapper.ActivityLifecycle;
import com.ad.wrapper.Rx;
import com.ssd.utils.AssetsUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

/**
 * Hard promo from the example game. HardPromo's chains are static and read the stored availability
 * on the first activity only, so each test has its own Robolectric sandbox (a distinct
 * instrumentedPackages entry gives a fresh class loader), as in a new app process.
 */
@RunWith(RobolectricTestRunner.class)
public class HardPromoTest {
    /**
     * Points at the raw hard_promo resource of the com.ad.wrapper package, the URI the player is
     * expected to load.
     */
    private static final String VIDEO = "android.resource://com.ad.wrapper/" + R.raw.hard_promo;
    /**
     * Static because Robolectric builds OtherGame itself; otherGame sets it before the build.
     */
    private static AssetManager otherAssets;
    private final Events events = new Events();

    /**
     * The example game built with another promo.json.
     */
    public static class OtherGame extends GameActivity {
        @Override
        public AssetManager getAssets() {
            return otherAssets;
        }
    }

    @Test
    public void gameShowsBannerAndPlayerAndPicksAgainOnReturn() {
        // Registers a 15 s duration with no preparation delay, so the shadow player can prepare
        // this video.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(VIDEO), new ShadowMediaPlayer.MediaInfo(15000, 0));
        Activity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        Events.await(() -> promo() != null);
        assertEquals("Our Other Game", promo().title);
        assertEquals(true, events.last("hard_promo_banner_init"));
        // Both the interstitial and the rewarded inits must have been reported.
        assertFalse(events.of("hard_interstitial_init").isEmpty() || events.of("hard_rewarded_init").isEmpty());
        // Availability may be reported more than once, and at least one report must be true.
        assertTrue(events.of("hard_promo_available").stream().anyMatch(e -> e.get("value").equals(true)));
        partnerPromoAvailable();

        Rx.publish("show_hard_promo_banner", "game");
        events.await("hard_promo_banner_loaded");
        WebView banner = (WebView) ((Map<?, ?>) events.last("hard_promo_banner_loaded")).get("view");
        // The hard banner loads its image from the app's assets, not from a cache.
        assertEquals("file:///android_asset/hard_320x50.png", shadowOf(banner).getLastLoadedUrl());

        Rx.publish("show_hard_interstitial", "game");
        Events.await(() -> shadowOf(game).peekNextStartedActivityForResult() != null);
        IntentForResult shown = shadowOf(game).getNextStartedActivityForResult();
        // The player is started for a result with this code; promoWhoseVideoIsMissing sends
        // results back under the same code.
        assertEquals(228, shown.requestCode);
        ActivityController<PlayerActivity> controller = Robolectric.buildActivity(PlayerActivity.class, shown.intent).setup();
        PlayerActivity player = controller.get();
        VideoView video = player.findViewById(R.id.video_view);
        ShadowVideoView shadowVideo = shadowOf(video);
        assertEquals(VIDEO, shadowVideo.getVideoURIString());
        assertEquals(ShadowVideoView.START, shadowVideo.getCurrentVideoState());

        MediaPlayer media = MediaPlayer.create(player, R.raw.hard_promo);
        // A player made from the raw resource is handed to the prepared callback, so the screen
        // can count down and mute it.
        shadowVideo.getOnPreparedListener().onPrepared(media);
        // The player's position and the view's position both read 4.2 s.
        shadowOf(media).setCurrentPosition(4200);
        video.seekTo(4200);
        idle();
        TextView counter = player.findViewById(R.id.video_downcounter);
        View close = player.findViewById(R.id.close);
        assertEquals("10", counter.getText().toString());
        assertEquals(View.GONE, close.getVisibility());

        ImageView sound = player.findViewById(R.id.sound_button);
        sound.performClick();
        assertEquals(0f, shadowOf(media).getLeftVolume(), 0);
        assertEquals(R.drawable.sound_off_btn, shadowOf(sound.getDrawable()).getCreatedFromResId());
        sound.performClick();
        assertEquals(1f, shadowOf(media).getLeftVolume(), 0);

        // Past the 5 s skip interval: the close button and the stars; the card shows at the end.
        video.seekTo(5100);
        idle();
        assertEquals(View.GONE, counter.getVisibility());
        assertEquals(View.VISIBLE, close.getVisibility());
        assertEquals("(350)", ((TextView) player.findViewById(R.id.votes)).getText().toString());
        assertEquals(View.VISIBLE, player.findViewById(R.id.stars_container).getVisibility());
        shadowVideo.getOnCompletionListener().onCompletion(media);
        idle();
        // At the card the sound button is hidden but keeps its space.
        assertEquals(View.VISIBLE, player.findViewById(R.id.interstitial).getVisibility());
        assertEquals(View.INVISIBLE, sound.getVisibility());

        // A touch down, not a click, opens the game's store target.
        player.findViewById(R.id.download_button).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals("market://details?id=com.example.othergame", shadowOf(player).getNextStartedActivity().getDataString());
        close.performClick();
        assertTrue(player.isFinishing());
        controller.pause().stop().destroy();
        // Hard promo closes are reported under the partner promo's event id and told apart by
        // promoId.
        assertEquals("hard_promo", events.of("promo_interstitial_closed").get(0).get("promoId"));

        // The return draws a promo at once, on this thread (the promo reads run on others).
        List<HardPromo.Promo> picks = new ArrayList<>();
        // skip(1) drops the first value the subscription receives, and the filter keeps only
        // values emitted on a thread that has a looper.
        HardPromo.randomPromoObservable.skip(1).filter(p -> Looper.myLooper() != null).subscribe(picks::add);
        shadowOf(game).receiveResult(shown.intent, Activity.RESULT_CANCELED, null);
        // Exactly one pick has already been made when receiveResult returns.
        assertEquals(1, picks.size());

        Rx.publish("show_hard_rewarded", "game");
        Events.await(() -> shadowOf(game).peekNextStartedActivityForResult() != null);
        Robolectric.buildActivity(PlayerActivity.class, shadowOf(game).getNextStartedActivityForResult().intent)
                .setup().pause().stop().destroy();
        events.await(() -> "hard_promo".equals(events.last("promo_rewarded_shown")));
        events.await("promo_rewarded_closed");
    }

    @Test
    @Config(instrumentedPackages = "sandbox.missing")
    public void promoWhoseVideoIsMissingIsSkipped() throws Exception {
        // A promo whose video is absent from the assets comes first in the list.
        Activity game = otherGame("[{'video': 'gone.mp4', 'title': 'Gone'}, {'video': 'hard_promo.mp4', 'title': 'Kept'}]");
        Events.await(() -> promo() != null);
        for (int i = 0; i < 20; i++) {
            assertEquals("Kept", promo().title);
            // Each result under the player's code draws again, giving twenty chances to pick the
            // missing one.
            ActivityLifecycle.onActivityResult(game, 228, Activity.RESULT_OK, null);
        }
    }

    @Test
    @Config(instrumentedPackages = "sandbox.none")
    public void withoutPromoThePlayerClosesAtOnce() throws Exception {
        Activity game = otherGame("[{'video': 'gone.mp4'}]");
        // The only promo's video is missing, so resolution fails and is logged under the "inner"
        // tag.
        Events.await(() -> ShadowLog.getLogsForTag("inner").stream().anyMatch(l -> l.msg.equals("Can't resolve promo")));
        partnerPromoAvailable();
        Rx.publish("show_hard_interstitial", "game");
        Events.await(() -> shadowOf(game).peekNextStartedActivityForResult() != null);
        IntentForResult shown = shadowOf(game).getNextStartedActivityForResult();
        ActivityController<PlayerActivity> player = Robolectric.buildActivity(PlayerActivity.class, shown.intent).setup();
        // With no promo to play, the player finishes during setup, and the close is still
        // reported.
        assertTrue(player.get().isFinishing());
        player.pause().stop().destroy();
        events.await("promo_interstitial_closed");
        // The return finds no promo list to draw from: nothing is picked, nothing throws.
        shadowOf(game).receiveResult(shown.intent, Activity.RESULT_CANCELED, null);
        assertNull(promo());
    }

    @Test
    @Config(instrumentedPackages = "sandbox.stored")
    public void storedAvailabilityIsReadAtStartAndFollowsPartnerPromo() {
        // Mode 0 is MODE_PRIVATE.
        SharedPreferences store = RuntimeEnvironment.getApplication().getSharedPreferences("amad_storage", 0);
        // Stored before the start, so the start reads the interstitial as off; the banner has no
        // stored value and starts on.
        store.edit().putBoolean("available_interstitial", false).commit();
        Activity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        events.await("hard_promo_available");
        events.await("hard_promo_banner_available");
        assertEquals(false, events.of("hard_promo_available").get(0).get("value"));
        assertEquals(true, events.of("hard_promo_banner_available").get(0).get("value"));
        events.await("promo_rewarded_init"); // the partner sync has reported; now set its values
        // Asked for while unavailable; the single start checked below shows that this request was
        // dropped, not queued.
        Rx.publish("show_hard_interstitial", "game"); // unavailable: no player

        // Partner video available turns the hard interstitial on, and partner banner unavailable
        // turns the hard banner off; both land in the store.
        Rx.publish("promo_video_available", "promo", true);
        Rx.publish("promo_banner_available", "promo", false);
        events.await(() -> Boolean.TRUE.equals(events.last("hard_promo_available")));
        events.await(() -> Boolean.FALSE.equals(events.last("hard_promo_banner_available")));
        Events.await(() -> store.getBoolean("available_interstitial", false));
        Events.await(() -> !store.getBoolean("available_standard_banner", true));

        Rx.publish("show_hard_interstitial", "game");
        Events.await(() -> shadowOf(game).peekNextStartedActivityForResult() != null);
        shadowOf(game).getNextStartedActivityForResult();
        // Only the second request started a player.
        assertNull(shadowOf(game).getNextStartedActivityForResult());

        // A banner asked for while unavailable is built once, when it is available again.
        int banners = events.of("hard_promo_banner_loaded").size();
        Rx.publish("show_hard_promo_banner", "game");
        Rx.publish("promo_banner_available", "promo", true);
        events.await(() -> events.of("hard_promo_banner_loaded").size() > banners);
        // Exactly one banner was built for the single request.
        assertEquals(banners + 1, events.of("hard_promo_banner_loaded").size());
    }

    @Test
    @Config(instrumentedPackages = "sandbox.nets")
    public void adTypeMissingFromAppJsonLeavesTheOthers() throws Exception {
        String keys = AssetsUtils.getAllFileData(RuntimeEnvironment.getApplication(), "keys.json")
                .replace("\"banner\": [\"network\", \"crosspromo\"],", "");
        Robolectric.buildActivity(GameActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GameActivity.class).putExtra("keys", keys)).setup();
        Events.await(() -> promo() != null);
        assertFalse(events.of("hard_rewarded_init").isEmpty());
        // The rewarded type still inits while the banner type does not.
        assertTrue(events.of("hard_promo_banner_init").isEmpty());
    }

    /**
     * With no partner promo server here, its sync turns the hard promo off: once it has reported,
     * the partner promo is made available.
     */
    private void partnerPromoAvailable() {
        events.await("promo_rewarded_init");
        Rx.publish("promo_video_available", "promo", true);
        Rx.publish("promo_banner_available", "promo", true);
    }

    private static HardPromo.Promo promo() {
        // Blocks until the observable gives its first value.
        return HardPromo.randomPromoObservable.toBlocking().first();
    }

    /**
     * Starts OtherGame: the example's assets with promo.json's promo_video list replaced.
     */
    private static Activity otherGame(String promoVideos) throws Exception {
        File apk = File.createTempFile("game", ".apk");
        // The zip is a throwaway asset package, removed when the JVM exits.
        apk.deleteOnExit();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(apk))) {
            for (File file : new File("example/assets").listFiles()) {
                // Every file in example/assets is copied under assets/, with promo.json replaced
                // by one that holds only promo_video with the given list.
                out.putNextEntry(new ZipEntry("assets/" + file.getName()));
                out.write(file.getName().equals("promo.json")
                        ? ("{'promo_video': " + promoVideos + "}").replace('\'', '"').getBytes()
                        : Files.readAllBytes(file.toPath()));
            }
        }
        otherAssets = new AssetManager();
        // otherAssets must be set before the build below, since OtherGame.getAssets returns it.
        otherAssets.addAssetPath(apk.getPath());
        return Robolectric.buildActivity(OtherGame.class).setup().get();
    }

    private static void idle() {
        // Runs the main-looper work due in the next simulated second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
