package com.lanrilia.ppt.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.widget.NestedScrollView;

/**
 * A vertical scroll view that reports its scroll position and, at an edge where it is enabled,
 * lets the content be pulled past that edge and springs it back, reporting the rebound's end. It is
 * a NestedScrollView, so that the lists inside it lay out all their rows.
 */
public class MyScrollView extends NestedScrollView {

    private OnScrollListener onScrollListener;
    private OnReboundEndListener onReboundEndListener;
    private boolean enableTopRebound = true;
    private boolean enableBottomRebound = true;
    private float startY;

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }

    public void setOnReboundEndListener(OnReboundEndListener onReboundEndListener) {
        this.onReboundEndListener = onReboundEndListener;
    }

    public void setEnableTopRebound(boolean enableTopRebound) {
        this.enableTopRebound = enableTopRebound;
    }

    public void setEnableBottomRebound(boolean enableBottomRebound) {
        this.enableBottomRebound = enableBottomRebound;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScrollListener != null) {
            onScrollListener.onScroll(t);
            if (!canScrollVertically(1)) {
                onScrollListener.scrollToBottom();
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        View content = getChildAt(0);
        if (content == null) {
            return super.dispatchTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - startY;
                if ((dy > 0 && enableTopRebound && !canScrollVertically(-1))
                        || (dy < 0 && enableBottomRebound && !canScrollVertically(1))) {
                    // Pulled past an edge: the content follows at half the finger's distance.
                    content.setTranslationY(dy / 2);
                    return true;
                }
                startY = ev.getY();
                content.setTranslationY(0);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                float offset = content.getTranslationY();
                if (offset != 0) {
                    content.animate().translationY(0).setDuration(300).withEndAction(() -> {
                        if (onReboundEndListener == null) {
                            return;
                        }
                        if (offset > 0) {
                            onReboundEndListener.onReboundTopComplete();
                        } else {
                            onReboundEndListener.onReboundBottomComplete();
                        }
                    });
                    // The children saw the press: they get a cancel instead of a click.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    public interface OnScrollListener {
        void onScroll(int scrollY);

        void scrollToBottom();
    }

    public interface OnReboundEndListener {
        void onReboundTopComplete();

        void onReboundBottomComplete();
    }
}
