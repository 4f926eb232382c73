/*
 * Stand-in for LitePal's org.litepal.LitePalApplication (the LitePal library is not served by any
 * registry). It only keeps the application context, which the org.litepal.crud stand-in uses to
 * open its database.
 */
package org.litepal;

import android.app.Application;
import android.content.Context;

public class LitePalApplication extends Application {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    /** The application context, set in onCreate. */
    public static Context getContext() {
        // Null before onCreate; LitePal throws here instead.
        return context;
    }
}
