/*
 * Downloads one URL into a local file on an AsyncTask worker thread and reports the run through
 * two listeners. DownloadFileListener gets coarse states: Started before the work, Aborted or
 * Failed from the worker thread, and Stopped with the result path afterwards. DataTransferListener
 * gets started, then a byte count per chunk, then completed, aborted or failed. Cancellation is
 * checked once per read chunk, and a file already partly written is left on disk when the loop
 * stops early.
 */
package com.belritix.smartmansions.service;

import android.os.AsyncTask;

import com.belritix.smartmansions.utils.FileLog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class FileDownloadTask extends AsyncTask<Void, Integer, String> {

    public static final String TAG = "FileDownloadTask-";

    /**
     * Read buffer of 4 * 1024 * 1024 = 4,194,304 bytes, allocated once per run; a read may fill
     * less of it, and only the returned count is reported and written.
     */
    public static final int BUFFER_SIZE = 4 * 1024 * 1024;
    /**
     * Connect and read timeout of 10 seconds, set on the connection opened in doInBackground.
     */
    public static final int SOCKET_TIMEOUT = 10000;

    private final String mFileUrl;
    private final DownloadFileListener mDownloadCallback;
    private File mFile;
    /**
     * Length from the response headers, read through getFileSize; URLConnection gives -1 when the
     * server sends none.
     */
    private long mFileSize;
    private DataTransferListener mDataTransferCallback;
    /**
     * Set by onCancelled and tested together with isCancelled() both inside the read loop and
     * after it.
     */
    private boolean mFileDownloadCancelled;

    public FileDownloadTask(final String fileUrl, final String filePath,
                            final DownloadFileListener downloadCallback,
                            final DataTransferListener dataTransferCallback) {
        mFileUrl = fileUrl;
        mDownloadCallback = downloadCallback;
        mFile = new File(filePath);
        mDataTransferCallback = dataTransferCallback;
        mFileDownloadCancelled = false;
    }

    @Override
    protected String doInBackground(Void... voids) {
        try {
            FileLog.d(TAG, "doInBackground called with mFileUrl:" + mFileUrl);
            FileLog.d(TAG, "doInBackground called with mFile path:" + mFile.getAbsolutePath());

            // This connection only supplies the content length; the bytes are read through
            // url.openStream() below.
            URL url = new URL(mFileUrl);
            URLConnection connection = url.openConnection();
            connection.setConnectTimeout(SOCKET_TIMEOUT);
            connection.setReadTimeout(SOCKET_TIMEOUT);
            connection.connect();
            mFileSize = connection.getContentLength();

            //Starting file download.
            mDataTransferCallback.started();

            // download the file; both streams are closed on leaving the block, also on an error
            try (InputStream input = new BufferedInputStream(url.openStream());
                 OutputStream output = new FileOutputStream(mFile)) {

                byte[] data = new byte[BUFFER_SIZE];
                int count;
                while ((count = input.read(data)) != -1) {
                    // Tested after a read but before that chunk is reported or written, so a
                    // cancelled run drops the chunk it just read.
                    if (isCancelled() || mFileDownloadCancelled) {
                        break;
                    }
                    mDataTransferCallback.transferred(count);
                    output.write(data, 0, count);
                }

                output.flush();
            }

            // A cancelled run returns null, so a later onPostExecute, if it runs, reports Stopped
            // with a null path.
            if (isCancelled() || mFileDownloadCancelled) {
                mDataTransferCallback.aborted();
                mDownloadCallback.onDownloadProcessStatusChanged(DownloadFileListener.State.Aborted, null);
                return null;
            } else {
                mDataTransferCallback.completed();
            }
            return mFile.getAbsolutePath();
        } catch (MalformedURLException mue) {
            mDataTransferCallback.failed();
            mDownloadCallback.onDownloadProcessStatusChanged(DownloadFileListener.State.Failed, mue);
            FileLog.d(TAG, "MalformedURLException while FTP Connection : Message :" + mue.getLocalizedMessage());
        } catch (IOException ioe) {
            mDataTransferCallback.failed();
            mDownloadCallback.onDownloadProcessStatusChanged(DownloadFileListener.State.Failed, ioe);
            FileLog.d(TAG, "IOException while FTP Connection : Message :" + ioe.getLocalizedMessage());
        } catch (Exception e) {
            mDataTransferCallback.failed();
            mDownloadCallback.onDownloadProcessStatusChanged(DownloadFileListener.State.Failed, e);
            FileLog.d(TAG, "Exception while FTP Connection : Message :" + e.getLocalizedMessage());
        }
        return null;
    }

    protected long getFileSize() {
        return mFileSize;
    }

    @Override
    protected void onCancelled(String s) {
        FileLog.d(TAG, "onCancelled called by user cancellation");
        mFileDownloadCancelled = true;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {

    }

    @Override
    protected void onPostExecute(final String filePath) {
        super.onPostExecute(filePath);
        mDownloadCallback.onDownloadProcessStatusChanged(DownloadFileListener.State.Stopped, filePath);
        FileLog.d(TAG, "Success !!! File downloaded and saved at :" + filePath);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        mDownloadCallback.onDownloadProcessStatusChanged(DownloadFileListener.State.Started, mFileUrl);
    }
}
