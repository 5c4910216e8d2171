/*
 * Draws a row of page dots for a pager. setDianCount sets the number of dots and setSelectPosition
 * sets the resting highlight. onPageScrolled and onPageScrollEnd switch to a highlight that moves
 * between dots. Each setter stores its value and invalidates, and onDraw works out all positions
 * from the current size and density.
 */
package com.neusoft.ssp.intlqdriveassistant.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Page dots under a ViewPager: one grey dot per page, the current page's dot in the accent colour.
 * While the pager scrolls the accent dot slides with it.
 */
public class AnimDianView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int dianCount;
    private int selectPosition;
    private int scrollPosition;
    private float scrollOffset;
    /**
     * Set by the first onPageScrolled and cleared only by onPageScrollEnd; while it is set,
     * selectPosition is ignored.
     */
    private boolean scrolling;

    public AnimDianView(Context context) {
        super(context);
    }

    public AnimDianView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDianCount(int count) {
        dianCount = count;
        invalidate();
    }

    public void setSelectPosition(int position) {
        selectPosition = position;
        invalidate();
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        scrollPosition = position;
        scrollOffset = positionOffset;
        scrolling = true;
        invalidate();
    }

    public void onPageScrollEnd() {
        scrolling = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (dianCount <= 0) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        float radius = 4 * density;
        float gap = 16 * density;
        // Centres the row on the view's width. With a width of 200 px, density 1 and 4 dots, the
        // span is 48 and the dots sit at 76, 92, 108 and 124.
        float startX = (getWidth() - gap * (dianCount - 1)) / 2f;
        float y = getHeight() / 2f;
        paint.setColor(Color.LTGRAY);
        for (int i = 0; i < dianCount; i++) {
            canvas.drawCircle(startX + gap * i, y, radius, paint);
        }
        // During a scroll the highlight can be fractional: position 1 with offset 0.5 gives 1.5,
        // which in the example above is drawn at x 100, halfway between two dots.
        float current = scrolling ? scrollPosition + scrollOffset : selectPosition;
        paint.setColor(Color.parseColor("#1E88E5"));
        canvas.drawCircle(startX + gap * current, y, radius, paint);
    }
}
