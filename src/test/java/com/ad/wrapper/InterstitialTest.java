/*
 * Starts StubServer on a free port over stubs/www and launches the game through Events.startGame.
 * The first test follows interstitial requests through four stages: behind the base policy, to the
 * network, to the promo and hard promo fallbacks, and after ad_disabled. Each check waits on
 * events the library publishes, so every step relies on the one before having finished. The second
 * test starts with a stored policy acceptance and expects the first show to go straight to the
 * network.
 */
package com.ad.wrapper;

import static org.junit.Assert.assertEquals;

import com.ad.Events;
import com.ad.stubs.StubServer;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class InterstitialTest {

    @Test
    public void interstitialShowsFirstSourceBehindDelayAndPolicy() throws Exception {
        StubServer server = StubServer.start(0, new File("stubs/www"));
        Events events = new Events();
        Events.startGame(server);
        events.await("promo_interstitial_init");
        events.await("gdpr_ready");
        events.await(() -> Boolean.TRUE.equals(events.last("interstitial_ready")));
        // The delay arrives as a Long, so the expected value must be 30L; an int 30 would not
        // equal it.
        assertEquals(30L, events.last("set_current_interstitial_delay"));

        // While the base policy is needed the request shows it, and is asked again once it closes
        events.show("show_interstitial", "show_policy_content_local");
        // The policy is still open, so the network has not been asked yet.
        assertEquals(0, events.of("show_interstitial_network").size());
        Thread.sleep(2100);
        Rx.publish("policy_accepted", "policy", "base");
        Rx.publish("policy_closed", "policy");
        events.await("show_interstitial_network");
        // One network show leads to exactly one restart_timer, after which interstitial_ready
        // turns false until the delay passes.
        events.await(() -> events.of("restart_timer").size() == 1);
        events.await(() -> Boolean.FALSE.equals(events.last("interstitial_ready")));
        // Shortens the delay to 1 so interstitial_ready comes back within the test.
        Rx.publish("set_interstitial_delay", "game", 1L);
        events.await(() -> Boolean.TRUE.equals(events.last("interstitial_ready")));

        // A network without an ad: the partner promo, then the hard promo
        Rx.publish("interstitial_shown", "network");
        Rx.publish("interstitial_closed", "network");
        events.await(() -> Boolean.TRUE.equals(events.last("interstitial_ready")));
        events.show("show_interstitial", "show_promo_interstitial");
        Rx.publish("promo_video_available", "promo", false);
        // The partner promo reports nothing available and the inner hard promo reports an ad, so
        // the next request falls through to show_hard_interstitial.
        Rx.publish("hard_promo_available", "inner", true);
        events.show("show_interstitial", "show_hard_interstitial");

        Rx.publish("interstitial_loaded", "network");
        Rx.publish("is_commercial_loaded", "game");
        // After a network load, is_commercial_loaded is answered with commercial_is_loaded true.
        events.await(() -> Boolean.TRUE.equals(events.last("commercial_is_loaded")));

        Rx.publish("ad_disabled", "game");
        Thread.sleep(3100);
        Rx.publish("show_interstitial", "game");
        Thread.sleep(500);
        Events.await(() -> true);
        // The request after ad_disabled never reaches the network: the count stays at the single
        // show from the policy step.
        assertEquals(1, events.of("show_interstitial_network").size());
        server.stop();
    }

    @Test
    @Config(instrumentedPackages = "sandbox.auth")
    public void registerPolicyRequestAfterStoredBaseAcceptanceLeavesTheFirstShowToTheNetwork() throws Exception {
        StubServer server = StubServer.start(0, new File("stubs/www"));
        Events events = new Events();
        Events.startGameWithPolicyAccepted(server, "\"auth_gdpr\": false", "\"auth_gdpr\": true");
        events.await(() -> Boolean.TRUE.equals(events.last("interstitial_ready")));
        events.show("show_interstitial", "show_interstitial_network");
        server.stop();
    }
}
