/*
 * Every request succeeds at once here. banner_load gives a 320x50 or 728x90 dp TextView, following
 * the last is_standard_banner_type. Shows publish shown and closed at once, and rewarded shows
 * always reward 1.
 */
package com.ad.stubs;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ad.wrapper.Rx;
import com.ad.wrapper.Wrapper;
import com.ssd.utils.Dips;

import rx.android.schedulers.AndroidSchedulers;

/**
 * Stand-in for an ad network's wrapper: answers the library's network requests at once, as a
 * network SDK that always has an ad would. Banners are plain coloured "AD" views.
 */
public class NetworkStub extends Wrapper {
    private static final String TAG = "network";
    private static boolean standardBanner = true;

    static {
        Rx.subscribe("is_standard_banner_type", Boolean.class).subscribe(standard -> standardBanner = standard);

        // Views are made on the main thread with the Activity that banner_load carries.
        Rx.subscribe("banner_load").map(event -> (Activity) event.get("Activity"))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(activity -> {
                    Rx.publish("banner_init", TAG);
                    Rx.publish("banner_loaded", TAG, bannerView(activity));
                });

        Rx.subscribe("show_interstitial_network").subscribe(event -> {
            Rx.publish("interstitial_shown", TAG);
            Rx.publish("interstitial_closed", TAG);
            Rx.publish("interstitial_loaded", TAG);
        });

        Rx.subscribe("load_rewarded_network").subscribe(event -> Rx.publish("rewarded_loaded", TAG));

        Rx.subscribe("show_rewarded_network").subscribe(event -> {
            Rx.publish("rewarded_shown", TAG);
            Rx.publish("rewarded_rewarded", TAG, 1);
            Rx.publish("rewarded_closed", TAG);
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Rx.publish("interstitial_loaded", TAG);
    }

    private static TextView bannerView(Activity activity) {
        TextView view = new TextView(activity);
        view.setText("AD");
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(Color.YELLOW);
        view.setLayoutParams(new RelativeLayout.LayoutParams(Dips.dipsToIntPixels(standardBanner ? 320 : 728, activity),
                Dips.dipsToIntPixels(standardBanner ? 50 : 90, activity)));
        return view;
    }
}
