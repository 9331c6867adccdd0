/*
 * Re-emits resume, pause, destroy and back press on PublishSubjects so subclasses can react with
 * Rx. A PublishSubject delivers only to current subscribers, so a subclass must subscribe before
 * the callback it needs, for example in onCreate.
 */
package com.ad.hardpromo;

import android.app.Activity;

import rx.subjects.PublishSubject;

/**
 * An activity whose callbacks are emitted as observables.
 */
public class RxActivity extends Activity {
    protected final PublishSubject<Void> onResumed = PublishSubject.create();
    protected final PublishSubject<Void> onPaused = PublishSubject.create();
    protected final PublishSubject<Void> onDestroyed = PublishSubject.create();
    protected final PublishSubject<Void> onBack = PublishSubject.create();

    @Override
    protected void onResume() {
        super.onResume();
        onResumed.onNext(null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        onPaused.onNext(null);
    }

    @Override
    protected void onDestroy() {
        // Emitted before super.onDestroy, so subscribers run while the activity is still intact.
        onDestroyed.onNext(null);
        super.onDestroy();
    }

    /**
     * Back only emits; the subclass decides when it finishes.
     */
    @Override
    public void onBackPressed() {
        onBack.onNext(null);
    }
}
