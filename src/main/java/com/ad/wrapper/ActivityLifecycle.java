/*
 * Attaches one headless fragment to each activity and keeps it in a map weakly keyed by activity.
 * The fragment passes create, activity-result and configuration-change callbacks directly to the
 * registered listeners. It also publishes create, window-attach, resume, pause and destroy as
 * activity_on_* events. Listeners added after the fragment's onCreate has run never receive
 * onCreate.
 */
package com.ad.wrapper;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * A headless fragment, one per activity, that hands the activity's lifecycle to its listeners and
 * publishes it as activity_on_* events with the activity as value.
 */
public class ActivityLifecycle extends Fragment {
    private static final String TAG = "SSDLOG-ActivityLifecycle";
    private static final Map<Activity, ActivityLifecycle> fragments = new WeakHashMap<>();
    private final List<ActivityLifecycleListener> listeners = new ArrayList<>();

    public static void addActivityLifecycleListener(Activity activity, ActivityLifecycleListener listener) {
        // Another registration for the same activity reuses its fragment and only appends the
        // listener; adding one listener twice makes it called twice.
        ActivityLifecycle fragment = fragments.get(activity);
        if (fragment == null) {
            fragment = new ActivityLifecycle();
            FragmentTransaction transaction = activity.getFragmentManager().beginTransaction();
            // A fragment that Android restored with a recreated activity has no listeners: it is dropped.
            Fragment restored = activity.getFragmentManager().findFragmentByTag(TAG);
            if (restored != null) transaction.remove(restored);
            // commit runs the transaction later, so the fragment's onCreate comes after the
            // listener below is added and finds a non-empty list.
            transaction.add(fragment, TAG).commit();
            // Stored at once, so a second call before the transaction runs finds this fragment and
            // does not add another.
            fragments.put(activity, fragment);
        }
        fragment.listeners.add(listener);
    }

    /**
     * Results of activity.startActivityForResult don't reach a fragment: the activity forwards
     * them here from its own onActivityResult.
     */
    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        ActivityLifecycle fragment = fragments.get(activity);
        if (fragment != null) {
            // An activity with no registered listener has no fragment, and its result is ignored.
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A restored fragment, created before Wrapper.create, stays silent until it is dropped.
        if (listeners.isEmpty()) return;
        for (ActivityLifecycleListener listener : listeners) {
            listener.onCreate(savedInstanceState);
        }
        // Published after every listener's onCreate has run, so they are set up before this
        // event's subscribers react.
        Rx.publish("activity_on_create", TAG, getActivity());
        // Publishes each time the decor view is attached to a window; this listener is never
        // removed.
        getActivity().getWindow().getDecorView().addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View view) {
                Rx.publish("activity_on_attached_to_window", TAG, getActivity());
            }

            @Override
            public void onViewDetachedFromWindow(View view) {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resume and pause are published without the empty-listener check that guards create and
        // destroy.
        Rx.publish("activity_on_resume", TAG, getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        Rx.publish("activity_on_pause", TAG, getActivity());
    }

    @Override
    public void onDestroy() {
        // Uses the same guard as onCreate, so a fragment that published no create publishes no
        // destroy.
        if (!listeners.isEmpty()) Rx.publish("activity_on_destroy", TAG, getActivity());
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (ActivityLifecycleListener listener : listeners) {
            listener.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        for (ActivityLifecycleListener listener : listeners) {
            listener.onConfigurationChanged(newConfig);
        }
    }
}
