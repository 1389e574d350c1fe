/*
 * Acts as both SharedPreferences and SharedPreferences.Editor by forwarding calls to one
 * preferences file opened in private mode. Reads go to the SharedPreferences instance, and writes
 * go to a single Editor created once in the constructor. Put calls therefore collect on that
 * Editor until apply or commit is called on this object. Public constants hold the preference
 * keys. If the injected Context is null, both delegates stay null and every forwarded call throws
 * NullPointerException.
 */
package com.belritix.smartmansions.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * A handler for shared preferences used by the app
 *
 */

public class SharedPreferencesManager implements SharedPreferences,SharedPreferences.Editor {

    private static final String LOG_TAG = SharedPreferencesManager.class
            .getSimpleName();

    Context context;

    /**
     * Null when the constructor received a null Context.
     */
    SharedPreferences sharedPreferences ;

    /**
     * One Editor kept for the object's lifetime; pending edits are shared by every put, remove and
     * clear until apply or commit.
     */
    Editor sharedPreferencesEditor ;

    //shared preference names

    public static final String PREFS_FILE_NAME = "smartmantionsprefsfile";

    public static final String PREFS_IS_USER_AUTHENTICATED = "valid_password_already_entered_";

    public static final String PREFS_IS_RATING_COMPLETED = "is_rating_completed_for_";

    /**
     * Holds the same text as PREFS_IS_USER_AUTHENTICATED without the trailing underscore, so the
     * two are separate keys.
     */
    public static final String PREFS_IS_TOUR_REDEEMED = "valid_password_already_entered";

    public static final String PREFS_TOUR_DATA_AFTER_USER_AUTH = "tour_data";

    public static final String PREFS_PREVIEW_TOGGLE_STATE = "preview_toggle";

    public static final String PREFS_USER_OPT_STATE_FOR_ROOM_NAVIGATION = "user_opted";

    public static final String PREFS_IS_DOWNLOAD_IN_PROGRESS = "download_running_status";

    public static final String PREFS_DOWNLOAD_IN_PROGRESS_POSITION = "download_running_position";

    public static final String PREFS_APP_UPGRADE = "is_app_upgraded";

    public static final String PREFS_INSTALLED_APP_VERSION = "previous_app_version";

    public static final String PREFS_IS_FIRST_USE = "isFirstUse";

    public static final String PREFS_IS_WELCOME_MESSAGE_ACKNOWLEDGED = "isWelcomeAcknowledged";

    /**
     * The file name comes from the injected named value, not from PREFS_FILE_NAME.
     */
    @Inject
    public SharedPreferencesManager(Context context,@Named("preference_file_name") String preferenceFileName) {
        this.context = context ;

        if (this.context!=null){
           sharedPreferences =  context.getSharedPreferences(
                    preferenceFileName, Context.MODE_PRIVATE);

            sharedPreferencesEditor = sharedPreferences.edit();
        }


    }




    @Override
    public void apply() {

        // Writes pending edits in the background without a result; commit writes them
        // synchronously and returns whether it succeeded.
        sharedPreferencesEditor.apply();
    }

    @Override
    public Editor clear() {
        // Returns the delegate Editor itself, so chaining on it still affects the same pending
        // edits that apply and commit later write.
        return sharedPreferencesEditor.clear();
    }

    @Override
    public boolean commit() {
        return sharedPreferencesEditor.commit();
    }

    @Override
    public boolean contains(String s) {
        return sharedPreferences.contains(s);
    }

    @Override
    public Editor edit() {
        // Returns a new Editor, not the shared one, so edits made through it need their own apply
        // or commit.
        return sharedPreferences.edit();
    }

    @Override
    public Map<String, ?> getAll() {
        return sharedPreferences.getAll();
    }

    @Override
    public boolean getBoolean(String s, boolean b) {
        return sharedPreferences.getBoolean(s,b);
    }

    @Override
    public float getFloat(String s, float v) {
        return sharedPreferences.getFloat(s,v);

    }

    @Override
    public int getInt(String s, int i) {
        return sharedPreferences.getInt(s,i);

    }

    @Override
    public long getLong(String s, long l) {
        return sharedPreferences.getLong(s,l);
    }

    @Override
    public String getString(String s, String s2) {
        return sharedPreferences.getString(s,s2);
    }

    /**
     * Does nothing, so registered listeners never get change callbacks.
     */
    @Override
    public void registerOnSharedPreferenceChangeListener(
            OnSharedPreferenceChangeListener onSharedPreferenceChangeListener) {

    }

    @Override
    public Set<String> getStringSet(String s, Set<String> set) {

        // Returns the stored set when the key exists, else the default passed in.
        return sharedPreferences.getStringSet(s,set);
    }

    @Override
    public Editor putBoolean(String s, boolean b) {
        return sharedPreferencesEditor.putBoolean(s,b);
    }

    @Override
    public Editor putFloat(String s, float v) {
        return sharedPreferencesEditor.putFloat(s,v);
    }

    @Override
    public Editor putInt(String s, int i) {
        return sharedPreferencesEditor.putInt(s,i);
    }

    @Override
    public Editor putLong(String s, long l) {
        return sharedPreferencesEditor.putLong(s,l);
    }

    @Override
    public Editor putString(String s, String s2) {
        return sharedPreferencesEditor.putString(s,s2);
    }

    @Override
    public Editor putStringSet(String s, Set<String> set) {
        return sharedPreferencesEditor.putStringSet(s,set);
    }

    @Override
    public Editor remove(String s) {
        return sharedPreferencesEditor.remove(s);
    }

    @Override
    public void unregisterOnSharedPreferenceChangeListener(
            OnSharedPreferenceChangeListener onSharedPreferenceChangeListener) {

    }
}
