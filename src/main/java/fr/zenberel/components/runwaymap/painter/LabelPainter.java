package fr.zenberel.components.runwaymap.painter;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

import fr.zenberel.components.runwaymap.TileViewPath;

/**
 * Writes a way's name at its label position (HD image pixels), turned by its orientation in
 * degrees, over a white halo.
 */
abstract class LabelPainter {

    private final PointF position;
    private final float orientation;
    private final String name;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint halo = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final PointF point = new PointF();

    LabelPainter(PointF position, Float orientation, String name, int color) {
        this.position = position;
        // The orientation is unboxed here, so a null orientation throws.
        this.orientation = orientation;
        this.name = name;
        paint.setColor(color);
        paint.setFakeBoldText(true);
        // The white stroke is drawn under the coloured fill and forms the halo.
        halo.setColor(0xFFFFFFFF);
        halo.setStyle(Paint.Style.STROKE);
        halo.setFakeBoldText(true);
    }

    public void draw(Canvas canvas, TileViewPath view, float scale, float textSize) {
        view.toViewCoord(position, scale, point);
        paint.setTextSize(textSize);
        halo.setTextSize(textSize);
        // The halo is a fifth of the text size: 20 px text gets a 4 px stroke.
        halo.setStrokeWidth(textSize / 5);
        // save and restore keep the rotation from reaching later drawing.
        canvas.save();
        canvas.rotate(orientation, point.x, point.y);
        // Drawn on the rotated canvas, so the icon turns with the name.
        drawBefore(canvas, textSize);
        // The halo goes first, so the fill covers the inner half of its stroke; point is the left
        // end of the baseline.
        canvas.drawText(name, point.x, point.y, halo);
        canvas.drawText(name, point.x, point.y, paint);
        canvas.restore();
    }

    /**
     * Draws what goes left of the name, on the rotated canvas.
     */
    protected void drawBefore(Canvas canvas, float textSize) {
    }
}
