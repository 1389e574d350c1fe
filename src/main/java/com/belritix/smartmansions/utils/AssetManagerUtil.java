/*
 * Copies zip archives bundled in the app's assets into a storage directory, unzips them there and
 * deletes the copied archive, with helpers to delete, test and measure files. copyAssets does the
 * work synchronously. copyMansionAssets and unzipMansionAssets run the copy or the unzip in an
 * AsyncTask and report to a GuiCallback on the main thread, and the callback overload of
 * deleteFile does the same for deletion. contentStoragePath is shared state: set it before
 * copying, or copyAssets fills it with the app's files directory on first use.
 */
package com.belritix.smartmansions.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.AsyncTask;

import com.belritix.smartmansions.tools.GuiCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import javax.inject.Inject;

public class AssetManagerUtil {

    public static final String TAG = AssetManagerUtil.class.getSimpleName();

    /**
     * Buffer size in bytes for both asset copying and unzipping.
     */
    private static int BUFFER_SIZE = 1024;

    private Context context;

    // path where to put the copied assets.
    private String contentStoragePath;

    @Inject
    public AssetManagerUtil(Context a_Context) {
        context = a_Context;
    }

    /**
     * Copies until read returns -1 and writes only the count actually read. For example, a
     * 1324-byte asset is written as 1024 bytes and then 300, with no stale bytes from the earlier
     * chunk. Neither stream is closed here; the caller owns them.
     */
    private void copyFile(InputStream inStream, OutputStream outStream) throws IOException {

        int read;
        byte[] buffer = new byte[BUFFER_SIZE];

        while ((read = inStream.read(buffer)) != -1) {
            outStream.write(buffer, 0, read);
        }
    }

    /**
     * Delete a file/directory recursively
     */
    private boolean deleteRecursive(final File file) {

        // Children are deleted depth-first before the directory itself, because File.delete
        // removes only empty directories. Child results are ignored, and only the top-level delete
        // result is returned.
        if (file.isDirectory()) {
            final File[] files = file.listFiles();

            for (final File childFile : files) {
                deleteRecursive(childFile);
            }
        }

        return file.delete();
    }

    /**
     * Unzip a_ZipFile to location - a_Location
     */
    private static void unzip(String a_ZipFile, String a_Location, GuiCallback<String> a_Callback)
        throws IOException {

        FileLog.d(TAG, "unzip called for a_ZipFile:" + a_ZipFile + " a_Location :" + a_Location);

        ZipFile zipFile = new ZipFile(a_ZipFile);
        int total = zipFile.size();
        zipFile.close();
        long totalCount = total;

        ZipInputStream zipIS = new ZipInputStream(new FileInputStream(a_ZipFile));

        try {
            ZipEntry ze = null;
            long count = 0;
            byte[] buffer = new byte[BUFFER_SIZE];

            while ((ze = zipIS.getNextEntry()) != null) {

                // Zip entry names use '/' separators. For example, location /data/files and entry
                // tour/a.jpg give /data/files/tour/a.jpg.
                String path = a_Location + "/" + ze.getName();

                // skip entries that would resolve outside of a_Location
                String locationPath = new File(a_Location).getCanonicalPath() + File.separator;
                // Comparing canonical paths with a trailing separator keeps a sibling such as
                // /data/files2 from passing as inside /data/files. A skipped entry also skips the
                // progress callback, so the final count can end below the total.
                if (!new File(path).getCanonicalPath().startsWith(locationPath)) {
                    FileLog.d(TAG, "unzip skipped entry outside of target location :" + ze.getName());
                    continue;
                }

                if (ze.isDirectory()) {

                    FileLog.d(TAG, "file is directory create file at :" + path);

                    File unzipFile = new File(path);

                    FileLog.d(TAG, "unzip file: " + unzipFile.getName() + " for Path :" +
                        unzipFile.getAbsolutePath());

                    // Directories are created only for directory entries. A file entry is opened
                    // directly, so its parent folder must already exist.
                    if (!unzipFile.isDirectory()) {
                        FileLog.d(TAG, "unzip file is directory create one");
                        unzipFile.mkdirs();
                    }
                } else {
                    FileLog.d(TAG, "file is not directory write file at :" + path);

                    // Passing false overwrites any existing file of the same name instead of
                    // appending to it.
                    FileOutputStream fout = new FileOutputStream(path, false);

                    try {
                        // ZipInputStream.read returns -1 at the end of the current entry, which
                        // ends this loop.
                        int length = zipIS.read(buffer);
                        while (length > 0) {
                            fout.write(buffer, 0, length);
                            length = zipIS.read(buffer);
                        }


                        zipIS.closeEntry();

                    } finally {
                        fout.close();
                    }
                }

                // Progress is counted only when a callback is given; copyAssets passes null. For
                // 10 entries, the callback sees 1 of 10 up to 10 of 10.
                if (a_Callback != null) {
                    count++;
                    a_Callback.onProgress(count, totalCount);
                }
            }
        } catch (Exception e) {
            // An error partway through is logged and rethrown. Entries already written stay on
            // disk.
            FileLog.d(TAG, "Exception while unzip operation " + e.getMessage());
            // Other exceptions are wrapped so callers handle only IOException.
            throw e instanceof IOException ? (IOException) e : new IOException(e);
        } finally {
            zipIS.close();
        }
    }

    /**
     * Lists a_Path in the assets. For each name that contains a_FileName and whose unpacked folder
     * is absent, it copies the asset into contentStoragePath, unzips it there and deletes the
     * copy. Failures are logged per file, and the loop moves on to the next name.
     */
    public void copyAssets(String a_Path, String a_FileName) {

        FileLog.d(TAG, "copyAssets from assetPath:" + a_Path + " assetFileName :" + a_FileName);
        FileLog.d(TAG, "copyAssets debugging mContentStoragePath = " + contentStoragePath);
        AssetManager assetManager = context.getAssets();

        String[] files = null;

        if (contentStoragePath == null) {
            contentStoragePath = context.getFilesDir().getAbsolutePath();
        }

        try {
            // A listing failure leaves files null, and the method returns without copying
            // anything.
            files = assetManager.list(a_Path);
        } catch (IOException e) {
            FileLog.e(TAG, e.getMessage());
        }

        if (files != null) {
            for (String filename : files) {

                boolean isRealCopyOperationInProgress = false;

                try {

                    // This is a substring test, not a suffix test: with ".zip", both tour.zip and
                    // tour.zip.bak match.
                    if (filename.contains(a_FileName)) {
                        isRealCopyOperationInProgress = true;
                    }

                    // The two-argument exists strips everything from the first dot, so for
                    // tour.zip it checks for tour. An archive is copied only when that unpacked
                    // name is missing.
                    if (isRealCopyOperationInProgress && !exists(contentStoragePath, filename)) {

                        FileLog.d(TAG, "file not exist , start copy and unzip file");
                        File destinationFile = new File(contentStoragePath, filename);
                        // Root assets are opened by bare name and nested ones by a_Path/filename.
                        // Try-with-resources closes both streams before unzip reads the copy.
                        try (InputStream inStream = assetManager.open(a_Path.isEmpty() ? filename : a_Path + "/" + filename);
                             OutputStream out = new FileOutputStream(destinationFile)) {
                            copyFile(inStream, out);
                        }
                        FileLog.d(TAG, "copyFile complete, start unzip now");
                        unzip(destinationFile.getAbsolutePath(), contentStoragePath, null);

                        FileLog.d(TAG, "unzip complete");
                    } else {
                        FileLog.d(TAG, "file already exist skip copy");
                    }
                } catch (Exception e) {
                    FileLog.e(TAG, e.getMessage());
                } finally {
                    // Runs for every matching name, whether the copy ran, was skipped or failed.
                    // For a skipped name it deletes only an item with the exact archive name, if
                    // one exists.
                    if (isRealCopyOperationInProgress) {
                        deleteFile(contentStoragePath, filename);
                    }
                }
            }
        } else {
            FileLog.d(TAG, "files are null, return do not run copy/unzip");
        }
    }

    /**
     * Runs copyAssets on an AsyncTask background thread, then calls onSuccess with an empty string
     * on the main thread. This method never calls onError, because copyAssets logs its own
     * failures.
     */
    public void copyMansionAssets(final GuiCallback<String> a_Callback, final String a_Path,
                                  final String a_FileName) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                copyAssets(a_Path, a_FileName);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                a_Callback.onSuccess("");
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }
        }.execute();
    }

    /**
     * Runs the single-path deleteFile in the background and passes its boolean result to the
     * callback's onSuccess on the main thread.
     */
    private class DeleteFileAsyncTask extends AsyncTask<Void, Void, Boolean> {

        GuiCallback<Boolean> callback;

        String path;

        public DeleteFileAsyncTask(GuiCallback<Boolean> a_Callback, String a_Path) {
            callback = a_Callback;
            path = a_Path;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return deleteFile(path);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            callback.onSuccess(aBoolean);
        }
    }

    public void deleteFile(String a_Path, GuiCallback<Boolean> a_Callback) {
        DeleteFileAsyncTask deleteAsync = new DeleteFileAsyncTask(a_Callback, a_Path);
        deleteAsync.execute();
    }

    /**
     * Returns false when the path does not exist. Otherwise it returns the result of deleting the
     * path and, for a directory, everything inside it.
     */
    public boolean deleteFile(String a_Path) {

        FileLog.d(TAG, "delete called for a_Path:" + a_Path);
        boolean retval = false;
        final File distDir = new File(a_Path);

        if (distDir.exists()) {
            retval = deleteRecursive(distDir);
            FileLog.d(TAG, "delete status for :" + distDir.getAbsolutePath() + " is -" + retval);
        }

        return retval;
    }

    /**
     * @param a_FileName - File to delete from path
     */
    public boolean deleteFile(String a_Path, String a_FileName) {
        FileLog.d(TAG, "delete called for path:" + a_Path + "& fileName :" + a_FileName);
        boolean retval = false;
        File file = new File(a_Path, a_FileName);

        // The item is renamed, inside the same folder, to the current time in milliseconds, and
        // the renamed path is deleted. The result returned is that of deleting the renamed path.
        if (file.exists()) {
            // rename before deleting
            File renamedFile = new File(a_Path + "/" + System.currentTimeMillis());
            file.renameTo(renamedFile);
            retval = deleteRecursive(renamedFile);
            FileLog.d(TAG, "delete status for :" + file.getAbsolutePath() + " is -" + retval);
        }

        return retval;
    }

    /**
     * @return true if the path exists.
     */
    public boolean exists(String a_Path) {
        FileLog.d(TAG, "exists called for a_Path:" + a_Path);
        boolean retval = false;

        File distDir = new File(a_Path);
        // A directory counts as existing; for anything else, File.exists decides.
        if (distDir.isDirectory()) {
            retval = true;
        } else {

            retval = distDir.exists();
        }
        return retval;
    }

    /**
     * @param a_FileName - File to check in a_Path
     * @return true if a_FileName exist.
     */
    public boolean exists(String a_Path, String a_FileName) {
        // Only the part before the first dot is checked; for example, tour.v2.zip becomes tour.
        // This tests for the folder an archive unpacks to, not for the archive itself.
        if (a_FileName.indexOf(".") != -1) {
            a_FileName = a_FileName.substring(0, a_FileName.indexOf("."));
        }
        FileLog.d(TAG, "exists called for a_Path:" + a_Path + " a_FileName :" + a_FileName);
        boolean retval = false;
        File distDir = new File(a_Path + "/" + a_FileName);
        if (distDir.isDirectory()) retval = true;
        else retval = distDir.exists();
        return retval;
    }

    public long getContentSize(String a_Path) {
        FileLog.d(TAG, "getContentSize called for a_Path:" + a_Path);
        // File.length returns 0 for a missing path and an unspecified value for a directory, so
        // the size is meaningful only for a regular file.
        return new File(a_Path).length();
    }

    /**
     * @param a_FileName - File to to check size in a_Path
     */
    public long getContentSize(String a_Path, String a_FileName) {
        // Strips from the first dot, as the two-argument exists does, so it measures the unpacked
        // name rather than the archive.
        if (a_FileName.indexOf(".") != -1) {
            a_FileName = a_FileName.substring(0, a_FileName.indexOf("."));
        }
        FileLog.d(TAG, "getContentSize called for a_Path:" + a_Path + " a_FileName :" + a_FileName);
        return new File(a_Path + "/" + a_FileName).length();
    }

    public String getContentStoragePath() {
        return contentStoragePath;
    }

    public void setContentStoragePath(String cntPath) {
        this.contentStoragePath = cntPath;
    }

    /**
     * @param a_Path - Zip file
     * @param a_DestinationFileName - Location to unzip into
     */
    public void unzipMansionAssets(final GuiCallback<String> a_Callback, final String a_Path,
                                   final String a_DestinationFileName) {
        new AsyncTask<Void, Long, String>() {
            // Carries a failure from doInBackground to onPostExecute, which runs after the
            // background work has finished.
            private IOException mError;

            @Override
            protected String doInBackground(Void... params) {
                try {
                    long st = System.currentTimeMillis();
                    FileLog.d(TAG, "FileUnzip start at :" + st);
                    unzip(a_Path, a_DestinationFileName, a_Callback);
                    long et = System.currentTimeMillis();
                    // Integer division truncates, so 2500 ms is logged as 2 seconds.
                    FileLog.d(TAG, "FileUnzip end at :" + et + " time taken :" +
                        ((et - st) / 1000) + " seconds");
                } catch (IOException e) {
                    FileLog.d(TAG, "FileUnzip failed :" + e.toString());
                    mError = e;
                }
                return a_DestinationFileName;
            }

            @Override
            protected void onPostExecute(String destinationPath) {
                super.onPostExecute(destinationPath);
                long st = System.currentTimeMillis();
                FileLog.d(TAG, "FileDelete start at :" + st);
                boolean deleteStatus = deleteFile(a_Path);
                long et = System.currentTimeMillis();
                FileLog.d(TAG, "FileDelete end at :" + et + " time taken :" +
                    ((et - st) / 1000) + " seconds");
                FileLog.d(TAG, "File delete status for :" + a_Path + " is -" + deleteStatus);
                if (mError != null) {
                    a_Callback.onError(mError);
                } else {
                    a_Callback.onSuccess(destinationPath);
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }
        }.execute();
    }
}
