package com.belritix.smartmansions;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.RuntimeEnvironment;

import com.belritix.smartmansions.app.SmartMansionApplication;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ByteArrayInputStream;
import java.time.Duration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import localserver.LocalServer;

/**
 * Plays the host's part under Robolectric: runs the main looper while background threads work,
 * and starts the activities and services that the app asks for.
 */
public final class Host {

    private Host() {
    }

    public static SmartMansionApplication app() {
        return (SmartMansionApplication) RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper for about the given time, letting background threads post to it. */
    public static void run(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            runStartedServices();
            sleep(10);
        } while (System.currentTimeMillis() < end);
    }

    /** Runs the main looper until the app's data load has finished. */
    public static SmartMansionApplication awaitData() {
        long end = System.currentTimeMillis() + 20000;
        while (!app().isSplashTimeout() && System.currentTimeMillis() < end) {
            run(20);
        }
        return app();
    }

    /** Starts every service the app asked for, as the system would. */
    public static void runStartedServices() {
        Intent intent;
        while ((intent = shadowOf((Application) app()).getNextStartedService()) != null) {
            try {
                Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
                Robolectric.buildService(type, intent).create().startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Launches the activity of an intent that the app started. */
    public static Activity launch(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the looper until the app starts an activity, then returns its intent (null if none). */
    public static Intent awaitStartedActivity(long millis) {
        long end = System.currentTimeMillis() + millis;
        Intent next;
        while ((next = shadowOf((Application) app()).getNextStartedActivity()) == null && System.currentTimeMillis() < end) {
            run(20);
        }
        return next;
    }

    /** Swipes a list row to the left, lets it settle, then taps the button the swipe revealed. */
    public static void swipeAndTapButton(RecyclerView list, int position) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View row = list.getChildAt(position);
        Canvas canvas = new Canvas(Bitmap.createBitmap(list.getWidth(), list.getHeight(), Bitmap.Config.ARGB_8888));
        float x = row.getRight() - 10;
        float y = row.getTop() + row.getHeight() / 2f;
        touch(list, MotionEvent.ACTION_DOWN, x, y);
        for (int dx = 20; dx <= 200; dx += 20) {
            touch(list, MotionEvent.ACTION_MOVE, x - dx, y);
            list.draw(canvas);
        }
        touch(list, MotionEvent.ACTION_UP, x - 200, y);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        list.draw(canvas);
        touch(list, MotionEvent.ACTION_DOWN, x, y);
        touch(list, MotionEvent.ACTION_UP, x, y);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** A GPS fix given to Android's LocationManager, as the device would. */
    public static void gpsFix(double lat, double lon) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        run(50);
    }

    /** Unzips a tour served by the local server into the files folder, as a finished download leaves it. */
    public static void installTour(String folder, String tourName) {
        File target = new File(app().getFilesDir(), folder);
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(LocalServer.tourZip(tourName)))) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                File file = new File(target, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                } else {
                    file.getParentFile().mkdirs();
                    copy(zip, file);
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void copy(InputStream in, File file) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            in.transferTo(out);
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
