/*
 * Shows a camera preview with a drawing view on top, driven by the device's rotation-vector sensor
 * and by fused location updates. A subclass binds the views and calls afterViews each time a view
 * is created. That method connects the camera to the draw view, looks up the sensor, builds the
 * location request and chooses between the permission panel and the data panel. onResume starts
 * sensor and location updates and onPause stops them. Each sensor event becomes azimuth, pitch and
 * roll on the draw view, each location fix becomes latitude, longitude and altitude, and the draw
 * view is redrawn; points given to setItems before a draw view exists wait in items until
 * afterViews hands them over.
 */
package fr.zenberel.modules.augmentedreality.ui;

import android.Manifest;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Looper;
import android.view.Surface;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

import fr.zenberel.modules.augmentedreality.core.model.Point;
import fr.zenberel.modules.common.AbstractModuleFragment;
import fr.zenberel.modules.common.camera.CameraSurfaceView;

import java.util.ArrayList;
import java.util.List;

public class AugmentedRealityFragment extends AbstractModuleFragment implements SensorEventListener {

    /**
     * The view fields are assigned by the subclass from the layout and reset to null when the view
     * is destroyed, so callbacks that can run outside the view's lifetime check mDrawView before
     * using it.
     */
    View data;

    View permission;

    View accept_permission;

    DrawSurfaceView mDrawView;

    CameraSurfaceView cameraSurfaceView;

    private SensorManager mSensorManager;
    private FusedLocationProviderClient fusedLocationClient;
    private LocationRequest locationRequest;


    private Sensor mSensor;

    /**
     * Buffers reused on every sensor event: the raw 4x4 rotation matrix, the same matrix remapped
     * to the display rotation, and azimuth, pitch and roll in radians.
     */
    private final float[] mRawRotationMatrix = new float[16];
    private final float[] mRotationMatrix = new float[16];
    private final float[] mValues = new float[3];

    /**
     * Starts as an empty list, so the first afterViews always hands a list to the draw view; it is
     * set to null after hand-over and filled again only when setItems finds no draw view.
     */
    private List<Point> items = new ArrayList<>();

    /**
     * Matched in onRequestPermissionsResult so that only this fragment's request refreshes the
     * panels.
     */
    private final int REQUEST_PERMISSIONS_CODE = 654;

    void afterViews() {
        cameraSurfaceView.setCameraParameterCallback(mDrawView);
        mSensorManager = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
        if (mSensorManager != null) {
            // getDefaultSensor returns null when the device has no rotation-vector sensor, so
            // mSensor can stay null here.
            mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        }

        accept_permission.setOnClickListener(view -> requestPermissions());

        // afterViews runs after every view creation, but items is non-null only on the first pass
        // or after setItems was called while no draw view existed.
        if (items != null) {
            mDrawView.setItems(items);
            items = null;
        }

        fusedLocationClient = LocationServices.getFusedLocationProviderClient(getContext());
        locationRequest = LocationRequest.create();
        // Intervals are in milliseconds: updates are requested about every 10 s and are never
        // delivered faster than every 5 s.
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        // The panels reflect the permissions already held at the moment the view is created.
        refreshState();
    }

    private void requestPermissions() {
        // Camera, fine and coarse location are requested together as soon as any one of them is
        // missing, so permissions already granted are asked for again as well.
        if (!checkPermissions(Manifest.permission.CAMERA) || !checkLocationPermission()) {
            requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_PERMISSIONS_CODE);
        }
    }

    private void refreshState() {
        // The data panel is shown only when both camera and location are granted; otherwise the
        // permission panel with its accept button stays visible.
        if (checkLocationPermission() && checkPermissions(Manifest.permission.CAMERA) && getContext() != null) {
            permission.setVisibility(View.GONE);
            data.setVisibility(View.VISIBLE);
        } else {
            permission.setVisibility(View.VISIBLE);
            data.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onRequestLocationPermissionResult(boolean permissionAllowed) {
        refreshState();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSIONS_CODE) {
            refreshState();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sensor events at the game rate arrive through onSensorChanged until onPause unregisters
        // this listener.
        mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_GAME);
        // Location updates need the permission; once granted, the resume after the request starts them.
        if (checkLocationPermission()) {
            fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.getMainLooper());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mSensorManager.unregisterListener(this);
        // Passing the same callback object that was registered in onResume stops those updates.
        fusedLocationClient.removeLocationUpdates(locationCallback);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Events can still arrive while the fragment has no activity; the display rotation cannot
        // be read then, so the event is dropped.
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // Convert the rotation-vector to a 4x4 matrix.
            mSensorManager.getRotationMatrixFromVector(mRawRotationMatrix, event.values);

            // Remap to camera's point-of-view
            switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
                // Each case picks which device axes become the new X and Y, so the orientation
                // stays relative to the camera view as the screen turns; in portrait, device X
                // stays X and device Z becomes Y.
                case Surface.ROTATION_0:
                    mSensorManager.remapCoordinateSystem(mRawRotationMatrix,
                            SensorManager.AXIS_X, SensorManager.AXIS_Z,
                            mRotationMatrix);
                    break;
                case Surface.ROTATION_90:
                    mSensorManager.remapCoordinateSystem(mRawRotationMatrix,
                            SensorManager.AXIS_Z, SensorManager.AXIS_MINUS_X,
                            mRotationMatrix);
                    break;
                case Surface.ROTATION_180:
                    mSensorManager.remapCoordinateSystem(mRawRotationMatrix,
                            SensorManager.AXIS_MINUS_X, SensorManager.AXIS_MINUS_Z,
                            mRotationMatrix);
                    break;
                case Surface.ROTATION_270:
                    mSensorManager.remapCoordinateSystem(mRawRotationMatrix,
                            SensorManager.AXIS_MINUS_Z, SensorManager.AXIS_X,
                            mRotationMatrix);
                    break;
            }

            // Fills mValues with azimuth, pitch and roll in radians, which the draw view receives
            // in that order.
            mSensorManager.getOrientation(mRotationMatrix, mValues);

            if (mDrawView != null) {
                mDrawView.setOrientation(mValues[0], mValues[1], mValues[2]);
                mDrawView.invalidate();
            }
        }
    }

    /**
     * Points arriving before a view exists, or after it is destroyed, are kept in items until the
     * next afterViews passes them on.
     */
    public void setItems(List<Point> items) {
        if (mDrawView != null) {
            mDrawView.setItems(items);
        } else {
            this.items = items;
        }
    }

    private final LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            // Only the latest fix of the batch is used, and the draw view is redrawn only while
            // one exists.
            if (locationResult != null) {
                Location location = locationResult.getLastLocation();
                if (location != null && mDrawView != null) {
                    mDrawView.setMyLocation(location.getLatitude(), location.getLongitude(), location.getAltitude());
                    mDrawView.invalidate();
                }
            }
        }
    };
}
