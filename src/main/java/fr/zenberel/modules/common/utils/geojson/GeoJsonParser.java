/*
 * Parses GeoJSON in the constructor, walking the container types recursively down to geometries,
 * whose positions go into three lists while one bounds builder records every position. The styling
 * setters take effect only when called before addToMap, which turns the lists into markers,
 * polylines and polygons. getBoundingBox reads that same builder, so it covers every position of
 * every shape. A JSON error stops the walk partway, and shapes completed before it stay in the
 * lists.
 */
package fr.zenberel.modules.common.utils.geojson;

import android.graphics.Color;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import fr.zenberel.modules.common.utils.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a GeoJSON text (FeatureCollection, Feature, GeometryCollection or a geometry) into points,
 * lines and polygons, then draws them on a map. Unreadable GeoJSON is logged and draws nothing.
 */
public class GeoJsonParser {

    /**
     * One entry per Point, each drawn as a marker.
     */
    private final List<LatLng> points = new ArrayList<>();
    /**
     * One position list per LineString, in its order.
     */
    private final List<List<LatLng>> lines = new ArrayList<>();
    /** Each polygon: its outer ring, then its holes. */
    private final List<List<List<LatLng>>> polygons = new ArrayList<>();
    /**
     * Grows in position(), whatever shape the position belongs to.
     */
    private final LatLngBounds.Builder bounds = new LatLngBounds.Builder();

    /**
     * Black until styleWithColor changes it.
     */
    private int color = Color.BLACK;
    /**
     * Null leaves markers with the map's default pin.
     */
    private BitmapDescriptor markerIcon;

    public GeoJsonParser(String geoJson) {
        try {
            // The whole text is read here, so the object is ready to draw once built; the top
            // level must be a JSON object.
            read(new JSONObject(geoJson));
        } catch (JSONException e) {
            Logger.warn("Invalid GeoJSON", e);
        }
    }

    /**
     * Lines and polygon outlines in this colour, polygons filled with it, a quarter opaque.
     */
    public void styleWithColor(int color) {
        this.color = color;
    }

    public void setMarkerIcon(BitmapDescriptor markerIcon) {
        this.markerIcon = markerIcon;
    }

    /**
     * Every position read; throws when there is none.
     */
    public LatLngBounds getBoundingBox() {
        return bounds.build();
    }

    /**
     * Adds the shapes; the points become markers with this title and snippet (either may be null).
     */
    public void addToMap(GoogleMap map, String title, String snippet) {
        // Every point gets the same title, snippet and icon.
        for (LatLng point : points) {
            map.addMarker(new MarkerOptions().position(point).icon(markerIcon).title(title).snippet(snippet));
        }
        for (List<LatLng> line : lines) {
            map.addPolyline(new PolylineOptions().addAll(line).color(color));
        }
        // Keeps the colour's RGB and sets alpha to 0x40 (64 of 255, about a quarter): opaque red
        // 0xFFFF0000 gives the fill 0x40FF0000.
        int fill = (color & 0x00FFFFFF) | 0x40000000;
        for (List<List<LatLng>> rings : polygons) {
            // Ring 0 is the outer boundary, and the rings after it become holes.
            PolygonOptions polygon = new PolygonOptions().addAll(rings.get(0)).strokeColor(color).fillColor(fill);
            for (List<LatLng> hole : rings.subList(1, rings.size())) {
                polygon.addHole(hole);
            }
            map.addPolygon(polygon);
        }
    }

    private void read(JSONObject object) throws JSONException {
        // Every object needs a type; getString throws when it is missing, which ends the whole
        // parse.
        String type = object.getString("type");
        switch (type) {
            case "FeatureCollection":
                JSONArray features = object.getJSONArray("features");
                for (int i = 0; i < features.length(); i++) {
                    read(features.getJSONObject(i));
                }
                break;
            case "Feature":
                // A Feature whose geometry is null is valid GeoJSON and adds nothing.
                if (!object.isNull("geometry")) {
                    read(object.getJSONObject("geometry"));
                }
                break;
            case "GeometryCollection":
                JSONArray geometries = object.getJSONArray("geometries");
                for (int i = 0; i < geometries.length(); i++) {
                    read(geometries.getJSONObject(i));
                }
                break;
            default:
                // Any other type is taken as a geometry and must carry coordinates; even a type
                // readGeometry does not know throws here when they are missing, before it is
                // logged.
                readGeometry(type, object.getJSONArray("coordinates"));
        }
    }

    private void readGeometry(String type, JSONArray coordinates) throws JSONException {
        switch (type) {
            case "Point":
                points.add(position(coordinates));
                break;
            case "LineString":
                lines.add(positions(coordinates));
                break;
            case "Polygon":
                List<List<LatLng>> rings = new ArrayList<>();
                for (int i = 0; i < coordinates.length(); i++) {
                    // Each ring is a list of positions; its closing position, which repeats the
                    // first in GeoJSON, is kept as read.
                    rings.add(positions(coordinates.getJSONArray(i)));
                }
                polygons.add(rings);
                break;
            case "MultiPoint":
            case "MultiLineString":
            case "MultiPolygon":
                for (int i = 0; i < coordinates.length(); i++) {
                    // Strips "Multi" so each element is read as the single geometry: each element
                    // of a MultiPolygon goes through the Polygon case and becomes its own polygon.
                    readGeometry(type.substring("Multi".length()), coordinates.getJSONArray(i));
                }
                break;
            default:
                Logger.warn("Unknown GeoJSON type %s", type);
        }
    }

    private List<LatLng> positions(JSONArray coordinates) throws JSONException {
        List<LatLng> list = new ArrayList<>();
        for (int i = 0; i < coordinates.length(); i++) {
            list.add(position(coordinates.getJSONArray(i)));
        }
        return list;
    }

    /**
     * GeoJSON writes longitude first.
     */
    private LatLng position(JSONArray coordinate) throws JSONException {
        // Index 1 is latitude and index 0 longitude: [2.35, 48.85] gives LatLng(48.85, 2.35), and
        // any altitude at index 2 is ignored.
        LatLng position = new LatLng(coordinate.getDouble(1), coordinate.getDouble(0));
        bounds.include(position);
        return position;
    }
}
