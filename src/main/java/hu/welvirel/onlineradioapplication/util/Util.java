/*
 * Static helpers: a null-or-empty check for strings and an audio length reader built on
 * MediaMetadataRetriever.
 */
package hu.welvirel.onlineradioapplication.util;

import android.media.MediaMetadataRetriever;

import java.io.File;
import java.io.IOException;

public class Util {
    public static boolean NotNullOrEmpty(String s) {
        return s != null && !s.isEmpty();
    }

    /**
     * The audio's length in milliseconds, 0 when it can't be read.
     */
    public static long getAudioDuration(File file) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file.getAbsolutePath());
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // The duration comes back as text in milliseconds, for example "183000" for 3:03. A
            // missing value gives 0, and text that is not a number lands in the catch as a
            // NumberFormatException.
            return duration == null ? 0 : Long.parseLong(duration);
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (IOException ignored) {
            }
        }
    }
}
