package com.zalnenor.android.ui.selection.download;

/**
 * Result of the tour download dialog.
 */
public interface DownloadFileCallback {

    void onDownloadComplete();

    void onDownloadFailure();
}
