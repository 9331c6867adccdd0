package com.ad.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.ad.Events;
import com.ad.gdpr.R;
import com.ad.gdpr.ShortGDPRContentActivity;
import com.ad.stubs.StubServer;
import com.ad.wrapper.Rx;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Runs the example game under Robolectric with the stub server, accepts the start-up policy on its
 * screen, then asks for a banner, an interstitial and a rewarded video. Not a test of the suite:
 * run it with -Dtest=ExampleRun -Drobolectric.logging=stdout to see the event log.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    @Test
    public void run() throws Exception {
        StubServer server = StubServer.start(18080, new File("stubs/www"));
        try {
            Activity game = Robolectric.buildActivity(GameActivity.class).setup().get();
            Events events = new Events();

            // The policy fetched from the stub server asks for the start-up screen: accept it there.
            Events.await(() -> shadowOf(game).peekNextStartedActivity() != null);
            Intent screen = shadowOf(game).getNextStartedActivity();
            ActivityController<ShortGDPRContentActivity> policy =
                    Robolectric.buildActivity(ShortGDPRContentActivity.class, screen).setup();
            policy.get().findViewById(R.id.gdpr_accept).performClick();
            policy.pause().stop().destroy();
            events.await("policy_closed");

            int banners = events.of("banner_shown").size();
            Rx.publish("show_banner", "game");
            Events.await(() -> events.of("banner_shown").size() > banners);

            // Both were made ready at start-up by the network stand-in.
            Rx.publish("set_interstitial_delay", "game", 1L);
            Rx.publish("show_interstitial", "game");
            events.await("interstitial_closed");

            Rx.publish("show_rewarded", "game");
            events.await("rewarded_closed");
        } finally {
            server.stop();
        }
    }
}
