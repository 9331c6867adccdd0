/*
 * Checks the consent flow of the example game against a local stub server: the policy screen shown
 * at start, a stored acceptance, a failing server, and the register policy shown on request. Each
 * test starts the game with keys read from example/assets/keys.json and pointed at the server. It
 * then opens whatever screen the game started, presses its buttons, and reads the events and the
 * gdpr_storage preferences. A fresh sandbox per test keeps one test's static chains out of the
 * next.
 */
package com.ad.gdpr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.TextView;

import com.ad.Events;
import com.ad.example.GameActivity;
import com.ad.stubs.StubServer;
import com.ad.wrapper.Rx;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * GDPRHandler's static chains run once per class loader, as once per app process. Each test asks
 * for its own Robolectric sandbox (a distinct, unused instrumentedPackages value), so each test
 * starts as a fresh process would.
 */
@RunWith(RobolectricTestRunner.class)
public class GdprTest {
    private StubServer server;
    /**
     * Made per test, so it records only this test's events.
     */
    private final Events events = new Events();
    private GameActivity game;

    @Before
    public void serve() throws Exception {
        // Port 0 lets the server pick a free port, which startGame reads back.
        server = StubServer.start(0, new File("stubs/www"));
    }

    @After
    public void stop() {
        server.stop();
    }

    /** Starts the game with its keys.json, overridden by the given key/value pairs. */
    private void startGame(Object... keys) throws Exception {
        JSONObject json = new JSONObject(new String(Files.readAllBytes(Paths.get("example/assets/keys.json"))));
        String stub = "http://localhost:" + server.port();
        json.put("gdpr_url", stub + "/gdpr.json").put("promo_url", stub + "/promo/promo.json");
        // Later pairs override both the file and the URLs set above; an odd count throws.
        for (int i = 0; i < keys.length; i += 2) json.put((String) keys[i], keys[i + 1]);
        game = Robolectric.buildActivity(GameActivity.class, new Intent().putExtra("keys", json.toString())).setup().get();
    }

    private <T extends Activity> ActivityController<T> openedScreen(Class<T> screen) {
        // The game starts screens itself. This waits for one, checks its class and builds it from
        // the same intent.
        Events.await(() -> shadowOf(game).peekNextStartedActivity() != null);
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(screen, started).setup();
    }

    private static void close(ActivityController<?> screen, int button) {
        screen.get().findViewById(button).performClick();
        assertTrue(screen.get().isFinishing());
        // Takes the screen through pause, stop and destroy, as a real finish would, before the
        // caller waits for reports.
        screen.pause().stop().destroy();
    }

    private SharedPreferences storage() {
        // Uses the same file and mode that Events.startGameWithPolicyAccepted writes.
        return RuntimeEnvironment.getApplication().getSharedPreferences("gdpr_storage", Context.MODE_PRIVATE);
    }

    @Test
    @Config(instrumentedPackages = "sandbox.start")
    public void startShowsServerPolicyAndStoresItsAcceptance() throws Exception {
        startGame();
        ActivityController<ShortGDPRContentActivity> screen = openedScreen(ShortGDPRContentActivity.class);
        // The request is reported, but nothing is accepted until the button is pressed.
        assertEquals(true, events.last("policy_request"));
        assertTrue(events.of("policy_accepted").isEmpty());

        TextView text = screen.get().findViewById(R.id.gdpr_text);
        Spanned shown = (Spanned) text.getText();
        // Checks the first link in the shown policy text, both its target and its visible words.
        URLSpan link = shown.getSpans(0, shown.length(), URLSpan.class)[0];
        assertEquals("http://localhost:18080/privacy.html", link.getURL());
        assertEquals("Privacy Policy", shown.subSequence(shown.getSpanStart(link), shown.getSpanEnd(link)).toString());

        close(screen, R.id.gdpr_accept);
        events.await(() -> "base".equals(events.last("policy_accepted")));
        events.await("policy_closed");
        // The acceptance is remembered under the base key.
        assertTrue(storage().getBoolean("base_policy_storage_status", false));
    }

    @Test
    @Config(instrumentedPackages = "sandbox.stored")
    public void storedAcceptanceIsReportedAtStartWithoutScreen() throws Exception {
        // Stored before the start, as after an earlier run in which the policy was accepted.
        storage().edit().putBoolean("base_policy_storage_status", true).commit();
        startGame();
        events.await(() -> "base".equals(events.last("policy_accepted")));
        events.await("gdpr_ready");
        // No screen is started when the acceptance is stored.
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    @Config(instrumentedPackages = "sandbox.down")
    public void serverDownGivesErrorAndNoScreen() throws Exception {
        server.stop();
        startGame();
        events.await("gdpr_error_response");
        // Asking for the policy after the failed fetch reports an error for the base policy
        // instead of opening a screen.
        Rx.publish("show_policy_content_local", "game");
        events.await(() -> "base".equals(events.last("policy_error")));
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    @Config(instrumentedPackages = "sandbox.register")
    public void registerScreenOnRequestDisagreeClosesAgreeStores() throws Exception {
        // With gdpr_support "none" and auth_gdpr on, no screen opens at start, and the register
        // policy opens on request.
        startGame("gdpr_support", "none", "auth_gdpr", true);
        events.await("gdpr_ready");
        assertNull(shadowOf(game).getNextStartedActivity());

        Rx.publish("show_register_policy_content_local", "game");
        close(openedScreen(GDPRContentActivity.class), R.id.gdpr_disagree);
        events.await("policy_closed");
        // Disagree closes the screen without reporting any acceptance.
        assertTrue(events.of("policy_accepted").isEmpty());

        Rx.publish("show_register_policy_content_local", "game");
        close(openedScreen(GDPRContentActivity.class), R.id.gdpr_accept);
        events.await(() -> "register".equals(events.last("policy_accepted")));
        // Polled, since the flag may be written after the accepted report.
        Events.await(() -> storage().getBoolean("register_policy_storage_status", false));
    }
}
