/*
 * Each draw renders the image into an offscreen layer, erases the layer outside a rounded
 * rectangle the size of the view, then composites the layer back onto the canvas.
 */
package com.jalnevik.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView whose corners are rounded: everything it draws outside a rounded rectangle of the
 * view's size is cleared.
 */
public class RoundCornerImageView extends ImageView {

    private static final float RADIUS_DP = 6f;
    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path maskPath = new Path();
    private final RectF rect = new RectF();
    private float radius;

    public RoundCornerImageView(Context context) {
        super(context);
        init();
    }

    public RoundCornerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // The 6 dp corner radius is turned into pixels once: on a screen of density 3 it is 18 px.
        radius = RADIUS_DP * getResources().getDisplayMetrics().density;
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth(), h = getHeight();
        // The offscreen layer makes CLEAR erase only the image's own pixels, not what was drawn
        // behind the view; restoreToCount blends the layer back.
        int count = canvas.saveLayer(0, 0, w, h, null, Canvas.ALL_SAVE_FLAG);
        super.onDraw(canvas);
        // Reset on every draw so the mask follows the current size.
        rect.set(0, 0, w, h);
        maskPath.reset();
        maskPath.addRoundRect(rect, radius, radius, Path.Direction.CW);
        // The inverse fill covers everything outside the rounded rectangle, which is the part
        // erased.
        maskPath.setFillType(Path.FillType.INVERSE_WINDING);
        canvas.drawPath(maskPath, maskPaint);
        canvas.restoreToCount(count);
    }
}
