/*
 * Lays out its children at their natural size in both directions and lets a drag pan over them,
 * which makes a two-axis scroll view. onMeasure hands each child an UNSPECIFIED spec, so content
 * can be larger than the view. onInterceptTouchEvent takes a gesture away from the child once the
 * finger has moved past the touch slop from where it went down, and onTouchEvent then turns each
 * move into a scroll step. Every scroll, including the one repeated after layout, goes through
 * scrollWithin, which clamps to the first child's size.
 */
package net.obdefen.util.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * 縦横両方向にスクロールするコンテナ（村のマップ用）.
 * Children are measured at their own size in both directions; a drag (beyond the touch slop)
 * scrolls the content, which always stays within the child's bounds. Taps go to the child.
 */
public class BothScrollView extends FrameLayout {

    /**
     * Distance in pixels for this display that a finger may move and still count as a tap.
     */
    private final int touchSlop;
    /**
     * downX/downY fix where the gesture began, for the slop test; lastX/lastY hold the previous
     * pointer position for scroll deltas. The intercept sets lastX/lastY too, because onTouchEvent
     * gets no DOWN when the gesture began on a child.
     */
    private float downX, downY, lastX, lastY;

    public BothScrollView(Context context) {
        this(context, null);
    }

    public BothScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    // 子ビューは縦横とも自分の大きさで測る
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        int height = 0;
        // Size 0 with UNSPECIFIED puts no limit on the child, so it reports its full content size.
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                child.measure(unspecified, unspecified);
                width = Math.max(width, child.getMeasuredWidth());
                height = Math.max(height, child.getMeasuredHeight());
            }
        }
        // Adds padding, keeps the minimum, then resolveSize caps the result to the parent's spec:
        // a 2000 px wide child under AT_MOST 1080 gives 1080, which leaves 920 px to scroll.
        setMeasuredDimension(
                resolveSize(Math.max(width + getPaddingLeft() + getPaddingRight(), getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(height + getPaddingTop() + getPaddingBottom(), getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Sizes can shrink on relayout, so the current scroll is clamped again: a scroll of 900
        // with a range now of 500 becomes 500.
        scrollWithin(getScrollX(), getScrollY());
    }

    // ドラッグが始まったら子ビューからタッチを引き取る
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = lastY = ev.getY();
                return false;
            case MotionEvent.ACTION_MOVE:
                // True only once the move from the down point passes the slop on either axis; with
                // a slop of 24, a 10 px drift still goes to the child and a 30 px drift starts
                // scrolling.
                return Math.abs(ev.getX() - downX) > touchSlop || Math.abs(ev.getY() - downY) > touchSlop;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = ev.getX();
                lastY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // The finger moving 30 px left gives lastX - x = +30, so scrollX grows and the
                // content follows the finger. The cast drops fractional pixels on each event.
                scrollWithin(getScrollX() + (int) (lastX - ev.getX()), getScrollY() + (int) (lastY - ev.getY()));
                lastX = ev.getX();
                lastY = ev.getY();
                return true;
            default:
                // Consumes every event, so a gesture that starts on empty space keeps arriving
                // here.
                return true;
        }
    }

    // 子ビューの範囲内でスクロール
    private void scrollWithin(int x, int y) {
        if (getChildCount() == 0) {
            return;
        }
        View child = getChildAt(0);
        // Only child 0 sets the range; a child narrower than the view gives a range of 0, so there
        // is no horizontal scroll.
        int maxX = Math.max(0, child.getWidth() - getWidth());
        int maxY = Math.max(0, child.getHeight() - getHeight());
        scrollTo(Math.max(0, Math.min(x, maxX)), Math.max(0, Math.min(y, maxY)));
    }
}
