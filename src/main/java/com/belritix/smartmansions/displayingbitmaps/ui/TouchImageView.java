/*
 * Draws its image through a matrix. fitImage resets the matrix to center-fit the drawable whenever
 * the drawable or the view size changes, and mScale tracks zoom relative to that fit. Touch events
 * go to a scale detector, and to a gesture detector only while no pinch is in progress; pinch,
 * drag and double tap all edit the same matrix. After each edit applyMatrix shifts the image so it
 * stays centred on an axis where it is smaller than the view, and otherwise leaves no gap at
 * either edge.
 */
package com.belritix.smartmansions.displayingbitmaps.ui;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView that fits its image and zooms it by pinch or double tap and pans it by drag.
 */
public class TouchImageView extends ImageView {

    private static final float MIN_SCALE = 1f;
    private static final float MAX_SCALE = 4f;
    private static final float DOUBLE_TAP_SCALE = 2f;

    private Matrix mMatrix;
    /**
     * 1 means the fitted size; zoomBy keeps it between MIN_SCALE and MAX_SCALE.
     */
    private float mScale = MIN_SCALE;
    private final ScaleGestureDetector mScaleDetector;
    private final GestureDetector mGestureDetector;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // The distances are the previous position minus the current one, so negating them
                // moves the image with the finger.
                mMatrix.postTranslate(-distanceX, -distanceY);
                applyMatrix();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Any zoom above the fit goes back to 1; at the fit it jumps to 2. Example: at
                // mScale 3 the factor is 1/3, and at 1 it is 2.
                float target = mScale > MIN_SCALE ? MIN_SCALE : DOUBLE_TAP_SCALE;
                zoomBy(target / mScale, e.getX(), e.getY());
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        if (!mScaleDetector.isInProgress()) {
            mGestureDetector.onTouchEvent(event);
        }
        // Always true, so the view keeps receiving the rest of each gesture.
        return true;
    }

    private void fitImage() {
        mScale = MIN_SCALE;
        mMatrix = new Matrix();
        Drawable drawable = getDrawable();
        // Before layout the view size is 0, so the matrix stays identity; onSizeChanged calls
        // fitImage again once the size is known.
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0
                && getWidth() > 0 && getHeight() > 0) {
            mMatrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        }
        setImageMatrix(mMatrix);
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        // Example: at scale 3 a pinch factor of 2 gives 6, which is clamped to 4, so the matrix is
        // scaled by 4/3 about the focus point.
        float scale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, mScale * factor));
        mMatrix.postScale(scale / mScale, scale / mScale, focusX, focusY);
        mScale = scale;
        applyMatrix();
    }

    private void applyMatrix() {
        Drawable drawable = getDrawable();
        if (drawable != null) {
            RectF bounds = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            // Maps the drawable's bounds into view coordinates, so the correction is worked out
            // from where the image actually lies after the edit.
            mMatrix.mapRect(bounds);
            mMatrix.postTranslate(correction(bounds.left, bounds.right, getWidth()),
                    correction(bounds.top, bounds.bottom, getHeight()));
        }
        setImageMatrix(mMatrix);
    }

    private static float correction(float start, float end, float viewSize) {
        // Content no wider than the view is centred. Example: content from 100 to 500 in a
        // 1000-wide view gives (1000-400)/2-100 = 200, moving it to 300..700.
        if (end - start <= viewSize) {
            return (viewSize - (end - start)) / 2 - start;
        }
        // Larger content is moved back only when a gap shows, at the start edge here and at the
        // end edge below; a shift of 0 means both edges are covered.
        if (start > 0) {
            return -start;
        }
        if (end < viewSize) {
            return viewSize - end;
        }
        return 0;
    }
}
