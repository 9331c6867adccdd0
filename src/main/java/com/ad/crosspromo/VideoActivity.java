/*
 * Plays a cached cross-promotion video full screen, then turns the layout into an end card with a
 * title, a star rating, a vote count and a store link. A single cached JSON observable feeds three
 * chains: the texts and video path, the cover bitmap, and the store intent. Each file path is
 * built from a hash in the JSON under the cache directory and passed through check before use. A
 * runnable that repeats every second drives the countdown and reveals the close button, while
 * isPromoVideoPlayed, set by showEndImage, switches pause, resume and back handling from playback
 * to closing.
 */
package com.ad.crosspromo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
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

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subjects.BehaviorSubject;
import rx.subjects.PublishSubject;

public class VideoActivity extends Activity {

    private static final String TAG = "PromoVideoActivity";
    /**
     * Static, so its value outlives this instance: when a launch carries no bundle, the rewarded
     * flag from the previous launch still picks the event names.
     */
    private static BehaviorSubject<Boolean> rewardedCrossPromo = BehaviorSubject.create(false);

    // view
    private TextView votes;
    private Button videoDownCounter;
    private ImageButton closeAd, soundButton;
    private TextView gameTitle;
    private ImageView imageView;
    private Button downloadButton;
    private LinearLayout starsContainer;
    private RelativeLayout interstitial;
    private VideoView videoView;

    // objects
    private ImageView[] stars;
    private MediaPlayer mediaPlayer;
    private File cache;

    // values
    private int duration;
    /**
     * Playback position in ms, saved in onPause and restored in onResume so the video continues
     * where it stopped.
     */
    private int seekPosition;
    private int votesVal;
    private boolean mute;
    private boolean isPromoVideoPlayed;
    /**
     * Guards the skip branch so the close button and end card are shown only once, although the
     * runnable keeps firing.
     */
    private boolean interstitialPresented = false;
    private double rating = 4.5;
    private int skipInterval;

    private final PublishSubject<Void> onResumed = PublishSubject.create();
    private final PublishSubject<Void> onPaused = PublishSubject.create();
    private Handler handler = new Handler();
    private final Runnable updateVideoTime = new Runnable() {
        @SuppressLint("SetTextI18n")
        @Override
        public void run() {

            // Count down until the skip interval, then show the end screen once
            if (videoView.getCurrentPosition() <= skipInterval) {
                // Remaining time is truncated to whole seconds; for example, duration 30000 and
                // position 12500 leave 17500 ms, shown as "17".
                videoDownCounter.setText(Long.toString(TimeUnit.MILLISECONDS.toSeconds(duration - videoView.getCurrentPosition())));
            } else if (!interstitialPresented) {
                videoDownCounter.setVisibility(View.GONE);
                closeAd.setVisibility(View.VISIBLE);
                showEndImage();
                interstitialPresented = true;
            }

            // Update time
            handler.postDelayed(this, 1000);
        }
    };


    @Override
    protected void onResume() {
        super.onResume();

        // Emitting first lets the onResumed subscription call start() before the seek back to the
        // saved position.
        onResumed.onNext(null);

        if (!isPromoVideoPlayed) {
            videoView.seekTo(seekPosition);
        }
    }

    @Override
    protected void onDestroy() {
        if (rewardedCrossPromo.getValue()) {
            Rx.publish("promo_rewarded_closed", TAG);
        } else {
            Rx.publish("promo_interstitial_closed", TAG);
        }

        // The runnable reposts itself every second, so it has to be removed here; otherwise it
        // would keep running after the activity is gone.
        handler.removeCallbacks(updateVideoTime);

        videoView = null;
        handler = null;

        // Completing the subjects ends every subscription that onCreate built on them.
        onResumed.onCompleted();
        onPaused.onCompleted();

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();

        onPaused.onNext(null);

        if (!isPromoVideoPlayed) {
            videoView.pause();
            seekPosition = videoView.getCurrentPosition();
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getIntent().getBundleExtra("Bundle");
        if (bundle != null) {
            // A present bundle without "rewarded" reads as false, so it resets the shared flag.
            rewardedCrossPromo.onNext(bundle.getBoolean("rewarded"));
        }

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.video_banner);

        bindViews();

        closeAd.setOnClickListener(v -> finish());
        videoView.setOnCompletionListener(mediaPlayer -> finish());

        cache = getExternalCacheDir() != null
                ? getExternalCacheDir()
                : getCacheDir();

        // cache() lets the three chains below share one upstream fetch and replay its result,
        // instead of subscribing to it three times.
        Observable<JSONObject> interstitial = PartnerPromo.getInterstitialJson().cache();

        // optString never yields null, so the null filter always passes; an empty hash still
        // yields a non-empty path here, because the cache directory is prepended before check
        // runs.
        interstitial
                .doOnNext(jo -> votesVal = jo.has("votes") ? jo.optInt("votes") : 0)
                .doOnNext(jo -> gameTitle.setText(jo.optString("title")))
                .doOnNext(jo -> rating = jo.optDouble("rating"))
                .map(jo -> Observable.fromCallable(() -> jo.optString("video_hash"))
                        .filter(hash -> hash != null)
                        .map(h -> cache.toString() + File.separator + h)
                )
                .flatMap(o -> o)
                .flatMap(this::check)
                .doOnNext(v -> {
                    if (rewardedCrossPromo.getValue()) {
                        Rx.publish("promo_rewarded_shown", TAG);
                    } else {
                        Rx.publish("promo_interstitial_shown", TAG);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(pathUrl -> {
                    videoView.setVideoPath(pathUrl);
                    if (bundle != null && bundle.getInt("skip_interval") != 0) {
                        skipInterval = bundle.getInt("skip_interval");
                    } else {
                        // Not skippable before the end: the duration reads -1 until the video is prepared.
                        skipInterval = Integer.MAX_VALUE;
                    }
                }, e -> showEndImage());

        // subscribeOn moves this whole chain, including the file check and the decode, onto the
        // computation scheduler; only the final bitmap is set on the main thread.
        interstitial
                .map(jo -> cache.toString() + File.separator + jo.optString("image_hash"))
                .doOnNext(i -> Logger.d(TAG, "Test"))
                .flatMap(this::check)
                .subscribeOn(Schedulers.computation())
                .map(BitmapFactory::decodeFile)
                .filter(bitmap -> bitmap != null)
                .last()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        bitmap -> ((ImageView) findViewById(R.id.imageView)).setImageBitmap(bitmap),
                        x -> {
                            x.printStackTrace();
                            finish();
                        }
                );

        onResumed
                .filter(__ -> !isPromoVideoPlayed)
                .subscribe(__ -> videoView.start());

        // Once the end card is up, the first pause followed by a resume closes the ad; take(1)
        // stops it from firing again.
        onPaused
                .filter(__ -> isPromoVideoPlayed)
                .switchMap(__ -> onResumed)
                .take(1)
                .subscribe(__ -> finish());

        videoView.setOnCompletionListener(mp -> {
            soundButton.setVisibility(View.GONE);
            showEndImage();
        });

        // The controller is held so the sound toggle can change volume later; a mute chosen before
        // preparation is applied here.
        videoView.setOnPreparedListener(mediaPlayer -> {
            videoDownCounter.setText(Long.toString(TimeUnit.MILLISECONDS.toSeconds(videoView.getDuration() - seekPosition)));
            duration = videoView.getDuration();
            this.mediaPlayer = mediaPlayer;
            if (mute) {
                this.mediaPlayer.setVolume(0f, 0f);
            }
        });

        videoView.setOnErrorListener((mp, what, extra) -> {
            Logger.e(TAG, "MediaPlayer onError what: " + what + ", extra: " + extra);
            showEndImage();
            // Returning true marks the error as handled, so the completion listener is not called
            // for it.
            return true;
        });

        interstitial
                .map(jo -> jo.optString("market_url"))
                .doOnNext(i -> Logger.d(TAG, "Test"))
                .map(Uri::parse)
                .map(uri -> new Intent(Intent.ACTION_VIEW, uri))
                .subscribe(intentUrl -> {
                    imageView.setOnClickListener(view -> startActivity(intentUrl));
                    downloadButton.setOnClickListener(view -> startActivity(intentUrl));
                });

        soundButton.setOnClickListener(view -> {
            if (mute) {
                mute = false;
                // mediaPlayer is null until the video is prepared; the mute flag set here is then
                // applied in the prepared listener.
                if (mediaPlayer != null) {
                    mediaPlayer.setVolume(1f, 1f);
                }
                soundButton.setImageResource(R.drawable.sound_on_btn);
            } else {
                mute = true;
                if (mediaPlayer != null) {
                    mediaPlayer.setVolume(0f, 0f);
                }
                soundButton.setImageResource(R.drawable.sound_off_btn);
            }
        });

        // On a fresh start both duration and seekPosition are still 0, so this shows "0" until the
        // prepared listener sets the real length.
        videoDownCounter.setText(Long.toString(TimeUnit.MILLISECONDS.toSeconds(duration - seekPosition)));
        handler.postDelayed(updateVideoTime, 1000);
    }

    private void bindViews() {
        votes = findViewById(R.id.votes);
        closeAd = findViewById(R.id.close_ad);
        videoView = findViewById(R.id.video_view);
        soundButton = findViewById(R.id.sound_button);
        videoDownCounter = findViewById(R.id.video_downcounter);

        interstitial = findViewById(R.id.interstitial);

        gameTitle = interstitial.findViewById(R.id.game_title);
        imageView = interstitial.findViewById(R.id.imageView);
        downloadButton = interstitial.findViewById(R.id.download_button);
        starsContainer = interstitial.findViewById(R.id.starsContainer);

        // Exactly five stars, matching the 0 to 4 loop in setRating.
        stars = new ImageView[5];
        stars[0] = starsContainer.findViewById(R.id.star1);
        stars[1] = starsContainer.findViewById(R.id.star2);
        stars[2] = starsContainer.findViewById(R.id.star3);
        stars[3] = starsContainer.findViewById(R.id.star4);
        stars[4] = starsContainer.findViewById(R.id.star5);
    }

    /**
     * It can run more than once (timer, error, completion), which restyles the card again and
     * restarts the button animation.
     */
    private void showEndImage() {
        if (votesVal != 0) {
            votes.setText(String.valueOf(votesVal));
            votes.setVisibility(View.VISIBLE);
            votes.setText(String.format("(%d)", votesVal));
            votes.setTextColor(Color.parseColor("#6c6c6c"));
        }

        imageView.setBackgroundColor(Color.WHITE);
        interstitial.setBackgroundColor(Color.WHITE);
        gameTitle.setTextColor(Color.BLACK);
        gameTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        downloadButton.setBackgroundResource(R.drawable.rounded_button);

        Animation animation = AnimationUtils.loadAnimation(this, R.anim.ping);
        downloadButton.startAnimation(animation);

        starsContainer.setVisibility(View.VISIBLE);

        setRating();
        // After this flag is set, onResume stops restarting the video, back closes the activity,
        // and the next pause and resume cycle finishes it.
        isPromoVideoPlayed = true;
    }

    private void setRating() {
        // The cast truncates, so stars up to index are full and the next one is half if a fraction
        // remains. For example, 4.5 gives index 3, four full stars and a half fifth; 3.0 gives
        // three full and two empty.
        int index = (int) rating - 1;
        for (int i = 0; i < 5; i++) {
            if (i <= index) {
                stars[i].setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.full_star));
            } else if (rating > i) {
                stars[i].setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.half_star));
            } else if (rating < (i + 1)) {
                stars[i].setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.empty_star));
            }
        }
    }

    /**
     * Emits the path only when the file exists; a missing file becomes an error carrying the path,
     * and a null or empty path completes without emitting.
     */
    final Observable<String> check(final String path) {
        return Observable.just(path)
                .filter(s -> s != null && !s.isEmpty())
                .groupBy(s -> new File(s).exists())
                .concatMap(r -> !r.getKey()
                        ? Observable.<String>error(new Exception(path + " not exist"))
                        : r);
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while the video plays; it only closes the activity once the end card is
        // shown.
        if (isPromoVideoPlayed) {
            finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Fixes the requested orientation to whichever of landscape or portrait is current when
        // the activity starts.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

    }
}
