// Stand-in for the Unity Ads SDK's logger com.unity3d.ads.log.DeviceLog: prints the line.
package com.unity3d.ads.log;

public class DeviceLog {

    public static void debug(String message) {
        System.out.println("[UnityAds] " + message);
    }
}
