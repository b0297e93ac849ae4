// Stand-in for the Chartboost SDK class com.chartboost.sdk.a_2 (the short name the app imports): interstitials and
// rewarded videos cached per location; a show reports to the delegate set with Chartboost.setDelegate.
package com.chartboost.sdk;

import java.util.HashSet;
import java.util.Set;

public class a_2 {

    private static final Set<String> interstitials = new HashSet<String>();
    private static final Set<String> rewardedVideos = new HashSet<String>();

    /**
     * Whether an interstitial is cached for the location.
     */
    public static boolean a(String location) {
        return interstitials.contains(location);
    }

    /**
     * Shows the interstitial (an uncached location is loaded first). Closing it is reported with
     * the delegate's a(location).
     */
    public static void c(String location) {
        if (!Chartboost.started) {
            System.out.println("[Chartboost] not started: show interstitial " + location);
            return;
        }
        interstitials.remove(location);
        System.out.println("[Chartboost] show interstitial " + location);
        if (Chartboost.autoCache) {
            interstitials.add(location);
        }
        if (Chartboost.delegate != null) {
            Chartboost.delegate.a(location);
        }
    }

    /**
     * Caches an interstitial for the location.
     */
    public static void b(String location) {
        if (!Chartboost.started) {
            System.out.println("[Chartboost] not started: cache interstitial " + location);
            return;
        }
        interstitials.add(location);
        System.out.println("[Chartboost] cache interstitial " + location);
    }

    /**
     * Whether a rewarded video is cached for the location.
     */
    public static boolean d(String location) {
        return rewardedVideos.contains(location);
    }

    /**
     * Shows the rewarded video (an uncached location is loaded first). It is watched to the end,
     * which is reported with the delegate's a(location, reward), one reward per video.
     */
    public static void f(String location) {
        if (!Chartboost.started) {
            System.out.println("[Chartboost] not started: show rewarded video " + location);
            return;
        }
        rewardedVideos.remove(location);
        System.out.println("[Chartboost] show rewarded video " + location);
        if (Chartboost.autoCache) {
            rewardedVideos.add(location);
        }
        if (Chartboost.delegate != null) {
            Chartboost.delegate.a(location, 1);
        }
    }

    /**
     * Caches a rewarded video for the location.
     */
    public static void e(String location) {
        if (!Chartboost.started) {
            System.out.println("[Chartboost] not started: cache rewarded video " + location);
            return;
        }
        rewardedVideos.add(location);
        System.out.println("[Chartboost] cache rewarded video " + location);
    }
}
