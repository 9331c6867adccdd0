/*
 * Checks the start of GameActivity and the Rx helpers. It covers the order of the first published
 * events and what app_json and ad_sdk_config_json carry. It also covers how a publish with one or
 * several parameters is recorded, how a recreated activity gets its own banner and wrappers, and
 * the log level each event id is logged at.
 */
package com.ad.wrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Configuration;
import android.util.Log;
import android.view.ViewGroup;

import com.ad.Events;
import com.ad.example.GameActivity;
import com.ssd.utils.Substrate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.IntStream;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startPublishesKeysConfigAndLifecycleAndLogsEachEvent() {
        Events events = new Events();
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        events.await("ad_sdk_config_json");
        events.await("show_banner");

        List<String> order = new ArrayList<>();
        // A copy is walked so events recorded meanwhile do not disturb the loop; only app_json and
        // the activity_on_ events are kept, in record order.
        for (Map<String, Object> event : new ArrayList<>(events.all)) {
            String id = (String) event.get("id");
            if (id.equals("app_json") || id.startsWith("activity_on_")) order.add(id);
        }
        assertEquals(Arrays.asList("app_json", "activity_on_create", "activity_on_resume", "activity_on_attached_to_window"), order);
        assertEquals(game, events.last("activity_on_create"));
        assertEquals(1, ((JSONObject) events.last("app_json")).optInt("build_tech_version"));
        assertTrue(((JSONObject) events.last("ad_sdk_config_json")).has("included_classes"));

        // Called directly because building the activity did not change its configuration; the
        // published event must carry a Configuration.
        game.onConfigurationChanged(new Configuration());
        Events.await(() -> events.last("on_configuration_changed") instanceof Configuration);

        // The debug log picks the level by the first keyword of the id
        assertLogged(Log.VERBOSE, "SSDLOG-Wrapper: app_json");
        assertLogged(Log.INFO, ": session_start");
        assertLogged(Log.WARN, ": show_banner");
        assertLogged(Log.DEBUG, ": banner_enable");
    }

    @Test
    public void oneParamIsTheValueMoreAreKeyValuePairs() {
        Events events = new Events();
        List<Object> typed = new ArrayList<>();
        // Subscribed with Integer.class, so only values of that type reach typed.
        Rx.subscribe("probe", Integer.class).subscribe(typed::add);

        Rx.publish("probe", "test", 7);
        // With more than one parameter, the pairs "a"=1 and "b"=2 are stored after id and sender
        // in that order, and no "value" key is added.
        Rx.publish("probe", "test", "a", 1, "b", 2);
        Rx.publish("probe", "test", "text");

        // Waits until all three publishes are recorded; the first, with one parameter, is stored
        // under "value".
        Events.await(() -> events.of("probe").size() == 3);
        List<Map<String, Object>> probes = events.of("probe");
        assertEquals(7, probes.get(0).get("value"));
        assertEquals("test", probes.get(0).get("sender"));
        assertEquals(Arrays.asList("id", "sender", "a", "b"), new ArrayList<>(probes.get(1).keySet()));
        // A typed subscription gets only values of its type
        assertEquals(Arrays.asList(7), typed);
    }

    @Test
    @Config(instrumentedPackages = "sandbox.recreate")
    public void recreatedGameGetsItsOwnWrappersAndBanner() {
        Events events = new Events();
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
        events.await("interstitial_loaded");
        int loaded = events.of("interstitial_loaded").size();

        // recreate() replaces the first GameActivity with a new one; the awaits need a Substrate
        // in the new content view and an interstitial_loaded beyond the count taken before.
        GameActivity game = controller.recreate().get();
        ViewGroup content = game.findViewById(android.R.id.content);
        Events.await(() -> IntStream.range(0, content.getChildCount()).anyMatch(i -> content.getChildAt(i) instanceof Substrate));
        events.await(() -> events.of("interstitial_loaded").size() > loaded);
        // activity_on_create must be recorded exactly once with the new instance, compared by
        // identity.
        assertEquals(1, events.of("activity_on_create").stream().filter(event -> event.get("value") == game).count());
    }

    /**
     * Only the first "Rx" log message containing text is checked, and its level must equal the
     * given one; finding no match fails the test.
     */
    private static void assertLogged(int level, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Rx")) {
            if (item.msg.contains(text)) {
                assertEquals(text, level, item.type);
                return;
            }
        }
        throw new AssertionError("not logged: " + text);
    }
}
