/*
 * Joins cached recording segments into one audio file in the shared Music folder under
 * NetworkManager.BASE_PATH, then clears RecordService's downloads. onStartCommand first puts the
 * service in the foreground and then queues the Intent. A CONVERT_START Intent is handled on the
 * IntentService worker thread by convertNewCacheFilesToAudioFile. That method picks a MediaStore
 * or direct-file target by API level and lets saveAudioToStream copy segments from files/tmp,
 * oldest first, skipping those older than RecordTracker.RECORD_START_TIME. onDestroy resets
 * RecordService.CONVERTER_RUNNING once the service stops.
 */
package hu.welvirel.onlineradioapplication.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.provider.MediaStore;

import androidx.core.app.NotificationCompat;

import com.google.android.exoplayer2.offline.DownloadService;
import com.google.android.exoplayer2.util.Log;

import hu.welvirel.onlineradioapplication.RadioApplication;
import hu.welvirel.onlineradioapplication.activity.MainActivity_;
import hu.welvirel.onlineradioapplication.manager.NetworkManager;
import hu.welvirel.onlineradioapplication.util.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RecordCacheConvertService extends IntentService {

    /**
     * The name passed to super labels the worker thread.
     */
    public RecordCacheConvertService() {
        super("CacheConvertService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Only CONVERT_START is handled. Any exception is logged, so the service still finishes
        // and onDestroy runs; a failed join publishes nothing and keeps the cached segments.
        if (intent != null && "CONVERT_START".equals(intent.getAction())) {
            try {
                convertNewCacheFilesToAudioFile();
            } catch (Exception e) {
                MyLog.addMessage("RecordCache error " + e.getMessage());
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Called only on API 26 and up, where notification channels exist. The channel has
     * IMPORTANCE_NONE and the notification minimum priority; tapping it opens MainActivity_, and
     * its text names the target file.
     */
    private void startMyOwnForeground(String titleString){
        String NOTIFICATION_CHANNEL_ID = "de.welvirel.onlineradioapplication_converter";
        String channelName = "Processing audio ...";
        NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_NONE);
        chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(chan);

        Intent mainIntent = new Intent(getApplicationContext(), MainActivity_.class );

        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(),0, mainIntent, 0);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
        Notification notification = notificationBuilder.setOngoing(true)
                .setSmallIcon(android.R.drawable.ic_popup_sync)
                .setContentTitle(titleString)
                .setContentText(RadioApplication.DOWNLOAD_DIRECTORY_READABLE+"/" + RecordService.ACT_REC_FILE_NAME+ "."+RecordService.ACT_REC_FILE_EXT)
                .setPriority(NotificationCompat.PRIORITY_MIN)
                .setCategory(Notification.CATEGORY_SERVICE)
                .setContentIntent(pendingIntent)
                .build();
        // Marks the service as foreground with this notification for the length of the conversion.
        startForeground(25423, notification);
    }

    @Override
    public int onStartCommand(Intent myIntent, int flags, int startId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Expects a non-null intent carrying a "noti_title" extra. Below API 26 an empty
            // Notification with ID 1 is used instead. Calling super last hands the intent to the
            // worker thread's queue.
            startMyOwnForeground(myIntent.getExtras().getString("noti_title"));
        }
        else {
            startForeground(1, new Notification());
        }
        return super.onStartCommand(myIntent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // Cleared here so the flag reflects the end of the service whether the conversion
        // succeeded or not.
        RecordService.CONVERTER_RUNNING = false;
        Log.e("k", "onDestroy CacheConverter!!!X");
        super.onDestroy();
    }

    /**
     * Started only; binding is not supported.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    public void convertNewCacheFilesToAudioFile() throws IOException {

        // On API 29 and up the file goes in through MediaStore with IS_PENDING set, which keeps it
        // hidden from other apps while it is written; clearing IS_PENDING afterwards publishes it.
        // If insert returns null, no file is written.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentValues values = getContentValues(RecordService.ACT_REC_FILE_NAME + "."+ RecordService.ACT_REC_FILE_EXT);
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_MUSIC + "/" + NetworkManager.BASE_PATH);
            values.put(MediaStore.Audio.Media.IS_PENDING, true);
            Uri uri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            if (uri != null) {
                saveAudioToStream(getContentResolver().openOutputStream(uri));

                values.put(MediaStore.Audio.Media.IS_PENDING, false);
                getContentResolver().update(uri, values, null, null);
            }
        } else {
            // Older versions write the file directly into external storage, creating the folder if
            // needed, then add a MediaStore row that points at it through the DATA column.
            File directory = new File(Environment.getExternalStorageDirectory().toString()
                    + "/" + Environment.DIRECTORY_MUSIC + "/" + NetworkManager.BASE_PATH);
            if (!directory.exists()) {
                directory.mkdirs();
            }

            String filename = RecordService.ACT_REC_FILE_NAME + "."+ RecordService.ACT_REC_FILE_EXT;
            File file = new File(directory, filename);
            saveAudioToStream(new FileOutputStream(file));

            if (file.getAbsolutePath() != null) {
                ContentValues values = getContentValues(filename);
                values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());

                this.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            }
        }

        // Runs only after the audio has been written in full, so the cached segments are still
        // present while copying and stay when the join fails.
        DownloadService.sendResumeDownloads(this, RecordService.class, false);
        // The false flag sends both commands without starting RecordService in the foreground;
        // removing all downloads deletes their cached segments.
        DownloadService.sendRemoveAllDownloads(this, RecordService.class, false);
    }

    /**
     * Collects files from each subdirectory of files/tmp and copies them oldest first into
     * outputStream, which is closed in every case. If tmp cannot be listed, nothing is written. A
     * read or write error is logged and thrown on.
     */
    private void saveAudioToStream(OutputStream outputStream) throws IOException {

        File srcRoot = new File(RadioApplication.getAppContext().getFilesDir(), "tmp");

        List<File> fileArray = new ArrayList<>();
        try {
            File[] fileList = srcRoot.listFiles();

            if (fileList == null) return;

            for (File cDirectory : fileList) {
                // Entries whose length() is 0 or less are skipped. Only one level below tmp is
                // read: files inside each subdirectory are collected, while a plain file directly
                // in tmp gives null from listFiles and adds nothing.
                if (cDirectory.length() <= 0) continue;
                if (cDirectory.listFiles() != null) {
                    for (File cFile : cDirectory.listFiles()) {
                        fileArray.add(cFile);
                        MyLog.addMessage("ADD FILE: " + cFile.getAbsolutePath());
                    }
                }
            }

            // date sorting
            Collections.sort(fileArray, new Comparator<File>() {
                @Override
                public int compare(File o1, File o2) {
                    // Sorts by ascending modification time, so a segment last written at 1,000 ms
                    // comes before one at 2,000 ms. Collections.sort is stable, so equal times
                    // keep their listing order.
                    return Long.valueOf(o1.lastModified()).compareTo(o2.lastModified());
                }
            });

            for (File file : fileArray) {

                // A segment's modification time is when it was last written, so one older than the
                // current recording's start is skipped.
                if (file.lastModified() < RecordTracker.RECORD_START_TIME) {
                    MyLog.addMessage("SKIPP " + file.getAbsolutePath());
                    continue;
                }

                // For a name like 123.v3.exo, group(1) is "123", read as milliseconds for the log
                // only. A bare .v3.exo gives "", and parseLong throws. The outer catch then aborts
                // the remaining copies and throws it on.
                Pattern pattern = Pattern.compile("(\\d*)\\.v3\\.exo");
                Matcher matcher = pattern.matcher(file.getAbsolutePath());

                if (matcher.find()) {
                    Date startTime = new Date();
                    startTime.setTime(Long.parseLong(matcher.group(1)));

                    Date endTime = new Date();
                    endTime.setTime(file.lastModified());

                    MyLog.addMessage("REC FILE START " + new SimpleDateFormat("HH:mm:ss").format(startTime) + " - END " + new SimpleDateFormat("HH:mm:ss").format(endTime));
                }

                MyLog.addMessage("CONCAT " + file.getAbsolutePath() + " Time: " + Util.getAudioDuration(file));

                // Each segment is streamed in 1,024-byte chunks; read returns -1 at end of file,
                // which ends the loop.
                InputStream inputStream = new FileInputStream(file);
                // A read or write error is logged and ends the join.
                try {
                    byte[] buf = new byte[1024];
                    int len;
                    while ((len = inputStream.read(buf)) > 0) {
                        outputStream.write(buf, 0, len);
                    }
                } catch (Exception e) {
                    MyLog.addMessage("ERR CONCAT " + file.getAbsolutePath(), e);
                    throw e;
                } finally {
                    // Closed for each segment, also when a copy fails.
                    inputStream.close();
                }
            }
        } catch (IOException e){
            // IOException from listing or copying is logged and rethrown unchanged.
            MyLog.addMessage("IOException", e);
            throw e;
        } catch (Exception e) {
            // Other exceptions go to both logs and are rethrown. Since the try block only throws
            // IOException as a checked exception, Java's precise rethrow lets throw e compile
            // without widening the throws clause.
            MyLog.addMessage("Exception", e);
            Log.e("K", "m", e);
            throw e;
        } finally {
            outputStream.close();
        }

    }

    /**
     * Columns shared by both storage paths: display name and an "audio/mp3" MIME type. Callers add
     * the location columns.
     */
    public ContentValues getContentValues(String fileName) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
        values.put(MediaStore.Audio.Media.MIME_TYPE, "audio/mp3");
        return values;
    }
}
