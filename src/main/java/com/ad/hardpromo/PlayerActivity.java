/*
 * Plays a randomly chosen cross-promotion video full screen, then turns the screen into an
 * interstitial with the game's icon, title, vote count, star rating and a store link. Everything
 * is wired as Rx streams in onCreate: the first promo from HardPromo.randomPromoObservable loads
 * the video, icon bitmap, store link and duration in parallel, and the VideoView listeners feed
 * subjects that drive the countdown, the mute state and the end-of-video screen. Lifecycle
 * subjects inherited from RxActivity pause and resume playback, end the activity, and publish
 * shown and closed events through Rx.publish. The static subjects keep the rewarded flag, promo id
 * and ad type shared by every instance.
 */
package com.ad.hardpromo;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.ad.wrapper.Rx;
import com.ssd.utils.Logger;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.subjects.AsyncSubject;
import rx.subjects.BehaviorSubject;
import rx.subjects.PublishSubject;

public class PlayerActivity extends RxActivity {

    private TextView gameTitle;
    private TextView votes;
    /**
     * Five star slots, filled by bindViews and drawn by setRating.
     */
    private ImageView[] stars = new ImageView[5];
    private ImageView close;
    private ImageButton soundButton;
    private ImageView icon;
    private Button downloadButton;
    private Bitmap interstitialBitmap;
    private VideoView videoView;
    private Button videoCounter;
    private RelativeLayout interstitial;
    private MediaPlayer mediaPlayer;
    private LinearLayout starsContainer;
    /**
     * Video length in milliseconds from RxUtils.MediaPlayer.getDuration; the countdown subtracts
     * the playback position from it.
     */
    private int duration;
    private int votesVal = 100;
    /**
     * Playback position in milliseconds after which the countdown is replaced by the close button
     * and the styled interstitial.
     */
    private int skipInterval = 5000;
    /**
     * Position saved on pause and restored on the next resume.
     */
    private int seekPosition;
    /**
     * Defaults are overwritten by the promo's rating and votes before the interstitial is shown.
     */
    private double rating = 4.5;

    /**
     * These are static, so every instance shares them; the rewarded flag only changes when the
     * Intent carries a bundle, otherwise the last value stays.
     */
    private static BehaviorSubject<Boolean> rewardedCrossPromo = BehaviorSubject.create(false);
    private static BehaviorSubject<String> promoId = BehaviorSubject.create("");
    /**
     * Only read in this class, so it stays "interstitial".
     */
    private static BehaviorSubject<String> ad_type = BehaviorSubject.create("interstitial");

    /**
     * Polling period in milliseconds for the remaining-time counter.
     */
    private final long UPDATE_COUNTER_TIME = 250;
    /**
     * A BehaviorSubject, so re-emitting its current value applies the mute state to a freshly
     * prepared MediaPlayer.
     */
    private BehaviorSubject<Boolean> mute = BehaviorSubject.create(false);
    /**
     * Ensures onSkipIntervalEnded runs at most once while the counter keeps ticking.
     */
    private boolean interstitialPresented = false;


    /**
     * AsyncSubjects deliver their last value only after completing; onVideoPlayed completes when
     * the video ends or fails, which bounds the pause and resume handlers.
     */
    private AsyncSubject<MediaPlayer> onVideoPlayed = AsyncSubject.create();
    private AsyncSubject<MediaPlayer> onVideoCompleted = AsyncSubject.create();
    /**
     * A PublishSubject, so each prepare event starts a new counter loop.
     */
    private PublishSubject<MediaPlayer> onVideoPrepared = PublishSubject.create();
    private AsyncSubject<MediaPlayer> onVideoError = AsyncSubject.create();

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getIntent().getBundleExtra("Bundle");
        if (bundle != null) {
            rewardedCrossPromo.onNext(bundle.getBoolean("rewarded"));
        }

        // The window feature must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.ssd_activity_player);

        bindViews();

        RxUtils.viewClickAsObservable(soundButton)
                .takeUntil(onDestroyed)
                .subscribe(x -> mute.onNext(!mute.getValue()));

        // Mute changes made before the player is prepared are dropped here and applied once
        // onVideoPrepared re-emits the current value.
        mute.filter(x -> mediaPlayer != null)
                .filter(b -> !b)
                .subscribe(x -> {
                    mediaPlayer.setVolume(1, 1);
                    soundButton.setImageResource(R.drawable.sound_on_btn);
                });

        mute.filter(x -> mediaPlayer != null)
                .filter(b -> b)
                .subscribe(x -> {
                    mediaPlayer.setVolume(0, 0);
                    soundButton.setImageResource(R.drawable.sound_off_btn);
                });

        // Only the first promo is used; the four merged branches run for side effects and map to
        // null, so toCompletable only waits for them to finish or fail.
        HardPromo.randomPromoObservable
                .take(1)
                .doOnNext(promo -> rating = promo.rating)
                .doOnNext(promo -> votesVal = promo.votes)
                .doOnNext(promo -> gameTitle.setText(promo.title))
                .concatMap(promo -> RxUtils.MediaPlayer.getRawURI(this, promo.video)
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnNext(uri -> videoView.setVideoURI(uri))
                        .doOnNext(uri -> RxUtils.Debug.logThread())
                        .map(x -> videoView)
                        .doOnNext(view -> view.start())
                        .doOnNext(view -> {
                            // The promo id is the video file name up to its first dot, e.g.
                            // "game.mp4" gives "game".
                            promoId.onNext(promo.video.split("\\.")[0]);
                            // Rewarded promos publish only the id; interstitial promos also
                            // publish the ad type.
                            if (rewardedCrossPromo.getValue()) {
                                Rx.publish("promo_rewarded_shown", "inner",
                                        "value", promoId.getValue());
                            } else {
                                Rx.publish("promo_interstitial_shown", "inner",
                                        "promoId", promoId.getValue(),
                                        "ad_type", ad_type.getValue());
                            }
                        })
                        .map(x -> null)
                        .mergeWith(RxUtils.Assets.getBitmap(this, promo.image)
                                .doOnNext(bitmap -> interstitialBitmap = bitmap)
                                .map(bitmap -> null))
                        .mergeWith(Observable.just(promo.market_url)
                                .map(marketUri -> Uri.parse(marketUri))
                                .doOnNext(uri -> {
                                    // Open the store page on the first touch of the button or click on the icon
                                    RxUtils.viewTouchAsObservable(downloadButton)
                                        .takeUntil(onDestroyed)
                                        .mergeWith(RxUtils.viewClickAsObservable(findViewById(R.id.icon)))
                                        .take(1)
                                        .map(view -> new Intent(Intent.ACTION_VIEW, uri))
                                        .subscribe(intent -> startActivity(intent));
                                })
                                .map(x -> null))
                        .mergeWith(RxUtils.MediaPlayer.getDuration(this, promo.video)
                                .observeOn(AndroidSchedulers.mainThread())
                                .doOnNext(d -> duration = d)
                                .doOnNext(d -> videoCounter.setText(Long.toString(TimeUnit.MILLISECONDS.toSeconds(d))))
                                .doOnNext(d -> Logger.i("inner", "Duration: " + d))
                                .map(x -> null))
                )
                .toCompletable()
                .subscribe(
                        () -> {
                        },
                        (e) -> {
                            // A failure in any branch (video URI, bitmap, duration) closes the
                            // activity.
                            finish();
                        }
                );

        // Pausing saves the position until the video has ended or failed.
        onPaused.takeUntil(onVideoPlayed.mergeWith(onVideoError))
                .subscribe(x -> {
                    videoView.pause();
                    seekPosition = videoView.getCurrentPosition();
                });

        // skip(1) ignores the first resume emission; the counter is restored from the saved
        // position, e.g. duration 15000 and position 6000 show "9".
        onResumed.skip(1).takeUntil(onVideoPlayed.mergeWith(onVideoError))
                .subscribe(x -> {
                    videoCounter.setText(Long.toString(TimeUnit.MILLISECONDS.toSeconds(duration - seekPosition)));
                    videoView.seekTo(seekPosition);
                    videoView.start();
                });


        // Completing the subjects ends every stream bounded by them, and the closed event mirrors
        // the shown event.
        onDestroyed.subscribe(x-> {
            videoView = null;

            mute.onCompleted();

            onVideoPlayed.onCompleted();
            onVideoPrepared.onCompleted();
            onVideoCompleted.onCompleted();
            onVideoError.onCompleted();

            if (rewardedCrossPromo.getValue()) {
                Rx.publish("promo_rewarded_closed", "inner",
                        "promoId", promoId.getValue());
            } else {
                Rx.publish("promo_interstitial_closed", "inner",
                        "promoId", promoId.getValue(),
                        "ad_type", ad_type.getValue());
            }
        });

        // Close the promo once the activity comes back after being paused
        onPaused.takeUntil(onDestroyed)
                .switchMap(x->onResumed)
                .take(1)
                .subscribe(x -> finish());

        // Emitting then completing lets the AsyncSubject deliver the value to its subscribers.
        videoView.setOnCompletionListener(mp -> {
            onVideoCompleted.onNext(mp);
            onVideoCompleted.onCompleted();
        });

        videoView.setOnPreparedListener(mp -> onVideoPrepared.onNext(mp));

        // Returning true marks the error as handled, so VideoView does not call the completion
        // listener as well.
        videoView.setOnErrorListener((mp, what, extra) -> {
            Logger.e("inner", "MediaPlayer onError what: " + what + ", extra: " + extra);
            onVideoError.onNext(mp);
            onVideoError.onCompleted();
            return true;
        });

        // When the video ends or fails, it is marked as played, the interstitial is shown and the
        // sound button is hidden.
        onVideoCompleted.mergeWith(onVideoError)
                .takeUntil(onDestroyed)
                .doOnNext(mp -> onVideoPlayed.onNext(mp))
                .doOnNext(mp -> onVideoPlayed.onCompleted())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(x -> {
                    interstitial.setVisibility(View.VISIBLE);
                    soundButton.setVisibility(View.INVISIBLE);

                });

        // Each prepare stores the player, reapplies the mute state and polls remaining time every
        // 250 ms until completion or pause, e.g. duration 15000 at position 4000 gives 11000;
        // errors are logged and end the stream quietly.
        onVideoPrepared
                .takeUntil(onDestroyed)
                .doOnNext(mp -> mediaPlayer = mp)
                .doOnNext(mp -> mute.onNext(mute.getValue()))
                .concatMap(mp -> Observable.interval(UPDATE_COUNTER_TIME, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                        .takeUntil(onVideoCompleted)
                        .map(x -> duration - mp.getCurrentPosition())
                        .takeUntil(onPaused))
                .doOnError(e -> Logger.e("inner", e))
                .onErrorResumeNext(Observable.empty())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(left -> icon.setImageBitmap(interstitialBitmap))
                .subscribe(p -> {
                    // Up to 5000 ms of playback the seconds left are shown, e.g. 11000 gives "11";
                    // after that the interstitial styling is applied once.
                    if (videoView.getCurrentPosition() <= skipInterval) {
                        videoCounter.setText(Long.toString(TimeUnit.MILLISECONDS.toSeconds(p)));
                    } else if (!interstitialPresented) {
                        onSkipIntervalEnded();
                        interstitialPresented = true;
                    }
                });


        // Back only closes the activity after the video has completed.
        onBack.skipUntil(onVideoCompleted).takeUntil(onDestroyed).observeOn(AndroidSchedulers.mainThread()).subscribe(x -> finish());
    }

    /**
     * The interstitial views are looked up inside their container and the stars inside the stars
     * container, so these ids are resolved within those subtrees.
     */
    private void bindViews() {
        close = findViewById(R.id.close);
        videoView = findViewById(R.id.video_view);
        soundButton = findViewById(R.id.sound_button);
        videoCounter = findViewById(R.id.video_downcounter);
        interstitial = findViewById(R.id.interstitial);
        icon = interstitial.findViewById(R.id.icon);
        votes = interstitial.findViewById(R.id.votes);
        gameTitle = interstitial.findViewById(R.id.game_title);
        downloadButton = interstitial.findViewById(R.id.download_button);
        starsContainer = interstitial.findViewById(R.id.stars_container);
        stars[0] = starsContainer.findViewById(R.id.star1);
        stars[1] = starsContainer.findViewById(R.id.star2);
        stars[2] = starsContainer.findViewById(R.id.star3);
        stars[3] = starsContainer.findViewById(R.id.star4);
        stars[4] = starsContainer.findViewById(R.id.star5);
    }


    /**
     * Replaces the countdown with a close button and restyles the interstitial in white with an
     * animated download button and stars.
     */
    private void onSkipIntervalEnded() {
        videoCounter.setVisibility(View.GONE);
        close.setVisibility(View.VISIBLE);
        close.setOnClickListener(view -> finish());
        // A vote count of zero stays hidden; otherwise 100 is shown as "(100)".
        if (votesVal != 0) {
            votes.setText(String.valueOf(votesVal));
            votes.setVisibility(View.VISIBLE);
            votes.setText(String.format("(%d)", votesVal));
            votes.setTextColor(Color.parseColor("#6c6c6c"));
        }

        icon.setBackgroundColor(Color.WHITE);
        interstitial.setBackgroundColor(Color.WHITE);
        gameTitle.setTextColor(Color.BLACK);
        gameTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        downloadButton.setBackgroundResource(R.drawable.rounded_button);
        Animation pinghard = AnimationUtils.loadAnimation(this, R.anim.pinghard);
        downloadButton.startAnimation(pinghard);
        starsContainer.setVisibility(View.VISIBLE);
        setRating();
    }

    // Shows a full, half or empty star in each of the five slots
    private void setRating() {
        // k is the index of the last full star: rating 4.5 gives k = 3, so slots 0 to 3 are full
        // and slot 4 is half because 4.5 > 4; rating 3.0 gives full slots 0 to 2, then 3 > 3 fails
        // and 3 < 4 makes slots 3 and 4 empty.
        int k = (int) rating - 1;
        for (int i = 0; i < 5; i++) {
            if (i <= k) {
                stars[i].setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.full_star));
            } else {
                if (rating > i) {
                    stars[i].setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.half_star));
                } else {
                    if (rating < (i + 1)) {
                        stars[i].setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.empty_star));
                    }
                }

            }
        }
    }

    /**
     * Locks the orientation to the one in effect when the activity starts, so rotation does not
     * recreate it mid-video.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        else
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
}
