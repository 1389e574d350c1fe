/*
 * Walks the app screen by screen: each screen is launched, given time with Host.run, printed and
 * captured by show(), and the loop then polls for the next started activity until none comes.
 * LocalServer.start and the location and storage grants come before the launcher intent is
 * resolved. The screens field numbers both the printed output and the screenshot files across
 * calls to show().
 */
package com.belritix.smartmansions.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belritix.smartmansions.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import localserver.LocalServer;

/**
 * The start command (README): boots the flavour as the phone does, from its launcher activity,
 * follows every screen the app opens, prints each screen's name and visible texts and saves a
 * screenshot under target/screens/. It plays the host's part only and asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    /**
     * Counts the screens shown so far; it numbers the output and the PNG names, and its first
     * value of 1 triggers clearing the folder.
     */
    private int screens;

    @Test
    public void start() throws IOException {
        LocalServer.start();
        // The user allows what the app asks for.
        shadowOf(Host.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Intent next = Host.app().getPackageManager().getLaunchIntentForPackage(Host.app().getPackageName());
        // The walk ends when a screen starts nothing within the polling window.
        while (next != null) {
            Activity activity = Host.launch(next);
            Host.run(1000);
            show(activity);
            // Waits for the next screen, printing each dialog that comes up meanwhile, such as a
            // progress dialog.
            Dialog shown = ShadowDialog.getLatestDialog();
            next = null;
            // Polls up to 400 rounds of Host.run(20), stopping early as soon as an activity has
            // been started.
            for (int i = 0; i < 400 && next == null; i++) {
                Host.run(20);
                Dialog dialog = ShadowDialog.getLatestDialog();
                // A dialog is printed only if it differs from the last one printed and is still
                // showing, so the same dialog is not repeated on every round.
                if (dialog != null && dialog != shown && dialog.isShowing()) {
                    shown = dialog;
                    List<String> texts = new ArrayList<>();
                    collectTexts(dialog.getWindow().getDecorView(), texts);
                    System.out.println("   (dialog) " + String.join(" | ", texts));
                }
                // Reads started activities from the application shadow rather than one activity,
                // so a screen started from any context is caught.
                next = shadowOf(Host.app()).getNextStartedActivity();
            }
        }
    }

    private void show(Activity activity) throws IOException {
        View root = activity.getWindow().getDecorView();
        System.out.println("== Screen " + (++screens) + ": " + activity.getClass().getName());
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            collectTexts(dialog.getWindow().getDecorView(), texts);
        }
        for (String text : texts) {
            System.out.println("   " + text);
        }
        File dir = new File("target/screens");
        // The folder is emptied only for the first screen, so files from an earlier run do not mix
        // with this run's screenshots.
        if (screens == 1) {
            deleteAll(dir);
        }
        dir.mkdirs();
        File png = new File(dir, screens + "-" + activity.getClass().getSimpleName() + ".png");
        // Math.max(1, ...) covers a root with zero width or height, because Bitmap.createBitmap
        // rejects sizes below 1.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   (screenshot " + png.getPath() + ")");
    }

    private static void deleteAll(File dir) {
        File[] files = dir.listFiles();
        // listFiles returns null when the folder does not exist yet, which the loop condition
        // handles; only entries directly in the folder are deleted.
        for (int i = 0; files != null && i < files.length; i++) {
            files[i].delete();
        }
    }

    private static void collectTexts(View view, List<String> texts) {
        // A hidden view and everything beneath it is skipped, so only text a user could see is
        // collected.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Newlines become spaces so each text prints on one line.
            texts.add(((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
