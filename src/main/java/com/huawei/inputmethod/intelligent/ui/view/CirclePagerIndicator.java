/*
 * Draws a row of page dots centered in the view, with the current page dark and the others light.
 * Callers set the count and the current page, and each setter redraws; for zero or one page
 * nothing is drawn and the view turns invisible.
 */
package com.huawei.inputmethod.intelligent.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Page dots under the symbol pager: one circle per page, the current one drawn opaque
 */
public class CirclePagerIndicator extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private int circleCount;

    private int currentPage;

    public CirclePagerIndicator(Context context) {
        this(context, null);
    }

    public CirclePagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCircleCount(int count) {
        // Negative counts become zero.
        circleCount = Math.max(count, 0);
        // a single page needs no indicator
        setVisibility(circleCount > 1 ? VISIBLE : INVISIBLE);
        invalidate();
    }

    public void setCurrentPage(int page) {
        // Not range checked: a page outside 0 to count-1 leaves every dot light.
        currentPage = page;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (circleCount <= 1) {
            return;
        }
        // The radius is 3 dp capped at half the view height, and centers are four radii apart.
        // With density 2 and height 40, the radius is 6 and the spacing 24; for 3 dots in width
        // 200, startX = (200 - 48) / 2 = 76, giving centers at 76, 100 and 124.
        float radius = Math.min(getHeight() / 2f, getResources().getDisplayMetrics().density * 3f);
        float spacing = radius * 4f;
        float startX = (getWidth() - spacing * (circleCount - 1)) / 2f;
        float centerY = getHeight() / 2f;
        for (int i = 0; i < circleCount; i++) {
            paint.setColor(i == currentPage ? Color.DKGRAY : Color.LTGRAY);
            canvas.drawCircle(startX + spacing * i, centerY, radius, paint);
        }
    }
}
