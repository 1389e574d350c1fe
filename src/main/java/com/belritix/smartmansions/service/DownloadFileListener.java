package com.belritix.smartmansions.service;

/**
 * Status of a file download task; param is the URL, the local path or the failure.
 */
public interface DownloadFileListener {

    enum State {
        Started, Stopped, Failed, Aborted
    }

    void onDownloadProcessStatusChanged(State state, Object param);
}
