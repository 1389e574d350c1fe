/*
 * Loads the bundled mansions JSON resource into a Mansions object. The constructor opens the raw
 * resource, and loadMansions hands that stream to createFromInputStream. That method copies the
 * stream into memory with copyLarge, closes it, parses the text as a JSONObject and builds
 * Mansions from it. Any failure on that path is logged and yields null instead of an exception.
 */
package com.belritix.smartmansions.data.json;

import android.content.Context;
import android.util.Log;

import com.belritix.smartmansions.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONObject;

public class MansionAppDataProvider {
    static final String TAG = MansionAppDataProvider.class.getSimpleName();

    final Context mContext;
    final InputStream mInputStream;
    /**
     * Chunk size for copyLarge, 10 * 1024 = 10240 bytes per read.
     */
    static final int BUFFER_SIZE = 10 * 1024;

    public  MansionAppDataProvider(Context context){
        mContext  = context;
        // The stream is opened once, here. Each provider can therefore be read only once; a second
        // loadMansions finds the stream closed after the first read, and it returns null.
        mInputStream = context.getResources().openRawResource(R.raw.mansions);
    }

    /**
     * Returns null when the stream is null or when reading, decoding or parsing throws, so callers
     * must check the result for null.
     */
    private Mansions createFromInputStream(InputStream inputStream) {
        Mansions mansions = null;
        if (inputStream == null) {
            Log.d(TAG, "Can not populate mansions,configuration path missing");
        } else {
            try {
                ByteArrayOutputStream output = new ByteArrayOutputStream();
                copyLarge(inputStream, output);
                inputStream.close();
                // The bytes are decoded with the platform default charset.
                String jsonString = new String(output.toByteArray());
                JSONObject jsonObject = new JSONObject(jsonString);
                mansions = new Mansions(jsonObject);
            } catch (Exception e) {
                Log.e(TAG, "Exception while createFromInputStream", e);
            }
        }
        return mansions;
    }

    public long copyLarge(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        long count = 0;
        int n = 0;
        // The loop ends on the first read that returns 0 or -1. For example, a 25,000-byte stream
        // is copied in reads of at most 10240 bytes each, and 25000 is returned.
        while ((n = input.read(buffer)) > 0) {
            output.write(buffer, 0, n);
            count += n;
        }
        return count;
    }

    public Mansions loadMansions(){
        return createFromInputStream(mInputStream);
    }
}
