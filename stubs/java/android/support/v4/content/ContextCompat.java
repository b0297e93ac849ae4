// Stand-in for the Android support library's android.support.v4.content.ContextCompat: hands the permission check
// on to the framework's Context (API 23 and up).
package android.support.v4.content;

import android.content.Context;

public class ContextCompat {

    public static int checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
