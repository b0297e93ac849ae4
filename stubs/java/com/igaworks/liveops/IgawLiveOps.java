// Stand-in for the IGAWorks SDK's com.igaworks.liveops.IgawLiveOps (notice popups and local push): keeps the push
// events set and prints each call; there is always a popup resource to receive.
package com.igaworks.liveops;

import android.app.Activity;
import android.content.Context;

import com.igaworks.liveops.livepopup.LiveOpsPopupEventListener;
import com.igaworks.liveops.livepopup.LiveOpsPopupResourceEventListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps push messages by event id in a static map, and sets a flag once a popup resource is
 * requested; the other calls only print.
 */
public class IgawLiveOps {

    private static final Map<Integer, String> pushEvents = new HashMap<Integer, String>();
    private static boolean popupResourceReceived = false;

    public static void showPopUp(Activity activity, String spaceKey, LiveOpsPopupEventListener listener) {
        System.out.println("[IGAWorks] popup " + spaceKey + (popupResourceReceived ? "" : " (no popup resource)"));
    }

    public static void enableService(Context context, boolean enable) {
        System.out.println("[IGAWorks] push service " + (enable ? "on" : "off"));
    }

    public static void cancelClientPushEvent(Context context, int eventId) {
        String message = pushEvents.remove(eventId);
        System.out.println("[IGAWorks] cancel push " + eventId + (message == null ? " (none set)" : ": " + message));
    }

    public static void setNormalClientPushEvent(Context context, int seconds, String message, int eventId,
                                                boolean alwaysShown) {
        // A repeated event id replaces the earlier message.
        pushEvents.put(eventId, message);
        System.out.println("[IGAWorks] push " + eventId + " in " + seconds + "s: " + message);
    }

    public static void requestPopupResource(Activity activity, LiveOpsPopupResourceEventListener listener) {
        popupResourceReceived = true;
        listener.onReceiveResource(true);
    }

    public static void setLiveOpsPopupEventListener(LiveOpsPopupEventListener listener) {
        System.out.println("[IGAWorks] popup listener set");
    }

    public static void resume(Activity activity) {
        System.out.println("[IGAWorks] live ops resume");
    }
}
