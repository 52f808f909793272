package fr.zenberel.modules.common;

import android.Manifest;
import android.content.pm.PackageManager;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

/**
 * Base of the module activities: the source they show, a loading indicator (the view
 * {@code R.id.lp_app_loading} of the layout, when it has one), screens in {@code R.id.container}
 * and the location permission.
 */
public abstract class AbstractActivity extends AppCompatActivity {

    /**
     * Request code matched in onRequestPermissionsResult.
     */
    private static final int LOCATION_PERMISSION_REQUEST = 0x4C;

    protected long sourceId;
    protected String overidedTitle;

    public void setLoadingState(boolean active) {
        View loading = findViewById(R.id.lp_app_loading);
        if (loading != null) {
            // GONE rather than INVISIBLE, so the hidden indicator takes no room.
            loading.setVisibility(active ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Shows the fragment under the tag; an existing one of that tag stays unless refresh is asked.
     */
    protected void startFragmentWithTag(String tag, Fragment fragment, boolean refresh, boolean addToBackStack) {
        FragmentManager manager = getSupportFragmentManager();
        // Without refresh, an existing fragment of that tag is kept and the given one is not
        // shown.
        if (!refresh && manager.findFragmentByTag(tag) != null) {
            return;
        }
        // Replace removes whatever the container holds, tagged or not.
        FragmentTransaction transaction = manager.beginTransaction().replace(R.id.container, fragment, tag);
        if (addToBackStack) {
            // The back stack entry is named after the tag, so it can be popped by that name.
            transaction.addToBackStack(tag);
        }
        transaction.commit();
    }

    protected boolean checkLocationPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * True when the location permission is granted already; otherwise asks for it, and
     * onRequestLocationPermissionResult tells the answer.
     */
    protected boolean requestLocationPermission() {
        if (checkLocationPermission()) {
            return true;
        }
        // Fine and coarse location are asked for together; only the first answer, fine location,
        // is read.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION}, LOCATION_PERMISSION_REQUEST);
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == LOCATION_PERMISSION_REQUEST) {
            // Empty results mean the request was interrupted, which counts as refused.
            onRequestLocationPermissionResult(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
        }
    }

    /**
     * Does nothing here; activities that ask for the permission override it.
     */
    protected void onRequestLocationPermissionResult(boolean granted) {
    }
}
