/*
 * Turns ItemTouchHelper's left swipe into a reveal-and-tap button. Infinite thresholds stop any
 * row from completing a swipe. onChildDraw records the dragged row and marks the button shown once
 * the drag reaches one button width. clearView then leaves that row offset, the owner's onDraw
 * call paints the button in the exposed strip, and a touch listener on the RecyclerView catches
 * taps on it. mSwipedItem, mButtonShown and mButtonRect form the shared state, and hideButton
 * resets all three together.
 */
package com.belritix.smartmansions.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.belritix.smartmansions.tools.TourState;

/**
 * Swiping a row left reveals a delete button (cancel for a downloading tour unless deleteOnly);
 * a tap on it calls SwipeControllerActions.onRightClicked.
 */
public class SwipeController extends ItemTouchHelper.Callback {

    public interface TourAvailableCallback {
        TourState getTourAvailableStatus(int position);
    }

    private final SwipeControllerActions mActions;
    private final TourAvailableCallback mTourAvailableCallback;
    private final boolean mDeleteOnly;
    /**
     * Width in pixels: 100 dp times screen density, e.g. 275 px at density 2.75.
     */
    private final float mButtonWidth;
    private final Paint mButtonPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RecyclerView mRecyclerView;
    private RecyclerView.ViewHolder mSwipedItem;
    /**
     * Button rectangle rebuilt on each onDraw and null once hidden; hit tests use it.
     */
    private RectF mButtonRect;
    private boolean mButtonShown = false;

    private final RecyclerView.OnItemTouchListener mTouchListener = new RecyclerView.SimpleOnItemTouchListener() {
        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            // Only a touch-down while the button is shown is examined, so moves and scrolls pass
            // through.
            if (!mButtonShown || e.getActionMasked() != MotionEvent.ACTION_DOWN) {
                return false;
            }
            if (mButtonRect != null && mButtonRect.contains(e.getX(), e.getY())) {
                // Intercepting a down inside the button sends the rest of that gesture to
                // onTouchEvent.
                return true;
            }
            // A down anywhere else closes the button and lets the touch reach the list.
            hideButton();
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
            if (e.getActionMasked() == MotionEvent.ACTION_UP && mButtonShown) {
                boolean clicked = mButtonRect != null && mButtonRect.contains(e.getX(), e.getY());
                // The position is read before hideButton clears mSwipedItem. A row that has lost
                // its adapter position is ignored.
                int position = mSwipedItem.getAdapterPosition();
                hideButton();
                if (clicked && position != RecyclerView.NO_POSITION) {
                    // The state is fetched again at tap time, so the action sees whether the tour
                    // is still downloading.
                    mActions.onRightClicked(position, mTourAvailableCallback.getTourAvailableStatus(position));
                }
            }
        }
    };

    public SwipeController(Context context, SwipeControllerActions actions, TourAvailableCallback tourAvailableCallback, boolean deleteOnly) {
        mActions = actions;
        mTourAvailableCallback = tourAvailableCallback;
        mDeleteOnly = deleteOnly;
        float density = context.getResources().getDisplayMetrics().density;
        mButtonWidth = 100 * density;
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextSize(16 * density);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Attaches the touch listener once per RecyclerView, on the first flag query.
        if (mRecyclerView != recyclerView) {
            mRecyclerView = recyclerView;
            recyclerView.addOnItemTouchListener(mTouchListener);
        }
        TourState state = mTourAvailableCallback.getTourAvailableStatus(viewHolder.getAdapterPosition());
        // An AVAILABLE row can always swipe left, a DOWNLOADING row only when deleteOnly is false,
        // and a NOT_AVAILABLE row never. No drag is allowed.
        boolean swipeable = state == TourState.AVAILABLE || (state == TourState.DOWNLOADING && !mDeleteOnly);
        return makeMovementFlags(0, swipeable ? ItemTouchHelper.LEFT : 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public float getSwipeThreshold(RecyclerView.ViewHolder viewHolder) {
        // An unreachable swipe threshold and escape velocity mean a swipe never completes, so the
        // row springs back unless clearView keeps it.
        return Float.MAX_VALUE;
    }

    @Override
    public float getSwipeEscapeVelocity(float defaultValue) {
        return Float.MAX_VALUE;
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                            float dX, float dY, int actionState, boolean isCurrentlyActive) {
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            if (isCurrentlyActive) {
                // Starting to drag a different row closes the previous row's button first.
                if (mSwipedItem != viewHolder) {
                    hideButton();
                }
                mSwipedItem = viewHolder;
                // dX is negative for a left swipe, so the button shows only after a drag of at
                // least one full button width.
                mButtonShown = dX <= -mButtonWidth;
            } else if (mButtonShown && viewHolder == mSwipedItem) {
                // While the released row animates back, dX is clamped so the row stops with the
                // strip exposed. For example, -30 becomes -275 at density 2.75.
                dX = Math.min(dX, -mButtonWidth);
            }
        }
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Skipping the reset leaves the row translated so the button stays visible. hideButton
        // resets it later.
        if (mButtonShown && viewHolder == mSwipedItem) {
            return;
        }
        if (viewHolder == mSwipedItem) {
            // A released row that fell short of the button width is forgotten, so onDraw paints
            // nothing for it.
            mSwipedItem = null;
        }
        super.clearView(recyclerView, viewHolder);
    }

    public void onDraw(Canvas c) {
        if (mSwipedItem == null) {
            return;
        }
        View itemView = mSwipedItem.itemView;
        mButtonRect = new RectF(itemView.getRight() - mButtonWidth, itemView.getTop(), itemView.getRight(), itemView.getBottom());
        int position = mSwipedItem.getAdapterPosition();
        // The button reads Cancel only when cancelling is allowed and the tour is downloading;
        // otherwise it reads Delete.
        boolean cancel = !mDeleteOnly && position != RecyclerView.NO_POSITION
                && mTourAvailableCallback.getTourAvailableStatus(position) == TourState.DOWNLOADING;
        mButtonPaint.setColor(cancel ? Color.rgb(96, 96, 96) : Color.rgb(198, 40, 40));
        c.drawRect(mButtonRect, mButtonPaint);
        // The ascent is negative, so subtracting half of descent plus ascent moves the baseline
        // down and centers the text vertically.
        float textY = mButtonRect.centerY() - (mTextPaint.descent() + mTextPaint.ascent()) / 2;
        c.drawText(cancel ? "Cancel" : "Delete", mButtonRect.centerX(), textY, mTextPaint);
    }

    private void hideButton() {
        if (mSwipedItem != null) {
            // Resets the row's translation directly, because clearView was skipped while the
            // button was shown.
            getDefaultUIUtil().clearView(mSwipedItem.itemView);
        }
        mButtonShown = false;
        mSwipedItem = null;
        mButtonRect = null;
        if (mRecyclerView != null) {
            // Redraws so the owner's onDraw stops painting the button.
            mRecyclerView.invalidate();
        }
    }
}
