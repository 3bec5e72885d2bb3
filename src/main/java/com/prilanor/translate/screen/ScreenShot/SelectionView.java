/*
 * Draws the user's selection as a red outline 3 dp thick. setBounds takes the rectangle in an
 * outer coordinate space together with an offset, and onDraw subtracts the offset from each edge
 * so the rectangle lands in this view's own coordinates.
 */
package com.prilanor.translate.screen.ScreenShot;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.prilanor.translate.screen.ScreenUtils;

public class SelectionView extends View {

    Paint paint;
    Context context;
    float left;
    float top;
    float right;
    float bottom;
    int offsetX;
    int offsetY;

    public SelectionView(Context context) {
        super(context);
        paint = new Paint();
        this.context = context;
    }

    /**
     * This does not call invalidate, so new bounds appear only at the view's next draw.
     */
    public void setBounds(float left, float top, float right, float bottom, int offsetX, int offsetY) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        initPaint();
    }

    public void initPaint() {
        paint.setColor(Color.RED);
        int strokeWidthPx = (int) ScreenUtils.dpToPixels(3, context);
        paint.setStrokeWidth(strokeWidthPx);
        paint.setStyle(Paint.Style.STROKE);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // For example, left 200 with offsetX 50 and top 400 with offsetY 100 draw the top-left
        // corner at (150, 300).
        canvas.drawRect(left - offsetX, top - offsetY, right - offsetX, bottom - offsetY, paint);
    }
}
