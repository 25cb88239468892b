// Stand-in for EasySwipeMenuLayout (anzaizai, com.guanaj.easyswipemenulibrary): EasySwipeMenuLayout.
package com.guanaj.easyswipemenulibrary;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * A row whose content slides sideways to show a menu: the child with id "left" is the left menu,
 * the child with id "right" the right menu, the other child the content. A left swipe (if
 * allowed) shows the right menu, a right swipe the left menu; a release snaps open or shut.
 */
public class EasySwipeMenuLayout extends ViewGroup {

    private boolean mCanLeftSwipe = true;
    private boolean mCanRightSwipe = true;
    private final int mTouchSlop;
    private float mDownX;
    private float mLastX;
    private boolean mDragging;

    public EasySwipeMenuLayout(Context context) {
        this(context, null);
    }

    /**
     * No XML attributes are read here. The menus are found only by the ids left and right, and
     * both swipes start allowed. The library reads its menu and swipe attributes from the layout.
     */
    public EasySwipeMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setCanLeftSwipe(boolean canLeftSwipe) {
        mCanLeftSwipe = canLeftSwipe;
    }

    public void setCanRightSwipe(boolean canRightSwipe) {
        mCanRightSwipe = canRightSwipe;
    }

    private View childNamed(String name) {
        int id = getResources().getIdentifier(name, "id", getContext().getPackageName());
        return id == 0 ? null : findViewById(id);
    }

    private View content() {
        View left = childNamed("left");
        View right = childNamed("right");
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != left && child != right) {
                return child;
            }
        }
        return null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View content = content();
        int width = 0;
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            if (child == content) {
                width = child.getMeasuredWidth();
                height = Math.max(height, child.getMeasuredHeight());
            }
        }
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        View left = childNamed("left");
        View right = childNamed("right");
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            if (child == left) {
                child.layout(-w, 0, 0, height);
            } else if (child == right) {
                child.layout(width, 0, width + w, height);
            } else {
                child.layout(0, 0, width, height);
            }
        }
    }

    private int minScroll() {
        View left = childNamed("left");
        return mCanRightSwipe && left != null ? -left.getMeasuredWidth() : 0;
    }

    private int maxScroll() {
        View right = childNamed("right");
        return mCanLeftSwipe && right != null ? right.getMeasuredWidth() : 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = ev.getX();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(ev.getX() - mDownX) > mTouchSlop) {
                    mDragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            default:
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            // A touch here does not shut a menu left open in another row, which the library's
            // layout does.
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = ev.getX();
                return true;
            case MotionEvent.ACTION_MOVE:
                int target = (int) (getScrollX() + mLastX - ev.getX());
                scrollTo(Math.max(minScroll(), Math.min(maxScroll(), target)), 0);
                mLastX = ev.getX();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                int x = getScrollX();
                if (x > 0) {
                    // This jumps with scrollTo instead of the library's animated scroll. Past half
                    // the menu width it opens: with a 200 px menu, a release at 120 opens it and
                    // one at 80 shuts it.
                    scrollTo(x > maxScroll() / 2 ? maxScroll() : 0, 0);
                } else if (x < 0) {
                    scrollTo(x < minScroll() / 2 ? minScroll() : 0, 0);
                }
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }
}
