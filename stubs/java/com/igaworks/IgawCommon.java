// Stand-in for the IGAWorks SDK's com.igaworks.IgawCommon (analytics sessions and user id): prints each call.
package com.igaworks;

import android.app.Activity;
import android.content.Context;

public class IgawCommon {

    private static String userId = null;

    public static void registerReferrer(Activity activity) {
        System.out.println("[IGAWorks] register referrer");
    }

    public static void startApplication(Activity activity) {
        System.out.println("[IGAWorks] start application");
    }

    public static void startSession(Activity activity) {
        System.out.println("[IGAWorks] session start" + (userId == null ? "" : " for " + userId));
    }

    public static void endSession() {
        System.out.println("[IGAWorks] session end" + (userId == null ? "" : " for " + userId));
    }

    /**
     * Keeps the session going while the app shows its end popup.
     */
    public static void protectSessionTracking(Activity activity) {
        System.out.println("[IGAWorks] protect session tracking");
    }

    public static void setUserId(Context context, String id) {
        userId = id;
        System.out.println("[IGAWorks] user id " + id);
    }
}
