/*
 * Shows a window of adapter rows centred on the current index and turns vertical finger movement
 * into index changes. Every change of index, adapter, data or row count goes through fillItems,
 * which rebuilds all child rows and reuses the previous children by row position. While dragging,
 * lastY holds the finger position already counted, and the index moves in whole item heights. On
 * release, the leftover distance plus any fling is rounded to the final index.
 */
package com.dravitro.louxia.view.wheel.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.dravitro.louxia.view.wheel.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮组件: a vertical column of visibleItems rows with the current item in the middle. A drag
 * moves the current item by one for every item height the finger travels; a fling adds a few
 * more items.
 */
public class WheelView extends LinearLayout {

    private WheelViewAdapter viewAdapter;
    private int currentItem;
    /**
     * With an even count the current item sits just below the middle; for example, 4 rows show
     * current-2 to current+1.
     */
    private int visibleItems = 5;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<>();

    private final int touchSlop;
    private final int minFlingVelocity;
    private VelocityTracker velocityTracker;
    /**
     * Moves only in whole item heights, so any distance not yet counted carries over to the next
     * touch event.
     */
    private float lastY;
    /**
     * True from the moment the finger passes the touch slop until the gesture ends.
     */
    private boolean scrolling;

    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            refill();
        }

        @Override
        public void onInvalidated() {
            refill();
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        ViewConfiguration config = ViewConfiguration.get(context);
        touchSlop = config.getScaledTouchSlop();
        minFlingVelocity = config.getScaledMinimumFlingVelocity();
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        refill();
    }

    /**
     * The observer moves from the old adapter to the new one, so only the shown adapter can
     * trigger a rebuild.
     */
    public void setViewAdapter(WheelViewAdapter adapter) {
        if (viewAdapter != null) {
            viewAdapter.unregisterDataSetObserver(dataObserver);
        }
        viewAdapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataObserver);
        }
        refill();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /** Out-of-range indexes are clipped to the adapter's items; a change fires onChanged. */
    public void setCurrentItem(int index) {
        int count = viewAdapter == null ? 0 : viewAdapter.getItemsCount();
        // With no adapter or no items, the index is left as it is and no listener fires.
        if (count == 0) {
            return;
        }
        // Example: with 7 items, 9 becomes 6 and -2 becomes 0.
        index = Math.max(0, Math.min(index, count - 1));
        if (index == currentItem) {
            return;
        }
        int old = currentItem;
        currentItem = index;
        fillItems();
        // Iterating over a copy lets a listener add listeners while it is being notified.
        for (OnWheelChangedListener listener : new ArrayList<>(changingListeners)) {
            listener.onChanged(this, old, index);
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    /** Keeps the current item inside the adapter's range, then shows the rows again. */
    private void refill() {
        int count = viewAdapter == null ? 0 : viewAdapter.getItemsCount();
        // Only shrinking data moves the index: current 8 with 5 items goes to 4 through
        // setCurrentItem, which also rebuilds the rows and notifies listeners. Empty data keeps
        // the old index.
        if (currentItem >= count && count > 0) {
            setCurrentItem(count - 1);
        } else {
            fillItems();
        }
    }

    /**
     * Rows hold items currentItem - visibleItems / 2 onwards; rows outside the data get the
     * adapter's empty item. Each row's previous view is handed back to the adapter for reuse.
     */
    private void fillItems() {
        // The old children are saved before removal so the adapter can refill them instead of
        // inflating new ones.
        View[] old = new View[getChildCount()];
        for (int i = 0; i < old.length; i++) {
            old[i] = getChildAt(i);
        }
        removeAllViews();
        if (viewAdapter == null) {
            return;
        }
        int count = viewAdapter.getItemsCount();
        // Example: current 1 with 5 rows gives first -1, so row 0 is blank and rows 1 to 4 show
        // items 0 to 3.
        int first = currentItem - visibleItems / 2;
        for (int i = 0; i < visibleItems; i++) {
            int index = first + i;
            // Reuse goes by row position, so a view that was blank may come back as a real item,
            // and the other way round.
            View cached = i < old.length ? old[i] : null;
            View view = index >= 0 && index < count
                    ? viewAdapter.getItem(index, cached, this)
                    : viewAdapter.getEmptyItem(cached, this);
            // A null from the adapter leaves that row out, making the column shorter.
            if (view != null) {
                addView(view);
            }
        }
    }

    private int itemHeight() {
        int rows = getChildCount();
        // Treats all rows as equally tall. Before layout, with no rows, or when the height is less
        // than the row count, it returns 1, so the divisions below never divide by zero.
        return rows > 0 && getHeight() > 0 ? Math.max(1, getHeight() / rows) : 1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (viewAdapter == null || !isEnabled()) {
            return super.onTouchEvent(event);
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                // Movement within the touch slop is ignored, so a tap does not turn the wheel.
                if (!scrolling && Math.abs(y - lastY) > touchSlop) {
                    scrolling = true;
                    if (getParent() != null) {
                        // Keeps a scrolling parent from taking over the gesture once the wheel has
                        // claimed it.
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    for (OnWheelScrollListener listener : new ArrayList<>(scrollingListeners)) {
                        listener.onScrollingStarted(this);
                    }
                }
                if (scrolling) {
                    // Finger down shows earlier items.
                    int steps = (int) ((y - lastY) / itemHeight());
                    if (steps != 0) {
                        lastY += steps * itemHeight();
                        setCurrentItem(currentItem - steps);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (scrolling) {
                    // The leftover in items; for example, 20 px at item height 50 is 0.4.
                    float rest = (y - lastY) / itemHeight();
                    velocityTracker.computeCurrentVelocity(1000);
                    float velocity = velocityTracker.getYVelocity();
                    // A cancelled gesture never flings; it only rounds the leftover.
                    if (event.getAction() == MotionEvent.ACTION_UP && Math.abs(velocity) > minFlingVelocity) {
                        // A fling travels as far as the finger would in a further 0.2 s.
                        rest += velocity * 0.2f / itemHeight();
                    }
                    // Continuing the example: 0.4 plus a 1000 px/s fling (1000 × 0.2 / 50 = 4)
                    // gives 4.4, which rounds to 4 items earlier.
                    setCurrentItem(currentItem - Math.round(rest));
                    scrolling = false;
                    for (OnWheelScrollListener listener : new ArrayList<>(scrollingListeners)) {
                        listener.onScrollingFinished(this);
                    }
                }
                // Released on every up or cancel, even after a tap; the next event obtains a new
                // tracker.
                velocityTracker.recycle();
                velocityTracker = null;
                break;
            default:
                break;
        }
        // Consuming every event keeps the rest of the gesture coming to this view.
        return true;
    }
}
