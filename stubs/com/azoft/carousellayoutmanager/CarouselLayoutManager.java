// Stand-in for the carousel layout manager library: lays the items out in one horizontal row around a centre item and reports which item is centred.
package com.azoft.carousellayoutmanager;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class CarouselLayoutManager extends RecyclerView.LayoutManager {
    public final int orientation;
    public PostLayoutListener postLayoutListener;
    /** Items drawn on each side of the centre item. */
    public int maxVisibleItems = 2;
    public final List<OnCenterItemSelectionListener> listeners = new ArrayList<>();
    /** Pixels scrolled from item 0 being centred; the centred item is scrollOffset / itemWidth. */
    public int scrollOffset;
    public int pendingPosition = -1;
    public int centerItem = -1;
    public int itemWidth, itemHeight;

    /**
     * circleLayout is ignored here, so the carousel stops at both ends; in the library, true makes
     * it wrap around.
     */
    public CarouselLayoutManager(int orientation, boolean circleLayout) {
        this.orientation = orientation;
    }

    public void setPostLayoutListener(PostLayoutListener listener) {
        postLayoutListener = listener;
        requestLayout();
    }

    public void setMaxVisibleItems(int maxVisibleItems) {
        this.maxVisibleItems = maxVisibleItems;
        requestLayout();
    }

    public void addOnItemSelectionListener(OnCenterItemSelectionListener listener) {
        listeners.add(listener);
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean canScrollHorizontally() {
        // This is always true here, and only horizontal scrolling and layout are done whatever the
        // orientation; the library scrolls vertically for a vertical carousel.
        return true;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        int count = state.getItemCount();
        if (count == 0) {
            removeAndRecycleAllViews(recycler);
            selectCenter(-1);
            return;
        }
        if (itemWidth == 0) {
            View first = recycler.getViewForPosition(0);
            addView(first);
            measureChildWithMargins(first, 0, 0);
            itemWidth = Math.max(1, getDecoratedMeasuredWidth(first));
            itemHeight = getDecoratedMeasuredHeight(first);
            removeAndRecycleView(first, recycler);
        }
        if (pendingPosition >= 0) {
            scrollOffset = pendingPosition * itemWidth;
            pendingPosition = -1;
        }
        scrollOffset = Math.max(0, Math.min(scrollOffset, (count - 1) * itemWidth));
        fill(recycler, count);
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int count = state.getItemCount();
        if (count == 0 || itemWidth == 0) {
            return 0;
        }
        int target = Math.max(0, Math.min(scrollOffset + dx, (count - 1) * itemWidth));
        int done = target - scrollOffset;
        scrollOffset = target;
        fill(recycler, count);
        return done;
    }

    @Override
    public void scrollToPosition(int position) {
        pendingPosition = position;
        requestLayout();
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        if (itemWidth == 0 || position < 0 || position >= state.getItemCount()) {
            scrollToPosition(position);
        } else {
            recyclerView.smoothScrollBy(position * itemWidth - scrollOffset, 0);
        }
    }

    public void fill(RecyclerView.Recycler recycler, int count) {
        detachAndScrapAttachedViews(recycler);
        float center = (float) scrollOffset / itemWidth;
        int first = Math.max(0, (int) Math.floor(center) - maxVisibleItems);
        int last = Math.min(count - 1, (int) Math.ceil(center) + maxVisibleItems);
        int top = (getHeight() - itemHeight) / 2;
        for (int i = first; i <= last; i++) {
            View child = recycler.getViewForPosition(i);
            addView(child);
            measureChildWithMargins(child, 0, 0);
            int left = getWidth() / 2 - itemWidth / 2 + i * itemWidth - scrollOffset;
            layoutDecoratedWithMargins(child, left, top, left + itemWidth, top + itemHeight);
            if (postLayoutListener != null) {
                postLayoutListener.transformChild(child, i - center, orientation);
            }
        }
        for (RecyclerView.ViewHolder holder : new ArrayList<>(recycler.getScrapList())) {
            recycler.recycleView(holder.itemView);
        }
        selectCenter(Math.round(center));
    }

    public void selectCenter(int position) {
        if (position != centerItem) {
            centerItem = position;
            for (OnCenterItemSelectionListener listener : listeners) {
                listener.onCenterItemChanged(position);
            }
        }
    }

    public interface OnCenterItemSelectionListener {
        /** position is -1 when there is no item. */
        void onCenterItemChanged(int adapterPosition);
    }

    public interface PostLayoutListener {
        /** itemPositionToCenterDiff is 0 for the centred item, -1/1 for its neighbours. */
        void transformChild(View child, float itemPositionToCenterDiff, int orientation);
    }
}
