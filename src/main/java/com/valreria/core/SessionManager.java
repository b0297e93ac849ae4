/*
 * Starts a logging session the first time an activity starts after init, or on an explicit
 * restart. It generates a UUID, stores it as the SessionID default parameter, queues a SESSION
 * event and notifies the listener. A counter stops later activity starts from creating new
 * sessions until restartSession resets it to zero. All state is static, so one session is shared
 * by the whole process.
 */
package com.valreria.core;

import android.app.Activity;
import android.app.Application;

import com.valreria.core.internal.util.DebugLog;
import com.valreria.core.internal.util.DeviceInfo;

import java.util.concurrent.atomic.AtomicInteger;

public class SessionManager {

    private static final String TAG = SessionManager.class.getName();

    private static String sessionId;
    private static boolean sessionActive;
    /**
     * Zero means no session exists yet; createSession raises it to one, and only restartSession
     * sets it back.
     */
    private static AtomicInteger sessionCounter = new AtomicInteger(0);
    private static SessionListener listener;

    interface SessionListener {
        void onSessionCreated();
    }

    public static boolean isSessionActive() {
        return sessionActive;
    }

    static void setListener(SessionListener listener) {
        SessionManager.listener = listener;
    }

    /**
     * Session Create
     */
    static void createSession() {
        if (sessionCounter.get() == 0) {
            DebugLog.debugLog(TAG, "createSession");
            sessionId = DeviceInfo.generateUuid();
            // The new id is stored as a default parameter before the SESSION event is queued.
            LogConfig.getInstance().putDefaultParam("SessionID", sessionId);

            LogEvent event = new LogEvent();
            event.put("body", "SESSION");
            event.put("logType", "SESSION");
            event.put("logLevel", "INFO");
            ValreriaCore.getInstance().getLogQueue().add(event);

            sessionCounter.incrementAndGet();
            if (listener != null) {
                // The listener runs before sessionActive is set, so isSessionActive still returns
                // false inside the first onSessionCreated callback.
                listener.onSessionCreated();
            }
            sessionActive = true;
            DebugLog.debugLog(TAG, "createSession finish");
        }
    }

    static void restartSession() {
        sessionCounter.set(0);
        createSession();
    }


    static void init(Application application) {

        if (application != null) {
            ActivityTracker.startTracking(application);
            ActivityTracker.registerListener(new ActivityTracker.ActivityListener() {
                @Override
                public void onCreated(Activity activity) {
                    DebugLog.debugLog(TAG, "onActivityCreated");
                }

                @Override
                public void onStarted(Activity activity) {
                    DebugLog.debugLog(TAG, "onActivityStarted");
                    // Every activity start calls this, but only the first start after init or a
                    // restart gets past the counter check.
                    createSession();
                }

                @Override
                public void onResumed(Activity activity) {

                }

                @Override
                public void onPaused(Activity activity) {

                }

                @Override
                public void onStopped(Activity activity) {

                }

                @Override
                public void onDestroyed(Activity activity) {

                }

            });
        }

    }


}
