// Stand-in for the Facebook SDK class com.facebook.a.g (the short name the app calls), its app-events logger.
package com.facebook.a;

import android.app.Activity;

public class g {

    /**
     * Logs that the app was activated.
     */
    public static void a(Activity activity) {
        System.out.println("[Facebook] activate app");
    }
}
