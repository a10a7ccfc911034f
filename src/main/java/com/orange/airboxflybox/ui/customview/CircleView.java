package com.orange.airboxflybox.ui.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.orange.airboxflybox.R;

import java.util.Random;

/**
 * Round button that shows either text on a colour derived from that text or a bitmap on grey. Text
 * takes precedence; with neither set, nothing is drawn.
 */
public class CircleView extends View {

    /**
     * Used as the modulus in pickColor, so it must equal the length of COLORS.
     */
    private static final int NUM_OF_TILE_COLORS = 8;
    /**
     * These are resource ids, not colour values, so resolve them with getColor before painting.
     */
    private static final int COLORS[] = {
            R.color.letter_color_1,
            R.color.letter_color_2,
            R.color.letter_color_3,
            R.color.letter_color_4,
            R.color.letter_color_5,
            R.color.letter_color_6,
            R.color.letter_color_7,
            R.color.letter_color_8
    };

    private int mColor;
    private Region regionCenter;
    private Bitmap mBitmap;
    private Paint buttonPaint;
    private Paint centerTextPaint;
    private Paint iconPaint;
    private float textHeight;
    private float textOffset;
    private String mCenterText;

    public CircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawCenterButton(canvas);
    }

    private void initPaints() {
        // Choose a color at random
        Random random = new Random();
        mColor = COLORS[random.nextInt(COLORS.length)];

        buttonPaint = new Paint();
        buttonPaint.setStyle(Paint.Style.FILL);
        buttonPaint.setAntiAlias(true);

        iconPaint = new Paint();
        iconPaint.setAntiAlias(true);
        iconPaint.setFilterBitmap(true);
        iconPaint.setDither(true);

        centerTextPaint = new Paint();
        centerTextPaint.setColor(getResources().getColor(R.color.white));
        centerTextPaint.setTextSize(50f);
        centerTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
        centerTextPaint.setTextAlign(Paint.Align.CENTER);

        // Calculate the text parameters, to center the text
        textHeight = centerTextPaint.descent() - centerTextPaint.ascent();
        // Baseline shift that centres the glyphs vertically. With ascent -40 and descent 10, the
        // height is 50 and the offset 15, so the text spans centreY-25 to centreY+25.
        textOffset = (textHeight / 2) - centerTextPaint.descent();
    }

    private void drawCenterButton(final Canvas canvas) {

        // Draw either the text or the icon in the circle
        if (mCenterText != null) {
            // Update the button color
            mColor = pickColor(mCenterText);
            buttonPaint.setColor(mColor);

            // Draw the center button
            Path pathCenter = getCirclePath();
            canvas.drawPath(pathCenter, buttonPaint);

            // Compute the button bounds
            RectF rectCenter = new RectF();
            pathCenter.computeBounds(rectCenter, true);

            // Draw the letter in the center button
            canvas.drawText(mCenterText, rectCenter.centerX(),
                    rectCenter.centerY() + textOffset, centerTextPaint);
            // Create the main button region
            regionCenter = new Region();
            // setPath keeps only the part of the path inside the clip region, so the clip is the
            // circle's bounds truncated to whole pixels. Only the text branch rebuilds this
            // region.
            regionCenter.setPath(pathCenter, new Region((int) rectCenter.left, (int) rectCenter.top,
                    (int) rectCenter.right, (int) rectCenter.bottom));

        } else if (mBitmap != null) {
            // Update the button color
            buttonPaint.setColor(getResources().getColor(R.color.mid_grey_1));

            // Draw the center button
            Path pathCenter = getCirclePath();
            canvas.drawPath(pathCenter, buttonPaint);

            // Compute the button bounds
            RectF rectCenter = new RectF();
            pathCenter.computeBounds(rectCenter, true);

            // Draw the icon in the center
            canvas.drawBitmap(mBitmap, (getWidth()/2) - (mBitmap.getWidth()/2),
                    (getHeight()/2) - (mBitmap.getHeight()/2), centerTextPaint);

        }

    }

    public void setText(final String text) {
        mCenterText = text;
        invalidate();
    }

    public void setDrawable(final int resId) {
        // There is no invalidate here, so a new bitmap appears on the next redraw, and only while
        // no text is set.
        mBitmap = BitmapFactory.decodeResource(getResources(), resId);
    }

    private Path getCirclePath() {
        Path circlePath = new Path();
        circlePath.setFillType(Path.FillType.EVEN_ODD);
        // The radius is half the width, so the circle fits only when the view is at least as tall
        // as it is wide.
        circlePath.addCircle(getWidth()/2f, getHeight()/2f, getWidth()/2f, Path.Direction.CW);
        circlePath.close();
        return circlePath;

    }

    /**
     * Pick a tile color based on the hash code of the given text
     * @param text text to find a color for
     * @return color of tile
     */
    private int pickColor(String text) {
        // Pick a color based on the hash code of the String
        int colorIndex = Math.abs(text.hashCode()) % NUM_OF_TILE_COLORS;
        // The same text always gets the same colour: "A" hashes to 65, and 65 % 8 = 1 picks
        // letter_color_2.
        return getResources().getColor(COLORS[colorIndex]);
    }

}
