// Stand-in for the SlidingMenu library's SlidingMenu: a menu view behind the content; showing the menu
// moves the content right by (width - behind offset). No sliding animation.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
    public static final int TOUCHMODE_MARGIN = 0;
    public static final int TOUCHMODE_FULLSCREEN = 1;
    public static final int TOUCHMODE_NONE = 2;

    private static final int MARGIN_DP = 48;

    private final FrameLayout menuFrame;
    private final View shadowView;
    private final FrameLayout contentFrame;
    private final int touchSlop;
    private final int marginWidth;
    private int behindOffset;
    private int shadowWidth;
    private int touchModeAbove = TOUCHMODE_MARGIN;
    private boolean menuShowing;
    private OnClosedListener onClosedListener;
    private float downX;
    private boolean swipeArmed;
    private boolean closeOnUp;

    public interface OnClosedListener {
        void onClosed();
    }

    public SlidingMenu(Context context) {
        super(context);
        menuFrame = new FrameLayout(context);
        menuFrame.setVisibility(INVISIBLE);
        addView(menuFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        shadowView = new View(context);
        shadowView.setVisibility(INVISIBLE);
        addView(shadowView, new LayoutParams(0, LayoutParams.MATCH_PARENT));
        contentFrame = new FrameLayout(context);
        addView(contentFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        marginWidth = (int) (MARGIN_DP * context.getResources().getDisplayMetrics().density);
    }

    public void setContent(View view) {
        contentFrame.removeAllViews();
        contentFrame.addView(view);
    }

    public void setMenu(View view) {
        menuFrame.removeAllViews();
        menuFrame.addView(view);
    }

    public void setShadowWidthRes(int resId) {
        shadowWidth = getResources().getDimensionPixelSize(resId);
        shadowView.getLayoutParams().width = shadowWidth;
        shadowView.requestLayout();
        updateOffset();
    }

    public void setShadowDrawable(int resId) {
        shadowView.setBackgroundResource(resId);
    }

    public void setBehindOffsetRes(int resId) {
        behindOffset = getResources().getDimensionPixelSize(resId);
        requestLayout();
    }

    // Fading only shows while the menu slides; this stand-in does not slide.
    public void setFadeDegree(float fadeDegree) {
    }

    public void setTouchModeAbove(int touchMode) {
        touchModeAbove = touchMode;
    }

    public void setOnClosedListener(OnClosedListener listener) {
        onClosedListener = listener;
    }

    public boolean isMenuShowing() {
        return menuShowing;
    }

    public void toggle() {
        if (menuShowing) {
            showContent();
        } else {
            showMenu();
        }
    }

    public void showMenu() {
        menuShowing = true;
        updateOffset();
    }

    public void showContent() {
        boolean wasShowing = menuShowing;
        menuShowing = false;
        updateOffset();
        if (wasShowing && onClosedListener != null) {
            onClosedListener.onClosed();
        }
    }

    private int getMenuWidth() {
        return Math.max(0, getWidth() - behindOffset);
    }

    private void updateOffset() {
        int offset = menuShowing ? getMenuWidth() : 0;
        menuFrame.setVisibility(menuShowing ? VISIBLE : INVISIBLE);
        shadowView.setVisibility(menuShowing ? VISIBLE : INVISIBLE);
        shadowView.setTranslationX(offset - shadowWidth);
        contentFrame.setTranslationX(offset);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        menuFrame.getLayoutParams().width = Math.max(0, MeasureSpec.getSize(widthMeasureSpec) - behindOffset);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateOffset();
    }

    // Touch above the content: a swipe to the right (from the left margin, or anywhere in full-screen
    // mode) opens the menu; while it shows, a tap on the content closes it.
    private boolean handleTouch(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                closeOnUp = menuShowing && downX >= contentFrame.getTranslationX();
                swipeArmed = !menuShowing && (touchModeAbove == TOUCHMODE_FULLSCREEN
                        || touchModeAbove == TOUCHMODE_MARGIN && downX < marginWidth);
                return closeOnUp;
            case MotionEvent.ACTION_MOVE:
                if (swipeArmed && ev.getX() - downX > touchSlop) {
                    swipeArmed = false;
                    showMenu();
                    return true;
                }
                return closeOnUp;
            case MotionEvent.ACTION_UP:
                if (closeOnUp) {
                    closeOnUp = false;
                    showContent();
                    return true;
                }
                return false;
            default:
                return closeOnUp;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return handleTouch(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return handleTouch(ev) || swipeArmed;
    }
}
