/*
 * Holds a pool of MusicService instances keyed by string, together with four integer room indices
 * that callers set and read back without any checks. addService stores a service under a key,
 * replacing any earlier entry, and rebuilds the table if onDestroy has already dropped it.
 * getService returns null and removeService returns false both for an unknown key and for a
 * dropped table.
 */
package com.belritix.smartmansions.musicplayer;

import com.belritix.smartmansions.utils.FileLog;

import java.util.Enumeration;
import java.util.Hashtable;

public class AudioManager {
    public static final String TAG = "AudioManager";

    public static final String AM_KEY_PREVIOUS = "previous_playback";
    public static final String AM_KEY_CURRENT = "current_playback";
    public static final String AM_KEY_NEXT = "next_playback";
    public static final String AM_KEY_SUBSTOP = "substop_playback";

    /**
     * This is only the starting size of the Hashtable, which still grows when more keys are added.
     */
    public static final int AM_TABLE_CAPACITY = 4;
    /**
     * All four indices start at -1 and change only through their setters.
     */
    private int currentRoomIndex = -1;
    private int nextRoomIndex = -1;
    private int previousRoomIndex = -1;
    private int substopIndex = -1;

    /**
     * Null only after onDestroy, so every method below checks for that case first.
     */
    Hashtable<String, MusicService> mMusicServicePool = null;

    public AudioManager() {
        initialize();
    }

    private void initialize() {
        mMusicServicePool = new Hashtable<>(AM_TABLE_CAPACITY);
    }

    /**
     * A null key or service makes Hashtable throw NullPointerException, since Hashtable accepts
     * neither.
     */
    public void addService(String key, MusicService musicService) {
        FileLog.d(TAG, "add Music Service for room - " + key);
        if (mMusicServicePool != null) {
            if (mMusicServicePool.containsKey(key)) {
                mMusicServicePool.remove(key);
            }
            mMusicServicePool.put(key, musicService);
        } else {
            initialize();
            mMusicServicePool.put(key, musicService);
        }
    }

    public int getCurrentRoomIndex() {
        return currentRoomIndex;
    }

    public int getNextRoomIndex() {
        return nextRoomIndex;
    }

    public int getPreviousRoomIndex() {
        return previousRoomIndex;
    }

    public MusicService getService(String key) {
        if (mMusicServicePool != null) {
            if (mMusicServicePool.containsKey(key)) {
                return mMusicServicePool.get(key);
            }
        }
        return null;
    }

    public int getSubstopIndex() {
        return substopIndex;
    }

    /**
     * Each service's destroy runs before the table is cleared and set to null. After this,
     * getService returns null and removeService returns false until addService rebuilds the pool.
     */
    public void onDestroy() {
        if (mMusicServicePool != null) {
            Enumeration<MusicService> enumerationServices = mMusicServicePool.elements();

            while (enumerationServices.hasMoreElements()) {
                enumerationServices.nextElement().destroy();
            }

            mMusicServicePool.clear();
            mMusicServicePool = null;
        }
    }

    public boolean removeService(String key) {

        if (mMusicServicePool != null) {
            if (mMusicServicePool.containsKey(key)) {
                FileLog.d(TAG, "remove Music Service for room - " + key);
                // Hashtable holds no null values, so once containsKey is true this returns true.
                MusicService musicService = mMusicServicePool.remove(key);
                return musicService != null;
            } else
                return false;
        }
        return false;
    }

    public void setCurrentRoomIndex(int currentRoomIndex) {
        this.currentRoomIndex = currentRoomIndex;
    }

    public void setNextRoomIndex(int nextRoomIndex) {
        this.nextRoomIndex = nextRoomIndex;
    }

    public void setPreviousRoomIndex(int previousRoomIndex) {
        this.previousRoomIndex = previousRoomIndex;
    }

    public void setSubstopIndex(int substopIndex) {
        this.substopIndex = substopIndex;
    }
}
