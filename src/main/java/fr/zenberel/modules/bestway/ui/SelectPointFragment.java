/*
 * Puts the route points of one pass on the map as start or stop pins, and reports a tapped pin's
 * id and map position to the listener. Once the map has loaded, loadPoints parses the pass's
 * points and the map's parts on a background thread. onPointsLoaded then stores both on the UI
 * thread and draws the pins. displayPoints keeps the requested type, so a type chosen before the
 * data arrives is applied once it does.
 */
package fr.zenberel.modules.bestway.ui;

import android.view.LayoutInflater;
import android.widget.ImageView;

import fr.zenberel.components.runwaymap.TileView;
import fr.zenberel.modules.bestway.R;
import fr.zenberel.modules.bestway.core.model.StartEndPoint;
import fr.zenberel.modules.bestway.core.parser.BestWayPointsParser;
import fr.zenberel.modules.bestway.core.parser.PPParser;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.UiThread;

/**
 * The route points of the pass on the map, those of the lifts or of the slopes; tapping one picks
 * it.
 */
public class SelectPointFragment extends MapFragment {

    /**
     * The pass whose points are parsed in loadPoints.
     */
    @FragmentArg
    int passId;

    /**
     * Compared with SELECT_START_LOCATION to choose the start pin; any other value gives the stop
     * pin.
     */
    @FragmentArg
    int selectMode;

    @Bean
    BestWayPointsParser pointsParser;

    /**
     * Must be set before a pin can be tapped, because the click calls it directly.
     */
    private OnPointSelectedListener listener;
    private List<StartEndPoint> points;
    private List<PPParser.Partie> parties;
    /**
     * Holds the last requested type, so the first drawing after loading uses it.
     */
    private int displayedType = SelectLocationFragment.TYPE_LIFT;

    public void setListener(OnPointSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMapLoaded() {
        loadPoints();
    }

    @Background
    void loadPoints() {
        List<StartEndPoint> points = pointsParser.parse(sourceId, passId);
        // Both lists are built on this background thread and handed to the UI thread together.
        onPointsLoaded(points, new PPParser(mapData).parse(getContext()));
    }

    @UiThread
    void onPointsLoaded(List<StartEndPoint> points, ArrayList<PPParser.Partie> parties) {
        this.points = points;
        this.parties = parties;
        displayPoints(displayedType);
    }

    /**
     * Shows the points where a lift (type 1) or a slope (type 2) starts or ends.
     */
    public void displayPoints(int type) {
        displayedType = type;
        // Before loading, only the type is recorded.
        if (points == null) {
            return;
        }
        TileView tileView = map.getTileView();
        // Clears the previous pins first, so switching between lifts and slopes replaces them
        // rather than adding to them.
        tileView.removeAllMarkers();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (final StartEndPoint point : points) {
            if (isPointOf(point.getId(), type)) {
                ImageView marker = (ImageView) inflater.inflate(R.layout.lp_bestway_map_icon, map, false);
                marker.setImageResource(selectMode == SelectLocationActivity.SELECT_START_LOCATION ? R.drawable.ic_pin_start : R.drawable.ic_pin_stop);
                marker.setOnClickListener(v -> listener.onPointSelected(point.getId(), point.getX(), point.getY()));
                tileView.addMarker(marker, point.getX(), point.getY(), -0.5f, -1.0f, TileView.MarkerType.OTHER);
            }
        }
    }

    /**
     * Scans every part for each point: a point matches when some part of the requested kind starts
     * or ends at it. Any type other than TYPE_LIFT is treated as slopes.
     */
    private boolean isPointOf(int pointId, int type) {
        for (PPParser.Partie partie : parties) {
            boolean ofType = type == SelectLocationFragment.TYPE_LIFT ? partie.isLift() : partie.isSlope();
            if (ofType && (partie.getStartBestWayPointId() == pointId || partie.getEndBestWayPointId() == pointId)) {
                return true;
            }
        }
        return false;
    }

    public interface OnPointSelectedListener {
        void onPointSelected(int id, float x, float y);
    }
}
