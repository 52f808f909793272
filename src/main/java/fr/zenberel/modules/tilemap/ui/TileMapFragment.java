/*
 * Shows a map and draws a path over it. afterViews initializes the map from mapData, then draws
 * one segment between each pair of consecutive nodes, each with a Paint shared by all nodes of the
 * same color.
 */
package fr.zenberel.modules.tilemap.ui;

import android.graphics.Paint;
import android.graphics.PointF;
import android.util.SparseArray;

import fr.zenberel.components.runwaymap.MapData;
import fr.zenberel.components.runwaymap.MapPathNodeItem;
import fr.zenberel.components.runwaymap.RunwayMapView;
import fr.zenberel.modules.common.AbstractModuleFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

@SuppressWarnings({"FieldCanBeLocal", "unused"})
public class TileMapFragment extends AbstractModuleFragment {
    RunwayMapView map;

    MapData mapData;

    ArrayList<MapPathNodeItem> nodeItems;

    void afterViews() {
        // Without map data nothing is drawn, and the map is not initialized.
        if (mapData == null) return;

        map.init(mapData, null);

        if (nodeItems == null) {
            nodeItems = new ArrayList<>();
        }

        // The TreeSet removes duplicate colors and yields them in ascending order, so each append
        // adds a key larger than the ones before.
        Set<Integer> colors = new TreeSet<>();
        for (final MapPathNodeItem nodeItem : nodeItems) {
            colors.add(nodeItem.getColor());
        }
        SparseArray<Paint> colorPaints = new SparseArray<>(); // One Paint per path color
        for (Integer color : colors) {
            Paint paint = new Paint();
            paint.setColor(color);
            colorPaints.append(color, paint);
        }

        // Draw one segment between each pair of consecutive nodes
        List<PointF> vec = new ArrayList<>();
        int index = 0;
        // With n nodes this draws n-1 segments, for example nodes A, B, C give A-B and B-C; an
        // empty or one-node list draws nothing.
        while(index < nodeItems.size()-1) {
            vec.clear();
            float[] p = nodeItems.get(index).getPosition();
            vec.add(new PointF(p[0], p[1]));

            p = nodeItems.get(index+1).getPosition();
            vec.add(new PointF(p[0], p[1]));
            // A segment takes the color of its starting node, so B-C is drawn in B's color.
            Paint paint = colorPaints.get(nodeItems.get(index).getColor());
            map.getTileView().addPath(vec, paint);
            index++;
        }
    }

}
