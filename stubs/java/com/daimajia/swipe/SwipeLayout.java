// Stand-in for the AndroidSwipeLayout library: a FrameLayout whose first child is the bottom view
// and last child the surface. Open, the bottom view shows and the surface slides left by its
// width; closed, the bottom view is hidden. While swiping is enabled a drag to the left opens it
// and a drag to the right closes it.
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SwipeLayout extends FrameLayout {
    public interface OnOpenChangeListener {
        void onOpenChange(SwipeLayout layout, boolean open);
    }

    private final int touchSlop;
    private boolean swipeEnabled = true;
    private boolean open;
    private float downX;
    private OnOpenChangeListener listener;

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setSwipeEnabled(boolean enabled) {
        swipeEnabled = enabled;
    }

    public void setOnOpenChangeListener(OnOpenChangeListener listener) {
        this.listener = listener;
    }

    public void open() {
        setOpen(true);
    }

    public void close() {
        setOpen(false);
    }

    private void setOpen(boolean open) {
        if (this.open == open) return;
        this.open = open;
        showState();
        if (listener != null) listener.onOpenChange(this, open);
    }

    private void showState() {
        if (getChildCount() < 2) return;
        View bottom = getChildAt(0);
        bottom.setVisibility(open ? VISIBLE : INVISIBLE);
        getChildAt(getChildCount() - 1).setTranslationX(open ? -bottom.getWidth() : 0);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        showState();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        showState();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) downX = event.getX();
        return swipeEnabled && event.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(event.getX() - downX) > touchSlop;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!swipeEnabled) return super.onTouchEvent(event);
        float dx = event.getX() - downX;
        if (event.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(dx) > touchSlop) setOpen(dx < 0);
        return true;
    }
}
