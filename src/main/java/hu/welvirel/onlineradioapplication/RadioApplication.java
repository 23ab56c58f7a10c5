/*
 * Keeps the application context in a static field when the process starts, so code without a
 * Context of its own can get one through getAppContext. The field is null until onCreate has run.
 */
package hu.welvirel.onlineradioapplication;

import android.app.Application;
import android.content.Context;
import android.os.Environment;

import hu.welvirel.onlineradioapplication.manager.NetworkManager;

public class RadioApplication extends Application {
    /**
     * Where the converter's audio file lands, as the user sees it.
     */
    public static String DOWNLOAD_DIRECTORY_READABLE = Environment.DIRECTORY_MUSIC + "/" + NetworkManager.BASE_PATH;

    private static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
    }

    public static Context getAppContext() {
        return appContext;
    }
}
