/*
 * Robolectric tests for the service that joins recorded cache segments into one audio file in the
 * media store. Segments are written under files/tmp/3 with chosen modification times. The service
 * is started with an action, and its looper is drained so the work has finished before the
 * asserts. The tests check segment order and filtering by the recording start, the inserted row
 * and its bytes, and the follow-up requests to RecordService. They also check that a failed write
 * or another action publishes nothing.
 */
package hu.welvirel.onlineradioapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;

import com.google.android.exoplayer2.offline.DownloadService;

import hu.welvirel.onlineradioapplication.manager.NetworkManager;
import hu.welvirel.onlineradioapplication.service.RecordCacheConvertService;
import hu.welvirel.onlineradioapplication.service.RecordService;
import hu.welvirel.onlineradioapplication.service.RecordTracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class RecordConvertTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Writes one cache file with the given bytes and last-modified time, creating the tmp/3 folder
     * on first use.
     */
    private void segment(String name, String bytes, long modified) throws Exception {
        File file = new File(app.getFilesDir(), "tmp/3/" + name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes.getBytes());
        file.setLastModified(modified);
    }

    private ServiceController<RecordCacheConvertService> convert(String action) {
        // noti_title is the extra the service shows as its foreground notification's title, as the
        // first test checks.
        Intent intent = new Intent(app, RecordCacheConvertService.class).setAction(action).putExtra("noti_title", "Saving recording");
        ServiceController<RecordCacheConvertService> controller =
                Robolectric.buildService(RecordCacheConvertService.class, intent).create().startCommand(0, 1);
        // The work runs on the service's own looper, read by reflection from its mServiceLooper
        // field. Idling that looper runs all queued work now, so the results exist when convert
        // returns.
        shadowOf((Looper) ReflectionHelpers.getField(controller.get(), "mServiceLooper")).idle();
        return controller;
    }

    @Test
    public void convertJoinsTheRecordedSegmentsOldestFirst() throws Exception {
        long start = 1_700_000_000_000L;
        // The segment modified 10 s before the start is left out. The other two are written out of
        // order, the one at start+2000 first, so the join must put them oldest first to give
        // "first,second".
        RecordTracker.RECORD_START_TIME = start;
        segment("3.0.1699999990000.v3.exo", "old", start - 10_000);
        segment("3.4.1700000002000.v3.exo", "second", start + 2_000);
        segment("3.0.1700000001000.v3.exo", "first,", start + 1_000);
        // Set as the recorder would set it before starting the converter; destroying the service
        // must clear it.
        RecordService.CONVERTER_RUNNING = true;

        ServiceController<RecordCacheConvertService> controller = convert("CONVERT_START");
        Notification notification = shadowOf(controller.get()).getLastForegroundNotification();
        assertEquals("Saving recording", notification.extras.getString(Notification.EXTRA_TITLE));

        ShadowContentResolver resolver = shadowOf(app.getContentResolver());
        // Exactly one media row, named record.mp3 under Music/OnlineRadio.
        assertEquals(1, resolver.getInsertStatements().size());
        ShadowContentResolver.InsertStatement insert = resolver.getInsertStatements().get(0);
        ContentValues values = insert.getContentValues();
        assertEquals(RecordService.ACT_REC_FILE_NAME + "." + RecordService.ACT_REC_FILE_EXT,
                values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
        assertEquals("Music/" + NetworkManager.BASE_PATH, values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        ByteArrayOutputStream audio = new ByteArrayOutputStream();
        try (InputStream in = app.getContentResolver().openInputStream(insert.getUri())) {
            in.transferTo(audio);
        }
        assertEquals("first,second", audio.toString());

        // After a successful join, RecordService is asked to resume downloads and then to remove
        // them all, which drops the joined segments from the cache.
        Intent resume = shadowOf(app).getNextStartedService();
        Intent removeAll = shadowOf(app).getNextStartedService();
        assertEquals(RecordService.class.getName(), resume.getComponent().getClassName());
        assertEquals(DownloadService.ACTION_RESUME_DOWNLOADS, resume.getAction());
        assertEquals(DownloadService.ACTION_REMOVE_ALL_DOWNLOADS, removeAll.getAction());

        controller.destroy();
        assertFalse(RecordService.CONVERTER_RUNNING);
    }

    @Test
    public void aFailedJoinPublishesNothingAndKeepsTheSegments() throws Exception {
        // Start 0 puts the segment stamped now after the recording's start.
        RecordTracker.RECORD_START_TIME = 0;
        segment("3.0.1700000001000.v3.exo", "first", System.currentTimeMillis());
        ShadowContentResolver resolver = shadowOf(app.getContentResolver());
        // The uri the first inserted audio row gets fails on every byte written, as a full disk
        // would.
        resolver.registerOutputStream(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 1), new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                throw new IOException("No space left on device");
            }
        });

        convert("CONVERT_START");
        // The row is inserted before the write fails, yet no update follows and RecordService is
        // never started, so the segments stay.
        assertEquals(1, resolver.getInsertStatements().size());
        assertTrue(resolver.getUpdateStatements().isEmpty());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void anotherActionWritesNothing() throws Exception {
        // Any action other than CONVERT_START must neither insert a row nor start RecordService.
        segment("3.0.1700000001000.v3.exo", "first", System.currentTimeMillis());
        convert("OTHER");
        assertTrue(shadowOf(app.getContentResolver()).getInsertStatements().isEmpty());
        assertNull(shadowOf(app).getNextStartedService());
    }
}
