/*
 * Abstract RelativeLayout base that swaps its background between a stored color when enabled and
 * the black_10 color when disabled, and keeps forcing redraws for as long as a view animation is
 * running.
 */
package com.orange.airboxflybox.ui.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.orange.airboxflybox.R;

abstract class CustomView extends RelativeLayout {

    protected int mBackgroundColor;
    private boolean mAnimation = false;

    public CustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Disabling never overwrites mBackgroundColor, so enabling again restores the earlier
        // color.
        if (enabled) {
            this.setBackgroundColor(mBackgroundColor);
        } else {
            this.setBackgroundColor(getResources().getColor(R.color.black_10));
        }
        invalidate();
    }

    @Override
    protected void onAnimationStart() {
        super.onAnimationStart();
        mAnimation = true;
    }

    @Override
    protected void onAnimationEnd() {
        super.onAnimationEnd();
        mAnimation = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Each draw during an animation requests another, so redraws continue every frame until
        // onAnimationEnd clears the flag.
        if (mAnimation) {
            invalidate();
        }
    }

    public int getBackgroundColor() {
        return mBackgroundColor;
    }

}
