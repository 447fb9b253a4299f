// Stand-in for Cleveroad's FanLayoutManager: a simple horizontal RecyclerView layout. Every item
// is laid out side by side at the settings' size, vertically centred, and tilted by up to
// angleItemBounce degrees depending on its distance from the RecyclerView's horizontal centre
// (pivoting at the bottom centre when fan radius is on). Scrolling is clamped to the content.
package com.cleveroad.fanlayoutmanager;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class FanLayoutManager extends RecyclerView.LayoutManager {
    private final FanLayoutManagerSettings settings;
    private final int itemWidth;
    private final int itemHeight;
    private int scrollX;

    public FanLayoutManager(Context context, FanLayoutManagerSettings settings) {
        this.settings = settings;
        float density = context.getResources().getDisplayMetrics().density;
        itemWidth = Math.round(settings.viewWidthDp * density);
        itemHeight = Math.round(settings.viewHeightDp * density);
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(itemWidth, itemHeight);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // This stub adds and binds every adapter item on each layout, off-screen ones included,
        // whereas the library recycles views outside the visible area.
        detachAndScrapAttachedViews(recycler);
        int count = state.getItemCount();
        scrollX = clampScroll(scrollX, count);
        int top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - itemHeight) / 2;
        for (int i = 0; i < count; i++) {
            View child = recycler.getViewForPosition(i);
            addView(child);
            child.measure(View.MeasureSpec.makeMeasureSpec(itemWidth, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(itemHeight, View.MeasureSpec.EXACTLY));
            int left = getPaddingLeft() + i * itemWidth - scrollX;
            layoutDecorated(child, left, top, left + itemWidth, top + itemHeight);
        }
        applyFan();
    }

    @Override
    public boolean canScrollHorizontally() {
        return true;
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int target = clampScroll(scrollX + dx, state.getItemCount());
        int consumed = target - scrollX;
        scrollX = target;
        offsetChildrenHorizontal(-consumed);
        applyFan();
        return consumed;
    }

    /** Index (among attached children) of the child whose centre is nearest the middle, or -1. */
    public int findCenterChildIndex() {
        int middle = getWidth() / 2;
        int best = -1;
        int bestDistance = Integer.MAX_VALUE;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int distance = Math.abs((getDecoratedLeft(child) + getDecoratedRight(child)) / 2 - middle);
            if (distance < bestDistance) {
                bestDistance = distance;
                best = i;
            }
        }
        return best;
    }

    private int clampScroll(int value, int count) {
        int visible = getWidth() - getPaddingLeft() - getPaddingRight();
        int max = Math.max(0, count * itemWidth - visible);
        return Math.max(0, Math.min(value, max));
    }

    private void applyFan() {
        float middle = getWidth() / 2f;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            float centre = (getDecoratedLeft(child) + getDecoratedRight(child)) / 2f;
            float fraction = middle > 0 ? (centre - middle) / middle : 0f;
            fraction = Math.max(-1f, Math.min(1f, fraction));
            child.setPivotX(child.getWidth() / 2f);
            child.setPivotY(settings.fanRadius ? child.getHeight() : child.getHeight() / 2f);
            child.setRotation(fraction * settings.angleItemBounce);
        }
    }
}
