// Stand-in for the Chartboost SDK's entry class com.chartboost.sdk.Chartboost, under the short names the app calls.
// Locations are cached and shown through com.chartboost.sdk.a_2.
package com.chartboost.sdk;

import android.app.Activity;

public class Chartboost {

    static boolean started = false;
    static boolean autoCache = false;
    static ChartboostDelegate delegate = null;

    public static void startWithAppId(Activity activity, String appId, String appSignature) {
        started = true;
        System.out.println("[Chartboost] start " + appId);
    }

    /**
     * The host activity's onCreate.
     */
    public static void a(Activity activity) {
        System.out.println("[Chartboost] onCreate");
    }

    public static void setDelegate(ChartboostDelegate chartboostDelegate) {
        delegate = chartboostDelegate;
        System.out.println("[Chartboost] delegate set");
    }

    /**
     * Auto cache: a location shown is cached again at once.
     */
    public static void a(boolean autoCacheAds) {
        autoCache = autoCacheAds;
        System.out.println("[Chartboost] auto cache " + autoCacheAds);
    }

    /**
     * Caches an interstitial for the location.
     */
    public static void b(String location) {
        a_2.b(location);
    }

    /**
     * Caches a rewarded video for the location.
     */
    public static void e(String location) {
        a_2.e(location);
    }

    /**
     * The host activity's onStart.
     */
    public static void b(Activity activity) {
        System.out.println("[Chartboost] onStart");
    }

    /**
     * The host activity's onResume.
     */
    public static void c(Activity activity) {
        System.out.println("[Chartboost] onResume");
    }

    /**
     * The host activity's onPause.
     */
    public static void d(Activity activity) {
        System.out.println("[Chartboost] onPause");
    }

    /**
     * The host activity's onStop.
     */
    public static void e(Activity activity) {
        System.out.println("[Chartboost] onStop");
    }

    /**
     * The host activity's onDestroy.
     */
    public static void f(Activity activity) {
        System.out.println("[Chartboost] onDestroy");
    }

    /**
     * Back pressed: true when it closed an ad on screen. An ad shown here closes as soon as it is
     * shown, so there is never one to close.
     */
    public static boolean a() {
        System.out.println("[Chartboost] back pressed");
        return false;
    }
}
