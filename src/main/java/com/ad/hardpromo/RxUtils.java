/*
 * Wraps randomness, view listeners, asset reads and raw-resource video lookups as cold
 * Observables. Each piece of work runs on subscription, on whatever scheduler the caller picks,
 * and its exceptions arrive as onError.
 */
package com.ad.hardpromo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;

import com.ssd.utils.AssetsUtils;
import com.ssd.utils.Logger;

import java.io.InputStream;
import java.util.Random;

import rx.Observable;

final class RxUtils {
    private static final String TAG = "inner";

    /**
     * Random ints from 0 to bound - 1, one after another.
     */
    static Observable<Integer> randomIntObservable(int bound) {
        Random random = new Random();
        // repeat resubscribes without end, so the caller must bound it, for example with take; the
        // Random is shared across repeats, and a bound of 0 or less makes nextInt throw into
        // onError.
        return Observable.fromCallable(() -> random.nextInt(bound)).repeat();
    }

    static Observable<View> viewClickAsObservable(View view) {
        // The click listener is set on subscribe, replacing any earlier one, and is never removed,
        // so a second subscription takes the clicks away from the first.
        return Observable.create(subscriber -> view.setOnClickListener(subscriber::onNext));
    }

    /**
     * Emits the view on each touch; the touch still goes on to the view.
     */
    static Observable<View> viewTouchAsObservable(View view) {
        return Observable.create(subscriber -> view.setOnTouchListener((v, event) -> {
            subscriber.onNext(v);
            return false;
        }));
    }

    static final class Assets {

        static Observable<String> getFileContent(Context context, String fileName) {
            return Observable.fromCallable(() -> AssetsUtils.getAllFileData(context, fileName));
        }

        static Observable<Bitmap> getBitmap(Context context, String fileName) {
            return Observable.fromCallable(() -> {
                try (InputStream input = context.getAssets().open(fileName)) {
                    // The stream is closed by try-with-resources once decoding ends; decodeStream
                    // returns null for data it cannot decode.
                    return BitmapFactory.decodeStream(input);
                }
            });
        }
    }

    /**
     * The game's videos in res/raw, named by file name; an extension is dropped.
     */
    static final class MediaPlayer {

        static Observable<Boolean> videoExist(Context context, String fileName) {
            // getIdentifier returns 0 when there is no such raw resource, which becomes false
            // here.
            return Observable.fromCallable(() -> rawId(context, fileName) != 0);
        }

        static Observable<Uri> getRawURI(Context context, String fileName) {
            // A missing video is not an error here: its id 0 is simply put into the uri.
            return Observable.fromCallable(() -> Uri.parse("android.resource://" + context.getPackageName() + "/" + rawId(context, fileName)));
        }

        static Observable<Integer> getDuration(Context context, String fileName) {
            return Observable.fromCallable(() -> {
                // MediaPlayer.create returns null when it cannot open the resource, so getDuration
                // then throws and the error reaches onError.
                android.media.MediaPlayer player = android.media.MediaPlayer.create(context, rawId(context, fileName));
                int duration = player.getDuration();
                player.release();
                return duration;
            });
        }

        private static int rawId(Context context, String fileName) {
            // Only the part before the first dot is kept: "intro.mp4" gives "intro" and "a.b.mp4"
            // gives "a".
            return context.getResources().getIdentifier(fileName.split("\\.")[0], "raw", context.getPackageName());
        }
    }

    static final class Debug {

        static void logThread() {
            Logger.d(TAG, "thread: " + Thread.currentThread().getName());
        }
    }
}
