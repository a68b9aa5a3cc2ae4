/*
 * Stand-in for the Android support library's ContextCompat, which no registry here serves: each
 * call is handed on to the framework API that does the work.
 */
package android.support.v4.content;

import android.content.Context;

public class ContextCompat {

    /**
     * Needs API 23; the support library's version also works on older releases.
     */
    public static int checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
