/*
 * Singleton bean with file and text helpers. saveFile streams input into a path and readFile reads
 * a whole file back as UTF-8 text; both use the same 1 KB copy loop, and both log IO failures
 * instead of throwing. getLocalized turns a key into one of the injected context's string
 * resources.
 */
package hu.welvirel.onlineradioapplication.manager;

import android.content.Context;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

import hu.welvirel.onlineradioapplication.service.MyLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

@EBean(scope = EBean.Scope.Singleton)
public class NetworkManager {
    /**
     * The app's folder under Music.
     */
    public static String BASE_PATH = "OnlineRadio";

    @RootContext
    Context context;

    /**
     * Overwrites any file already at the path. The caller keeps ownership of inputStream, which is
     * not closed here. A failure partway through leaves a partly written file.
     */
    public void saveFile(InputStream inputStream, String path) {
        try (OutputStream outputStream = new FileOutputStream(path)) {
            copy(inputStream, outputStream);
        } catch (IOException e) {
            MyLog.addMessage("saveFile " + path, e);
        }
    }

    /**
     * Returns "" when the file is missing or unreadable.
     */
    public String readFile(String path) {
        File file = new File(path);
        if (!file.isFile()) return "";
        try (InputStream inputStream = new FileInputStream(file)) {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            copy(inputStream, outputStream);
            return outputStream.toString(StandardCharsets.UTF_8.name());
        } catch (IOException e) {
            MyLog.addMessage("readFile " + path, e);
            return "";
        }
    }

    /**
     * The app's text for a key, from the string resource named like it ("a-b" is R.string.a_b).
     * An unknown key is returned as it is.
     */
    public String getLocalized(String key) {
        int id = context.getResources().getIdentifier(key.replace('-', '_'), "string", context.getPackageName());
        return id == 0 ? key : context.getString(id);
    }

    private static void copy(InputStream inputStream, OutputStream outputStream) throws IOException {
        byte[] buf = new byte[1024];
        int len;
        // The loop stops at the end of the stream, where read gives -1. Each pass writes only the
        // len bytes just read, not the whole 1024-byte buffer.
        while ((len = inputStream.read(buf)) > 0) {
            outputStream.write(buf, 0, len);
        }
    }
}
