/*
 * Robolectric tests that drive Banner through published Rx events and check the views it adds.
 * start() sends the include/exclude config once. Each test then builds an activity and waits on
 * events recorded by an Events. It finds the Substrate that Banner puts in the activity's content
 * view and checks its ad child's RelativeLayout rules and the recorded event values. Banner's
 * state and Rx chains carry over from one test to the next, so a_ leaves the banner visible again
 * and e_, which removes it, has to run last.
 */
package com.ad.wrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ad.Events;
import com.ad.example.GameActivity;
import com.ssd.utils.Substrate;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.After;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Banner's chains are static: the tests run in name order, removal last.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BannerTest {
    /**
     * start() lists this class in included_classes with banner_position left/top, so b_ expects
     * its banner at the top left.
     */
    public static class Top extends GameActivity {
    }

    /**
     * start() lists this class in excluded_classes, so d_ expects banner_visible false and no
     * show_banner from Banner@OnAttached.
     */
    public static class Excluded extends GameActivity {
    }

    /**
     * Static, so it stays true for later tests of this class: only the first start() call sends
     * the warm-up and the config.
     */
    private static boolean started;

    /**
     * Banner waits, from its class loading, 5 s for ad_sdk_config_json and 15 s for a banner
     * source's init; a cold Robolectric activity is slow, so the views are warmed first and the
     * config is handed over at once.
     */
    private static Events start() throws Exception {
        if (!started) {
            started = true;
            Robolectric.buildActivity(Activity.class).setup();
            // An Events is made before the publish so that Banner is already loaded, with its
            // timers running, when the config arrives; this instance is then dropped.
            new Events();
            // org.json accepts the unquoted names and single-quoted values; the class names are
            // inserted at run time so the entries match Top and Excluded exactly.
            Rx.publish("ad_sdk_config_json", "test", new JSONObject("{included_classes:[{name:'"
                    + Top.class.getName() + "',banner_position:{x:left,y:top}}],excluded_classes:[{name:'"
                    + Excluded.class.getName() + "'}]}"));
        }
        // Every call hands the test a new Events, including calls made after an earlier test
        // already sent the config.
        return new Events();
    }

    /**
     * Robolectric drops the main looper's queue between tests, which would stall Rx chains that
     * observe on it: work still on its way is let through first.
     */
    @After
    public void settle() {
        // The condition depends only on wall time, so every test ends at least one second after
        // its body.
        long end = System.currentTimeMillis() + 1000;
        Events.await(() -> System.currentTimeMillis() > end);
    }

    /**
     * Looks only at direct children of android.R.id.content and takes the first Substrate. Returns
     * null until Banner has added one, which is why tests poll for it.
     */
    private static Substrate substrate(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof Substrate) return (Substrate) content.getChildAt(i);
        }
        return null;
    }

    /**
     * True when any recorded event with this id came from this sender; senders such as
     * Banner@Scheduled tell which Banner path published it.
     */
    private static boolean sent(Events events, String id, String sender) {
        for (Map<String, Object> event : events.of(id)) {
            if (sender.equals(event.get("sender"))) return true;
        }
        return false;
    }

    /**
     * The rules array is indexed by verb, and RelativeLayout.TRUE at an index means that rule is
     * set with no anchor view. The cast assumes the ad view carries RelativeLayout.LayoutParams.
     */
    private static int[] rules(View view) {
        return ((RelativeLayout.LayoutParams) view.getLayoutParams()).getRules();
    }

    @Test
    public void a_bannerJob() throws Exception {
        Events events = start();
        // A short refresh rate makes a Banner@Scheduled show_banner arrive within the test;
        // setting 3600000 later keeps it from coming again.
        Rx.publish("set_banner_refresh_rate", "test", 1000);
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        events.await("banner_shown");

        Substrate substrate = substrate(game);
        assertSame(game, substrate.getContext());
        // Default Robolectric qualifiers give a phone-sized screen, hence the standard 320x50
        // type.
        assertEquals(true, events.last("is_standard_banner_type"));
        assertEquals(320, events.last("banner_width"));
        assertEquals(50, events.last("banner_height"));
        View ad = substrate.getChildAt(0);
        // Compared by identity: the view in the Substrate must be the very object that
        // banner_loaded carried.
        assertTrue(events.of("banner_loaded").stream().anyMatch(e -> e.get("value") == ad));
        // GameActivity is not in included_classes: am_project.txt's center, bottom.
        assertEquals(RelativeLayout.TRUE, rules(ad)[RelativeLayout.CENTER_HORIZONTAL]);
        assertEquals(RelativeLayout.TRUE, rules(ad)[RelativeLayout.ALIGN_PARENT_BOTTOM]);
        // am_project.txt's enable_cross: the cross waits for the event.
        assertEquals(1, substrate.getChildCount());
        Rx.publish("enable_cross", "test");
        Events.await(() -> substrate.getChildCount() == 2);
        ((ViewGroup) substrate.getChildAt(1)).getChildAt(0).performClick();
        events.await("cross_clicked");
        events.await("show_inner_inapp");

        Events.await(() -> sent(events, "show_banner", "Banner@Scheduled"));
        Rx.publish("set_banner_refresh_rate", "test", 3600000);
        // The stand-in sends no banner_get, so the promo fallbacks are asked for too.
        Events.await(() -> sent(events, "show_hard_promo_banner", "Banner@HasNotBannerSDK")
                || sent(events, "show_promo_banner", "Banner@HasNotBannerSDK"));

        // Visibility is turned back on after the check because Banner's state carries into the
        // next tests.
        Rx.publish("banner_visible", "test", false);
        Events.await(() -> substrate.getChildAt(0).getVisibility() == View.INVISIBLE);
        Rx.publish("banner_visible", "test", true);
    }

    @Test
    public void b_includedClassGivesPosition() throws Exception {
        start();
        Top top = Robolectric.buildActivity(Top.class).setup().get();
        // Polls until Banner puts the ad view into Top's Substrate, looking the Substrate up anew
        // each time.
        Events.await(() -> substrate(top).getChildCount() > 0);
        View ad = substrate(top).getChildAt(0);
        assertEquals(RelativeLayout.TRUE, rules(ad)[RelativeLayout.ALIGN_PARENT_LEFT]);
        assertEquals(RelativeLayout.TRUE, rules(ad)[RelativeLayout.ALIGN_PARENT_TOP]);
    }

    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp-xlarge-land-mdpi")
    public void c_wideTabletGets728x90() throws Exception {
        Events events = start();
        Robolectric.buildActivity(GameActivity.class).setup();
        events.await("banner_width");
        // With these qualifiers the screen is 1280 dp wide, and Banner picks the non-standard
        // 728x90 type.
        assertEquals(false, events.last("is_standard_banner_type"));
        assertEquals(728, events.last("banner_width"));
        assertEquals(90, events.last("banner_height"));

        // Turned to a landscape too narrow for 728x90: back to 320x50
        RuntimeEnvironment.setQualifiers("sw800dp-w960dp-h800dp-xlarge-land-mdpi");
        // Counted before building the second activity, so the await below waits for a new
        // is_standard_banner_type rather than the one from the wide screen.
        int types = events.of("is_standard_banner_type").size();
        Robolectric.buildActivity(GameActivity.class).setup();
        events.await(() -> events.of("is_standard_banner_type").size() > types);
        assertEquals(true, events.last("is_standard_banner_type"));
    }

    @Test
    public void d_excludedClassGetsNoBanner() throws Exception {
        Events events = start();
        Robolectric.buildActivity(Excluded.class).setup();
        events.await("banner_visible");
        assertEquals(false, events.last("banner_visible"));
        // Banner@OnAttached must never have asked for a banner for the excluded activity.
        assertFalse(sent(events, "show_banner", "Banner@OnAttached"));
    }

    @Test
    public void e_adDisabledRemovesBanner() throws Exception {
        Events events = start();
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        Events.await(() -> substrate(game) != null);
        Substrate substrate = substrate(game);
        Rx.publish("ad_disabled", "test");
        events.await("banner_disable");
        assertNull(substrate.getParent());
        // Flattens every recorded event to "id=value" in record order; a null value becomes the
        // text "null".
        List<String> ids = events.all.stream().map(e -> e.get("id") + "=" + e.get("value")).collect(Collectors.toList());
        int disable = ids.lastIndexOf("banner_disable=null");
        // Width 0 and height 0 must both be published before the last banner_disable.
        assertTrue(ids.lastIndexOf("banner_height=0") < disable && ids.lastIndexOf("banner_width=0") < disable);
        // Needed besides the line above: a missing event gives lastIndexOf -1, which would also
        // pass the order check.
        assertTrue(ids.lastIndexOf("banner_width=0") >= 0 && ids.lastIndexOf("banner_height=0") >= 0);
    }
}
