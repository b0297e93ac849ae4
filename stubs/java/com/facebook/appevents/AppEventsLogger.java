// Stand-in for the Facebook SDK's app-events logger com.facebook.appevents.AppEventsLogger.
package com.facebook.appevents;

import android.app.Activity;

public class AppEventsLogger {

    /**
     * Logs that the app was activated.
     */
    public static void activateApp(Activity activity) {
        System.out.println("[Facebook] activate app");
    }
}
