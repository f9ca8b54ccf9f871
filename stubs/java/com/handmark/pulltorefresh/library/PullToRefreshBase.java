/*
 * Stand-in for Android-PullToRefresh (com.handmark.pulltorefresh.library), which no registry serves: a vertical
 * layout holding the refreshable view, with a header (pull from the start) and a footer (pull from the end)
 * that grow while the user drags past the view's edge. Released past the threshold, the layout enters the
 * refreshing state and calls its OnRefreshListener (or OnRefreshListener2's down/up method) until
 * onRefreshComplete(). setRefreshing() starts a refresh from the start as a pull would.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH, MANUAL_REFRESH_ONLY;

        boolean permitsPullFromStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean permitsPullFromEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    public enum State {
        RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING, MANUAL_REFRESHING
    }

    public enum Orientation {
        VERTICAL, HORIZONTAL
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnPullEventListener<V extends View> {
        void onPullEvent(PullToRefreshBase<V> refreshView, State state, Mode direction);
    }

    public interface OnLastItemVisibleListener {
        void onLastItemVisible();
    }

    T mRefreshableView;
    private final TextView header;
    private final TextView footer;
    private final Labels labels = new Labels();
    private Mode mode = Mode.PULL_FROM_START;
    private Mode currentMode = Mode.PULL_FROM_START;
    private State state = State.RESET;
    private OnRefreshListener<T> onRefreshListener;
    private OnRefreshListener2<T> onRefreshListener2;
    private OnPullEventListener<T> onPullEventListener;
    private final int touchSlop;
    private final int threshold;
    private float downY;
    private boolean dragging;

    public PullToRefreshBase(Context context) {
        this(context, (AttributeSet) null);
    }

    public PullToRefreshBase(Context context, Mode mode) {
        this(context, (AttributeSet) null);
        this.mode = mode;
    }

    /**
     * The attributes reach only createRefreshableView, so the mode stays PULL_FROM_START; the
     * library also reads its mode and other ptr settings from these attributes.
     */
    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        threshold = (int) (56 * context.getResources().getDisplayMetrics().density);
        header = newLabel(context);
        footer = newLabel(context);
        mRefreshableView = createRefreshableView(context, attrs);
        if (mRefreshableView.getId() == NO_ID && getId() != NO_ID) {
            // a generated id: the layout's own ids (getId() + 1 is often one of them) stay unique
            mRefreshableView.setId(View.generateViewId());
        }
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
    }

    private static TextView newLabel(Context context) {
        TextView label = new TextView(context);
        label.setGravity(Gravity.CENTER);
        label.setVisibility(GONE);
        return label;
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    protected abstract boolean isReadyForPullStart();

    protected abstract boolean isReadyForPullEnd();

    public abstract Orientation getPullToRefreshScrollDirection();

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public final ILoadingLayout getLoadingLayoutProxy() {
        return labels;
    }

    public final Mode getMode() {
        return mode;
    }

    public final void setMode(Mode mode) {
        this.mode = mode;
    }

    public final Mode getCurrentMode() {
        return currentMode;
    }

    public final State getState() {
        return state;
    }

    public final boolean isRefreshing() {
        return state == State.REFRESHING || state == State.MANUAL_REFRESHING;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        onRefreshListener = listener;
        onRefreshListener2 = null;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        onRefreshListener2 = listener;
        onRefreshListener = null;
    }

    public void setOnPullEventListener(OnPullEventListener<T> listener) {
        onPullEventListener = listener;
    }

    public final void setRefreshing() {
        setRefreshing(true);
    }

    /** Starts a refresh from the start, showing the header, and calls the refresh listener. */
    public final void setRefreshing(boolean doScroll) {
        // doScroll is ignored here, and the label is shown at full height at once; the library
        // uses it to decide whether to scroll the header into view.
        if (!isRefreshing()) {
            currentMode = mode.permitsPullFromEnd() && !mode.permitsPullFromStart() ? Mode.PULL_FROM_END : Mode.PULL_FROM_START;
            startRefreshing(State.MANUAL_REFRESHING);
        }
    }

    public final void onRefreshComplete() {
        if (isRefreshing()) {
            setState(State.RESET);
            showLabel(header, 0, null);
            showLabel(footer, 0, null);
        }
    }

    /** Called when the pull passes from the refreshing state's start; subclasses add to it. */
    protected void onPullToRefresh() {
    }

    private void startRefreshing(State refreshing) {
        setState(refreshing);
        showLabel(currentMode == Mode.PULL_FROM_END ? footer : header, threshold, labels.refreshing);
        post(new Runnable() {
            @Override
            public void run() {
                if (onRefreshListener != null) {
                    onRefreshListener.onRefresh(PullToRefreshBase.this);
                } else if (onRefreshListener2 != null) {
                    if (currentMode == Mode.PULL_FROM_END) {
                        onRefreshListener2.onPullUpToRefresh(PullToRefreshBase.this);
                    } else {
                        onRefreshListener2.onPullDownToRefresh(PullToRefreshBase.this);
                    }
                }
            }
        });
    }

    private void setState(State newState) {
        state = newState;
        if (newState == State.PULL_TO_REFRESH) {
            onPullToRefresh();
        }
        if (onPullEventListener != null) {
            onPullEventListener.onPullEvent(this, newState, currentMode);
        }
    }

    private void showLabel(TextView label, int height, CharSequence text) {
        // The last-updated text becomes a second line of the same label, while the library's
        // loading layout shows it in a text view of its own.
        label.setText(text == null ? "" : labels.lastUpdated == null ? text : text + "\n" + labels.lastUpdated);
        label.setVisibility(height > 0 ? VISIBLE : GONE);
        label.getLayoutParams().height = height;
        label.requestLayout();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (mode == Mode.DISABLED || mode == Mode.MANUAL_REFRESH_ONLY || isRefreshing()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only the vertical distance is measured, whatever getPullToRefreshScrollDirection
                // returns; the library measures along x for HORIZONTAL views.
                float dy = event.getY() - downY;
                if (dy > touchSlop && mode.permitsPullFromStart() && isReadyForPullStart()) {
                    currentMode = Mode.PULL_FROM_START;
                    dragging = true;
                } else if (dy < -touchSlop && mode.permitsPullFromEnd() && isReadyForPullEnd()) {
                    currentMode = Mode.PULL_FROM_END;
                    dragging = true;
                }
                break;
            default:
                dragging = false;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!dragging) {
            return event.getActionMasked() == MotionEvent.ACTION_DOWN && mode != Mode.DISABLED && !isRefreshing();
        }
        int pulled = (int) Math.abs(event.getY() - downY) / 2;
        TextView label = currentMode == Mode.PULL_FROM_END ? footer : header;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                State pullState = pulled >= threshold ? State.RELEASE_TO_REFRESH : State.PULL_TO_REFRESH;
                if (pullState != state) {
                    setState(pullState);
                }
                showLabel(label, pulled, pullState == State.RELEASE_TO_REFRESH ? labels.release : labels.pull);
                return true;
            case MotionEvent.ACTION_UP:
                dragging = false;
                if (pulled >= threshold) {
                    startRefreshing(State.REFRESHING);
                } else {
                    setState(State.RESET);
                    showLabel(label, 0, null);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                setState(State.RESET);
                showLabel(label, 0, null);
                return true;
            default:
                return true;
        }
    }

    private static final class Labels implements ILoadingLayout {
        CharSequence lastUpdated;
        CharSequence pull = "下拉刷新";
        CharSequence release = "松开刷新";
        CharSequence refreshing = "正在加载...";

        @Override
        public void setLastUpdatedLabel(CharSequence label) {
            lastUpdated = label;
        }

        @Override
        public void setPullLabel(CharSequence pullLabel) {
            pull = pullLabel;
        }

        @Override
        public void setRefreshingLabel(CharSequence refreshingLabel) {
            refreshing = refreshingLabel;
        }

        @Override
        public void setReleaseLabel(CharSequence releaseLabel) {
            release = releaseLabel;
        }
    }
}
