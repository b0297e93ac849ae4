/*
 * Counts open activities and passes Android activity lifecycle events on to registered listeners.
 * startTracking hooks the application's lifecycle callbacks once, and each callback goes to a
 * public dispatch method that can also be called directly. The shared activityCount lets each
 * dispatch method notice an activity whose creation it never saw. With the count at zero, a later
 * event first replays the earlier stages, so listeners still get onCreated before onStarted, and
 * so on. Listeners live in a static copy-on-write set shared by all callers.
 */
package com.valreria.core;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;

import com.valreria.core.internal.util.DebugLog;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Activity Life Cycle Tracker
 */
@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class ActivityTracker {
    private final static String LOG_TAG = "VALRERIA." + ActivityTracker.class.getName();

    /**
     * 현재 열려 있는 Activity Count
     */
    private static AtomicInteger activityCount = new AtomicInteger(0);

    /**
     * Copy-on-write set: registering during a dispatch loop does not disturb that loop, and adding
     * a listener already present is rejected.
     */
    private static Set<ActivityListener> listeners = new CopyOnWriteArraySet<>();

    /**
     * Application Life Cycle 등록 여부
     */
    private static AtomicBoolean registered = new AtomicBoolean(false);

    /**
     * callback 등록
     *
     * @param application {@link Application Application Object}
     */
    public static void startTracking(final Application application) {
        DebugLog.debugLog(LOG_TAG, "startTracking");

        // The flag flips only once, so later calls register nothing, even with another
        // Application, and the callbacks are never installed twice.
        if (registered.compareAndSet(false, true)) {
            application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    dispatchCreated(activity);
                }

                @Override
                public void onActivityStarted(Activity activity) {
                    dispatchStarted(activity);
                }

                @Override
                public void onActivityResumed(Activity activity) {
                    dispatchResumed(activity);
                }

                @Override
                public void onActivityPaused(Activity activity) {
                    dispatchPaused(activity);
                }

                @Override
                public void onActivityStopped(Activity activity) {
                    dispatchStopped(activity);
                }

                // Save-state events are not forwarded, and listeners have no matching method.
                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    dispatchDestroyed(activity);
                }
            });
        }
    }

    /**
     * Activity Created Callback Method
     *
     * @param currentActivity {@link Activity Activity Object}
     */
    public static void dispatchCreated(Activity currentActivity) {
        // Each creation adds one and each destruction takes one away; a pause only lifts a zero
        // count to 1.
        activityCount.incrementAndGet();

        for (ActivityListener listener : listeners) {
            listener.onCreated(currentActivity);
        }
    }

    /**
     * Activity Started Callback Method
     *
     * @param currentActivity {@link Activity Activity Object}
     */
    public static void dispatchStarted(Activity currentActivity) {
        // A zero count means this activity's creation was not seen, for example when tracking
        // starts after it was created. onCreated is replayed first, which also raises the count to
        // 1.
        if (activityCount.get() == 0) {
            dispatchCreated(currentActivity);
        }

        for (ActivityListener listener : listeners) {
            listener.onStarted(currentActivity);
        }
    }

    /**
     * Activity Resumed Callback Method
     *
     * @param currentActivity {@link Activity Activity Object}
     */
    public static void dispatchResumed(Activity currentActivity) {
        // With a zero count this chains through dispatchStarted into dispatchCreated, so listeners
        // see onCreated, onStarted, then onResumed for the same activity.
        if (activityCount.get() == 0) {
            dispatchStarted(currentActivity);
        }

        for (ActivityListener listener : listeners) {
            listener.onResumed(currentActivity);
        }
    }

    /**
     * Activity Paused Callback Method
     *
     * @param currentActivity {@link Activity Activity Object}
     */
    public static void dispatchPaused(Activity currentActivity) {
        // If no activity was counted, the paused one is counted as open (0 becomes 1) without
        // replaying onCreated; a nonzero count is left unchanged.
        activityCount.compareAndSet(0, 1);

        for (ActivityListener listener : listeners) {
            listener.onPaused(currentActivity);
        }
    }

    /**
     * Activity Stopped Callback Method
     *
     * @param currentActivity {@link Activity Activity Object}
     */
    public static void dispatchStopped(Activity currentActivity) {
        // At zero, onPaused is replayed first, and that call also sets the count to 1.
        if (activityCount.get() == 0) {
            dispatchPaused(currentActivity);
        }

        for (ActivityListener listener : listeners) {
            listener.onStopped(currentActivity);
        }
    }

    /**
     * Activity Destroyed Callback Method
     *
     * @param currentActivity {@link Activity Activity Object}
     */
    public static void dispatchDestroyed(Activity currentActivity) {
        // At zero this replays onPaused then onStopped and leaves the count at 1, so the decrement
        // below brings it back to 0.
        if (activityCount.get() == 0) {
            dispatchStopped(currentActivity);
        }

        // The result is clamped at 0. Example: with 3 open the count becomes 2, and a result of -1
        // would be reset to 0.
        if (activityCount.decrementAndGet() <= 0) {
            activityCount.set(0);
        }

        for (ActivityListener listener : listeners) {
            listener.onDestroyed(currentActivity);
        }
    }

    /**
     * Activity Listener 등록
     *
     * @param listener {@link ActivityListener ActivityListener Listener}
     * @return boolean result
     */
    public static boolean registerListener(ActivityListener listener) {
        DebugLog.debugLog(LOG_TAG, "registerActivityLifecycleCallbacks");
        // Returns false when an equal listener is already registered, so each listener is notified
        // once per event.
        return listeners.add(listener);
    }

    /**
     * One method per forwarded lifecycle stage; replayed stages reach each listener in order,
     * before the stage that triggered them.
     */
    public interface ActivityListener {
        void onCreated(Activity activity);

        void onStarted(Activity activity);

        void onResumed(Activity activity);

        void onPaused(Activity activity);

        void onStopped(Activity activity);

        void onDestroyed(Activity activity);
    }
}
