// Stand-in for Cleveroad's FanChildDrawingOrderCallback: draws the child nearest the centre of
// the RecyclerView last (on top), with the others stacked so nearer-to-centre children are drawn
// above farther ones, like a hand of cards.
package com.cleveroad.fanlayoutmanager.callbacks;

import android.support.v7.widget.RecyclerView;

import com.cleveroad.fanlayoutmanager.FanLayoutManager;

public class FanChildDrawingOrderCallback implements RecyclerView.ChildDrawingOrderCallback {
    private final FanLayoutManager layoutManager;

    public FanChildDrawingOrderCallback(FanLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public int onGetChildDrawingOrder(int childCount, int i) {
        int centre = layoutManager.findCenterChildIndex();
        if (centre < 0 || centre >= childCount) {
            return i;
        }
        if (i < centre) {
            return i;                         // left of centre: left to right
        }
        if (i == childCount - 1) {
            return centre;                    // centre child last
        }
        return childCount - 1 - (i - centre); // right of centre: right to left
    }
}
