/*
 * Holds the recording start time in a static field that the recorder and the converter share.
 */
package hu.welvirel.onlineradioapplication.service;

public class RecordTracker {
    /**
     * When the current recording started; cached segments older than this are not part of it.
     */
    public static long RECORD_START_TIME = 0;
}
