package com.belritix.smartmansions.service;

/**
 * Byte progress of a file download task.
 */
public interface DataTransferListener {

    void started();

    void transferred(int byteCount);

    void completed();

    void aborted();

    void failed();
}
