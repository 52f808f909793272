package fr.zenberel.components.runwaymap;

import android.content.Context;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import java.util.List;

/**
 * The zoomable, tiled map image. Way points are given in pixels of the HD image: a level's scale
 * turns them into pixels of the image shown, then the view's zoom and pan into view coordinates.
 */
public class TileViewPath extends SubsamplingScaleImageView {

    /**
     * One path and one point are reused by every call. A returned path is valid only until the
     * next call, and the view must not be drawn from two threads at once.
     */
    private final Path path = new Path();
    private final PointF viewPoint = new PointF();

    public TileViewPath(Context context) {
        super(context);
    }

    public TileViewPath(Context context, AttributeSet attr) {
        super(context, attr);
    }

    /**
     * First scales an HD image point to the shown image, then maps it to view coordinates in
     * viewCoord. At levelScale 0.5, the point (1000, 500) becomes source point (500, 250).
     */
    public PointF toViewCoord(PointF point, float levelScale, PointF viewCoord) {
        return sourceToViewCoord(point.x * levelScale, point.y * levelScale, viewCoord);
    }

    /**
     * The points joined as a path in view coordinates; the path is reused by the next call.
     */
    public Path toViewPath(List<PointF> points, float levelScale) {
        // rewind clears the lines but keeps the path's storage for reuse.
        path.rewind();
        // An empty list gives an empty path.
        for (int i = 0; i < points.size(); i++) {
            toViewCoord(points.get(i), levelScale, viewPoint);
            if (i == 0) {
                path.moveTo(viewPoint.x, viewPoint.y);
            } else {
                path.lineTo(viewPoint.x, viewPoint.y);
            }
        }
        return path;
    }
}
