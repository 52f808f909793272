/*
 * Draws one filled circle per page in a centred horizontal row. The current page's circle uses the
 * paint colour's own alpha and the rest use a fixed lower alpha. The count drives the measured
 * width, so changing it re-lays out the view, while colour and position changes only redraw.
 */
package fr.zenberel.modules.common.ui.pageindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots, one per page, the current page's dot opaque.
 */
public class Indicator extends View {

    private static final int DOT_DP = 8;
    private static final int FADED_ALPHA = 90;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float dot;
    private int numberOfIndicator;
    private int position;

    public Indicator(Context context) {
        this(context, null);
    }

    public Indicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Dot diameter in pixels: 8dp at density 2 is 16px.
        dot = DOT_DP * getResources().getDisplayMetrics().density;
        paint.setColor(Color.WHITE);
    }

    public void setNumberOfIndicator(int numberOfIndicator) {
        this.numberOfIndicator = numberOfIndicator;
        requestLayout();
        invalidate();
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void setPosition(int position) {
        this.position = position;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // a dot, then a dot's width of space between dots
        int width = (int) Math.ceil(Math.max(0, 2 * numberOfIndicator - 1) * dot) + getPaddingLeft() + getPaddingRight();
        int height = (int) Math.ceil(dot) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = dot / 2;
        // Centre of the leftmost dot, which centres the row: with width 100, 3 dots and dot 16,
        // start is (100 - 80) / 2 + 8 = 18, giving centres 18, 50 and 82.
        float start = (getWidth() - (2 * numberOfIndicator - 1) * dot) / 2 + radius;
        float cy = getHeight() / 2f;
        int color = paint.getColor();
        for (int i = 0; i < numberOfIndicator; i++) {
            paint.setAlpha(i == position ? Color.alpha(color) : FADED_ALPHA);
            canvas.drawCircle(start + 2 * i * dot, cy, radius, paint);
        }
        // Puts back the alpha of the colour read before the loop, since setAlpha changed it.
        paint.setColor(color);
    }
}
