package com.orange.airboxflybox.ui.drawable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;

import com.orange.airboxflybox.R;

/**
 * The count shown over a toolbar icon: a filled circle in the top right corner with the number in
 * it. Nothing is drawn while the count is 0.
 */
public class BadgeDrawable extends android.graphics.drawable.Drawable {

    private final Paint mBadgePaint;
    private final Paint mTextPaint;
    private final Rect mTextBounds = new Rect();
    private String mCount = "";
    private boolean mWillDraw;

    public BadgeDrawable(Context context) {
        float textSize = 10 * context.getResources().getDisplayMetrics().scaledDensity;

        mBadgePaint = new Paint();
        mBadgePaint.setColor(ContextCompat.getColor(context, R.color.func_red));
        mBadgePaint.setAntiAlias(true);
        mBadgePaint.setStyle(Paint.Style.FILL);

        mTextPaint = new Paint();
        mTextPaint.setColor(ContextCompat.getColor(context, R.color.white));
        mTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
        mTextPaint.setTextSize(textSize);
        mTextPaint.setAntiAlias(true);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    public void draw(Canvas canvas) {
        if (!mWillDraw) {
            return;
        }
        // a circle touching the top and right edges of the icon, over a third of its size
        Rect bounds = getBounds();
        float radius = Math.min(bounds.width(), bounds.height()) / 3f;
        float centerX = bounds.right - radius;
        float centerY = bounds.top + radius;
        canvas.drawCircle(centerX, centerY, radius, mBadgePaint);

        // the number centred in it
        mTextPaint.getTextBounds(mCount, 0, mCount.length(), mTextBounds);
        canvas.drawText(mCount, centerX, centerY + mTextBounds.height() / 2f, mTextPaint);
    }

    /**
     * Sets the number to show and redraws.
     */
    public void setCount(int count) {
        mCount = Integer.toString(count);
        mWillDraw = count > 0;
        invalidateSelf();
    }

    @Override
    public void setAlpha(int alpha) {
        // the badge is always opaque
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        // the badge keeps its own colours
    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }
}
