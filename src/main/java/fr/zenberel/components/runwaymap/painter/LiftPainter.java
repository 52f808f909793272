/*
 * Keeps one lift section and a paint whose colour is fixed at construction. draw strokes the
 * outline through TileViewPath, then fills a dot at its first and last point.
 */
package fr.zenberel.components.runwaymap.painter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

import androidx.core.content.ContextCompat;

import fr.zenberel.components.runwaymap.R;
import fr.zenberel.components.runwaymap.TileViewPath;
import fr.zenberel.components.runwaymap.model.LiftType;
import fr.zenberel.components.runwaymap.model.SlopePath;

import java.util.List;

/**
 * Draws one section of a lift as a thin line with a dot at each station, greyed when drawn as
 * closed.
 */
public class LiftPainter {

    private final SlopePath path;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final PointF station = new PointF();

    public LiftPainter(Context context, SlopePath path, LiftType type, String name, boolean closed) {
        this.path = path;
        paint.setStrokeCap(Paint.Cap.ROUND);
        // A closed lift gets the closed-way colour instead of the lift colour.
        paint.setColor(ContextCompat.getColor(context, closed ? R.color.lp_runway_way_closed : R.color.lp_runway_lift_line));
    }

    public SlopePath getPath() {
        return path;
    }

    public void draw(Canvas canvas, TileViewPath view, float scale, float width) {
        List<PointF> points = path.getPoints();
        // A null or empty outline draws nothing.
        if (points != null && !points.isEmpty()) {
            paint.setStyle(Paint.Style.STROKE);
            // The line is half the given width while each dot's radius is the full width: width 8
            // gives a 4-pixel line and 16-pixel dots.
            paint.setStrokeWidth(width / 2);
            canvas.drawPath(view.toViewPath(points, scale), paint);
            paint.setStyle(Paint.Style.FILL);
            // An outline with a single point gets the same dot twice.
            for (PointF end : new PointF[]{points.get(0), points.get(points.size() - 1)}) {
                view.toViewCoord(end, scale, station);
                canvas.drawCircle(station.x, station.y, width, paint);
            }
        }
    }
}
