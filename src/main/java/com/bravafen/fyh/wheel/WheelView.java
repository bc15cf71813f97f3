/*
 * Draws a vertical picker without child views. Each frame it asks the adapter for up to seven item
 * views around currentItem, lays each out at one item height and draws it onto the canvas, shifted
 * by scrollOffset while a finger drags. The item height comes from measuring the adapter's first
 * item and is cached until the data changes. Touch handling turns drag distance into single steps
 * through setCurrentItem, which notifies the changing listeners, and a tap without a drag jumps by
 * the number of rows between the tap and the centre.
 */
package com.bravafen.fyh.wheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.bravafen.fyh.wheel.adapter.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical wheel: the current item sits in the middle band with its neighbours above and below.
 * Dragging moves the current item one step per item height; a tap on a neighbour selects it.
 */
public class WheelView extends View {

    /**
     * Rows the measured height makes room for; itemViews holds two more, so rows partly scrolled
     * in at the edges are drawn too.
     */
    private static final int VISIBLE_ITEMS = 5;

    private WheelViewAdapter viewAdapter;
    private int currentItem;
    private int itemHeight;
    /**
     * Pixel shift of every row while dragging. It stays within plus or minus half an item height
     * and is reset to 0 when the finger lifts or the gesture is cancelled.
     */
    private float scrollOffset;
    private float lastY;
    private float downY;
    private boolean dragged;
    private final int touchSlop;
    /**
     * One reusable view per drawn row, with slot 3 holding the current item; each is passed back
     * to the adapter as convertView on the next draw.
     */
    private final View[] itemViews = new View[VISIBLE_ITEMS + 2];
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
    private Drawable wheelBackground;
    private Drawable wheelForeground;
    /**
     * Colours for the top and bottom shadow gradients, running from the outer edge towards the
     * centre band.
     */
    private int[] shadowColors = {0xFF111111, 0x00AAAAAA, 0x00AAAAAA};

    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            dataChanged();
        }

        @Override
        public void onInvalidated() {
            dataChanged();
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setViewAdapter(WheelViewAdapter adapter) {
        // Moving the observer from the old adapter to the new one means only the current adapter's
        // changes reach this wheel.
        if (viewAdapter != null) {
            viewAdapter.unregisterDataSetObserver(dataObserver);
        }
        viewAdapter = adapter;
        if (viewAdapter != null) {
            viewAdapter.registerDataSetObserver(dataObserver);
        }
        dataChanged();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Indexes outside 0..itemsCount-1 are ignored.
     */
    public void setCurrentItem(int index) {
        // Out-of-range and unchanged indexes return before the listeners run, so listeners only
        // hear real changes. A tap or step past either end therefore selects nothing.
        if (viewAdapter == null || index < 0 || index >= viewAdapter.getItemsCount() || index == currentItem) {
            return;
        }
        int old = currentItem;
        currentItem = index;
        for (OnWheelChangedListener listener : changingListeners) {
            listener.onChanged(this, old, index);
        }
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void setWheelBackground(int resource) {
        wheelBackground = getResources().getDrawable(resource);
        invalidate();
    }

    public void setWheelForeground(int resource) {
        wheelForeground = getResources().getDrawable(resource);
        invalidate();
    }

    public void setShadowColor(int start, int middle, int end) {
        shadowColors = new int[]{start, middle, end};
        invalidate();
    }

    /**
     * Clamps currentItem into the new range without calling the listeners. For example, with item
     * 9 selected, shrinking from 10 items to 4 gives 3, and an empty adapter gives 0. Zeroing
     * itemHeight makes the next measure remeasure item 0.
     */
    private void dataChanged() {
        int count = viewAdapter == null ? 0 : viewAdapter.getItemsCount();
        if (currentItem >= count) {
            currentItem = Math.max(0, count - 1);
        }
        itemHeight = 0;
        requestLayout();
        invalidate();
    }

    private int getItemHeight() {
        // Measured once from item 0 with no size limits. With no adapter, no items or a zero
        // height, 40dp is used instead.
        if (itemHeight == 0) {
            View view = viewAdapter != null && viewAdapter.getItemsCount() > 0
                    ? viewAdapter.getItem(0, null, null) : null;
            if (view != null) {
                view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                itemHeight = view.getMeasuredHeight();
            }
            if (itemHeight <= 0) {
                itemHeight = (int) (40 * getResources().getDisplayMetrics().density);
            }
        }
        return itemHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for five rows plus padding; for example, 40px rows with no padding ask for 200px.
        // resolveSize lets the parent's spec cap or replace that.
        int height = getItemHeight() * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        int h = getItemHeight();
        if (wheelBackground != null) {
            wheelBackground.setBounds(0, 0, width, height);
            wheelBackground.draw(canvas);
        }
        // Top of the centre band. With a height of 200 and h 40 it is 80, so row k is drawn from
        // 80 + 40k plus the drag offset.
        int centerTop = (height - h) / 2;
        if (viewAdapter != null) {
            int half = itemViews.length / 2;
            for (int k = -half; k <= half; k++) {
                int slot = k + half;
                // Indexes below 0 or past the end are passed here at the ends of the list; when
                // the adapter returns null for them the slot stays blank.
                View view = viewAdapter.getItem(currentItem + k, itemViews[slot], null);
                if (view == null) {
                    continue;
                }
                itemViews[slot] = view;
                view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
                view.layout(0, 0, width, h);
                canvas.save();
                canvas.translate(0, centerTop + k * h + scrollOffset);
                view.draw(canvas);
                canvas.restore();
            }
        }
        // Shadows and the foreground are drawn after the rows so they lie over them; the
        // foreground covers only the centre band.
        GradientDrawable topShadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, shadowColors);
        topShadow.setBounds(0, 0, width, centerTop);
        topShadow.draw(canvas);
        GradientDrawable bottomShadow = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, shadowColors);
        bottomShadow.setBounds(0, centerTop + h, width, height);
        bottomShadow.draw(canvas);
        if (wheelForeground != null) {
            wheelForeground.setBounds(0, centerTop, width, centerTop + h);
            wheelForeground.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || viewAdapter == null || viewAdapter.getItemsCount() == 0) {
            return false;
        }
        float y = event.getY();
        int h = getItemHeight();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = y;
                downY = y;
                dragged = false;
                if (getParent() != null) {
                    // Stops a scrolling parent from taking over the gesture once this wheel has
                    // received the down event.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(y - downY) > touchSlop) {
                    dragged = true;
                }
                // Moving the finger down makes the offset positive, which brings earlier items
                // towards the centre.
                scrollOffset += y - lastY;
                lastY = y;
                int last = viewAdapter.getItemsCount() - 1;
                // Each time the offset passes half an item, the selection moves one step and the
                // offset shifts back by one item: with h 40, an offset of 25 becomes -15 and the
                // previous item is selected. The loops stop at the first and last item, and the
                // clamp then holds the offset at plus or minus 20.
                while (scrollOffset > h / 2f && currentItem > 0) {
                    scrollOffset -= h;
                    setCurrentItem(currentItem - 1);
                }
                while (scrollOffset < -h / 2f && currentItem < last) {
                    scrollOffset += h;
                    setCurrentItem(currentItem + 1);
                }
                scrollOffset = Math.max(-h / 2f, Math.min(h / 2f, scrollOffset));
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                if (!dragged) {
                    // A tap picks the row under the finger, counted from the centre. With a height
                    // of 200 and h 40, y 170 gives round(70 / 40) = 2, two items down. If that
                    // index is outside the list, setCurrentItem ignores it.
                    int steps = Math.round((y - getHeight() / 2f) / h);
                    setCurrentItem(currentItem + steps);
                }
                scrollOffset = 0;
                invalidate();
                break;
            // A cancelled gesture drops the drag offset but keeps any steps already taken during
            // the move.
            case MotionEvent.ACTION_CANCEL:
                scrollOffset = 0;
                invalidate();
                break;
        }
        return true;
    }
}
