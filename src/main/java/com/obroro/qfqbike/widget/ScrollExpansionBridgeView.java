/*
 * Turns vertical drags into changes of a height held by a ScrollBridge and leaves the rest of each
 * gesture to its children. dispatchTouchEvent sorts each gesture into a touch mode; in scroll mode
 * it consumes moves and writes the dragged height, clamped to the bridge's min and max, through
 * setDelegateHeight, which requests layout. onMeasure and onLayout then make the first child
 * taller by current minus min height and shift it up by that amount, keeping its bottom on this
 * view's bottom. On release, fling animates to a bound chosen by velocity or nearness; open and
 * close reach the bounds from code.
 */
package com.obroro.qfqbike.widget;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v4.view.ViewConfigurationCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;

public class ScrollExpansionBridgeView extends ViewGroup {

    // Touch is down and the gesture has not been classified yet
    private static final int TOUCH_MODE_DOWN = 0;

    // The gesture is left to the children
    private static final int TOUCH_MODE_TAP = 1;

    // The delegate is at its minimum height; children scroll until the bridge takes over again
    private static final int TOUCH_MODE_DONE_WAITING = 2;

    // This view consumes the gesture and changes the delegate height
    private static final int TOUCH_MODE_SCROLL = 3;

    /**
     * Supplies and receives the height; while null, touches pass straight through and the first
     * child is measured normally.
     */
    ScrollBridge mBridge;
    /**
     * Height animation started by fling; a new touch down stops it and a detach ends it.
     */
    private ValueAnimator mScrollAnim;
    TimeInterpolator mInterpolator;

    VelocityTracker mVelocityTracker;
    /**
     * One of the TOUCH_MODE_ values; in DOWN, moves are not yet classified and the last motion
     * point stays where it was, so deltas are measured from there.
     */
    int mTouchMode;
    int mMinimumVelocity;
    int mMaximumVelocity;

    int mTouchSlop;

    public ScrollExpansionBridgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        mInterpolator = new AccelerateDecelerateInterpolator(context, attrs);
        setFocusable(true);
        setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
        setWillNotDraw(false);
        final ViewConfiguration configuration = ViewConfiguration.get(getContext());
        // Movement beyond this slop on either axis classifies the gesture.
        mTouchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(configuration);
        mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
        mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    /**
     * -1 means no pointer is tracked.
     */
    private int mActivePointerId = -1;

    private int mLastMotionX;

    private int mLastMotionY;

    /**
     * Y at which the children are told the pointer sits when a scroll-mode release hands the
     * gesture back; only an upward takeover stores it, and it keeps its last value otherwise.
     */
    private int mSubLastMotionY;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (getChildCount() == 0 || mBridge == null) {
            return super.dispatchTouchEvent(ev);
        }

        initVelocityTrackerIfNotExists();
        mVelocityTracker.addMovement(ev);

        final int action = ev.getAction();

        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                final int x = (int) ev.getX();
                final int y = (int) ev.getY();
                mLastMotionX = x;
                mLastMotionY = y;
                mActivePointerId = ev.getPointerId(0);
                // Reset clears samples left from a previous gesture, so the down is added again.
                initOrResetVelocityTracker();
                mVelocityTracker.addMovement(ev);
                mTouchMode = TOUCH_MODE_DOWN;
                // Touching during an animation stops it at its current height and puts the finger
                // in scroll mode at once; listeners are removed first so the cancelled animator
                // writes no further heights.
                if (animIsRunning()) {
                    mScrollAnim.removeAllUpdateListeners();
                    mScrollAnim.cancel();
                    mScrollAnim = null;
                    mTouchMode = TOUCH_MODE_SCROLL;
                }
                break;
            }
            case MotionEvent.ACTION_POINTER_DOWN: {
                // The newest pointer becomes active and the baseline moves to it, so the next
                // delta is not a jump between fingers.
                final int index = ev.getActionIndex();
                mLastMotionX = (int) ev.getX(index);
                mLastMotionY = (int) ev.getY(index);
                mActivePointerId = ev.getPointerId(index);
                break;
            }
            case MotionEvent.ACTION_MOVE:
                final int pointerIndex = ev.findPointerIndex(mActivePointerId);
                // -1 when the active pointer is absent from this event; the move is then passed on
                // untouched.
                if (pointerIndex != -1) {
                    final int x = (int) ev.getX(pointerIndex);
                    final int y = (int) ev.getY(pointerIndex);
                    int deltaX = x - mLastMotionX;
                    int deltaY = y - mLastMotionY;

                    if (mTouchMode == TOUCH_MODE_DOWN &&
                            (Math.abs(deltaX) > mTouchSlop || Math.abs(deltaY) > mTouchSlop)) {
                        // Past the slop the gesture goes to the children unless a vertical drag
                        // meets one of the takeover rules below.
                        mTouchMode = TOUCH_MODE_TAP;
                        // 如果是纵向
                        if (Math.abs(deltaX) < Math.abs(deltaY)) {
                            if (deltaY > 0) { // 向下滑
                                // A downward drag is taken only if its baseline lies at or above
                                // getHeight() minus max, e.g. y 600 or less in a 1000 px view with
                                // max 400.
                                if (mLastMotionY <= getHeight() - mBridge.getMaxHeight()) {
                                    mTouchMode = TOUCH_MODE_SCROLL;
                                    // Shifting the event back by the delta replays it at the
                                    // baseline, then a cancel tells the children the gesture is no
                                    // longer theirs.
                                    ev.offsetLocation(0, -deltaY);
                                    super.dispatchTouchEvent(ev);
                                    ev.setAction(MotionEvent.ACTION_CANCEL);
                                    super.dispatchTouchEvent(ev);
                                }
                            } else { // 向上滑
                                if (mBridge.getCurrHeight() <= mBridge.getMinHeight()) {
                                    mTouchMode = TOUCH_MODE_SCROLL;
                                    ev.offsetLocation(0, -deltaY);
                                    super.dispatchTouchEvent(ev);
                                    ev.setAction(MotionEvent.ACTION_CANCEL);
                                    super.dispatchTouchEvent(ev);
                                    // 需要修正一下mSubLastMotionY
                                    mSubLastMotionY = y - deltaY;
                                } else {
                                    mTouchMode = TOUCH_MODE_TAP;
                                }
                            }
                        }
                    }
                    // Tracks the finger and lets the event fall through to the children.
                    if (mTouchMode == TOUCH_MODE_TAP) {
                        mLastMotionX = x;
                        mLastMotionY = y;
                        break;
                    }
                    // The baseline stays where min was reached. Downward, the bridge takes over
                    // only once it reports it cannot scroll in direction -1; upward, once its
                    // height is at or below min; either way the children get a cancel.
                    if (mTouchMode == TOUCH_MODE_DONE_WAITING) {
                        // 向下滑时先看下层view是否还能滚动，向上滑时看是否已收到最小高度
                        if (deltaY > 0) { // 向下滑
                            if (!mBridge.canScrollVertically(-1)) {
                                mTouchMode = TOUCH_MODE_SCROLL;
                                ev.setAction(MotionEvent.ACTION_CANCEL);
                                super.dispatchTouchEvent(ev);
                            }
                        } else { // 向上滑
                            if (mBridge.getCurrHeight() <= mBridge.getMinHeight()) {
                                mTouchMode = TOUCH_MODE_SCROLL;
                                ev.setAction(MotionEvent.ACTION_CANCEL);
                                super.dispatchTouchEvent(ev);
                            }
                        }
                    }
                    if (mTouchMode == TOUCH_MODE_SCROLL) {
                        mLastMotionX = x;
                        mLastMotionY = y;
                        // 直接修改 delegate的高度。 
                        int delegateHeight = mBridge.getCurrHeight() - deltaY;
                        if (delegateHeight < mBridge.getMinHeight()) {
                            setDelegateHeight(mBridge.getMinHeight());
                            mTouchMode = TOUCH_MODE_DONE_WAITING;
                        } else if (delegateHeight > mBridge.getMaxHeight()) {
                            setDelegateHeight(mBridge.getMaxHeight());
                            // At max the gesture returns to the children: the mode is reset and
                            // they receive a synthetic down at this point to start fresh.
                            mTouchMode = TOUCH_MODE_DOWN;
                            ev.setAction(MotionEvent.ACTION_DOWN);
                            super.dispatchTouchEvent(ev);
                        } else {
                            setDelegateHeight(delegateHeight);
                        }
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mTouchMode == TOUCH_MODE_SCROLL) {
                    final VelocityTracker velocityTracker = mVelocityTracker;
                    // Velocity is in pixels per second, capped at the maximum fling speed;
                    // positive means moving down, so it collapses to min, matching the drag
                    // direction.
                    velocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
                    int initialVelocity = (int) velocityTracker.getYVelocity(mActivePointerId);

                    if (Math.abs(initialVelocity) > mMinimumVelocity) {
                        if (initialVelocity > 0) {
                            fling(mBridge.getMinHeight());
                        } else {
                            fling(mBridge.getMaxHeight());
                        }
                    } else {
                        // Too slow to fling: settle at the nearer bound.
                        toNearbyView();
                    }

                    // 清除后续的
                    final int index = ev.findPointerIndex(mActivePointerId);
                    if (index != -1) {
                        final int y = (int) ev.getY(index);
                        ev.offsetLocation(0, mSubLastMotionY - y);
                    } else {
                        ev.offsetLocation(0, mSubLastMotionY - ev.getY());
                    }
                    ev.setAction(MotionEvent.ACTION_MOVE);
                    super.dispatchTouchEvent(ev);
                    ev.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(ev);

                    recycleVelocityTracker();
                    mActivePointerId = -1;
                    mTouchMode = TOUCH_MODE_DOWN;
                    return true;
                } else {
                    // A release outside scroll mode only resets the mode and goes on to the
                    // children.
                    mTouchMode = TOUCH_MODE_DOWN;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (mTouchMode == TOUCH_MODE_SCROLL) {
                    mActivePointerId = -1;
                    mTouchMode = TOUCH_MODE_DOWN;
                    recycleVelocityTracker();
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                onSecondaryPointerUp(ev);
                break;
        }

        // Any other event still in scroll mode, such as the down that stopped an animation, is
        // consumed.
        if (mTouchMode == TOUCH_MODE_SCROLL) {
            return true;
        }

        return super.dispatchTouchEvent(ev);
    }

    private void toNearbyView() {
        int curr = mBridge.getCurrHeight();
        int minHeight = mBridge.getMinHeight();
        int maxHeight = mBridge.getMaxHeight();
        // Ties go to min: from 300 with min 100 and max 500, 200 is not more than 200, so it
        // closes.
        if (curr - minHeight > maxHeight - curr) { // 离最大高度近
            fling(maxHeight);
        } else {
            fling(minHeight);
        }
    }

    /**
     * Any running animation is cancelled, then the height moves from its current value to target
     * over 300 ms with the view's interpolator, each frame writing the bridge and requesting
     * layout.
     */
    private void fling(int target) {
        if (mScrollAnim != null && mScrollAnim.isRunning()) {
            mScrollAnim.cancel();
        }
        mScrollAnim = ValueAnimator.ofInt(mBridge.getCurrHeight(), target);
        mScrollAnim.setInterpolator(mInterpolator);
        mScrollAnim.setDuration(300);
        mScrollAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int height = (Integer) animation.getAnimatedValue();
                setDelegateHeight(height);
            }
        });
        mScrollAnim.start();
    }

    private boolean animIsRunning() {
        return mScrollAnim == null ? false : mScrollAnim.isRunning();
    }

    private void cancelAnim() {
        if (mScrollAnim != null && mScrollAnim.isRunning()) {
            mScrollAnim.cancel();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (getChildCount() == 0) {
            return;
        }

        if (mBridge != null) {
            View delegateView = getChildAt(0);
            // The first child is measured exactly at this view's height plus current minus min,
            // e.g. 800 + 300 - 100 = 1000; the width spec passes through unchanged.
            delegateView.measure(
                    widthMeasureSpec,
                    MeasureSpec.makeMeasureSpec(
                            getMeasuredHeight() + mBridge.getCurrHeight() - mBridge.getMinHeight(),
                            MeasureSpec.EXACTLY));
        } else {
            measureChild(getChildAt(0), widthMeasureSpec, heightMeasureSpec);
        }

        int len = getChildCount();
        for (int i = 1; i < len; i++) {
            measureChild(getChildAt(i), widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (getChildCount() == 0) {
            return;
        }

        View child = getChildAt(0);

        if (mBridge != null) {
            // Shifting up by the same dy puts the first child's top at -200 in that example and
            // its bottom at 800, hiding the extra height above this view.
            int dy = mBridge.getCurrHeight() - mBridge.getMinHeight();
            child.layout(
                    0,
                    -dy,
                    child.getMeasuredWidth(),
                    child.getMeasuredHeight() - dy);
        } else {
            child.layout(0, 0, child.getMeasuredWidth(), child.getMeasuredHeight());
        }

        int len = getChildCount();
        for (int i = 1; i < len; i++) {
            child = getChildAt(i);
            // Other children sit at the top-left corner, with padding ignored.
            child.layout(0, 0, child.getMeasuredWidth(), child.getMeasuredHeight());
        }
    }

    private void initVelocityTrackerIfNotExists() {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
    }

    private void initOrResetVelocityTracker() {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        } else {
            mVelocityTracker.clear();
        }
    }

    private void recycleVelocityTracker() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    private void onSecondaryPointerUp(MotionEvent ev) {
        final int pointerIndex = (ev.getAction() &
                MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        final int pointerId = ev.getPointerId(pointerIndex);
        // Only losing the active pointer matters; index 1 takes over when index 0 lifts, else
        // index 0, and velocity samples are cleared so a fling reflects the new finger.
        if (pointerId == mActivePointerId) {
            final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            mLastMotionX = (int) ev.getX(newPointerIndex);
            mLastMotionY = (int) ev.getY(newPointerIndex);
            mActivePointerId = ev.getPointerId(newPointerIndex);
            if (mVelocityTracker != null) {
                mVelocityTracker.clear();
            }
        }
    }

    /**
     * Link to the height owner: current, min and max are read on every move and layout, and
     * canScrollVertically gets -1, the View direction for scrolling toward the top.
     */
    public interface ScrollBridge {

        public int getCurrHeight();

        public int getMinHeight();

        public int getMaxHeight();

        public void setHeight(int height);

        public boolean canScrollVertically(int direction);
    }

    public void setBridge(final ScrollBridge brige) {
        mBridge = brige;
        // Relayout applies the new bridge's offset to the first child.
        requestLayout();
    }

    private void setDelegateHeight(int height) {
        // The new height takes effect through the relayout, which recomputes the first child's
        // size and offset.
        mBridge.setHeight(height);
        requestLayout();
    }

    public void open() {
        open(true);
    }

    public void open(boolean anime) {
        // No-op without a bridge or when already at max; the instant path cancels a running
        // animation first so it cannot overwrite the new height.
        if (mBridge != null && mBridge.getMaxHeight() != mBridge.getCurrHeight()) {
            if (anime) {
                fling(mBridge.getMaxHeight());
            } else {
                cancelAnim();
                setDelegateHeight(mBridge.getMaxHeight());
            }
        }
    }

    public void close() {
        close(true);
    }

    public void close(boolean anime) {
        if (mBridge != null && mBridge.getMinHeight() != mBridge.getCurrHeight()) {
            if (anime) {
                fling(mBridge.getMinHeight());
            } else {
                cancelAnim();
                setDelegateHeight(mBridge.getMinHeight());
            }
        }
    }

    public boolean isClose() {
        return mBridge != null && mBridge.getMinHeight() == mBridge.getCurrHeight();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mScrollAnim != null && mScrollAnim.isRunning()) {
            // end, unlike cancel, jumps the animator to its target, so the final height is applied
            // before the reference is dropped.
            mScrollAnim.end();
            mScrollAnim = null;
        }
    }

}
