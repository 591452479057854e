/*
 * Drawable that paints a rounded rectangle in one color with a strip of a second color below it.
 * draw builds two rounded paths from the bounds: the inner one ends shadowOffsetY pixels above the
 * bottom, and the shadow is the full shape minus the inner one. Alpha and color filter go to the
 * single shared paint, and the drawable reports itself as translucent.
 */
package com.huawei.inputmethod.intelligent.ui.view;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.huawei.inputmethod.intelligent.util.Logger;

/**
 * rounded background with a shadow strip at the bottom
 *
 */
public class ShadowDrawable extends Drawable {
    private final static String TAG = "ShadowDrawable";

    private Paint paint = new Paint();

    private float[] cornerRadii;
    private int innerColor;
    private int shadowColor;
    private int shadowOffsetY;

    public ShadowDrawable(int innerColor, int shadowColor,
         int bkHeight, float[] cornerRadii) {
        this.innerColor = innerColor;
        this.shadowColor = shadowColor;
        this.shadowOffsetY = bkHeight;
        // Cloned so later edits to the caller's array do not change drawing. Path.addRoundRect
        // reads eight values from it, an x and y radius for each corner.
        this.cornerRadii = cornerRadii.clone();
    }

    @Override
    public void draw(Canvas canvas) {
        if (canvas == null) {
            Logger.warn(TAG, "draw canvas is null.");
            return;
        }

        paint.setAntiAlias(true);

        Path shadowPath = new Path();
        // Both paths start at (0, 0) and take right and bottom from the bounds as their far edges.
        shadowPath.addRoundRect(new RectF(0, 0, getBounds().right, getBounds().bottom),
            cornerRadii, Path.Direction.CW);

        Path innerPath = new Path();
        innerPath.addRoundRect(new RectF(0, 0, getBounds().right, getBounds().bottom - shadowOffsetY),
            cornerRadii, Path.Direction.CW);

        paint.setColor(innerColor);
        canvas.drawPath(innerPath, paint);

        // Subtracting the inner shape leaves only the bottom band and any corner area that the
        // inner rounding uncovers. Example: 100x40 bounds with shadowOffsetY 4 give a 100x36 inner
        // fill and a 4 px band under it.
        shadowPath.op(innerPath, Path.Op.DIFFERENCE);

        paint.setColor(shadowColor);
        canvas.drawPath(shadowPath, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
