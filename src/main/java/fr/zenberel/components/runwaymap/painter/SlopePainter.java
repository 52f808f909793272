/*
 * Keeps one slope section and its level for the caller, with a round-capped stroke paint coloured
 * once at construction. draw redraws the outline at the width given in each call.
 */
package fr.zenberel.components.runwaymap.painter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import androidx.core.content.ContextCompat;

import fr.zenberel.components.runwaymap.R;
import fr.zenberel.components.runwaymap.TileViewPath;
import fr.zenberel.components.runwaymap.model.SlopeLevel;
import fr.zenberel.components.runwaymap.model.SlopePath;

/**
 * Draws one section of a slope in the colour of its level, or greyed when it is drawn as closed
 * (a way the filter leaves out).
 */
public class SlopePainter {

    private final SlopePath path;
    private final SlopeLevel level;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SlopePainter(Context context, SlopePath path, SlopeLevel level, String name, boolean closed) {
        this.path = path;
        this.level = level;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        // A closed slope keeps its level but is drawn in the closed-way colour.
        paint.setColor(ContextCompat.getColor(context, closed ? R.color.lp_runway_way_closed : level.getColorRes()));
    }

    public SlopeLevel getLevel() {
        return level;
    }

    public SlopePath getPath() {
        return path;
    }

    public void draw(Canvas canvas, TileViewPath view, float scale, float width) {
        // A null outline draws nothing. The full width is used, twice what LiftPainter gives a
        // lift line.
        if (path.getPoints() != null) {
            paint.setStrokeWidth(width);
            canvas.drawPath(view.toViewPath(path.getPoints(), scale), paint);
        }
    }
}
