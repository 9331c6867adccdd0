package com.ad.wrapper;

import android.view.View;

/**
 * One shared click listener; every view it is set on calls Banner.onCrossClicked with itself.
 */
final class BannerMakeUpClickListener128 implements View.OnClickListener {
    private static final BannerMakeUpClickListener128 instance = new BannerMakeUpClickListener128();

    private BannerMakeUpClickListener128() {
    }

    public static View.OnClickListener create() {
        return instance;
    }

    @Override
    public void onClick(View view) {
        Banner.onCrossClicked(view);
    }
}
