// Stand-in for the Chartboost SDK's entry class com.chartboost.sdk.Chartboost: interstitials and rewarded videos
// cached per location; a show reports to the delegate set with setDelegate.
package com.chartboost.sdk;

import android.app.Activity;

import java.util.HashSet;
import java.util.Set;

public class Chartboost {

    private static boolean started = false;
    private static boolean autoCache = false;
    private static ChartboostDelegate delegate = null;

    private static final Set<String> interstitials = new HashSet<String>();
    private static final Set<String> rewardedVideos = new HashSet<String>();

    public static void startWithAppId(Activity activity, String appId, String appSignature) {
        started = true;
        System.out.println("[Chartboost] start " + appId);
    }

    public static void onCreate(Activity activity) {
        System.out.println("[Chartboost] onCreate");
    }

    public static void setDelegate(ChartboostDelegate chartboostDelegate) {
        delegate = chartboostDelegate;
        System.out.println("[Chartboost] delegate set");
    }

    /**
     * Auto cache: a location shown is cached again at once.
     */
    public static void setAutoCacheAds(boolean autoCacheAds) {
        autoCache = autoCacheAds;
        System.out.println("[Chartboost] auto cache " + autoCacheAds);
    }

    /**
     * Whether an interstitial is cached for the location.
     */
    public static boolean hasInterstitial(String location) {
        return interstitials.contains(location);
    }

    /**
     * Shows the interstitial (an uncached location is loaded first). Closing it is reported with
     * the delegate's a(location).
     */
    public static void showInterstitial(String location) {
        if (!started) {
            System.out.println("[Chartboost] not started: show interstitial " + location);
            return;
        }
        interstitials.remove(location);
        System.out.println("[Chartboost] show interstitial " + location);
        if (autoCache) {
            interstitials.add(location);
        }
        if (delegate != null) {
            delegate.a(location);
        }
    }

    public static void cacheInterstitial(String location) {
        if (!started) {
            System.out.println("[Chartboost] not started: cache interstitial " + location);
            return;
        }
        interstitials.add(location);
        System.out.println("[Chartboost] cache interstitial " + location);
    }

    /**
     * Whether a rewarded video is cached for the location.
     */
    public static boolean hasRewardedVideo(String location) {
        return rewardedVideos.contains(location);
    }

    /**
     * Shows the rewarded video (an uncached location is loaded first). It is watched to the end,
     * which is reported with the delegate's didCompleteRewardedVideo, one reward per video.
     */
    public static void showRewardedVideo(String location) {
        if (!started) {
            System.out.println("[Chartboost] not started: show rewarded video " + location);
            return;
        }
        rewardedVideos.remove(location);
        System.out.println("[Chartboost] show rewarded video " + location);
        if (autoCache) {
            rewardedVideos.add(location);
        }
        if (delegate != null) {
            delegate.didCompleteRewardedVideo(location, 1);
        }
    }

    public static void cacheRewardedVideo(String location) {
        if (!started) {
            System.out.println("[Chartboost] not started: cache rewarded video " + location);
            return;
        }
        rewardedVideos.add(location);
        System.out.println("[Chartboost] cache rewarded video " + location);
    }

    public static void onStart(Activity activity) {
        System.out.println("[Chartboost] onStart");
    }

    public static void onResume(Activity activity) {
        System.out.println("[Chartboost] onResume");
    }

    public static void onPause(Activity activity) {
        System.out.println("[Chartboost] onPause");
    }

    public static void onStop(Activity activity) {
        System.out.println("[Chartboost] onStop");
    }

    public static void onDestroy(Activity activity) {
        System.out.println("[Chartboost] onDestroy");
    }

    /**
     * Back pressed: true when it closed an ad on screen. An ad shown here closes as soon as it is
     * shown, so there is never one to close.
     */
    public static boolean onBackPressed() {
        System.out.println("[Chartboost] back pressed");
        return false;
    }
}
