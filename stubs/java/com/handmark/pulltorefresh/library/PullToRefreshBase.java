/*
 * Stand-in for handmark Android-PullToRefresh's PullToRefreshBase (not served by any registry): a
 * small working replacement. A vertical LinearLayout holding a "refreshing" line (shown while a
 * refresh runs) and the refreshable view; the children declared in the layout XML are moved into
 * the refreshable view when inflation finishes. Dragging down by more than 64dp while the
 * refreshable view is at its top, then lifting the finger, calls OnRefreshListener.onRefresh(this);
 * no further refresh starts until onRefreshComplete().
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    private final TextView header;
    private final T refreshableView;
    private final int touchSlop;
    private OnRefreshListener<T> listener;
    private boolean refreshing;
    private float downY;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        header = new TextView(context);
        header.setText("正在刷新…");
        header.setGravity(Gravity.CENTER);
        header.setVisibility(GONE);
        addView(header, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        refreshableView = createRefreshableView(context);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
    }

    /** The view that scrolls the content; it must be a ViewGroup to take the XML children. */
    protected abstract T createRefreshableView(Context context);

    public final T getRefreshableView() {
        return refreshableView;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        this.listener = listener;
    }

    /** Ends the running refresh (hides the "refreshing" line) and allows the next pull. */
    public final void onRefreshComplete() {
        refreshing = false;
        header.setVisibility(GONE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        while (getChildCount() > 2) {
            View child = getChildAt(2);
            removeViewAt(2);
            ((ViewGroup) refreshableView).addView(child);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) downY = ev.getY();
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE && pulledBy(ev, touchSlop);
    }

    /**
     * A refresh starts only from a downward pull past a fixed 64dp, and the header appears only
     * after the finger is lifted; the handmark library also offers pull-from-end modes and a
     * header that moves with the finger.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP
                && pulledBy(ev, 64 * getResources().getDisplayMetrics().density)) {
            refreshing = true;
            header.setVisibility(VISIBLE);
            if (listener != null) listener.onRefresh(this);
        }
        return true;
    }

    /** True when no refresh runs, the content is at its top and the finger moved down by more than distance. */
    private boolean pulledBy(MotionEvent ev, float distance) {
        return !refreshing && !refreshableView.canScrollVertically(-1) && ev.getY() - downY > distance;
    }
}
