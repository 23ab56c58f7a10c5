/*
 * ExoPlayer download service whose downloads go into a SimpleCache under files/tmp. The manager
 * and cache are built on the first request and reused afterwards. The service runs with no
 * scheduler and no foreground notification. The static name, extension and flag fields are shared
 * with the converter, which writes the joined file as record.mp3.
 */
package hu.welvirel.onlineradioapplication.service;

import android.app.Notification;

import com.google.android.exoplayer2.database.StandaloneDatabaseProvider;
import com.google.android.exoplayer2.offline.Download;
import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.android.exoplayer2.offline.DownloadService;
import com.google.android.exoplayer2.scheduler.Scheduler;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.cache.NoOpCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;

import java.io.File;
import java.util.List;

/**
 * Records the stream as downloads into the cache in files/tmp, whose segment files
 * RecordCacheConvertService joins into one audio file.
 */
public class RecordService extends DownloadService {
    public static String ACT_REC_FILE_NAME = "record";
    public static String ACT_REC_FILE_EXT = "mp3";
    /**
     * True while RecordCacheConvertService joins the segments; its onDestroy clears it.
     */
    public static boolean CONVERTER_RUNNING = false;

    /**
     * One per process, as a cache folder may be opened only once.
     */
    private static DownloadManager downloadManager;

    public RecordService() {
        // FOREGROUND_NOTIFICATION_ID_NONE keeps the service out of the foreground.
        super(FOREGROUND_NOTIFICATION_ID_NONE);
    }

    @Override
    protected synchronized DownloadManager getDownloadManager() {
        if (downloadManager == null) {
            StandaloneDatabaseProvider databaseProvider = new StandaloneDatabaseProvider(this);
            // NoOpCacheEvictor never deletes segments on its own, so they stay until the downloads
            // are removed.
            SimpleCache cache = new SimpleCache(new File(getFilesDir(), "tmp"), new NoOpCacheEvictor(), databaseProvider);
            // Runnable::run makes the executor run each submitted job directly on the thread that
            // submits it.
            downloadManager = new DownloadManager(this, databaseProvider, cache, new DefaultHttpDataSource.Factory(), Runnable::run);
        }
        return downloadManager;
    }

    @Override
    protected Scheduler getScheduler() {
        // With no Scheduler, the system does not restart the service to resume downloads once the
        // process is gone.
        return null;
    }

    /**
     * Never asked for: the service runs without a foreground notification.
     */
    @Override
    protected Notification getForegroundNotification(List<Download> downloads, int notMetRequirements) {
        return null;
    }
}
