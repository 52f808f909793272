package fr.zenberel.modules.common.utils;

import android.content.Context;
import android.graphics.Color;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLngBounds;

import fr.zenberel.modules.common.R;

public class MapUtils {

    public static final float DEFAULT_ZOOM_LEVEL = 15f;

    /**
     * Gives the map a location source that never reports, so the map never reads the device's
     * position.
     */
    public static void fakePosition(GoogleMap map) {
        // Neither method calls the listener, so no location ever reaches the map.
        map.setLocationSource(new LocationSource() {
            @Override
            public void activate(OnLocationChangedListener listener) {
            }

            @Override
            public void deactivate() {
            }
        });
    }

    /**
     * The standard marker in the hue of the theme's primary colour.
     */
    public static BitmapDescriptor getPrimaryColoredLocationIcon(Context context) {
        float[] hsv = new float[3];
        // defaultMarker takes only a hue in degrees (0 to 360), so the colour's saturation and
        // brightness are lost. A grey primary gives hue 0, which is red.
        Color.colorToHSV(ResourceUtil.getColor(context, R.attr.zenberel_color_primary), hsv);
        return BitmapDescriptorFactory.defaultMarker(hsv[0]);
    }

    /**
     * Frames the bounds, keeping padding pixels free at the edges.
     */
    public static CameraUpdate zoomOn(LatLngBounds bounds, int padding) {
        // newLatLngBounds with padding needs the map laid out. Moving the camera with it before
        // layout throws.
        return CameraUpdateFactory.newLatLngBounds(bounds, padding);
    }
}
