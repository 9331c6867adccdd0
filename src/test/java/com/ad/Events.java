/*
 * Test helper that records every map published on the wrapper's event bus and lets tests wait for
 * them. Tests filter the recorded events by their "id" entry and read the "value" of the latest
 * one. Static helpers start the example game with rewritten keys and drive the main looper until a
 * condition holds, because the library reports from background threads.
 */
package com.ad;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.ad.example.GameActivity;
import com.ad.stubs.StubServer;
import com.ad.wrapper.Rx;
import com.ad.wrapper.Wrapper;
import com.ssd.utils.AssetsUtils;

import java.io.IOException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Records every event on the bus, and waits for work on other threads.
 */
public class Events {
    /**
     * Synchronized because the bus delivers from other threads while tests read; iterating the
     * list still needs the lock that of takes.
     */
    public final List<Map<String, Object>> all = Collections.synchronizedList(new ArrayList<>());

    public Events() {
        // Only events published after construction are recorded.
        Wrapper.events.subscribe(all::add);
    }

    public List<Map<String, Object>> of(String id) {
        List<Map<String, Object>> found = new ArrayList<>();
        synchronized (all) {
            for (Map<String, Object> event : all) {
                if (id.equals(event.get("id"))) found.add(event);
            }
        }
        return found;
    }

    public Object last(String id) {
        List<Map<String, Object>> found = of(id);
        // Null both when no event has the id and when the latest one has no value.
        return found.isEmpty() ? null : found.get(found.size() - 1).get("value");
    }

    /**
     * Starts the example game with the URLs of its keys pointing at the server, and each given
     * text of its keys replaced by the one after it.
     */
    public static GameActivity startGame(StubServer server, String... replacements) throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        // Every "18080" in the keys text becomes the server's port. The pairs then apply in order,
        // so a later pair sees the results of earlier ones.
        String keys = AssetsUtils.getAllFileData(app, "keys.json").replace("18080", String.valueOf(server.port()));
        for (int i = 0; i < replacements.length; i += 2) keys = keys.replace(replacements[i], replacements[i + 1]);
        return Robolectric.buildActivity(GameActivity.class, new Intent(app, GameActivity.class).putExtra("keys", keys)).setup().get();
    }

    /**
     * Starts the example game as after an earlier start whose base policy was accepted.
     */
    public static GameActivity startGameWithPolicyAccepted(StubServer server, String... replacements) throws IOException {
        // commit() writes synchronously, so the flag is stored before the game starts and reads
        // it.
        RuntimeEnvironment.getApplication().getSharedPreferences("gdpr_storage", Context.MODE_PRIVATE).edit()
                .putBoolean("base_policy_storage_status", true).commit();
        return startGame(server, replacements);
    }

    /**
     * Runs the main looper until the condition holds, for 30 seconds at most.
     */
    public static void await(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 30000;
        // Each pass runs queued main-thread work, then sleeps so background threads can post more.
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // A final idle and check, so a condition met just at the deadline still passes.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("condition not met in time", condition.getAsBoolean());
    }

    public void await(String id) {
        await(() -> !of(id).isEmpty());
    }

    /**
     * Asks for a show, past the 3 second throttle of the one before, and waits for the answer.
     */
    public void show(String request, String answer) throws InterruptedException {
        // Counts the earlier answers first, so an answer already recorded cannot satisfy the wait.
        int answers = of(answer).size();
        Thread.sleep(3100);
        Rx.publish(request, "game");
        await(() -> of(answer).size() > answers);
    }
}
