package org.dormerex.freemusic.freemusic;

import android.app.Application;
import android.content.Context;

/**
 * The application: it keeps the application context for the classes that have none of their own
 * (the player, the database, the settings).
 */
public class FreeMusicApplication extends Application {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
