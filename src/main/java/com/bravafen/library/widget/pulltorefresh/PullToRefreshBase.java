/*
 * Stacks a header, a refreshable inner view and a footer vertically. A vertical drag that starts
 * while the inner view sits at its top or bottom becomes a pull that opens the header or footer.
 * The touch handlers feed onDown and onMove, which decide whether a drag is under way and how far
 * it has pulled. setState then updates the open end and, on entering REFRESHING, calls whichever
 * refresh listener is set. Subclasses supply the inner view and the two readiness checks, and the
 * caller must end each refresh with onRefreshComplete.
 */
package com.bravafen.library.widget.pulltorefresh;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bravafen.library.R;

/**
 * A vertical layout of a header, the refreshable view and a footer. Pulling down while the view
 * is at its top (or up while it is at its bottom) opens the header (or footer) by half the finger's
 * travel; letting go once it is open by HEADER_DP or more starts a refresh, which lasts until
 * onRefreshComplete.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        /**
         * DISABLED allows no pull; BOTH allows pulls from either end.
         */
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean showHeader() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean showFooter() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    /** Called for a refresh from either end. */
    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    /** Called with the end the refresh was pulled from. */
    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnLastItemVisibleListener {
        void onLastItemVisible();
    }

    private enum State {
        RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING
    }

    /**
     * The header or footer opens by the finger's travel divided by this.
     */
    private static final float FRICTION = 2.0f;
    /**
     * Open height, in dp, at which letting go starts a refresh and at which the open end stays
     * during it.
     */
    private static final int HEADER_DP = 60;

    private final T mRefreshableView;
    private final LoadingLayout mHeader;
    private final LoadingLayout mFooter;
    /**
     * HEADER_DP in pixels, rounded to nearest. At density 2.0, 60 * 2 + 0.5 = 120.5 gives 120 px,
     * so the finger must travel about 240 px.
     */
    private final int mHeaderSize;
    private final int mTouchSlop;

    private Mode mMode = Mode.PULL_FROM_START;
    private State mState = State.RESET;
    private OnRefreshListener<T> mOnRefreshListener;
    private OnRefreshListener2<T> mOnRefreshListener2;

    private float mInitialX;
    private float mInitialY;
    private boolean mIsBeingDragged;
    /**
     * Which end the current or last drag came from. setState and callRefreshListener use it to
     * pick the header or footer and the listener method.
     */
    private boolean mPullFromStart;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mHeaderSize = (int) (HEADER_DP * getResources().getDisplayMetrics().density + 0.5f);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mHeader = new LoadingLayout(context, true);
        mFooter = new LoadingLayout(context, false);
        // createRefreshableView runs inside this constructor, before a subclass's own field
        // initialisers, so it must not rely on them.
        mRefreshableView = createRefreshableView(context, attrs);
        // super.addView bypasses the override below, which would put these views into the
        // refreshable view. Header and footer start at height 0, and the inner view, with weight
        // 1, takes the remaining height.
        super.addView(mHeader, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        super.addView(mRefreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        super.addView(mFooter, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
    }

    /**
     * Creates the inner view. attrs are the layout's attributes of this widget (may be null).
     */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /**
     * True when the inner view is scrolled to its top, so a downward pull may begin.
     */
    protected abstract boolean isReadyForPullStart();

    /**
     * True when the inner view is scrolled to its end, so an upward pull may begin.
     */
    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    /**
     * Children given by a layout (or added later) go into the refreshable view.
     */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        ((ViewGroup) mRefreshableView).addView(child, index, params);
    }

    public void setMode(Mode mode) {
        mMode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        mOnRefreshListener = listener;
        // The two listener kinds exclude each other: setting one clears the other.
        mOnRefreshListener2 = null;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mOnRefreshListener2 = listener;
        mOnRefreshListener = null;
    }

    public boolean isRefreshing() {
        return mState == State.REFRESHING;
    }

    /** Closes the header or footer after a refresh; does nothing when no refresh is running. */
    public void onRefreshComplete() {
        if (isRefreshing()) {
            setState(State.RESET);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onDown(event);
                break;
            case MotionEvent.ACTION_MOVE:
                onMove(event);
                break;
            default:
                break;
        }
        // Once onMove starts a drag, the parent takes the gesture from the inner view, and the
        // remaining events come to onTouchEvent.
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onDown(event);
                // Claims the gesture only when a pull could start, so touches that no child takes,
                // such as on an empty list, can still pull.
                return mMode != Mode.DISABLED && !isRefreshing()
                        && (isReadyForPullStart() || isReadyForPullEnd());
            case MotionEvent.ACTION_MOVE:
                onMove(event);
                return mIsBeingDragged;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mIsBeingDragged) {
                    mIsBeingDragged = false;
                    // Letting go past the threshold starts a refresh; short of it, RESET closes
                    // both ends.
                    setState(mState == State.RELEASE_TO_REFRESH ? State.REFRESHING : State.RESET);
                    return true;
                }
                return false;
            default:
                return mIsBeingDragged;
        }
    }

    private void onDown(MotionEvent event) {
        mInitialX = event.getX();
        mInitialY = event.getY();
        mIsBeingDragged = false;
    }

    private void onMove(MotionEvent event) {
        float dy = event.getY() - mInitialY;
        // A drag starts only outside a refresh, and only after the travel from the down point
        // passes the touch slop and is more vertical than horizontal. The direction then fixes
        // which end is pulled for the rest of the gesture.
        if (!mIsBeingDragged && !isRefreshing() && Math.abs(dy) > mTouchSlop
                && Math.abs(dy) > Math.abs(event.getX() - mInitialX)) {
            if (dy > 0 && mMode.showHeader() && isReadyForPullStart()) {
                mIsBeingDragged = true;
                mPullFromStart = true;
            } else if (dy < 0 && mMode.showFooter() && isReadyForPullEnd()) {
                mIsBeingDragged = true;
                mPullFromStart = false;
            }
        }
        if (mIsBeingDragged) {
            // Travel is measured from the down point, not from where the slop was crossed. A
            // finger moved back past its start gives 0 instead of a negative height. At density
            // 2.0, dy = 300 opens the header to 150 px, past 120, and shows the release text; dy =
            // 100 opens it to 50.
            int pull = Math.max(0, Math.round((mPullFromStart ? dy : -dy) / FRICTION));
            (mPullFromStart ? mHeader : mFooter).setHeight(pull);
            setState(pull >= mHeaderSize ? State.RELEASE_TO_REFRESH : State.PULL_TO_REFRESH);
        }
    }

    private void setState(State state) {
        State old = mState;
        mState = state;
        // layout is the end chosen by the last drag; RESET ignores it and closes both.
        LoadingLayout layout = mPullFromStart ? mHeader : mFooter;
        switch (state) {
            case RESET:
                mHeader.setHeight(0);
                mFooter.setHeight(0);
                mHeader.show(R.string.pull_to_refresh_pull_label, false);
                mFooter.show(R.string.pull_to_refresh_from_bottom_pull_label, false);
                break;
            case PULL_TO_REFRESH:
                layout.show(mPullFromStart ? R.string.pull_to_refresh_pull_label
                        : R.string.pull_to_refresh_from_bottom_pull_label, false);
                break;
            case RELEASE_TO_REFRESH:
                layout.show(mPullFromStart ? R.string.pull_to_refresh_release_label
                        : R.string.pull_to_refresh_from_bottom_release_label, false);
                break;
            case REFRESHING:
                // A refresh holds the open end at exactly HEADER_DP however far it was pulled, and
                // shows the progress bar.
                layout.setHeight(mHeaderSize);
                layout.show(mPullFromStart ? R.string.pull_to_refresh_refreshing_label
                        : R.string.pull_to_refresh_from_bottom_refreshing_label, true);
                // The listener fires only on entering REFRESHING, never on a repeat of it.
                if (old != State.REFRESHING) {
                    callRefreshListener();
                }
                break;
            default:
                break;
        }
    }

    private void callRefreshListener() {
        // OnRefreshListener is tried first, though the setters leave at most one of the two set.
        if (mOnRefreshListener != null) {
            mOnRefreshListener.onRefresh(this);
        } else if (mOnRefreshListener2 != null) {
            if (mPullFromStart) {
                mOnRefreshListener2.onPullDownToRefresh(this);
            } else {
                mOnRefreshListener2.onPullUpToRefresh(this);
            }
        }
    }

    /** The header or footer: a small progress bar and the state's text, centred. */
    private static class LoadingLayout extends LinearLayout {
        private final TextView mText;
        private final ProgressBar mProgress;

        LoadingLayout(Context context, boolean header) {
            super(context);
            setOrientation(HORIZONTAL);
            setGravity(Gravity.CENTER);
            mProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
            mProgress.setId(R.id.pull_to_refresh_progress);
            mProgress.setVisibility(GONE);
            addView(mProgress);
            mText = new TextView(context);
            mText.setId(R.id.pull_to_refresh_text);
            mText.setTextColor(Color.parseColor("#666666"));
            mText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            // Padding here is in raw pixels, not dp.
            mText.setPadding(12, 0, 12, 0);
            mText.setText(header ? R.string.pull_to_refresh_pull_label
                    : R.string.pull_to_refresh_from_bottom_pull_label);
            addView(mText);
        }

        void setHeight(int height) {
            // Needs layout params, which the outer constructor gave when adding this view. A
            // layout pass is requested only when the height changes, since onMove calls this on
            // every move.
            ViewGroup.LayoutParams params = getLayoutParams();
            if (params.height != height) {
                params.height = height;
                setLayoutParams(params);
            }
        }

        void show(int textResId, boolean refreshing) {
            mText.setText(textResId);
            mProgress.setVisibility(refreshing ? VISIBLE : GONE);
        }
    }
}
