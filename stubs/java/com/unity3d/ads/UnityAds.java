// Stand-in for the Unity Ads SDK's com.unity3d.ads.UnityAds (static API): every placement is ready once
// initialised, and a show is watched to the end and reported to the listener.
package com.unity3d.ads;

import android.app.Activity;

/**
 * show reports to the static listener only after initialize; before that, it only prints.
 */
public class UnityAds {

    /**
     * Only COMPLETED exists here; the Unity Ads enum also has ERROR and SKIPPED.
     */
    public enum FinishState {
        COMPLETED
    }

    public enum UnityAdsError {
    }

    private static IUnityAdsListener listener = null;
    private static boolean initialized = false;

    public static void setListener(IUnityAdsListener unityAdsListener) {
        listener = unityAdsListener;
        System.out.println("[UnityAds] listener set");
    }

    public static void setDebugMode(boolean debugMode) {
        System.out.println("[UnityAds] debug mode " + debugMode);
    }

    public static void initialize(Activity activity, String gameId, IUnityAdsListener unityAdsListener, boolean testMode) {
        listener = unityAdsListener;
        initialized = true;
        System.out.println("[UnityAds] initialize game " + gameId + (testMode ? " (test mode)" : ""));
    }

    public static boolean isReady(String placementId) {
        return initialized;
    }

    public static boolean isReady() {
        return initialized;
    }

    public static void show(Activity activity, String placementId) {
        if (!initialized) {
            System.out.println("[UnityAds] not initialised: show " + placementId);
            return;
        }
        listener.onUnityAdsStart(placementId);
        listener.onUnityAdsFinish(placementId, FinishState.COMPLETED);
    }
}
