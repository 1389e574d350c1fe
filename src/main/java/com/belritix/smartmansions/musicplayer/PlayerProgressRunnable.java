/*
 * Copies the last duration and position given to setParams onto a SeekBar and shows the pause icon
 * on an ImageView. setParams has to be called before each posting of run so the bar reflects fresh
 * values.
 */
package com.belritix.smartmansions.musicplayer;

import android.widget.ImageView;
import android.widget.SeekBar;

import com.belritix.smartmansions.R;
import com.belritix.smartmansions.utils.FileLog;

public class PlayerProgressRunnable implements Runnable {

    /**
     * While true, run still updates the bar's maximum but skips setProgress, so a drag in progress
     * is not overwritten.
     */
    public boolean mTrackingTouchFlag = false;
    public SeekBar mBarToUpdate;
    public ImageView mImageToUpdate;
    private int mDuration;
    private int mCurrentPosition;

    public PlayerProgressRunnable(SeekBar progressSeekBar, ImageView pausePlayImageView) {
        // progressSeekBar must not be null here, because getId is called on it.
        FileLog.d("", "Progress bar to update mBarToUpdate :" + progressSeekBar.getId());
        mBarToUpdate = progressSeekBar;
        mImageToUpdate = pausePlayImageView;
    }

    @Override
    public void run() {
        if (mBarToUpdate != null) {
            FileLog.d("DEBUGGING", "Updating bar in run method to update mBarToUpdate :" + mBarToUpdate.getId());
            mBarToUpdate.setMax(mDuration);
        }

        if (mBarToUpdate != null && !mTrackingTouchFlag) {
            mBarToUpdate.setProgress(mCurrentPosition);
        }

        if (mImageToUpdate != null) {
            mImageToUpdate.setBackgroundResource(R.drawable.icon_pause);
        }
    }

    public void setParams(int duration, int currentPosition) {
        mDuration = duration;
        mCurrentPosition = currentPosition;
    }
}
