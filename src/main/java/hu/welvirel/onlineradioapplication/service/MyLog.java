/*
 * Static log helpers under one tag: plain messages at debug level, and failures at error level
 * with the exception's stack trace.
 */
package hu.welvirel.onlineradioapplication.service;

import android.util.Log;

/**
 * The app's log.
 */
public class MyLog {
    private static final String TAG = "OnlineRadio";

    public static void addMessage(String message) {
        Log.d(TAG, message);
    }

    public static void addMessage(String message, Exception e) {
        Log.e(TAG, message, e);
    }
}
