/*
 * Lift labels take the lift line colour and show the icon of the lift type before the name.
 */
package fr.zenberel.components.runwaymap.painter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import fr.zenberel.components.runwaymap.R;
import fr.zenberel.components.runwaymap.model.LiftType;

/**
 * A lift's name, after the icon of its type.
 */
public class LiftLabelPainter extends LabelPainter {

    private final Drawable icon;

    public LiftLabelPainter(Context context, PointF position, Float orientation, String name, LiftType type) {
        super(position, orientation, name, ContextCompat.getColor(context, R.color.lp_runway_lift_line));
        icon = ContextCompat.getDrawable(context, type.getIconRes());
    }

    @Override
    protected void drawBefore(Canvas canvas, float textSize) {
        int size = (int) textSize;
        // Here point is already the label's view position. With textSize 40, the icon spans x-50
        // to x-10 and y-40 to y: a square one text size wide, ending a quarter size before the
        // text, with its bottom on the baseline.
        icon.setBounds((int) point.x - size - size / 4, (int) point.y - size, (int) point.x - size / 4, (int) point.y);
        icon.draw(canvas);
    }
}
