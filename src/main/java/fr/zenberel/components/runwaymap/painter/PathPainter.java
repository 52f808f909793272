package fr.zenberel.components.runwaymap.painter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

import fr.zenberel.components.runwaymap.TileViewPath;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws a line through points (HD image pixels) with the caller's paint; a paint without stroke
 * width takes the map's way width.
 */
public class PathPainter {

    private final List<PointF> path;
    private final Paint paint;
    private final boolean fixedWidth;

    public PathPainter(Context context, List<PointF> path, Paint paint) {
        // callers may refill their list for the next path
        this.path = new ArrayList<>(path);
        // The paint is copied, so later changes by the caller do not show here, and the width set
        // in draw does not reach the caller's paint.
        this.paint = new Paint(paint);
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setStrokeCap(Paint.Cap.ROUND);
        // The caller's width is read, and 0 (the default) means the way width given to draw is
        // used.
        fixedWidth = paint.getStrokeWidth() > 0;
    }

    public List<PointF> getPath() {
        return path;
    }

    public void draw(Canvas canvas, TileViewPath view, float scale, float width) {
        // The fixed width never changes; otherwise every draw takes the current way width.
        if (!fixedWidth) {
            paint.setStrokeWidth(width);
        }
        canvas.drawPath(view.toViewPath(path, scale), paint);
    }
}
