/*
 * Runs GameActivity with a "keys" extra in which every quoted "android" in keys.json is replaced
 * by "unity", then waits for banner_shown. It checks that Banner shows its Substrate as the
 * content of a PopupWindow rather than in the content view. Publishing banner_visible false must
 * then close that popup.
 */
package com.ad.wrapper;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.PopupWindow;

import com.ad.Events;
import com.ad.example.GameActivity;
import com.ssd.utils.AssetsUtils;
import com.ssd.utils.Substrate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BannerUnityTest {

    @Test
    public void unityProjectShowsTheBannerInAPopupThatHidesWithIt() throws Exception {
        // Banner's 5 s and 15 s timers run from its class loading, which comes with the Events:
        // a cold Robolectric activity is slow, so the views are warmed first.
        Robolectric.buildActivity(Activity.class).setup();
        Application app = RuntimeEnvironment.getApplication();
        String keys = AssetsUtils.getAllFileData(app, "keys.json").replace("\"android\"", "\"unity\"");
        Events events = new Events();
        Robolectric.buildActivity(GameActivity.class, new Intent(app, GameActivity.class).putExtra("keys", keys)).setup();
        events.await("banner_shown");

        // The latest PopupWindow Robolectric recorded for the application, which the test expects
        // to be Banner's.
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertTrue(popup.getContentView() instanceof Substrate);

        Rx.publish("banner_visible", "game", false);
        Events.await(() -> !popup.isShowing());
    }
}
