/*
 * Each logging call goes to logcat and, once open has succeeded, is also written to the file as a
 * timestamped line if its level is at least the level given to open. All callers share one static
 * writer and level. Because open and write lock the class, lines from different threads do not
 * mix. Until open succeeds, only logcat receives messages.
 */
package com.belritix.smartmansions.utils;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Logs to logcat and, once opened, also to a file.
 */
public final class FileLog {

    private static final String TAG = FileLog.class.getSimpleName();

    private static PrintWriter sWriter;

    private static int sLevel = Log.VERBOSE;

    private FileLog() {
    }

    /**
     * Opens the log file; a file already larger than maxBytes starts again empty.
     */
    public static synchronized void open(String path, int level, int maxBytes, boolean append) {
        // Appending happens only when requested and the current size is strictly below maxBytes; a
        // missing file has length 0. With maxBytes 1000, a 1000-byte file is truncated and a
        // 999-byte file is extended.
        File file = new File(path);
        createDirectory(file.getParent());
        try {
            // Auto-flush writes each println out at once, so lines are not held in the buffer.
            sWriter = new PrintWriter(new FileWriter(file, append && file.length() < maxBytes), true);
            sLevel = level;
        } catch (IOException e) {
            // On failure the previous writer and level stay in effect.
            Log.e(TAG, "Cannot open log file " + path, e);
        }
    }

    /**
     * The result of mkdirs is ignored; a bare file name has no parent, so this gets null and skips
     * it.
     */
    public static void createDirectory(String path) {
        if (path != null) {
            new File(path).mkdirs();
        }
    }

    public static void d(String tag, String message) {
        Log.d(tag, message);
        write(Log.DEBUG, tag, message, null);
    }

    public static void d(String tag, String message, Throwable throwable) {
        Log.d(tag, message, throwable);
        write(Log.DEBUG, tag, message, throwable);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
        write(Log.ERROR, tag, message, null);
    }

    public static void e(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
        write(Log.ERROR, tag, message, throwable);
    }

    public static void i(String tag, String message) {
        Log.i(tag, message);
        write(Log.INFO, tag, message, null);
    }

    public static void v(String tag, String message) {
        Log.v(tag, message);
        write(Log.VERBOSE, tag, message, null);
    }

    private static synchronized void write(int level, String tag, String message, Throwable throwable) {
        // Levels follow Log's order, with VERBOSE lowest and ERROR highest. With level INFO, d and
        // v calls still reach logcat but not the file.
        if (sWriter == null || level < sLevel) {
            return;
        }
        // Locale.US keeps the timestamp digits ASCII whatever the device locale.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        sWriter.println(time + " " + tag + ": " + message);
        if (throwable != null) {
            throwable.printStackTrace(sWriter);
        }
    }
}
