/*
 * Pairs a partial CPU wake lock with a high-performance Wi-Fi lock, so both are taken and dropped
 * together.
 */
package com.belritix.smartmansions.service;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.PowerManager;

/**
 * Keeps the CPU and Wi-Fi awake during a download; release may be called more than once.
 */
public class WakeLockHelper {

    private static final String TAG = "SmartMansions:DownloadLock";

    private final PowerManager.WakeLock mWakeLock;
    private final WifiManager.WifiLock mWifiLock;

    public WakeLockHelper(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        mWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
        // Without reference counting, several acquire calls are undone by a single release.
        mWakeLock.setReferenceCounted(false);
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        mWifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, TAG);
        mWifiLock.setReferenceCounted(false);
    }

    public void acquire() {
        // No timeout is given, so both locks stay held until release is called.
        mWakeLock.acquire();
        mWifiLock.acquire();
    }

    public void release() {
        mWakeLock.release();
        mWifiLock.release();
    }
}
