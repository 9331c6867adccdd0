/*
 * Shows a plain "Game" text view and starts the library through Wrapper.create with a keys JSON
 * and the component classes it lists. It also forwards activity results to ActivityLifecycle, so
 * listeners registered for this activity receive them.
 */
package com.ad.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.ad.crosspromo.CacheCrossPromo;
import com.ad.gdpr.GDPRHandler;
import com.ad.hardpromo.HardPromo;
import com.ad.stubs.NetworkStub;
import com.ad.wrapper.ActivityLifecycle;
import com.ad.wrapper.Wrapper;
import com.ssd.utils.AssetsUtils;

import java.io.IOException;

/**
 * Stand-in for the game: its one activity starts the library with the keys from assets/keys.json,
 * or from the intent's "keys" extra when there is one.
 */
public class GameActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView game = new TextView(this);
        game.setText("Game");
        setContentView(game);
        // The extra is checked first, so a run can supply its own keys without touching the
        // assets; keys.json is read only when the extra is absent.
        String keysJson = getIntent().getStringExtra("keys");
        if (keysJson == null) {
            try {
                keysJson = AssetsUtils.getAllFileData(this, "keys.json");
            } catch (IOException e) {
                // onCreate cannot throw IOException, so an unreadable keys.json stops creation
                // with an unchecked exception.
                throw new RuntimeException(e);
            }
        }
        Wrapper.create(this, keysJson, GDPRHandler.class, CacheCrossPromo.class, HardPromo.class, NetworkStub.class);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forward, listeners waiting on a result started from this activity never
        // receive it.
        ActivityLifecycle.onActivityResult(this, requestCode, resultCode, data);
    }
}
