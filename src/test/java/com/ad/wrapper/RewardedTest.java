/*
 * Starts the game with the policy already accepted and StubServer serving stubs/www, then follows
 * rewarded requests. These go to the network with a reload after each show, to the partner promo
 * and hard promo when the network has no ad, into a reload after a failed load, and to readiness
 * when the promo closes. Load counts are taken before each step so the awaits wait for new loads,
 * not earlier ones.
 */
package com.ad.wrapper;

import static org.junit.Assert.assertEquals;

import com.ad.Events;
import com.ad.stubs.StubServer;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RewardedTest {

    @Test
    public void rewardedShowsFirstSourceAndReloads() throws Exception {
        StubServer server = StubServer.start(0, new File("stubs/www"));
        Events events = new Events();
        Events.startGameWithPolicyAccepted(server);
        events.await("promo_rewarded_init");
        events.await(() -> Boolean.TRUE.equals(events.last("rewarded_ready")));
        int loads = events.of("load_rewarded_network").size();

        events.show("show_rewarded", "show_rewarded_network");
        // Showing the network ad asks for exactly one new load_rewarded_network.
        events.await(() -> events.of("load_rewarded_network").size() == loads + 1);
        events.await(() -> Boolean.TRUE.equals(events.last("rewarded_ready")));

        // Without a network ad: the partner promo, whose close rewards 3, then the hard promo
        Rx.publish("rewarded_shown", "network");
        // A network show with no load after it leaves rewarded_ready false, so the next request
        // goes to the promo.
        events.await(() -> Boolean.FALSE.equals(events.last("rewarded_ready")));
        events.show("show_rewarded", "show_promo_rewarded");
        Rx.publish("promo_rewarded_closed", "promo");
        events.await(() -> Integer.valueOf(3).equals(events.last("rewarded_rewarded")));
        events.await(() -> events.of("load_rewarded_network").size() == loads + 2);
        Rx.publish("rewarded_shown", "network");
        Rx.publish("promo_video_available", "promo", false);
        Rx.publish("hard_promo_available", "inner", true);
        events.show("show_rewarded", "show_hard_rewarded");

        // A failed load is tried again
        int before = events.of("load_rewarded_network").size();
        Rx.publish("rewarded_failed", "network");
        Thread.sleep(15500);
        events.await(() -> events.of("load_rewarded_network").size() > before);

        // A network ad that loaded while the promo played is ready when the promo closes
        Rx.publish("hard_promo_available", "inner", false);
        int loaded = events.of("rewarded_ready").size();
        Rx.publish("rewarded_loaded", "network");
        events.await(() -> events.of("rewarded_ready").size() > loaded);
        int readies = events.of("rewarded_ready").size();
        // Closing the inner promo must publish a fresh rewarded_ready. get(readies) is the first
        // one after the close, and it must be true because the network ad loaded while the promo
        // played.
        Rx.publish("promo_rewarded_closed", "inner");
        events.await(() -> events.of("rewarded_ready").size() > readies);
        assertEquals(true, events.of("rewarded_ready").get(readies).get("value"));
        server.stop();
    }
}
