/*
 * Builds intents for mailing a single address and for sharing plain text; callers start them.
 * getInstance creates a shared instance lazily.
 */
package com.belritix.smartmansions.utils;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Builds the e-mail and share intents of the app.
 */
public class ShareUtils {

    private static ShareUtils sInstance;

    public ShareUtils(Application application) {
    }

    /**
     * Synchronized so two threads cannot each create an instance; once one exists, later calls
     * return it whatever application they pass.
     */
    public static synchronized ShareUtils getInstance(Application application) {
        if (sInstance == null) {
            sInstance = new ShareUtils(application);
        }
        return sInstance;
    }

    /**
     * A mail to the given address; null when there is no address.
     */
    public Intent sendEmail(String to, String body, String subject) {
        // An empty or null address yields null, so callers must check before starting the intent.
        if (TextUtils.isEmpty(to)) {
            return null;
        }
        // A mailto URI with ACTION_SENDTO limits the handlers to mail apps; the address is also
        // put in EXTRA_EMAIL as a one-element array.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + to));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        return intent;
    }

    public Intent shareText(String chooserTitle, String text, String subject) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // The chooser title travels as EXTRA_TITLE; the intent is not wrapped in a chooser here.
        intent.putExtra(Intent.EXTRA_TITLE, chooserTitle);
        return intent;
    }

    public static String getImageUrlFromDirectory(String path) {
        return path;
    }

    public static String getAudioUrlFromDirectory(String path) {
        return path;
    }
}
