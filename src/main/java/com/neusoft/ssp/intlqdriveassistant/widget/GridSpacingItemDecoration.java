/*
 * Gives every RecyclerView item the same side gaps and bottom gap, and adds top padding only to
 * the first grid row; all four values are fixed at construction.
 */
package com.neusoft.ssp.intlqdriveassistant.widget;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int spanCount;
    private int spacing;
    private int spacingLand;
    private int toppadding;

    public GridSpacingItemDecoration(int spanCount, int spacing, int spacingLand, int toppadding) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.spacingLand = spacingLand;
        this.toppadding = toppadding;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                               RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);

        // Each side gets half of spacingLand, so two neighbours together leave one full gap:
        // spacingLand 20 gives 10 + 10. Adapter positions below spanCount form the first row.
        outRect.left = spacingLand / 2;
        outRect.right = spacingLand / 2;
        outRect.bottom = spacing;
        if (position < spanCount) {
            outRect.top = toppadding;
        }
    }
}
