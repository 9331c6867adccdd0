/*
 * Starts GameActivity with a "keys" extra that is not JSON. It checks that the start still reaches
 * activity_on_resume and that app_json is published once, with null instead of a JSONObject.
 */
package com.ad.wrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import com.ad.Events;
import com.ad.example.GameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InvalidKeysTest {

    @Test
    public void invalidKeysGiveNullAppJsonAndTheStartGoesOn() {
        Events events = new Events();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameActivity.class).putExtra("keys", "not json");
        Robolectric.buildActivity(GameActivity.class, intent).setup();
        // Waiting for the resume rather than for app_json means the counts below are read only
        // after the start has run through.
        events.await(() -> events.last("activity_on_resume") instanceof GameActivity);

        assertEquals(1, events.of("app_json").size());
        assertNull(events.last("app_json"));
    }
}
