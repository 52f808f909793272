package fr.zenberel.modules.common;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import fr.zenberel.modules.common.config.Config;
import fr.zenberel.modules.common.config.Source;
import fr.zenberel.modules.common.model.item.Action;
import fr.zenberel.modules.common.model.item.BaseItem;

import org.androidannotations.api.builder.FragmentBuilder;

/**
 * Base of every module screen. It holds the arguments every module gets from its source, the top
 * bar it asks of the host, navigation between screens and the location permission.
 * Screens open in the host activity's {@code R.id.container}, each on the back stack.
 */
public abstract class AbstractModuleFragment extends Fragment {

    /**
     * The same key SelectPointFragment_ stores sourceId under, so startFragment can tell whether a
     * builder already carries a source.
     */
    static final String SOURCE_ID_ARG = "sourceIdArg";
    /**
     * Request code matched in onRequestPermissionsResult.
     */
    private static final int LOCATION_PERMISSION_REQUEST = 0x4C;

    protected long sourceId;
    protected String overrideTitle;
    protected String topImage;
    protected LocalizedString moduleMessage;
    protected boolean isCustomizable;
    protected String analytics;
    protected int themeId;
    /**
      * The theme a screen reads its colours from.
     */
    protected int themeReference = R.style.AppTheme;

    /**
     * One per screen. setupTopBarConfig fills it in onStart, and requestNavigationBarsUpdate reads
     * it.
     */
    protected final TopBarConfig topBarConfig = new TopBarConfig();

    /**
     * The system recreates fragments through this no-argument constructor.
     */
    public AbstractModuleFragment() {
    }

    /**
     * Returns null: the generated subclass inflates the screen's layout.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // the last screen shown inside this one closed: this one's top bar again
        getChildFragmentManager().addOnBackStackChangedListener(() -> {
            if (getChildFragmentManager().getBackStackEntryCount() == 0) {
                requestNavigationBarsUpdate();
            }
        });
    }

    /**
     * Before the view's observers start, so that a title they set stays.
     */
    @Override
    public void onStart() {
        super.onStart();
        // Rebuilt on each start, so an override title set while the screen was stopped is picked
        // up.
        setupTopBarConfig(requireContext());
    }

    @Override
    public void onResume() {
        super.onResume();
        // a screen shown inside another one leaves the top bar to it, unless opened on its back stack
        if (getParentFragment() == null || getParentFragmentManager().getBackStackEntryCount() > 0) {
            requestNavigationBarsUpdate();
        }
    }

    /**
     * Sets the top bar the screen wants; screens override it and call super first.
     */
    protected void setupTopBarConfig(Context context) {
        // Visible again on every setup; a screen that hides the bar sets that after calling super.
        topBarConfig.setVisible(true);
        String title = overrideTitle;
        // Without an override title, the source's name is used. The title is null when the source
        // is unknown too.
        if (title == null) {
            Source source = Config.getInstance().getSource(sourceId);
            title = source != null ? source.getName() : null;
        }
        topBarConfig.setTitle(title);
    }

    /**
     * Applies the top bar config to the host's action bar and status bar.
     */
    protected void requestNavigationBarsUpdate() {
        FragmentActivity activity = getActivity();
        // Only while resumed. A call from the back stack listener of a paused screen is skipped,
        // and onResume applies the config later.
        if (!(activity instanceof AppCompatActivity) || !isResumed()) {
            return;
        }
        ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(topBarConfig.getTitle());
            if (topBarConfig.isVisible()) {
                actionBar.show();
            } else {
                actionBar.hide();
            }
        }
        // 0 means no colour was chosen, so the current status bar colour stays. Fully transparent
        // black cannot be asked for.
        if (topBarConfig.getStatusBarBackgroundColor() != 0) {
            activity.getWindow().setStatusBarColor(topBarConfig.getStatusBarBackgroundColor());
        }
        // The light status bar flag exists from API 23 and gives dark status bar icons; the other
        // flags are kept as they are.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = activity.getWindow().getDecorView();
            int flags = decor.getSystemUiVisibility();
            decor.setSystemUiVisibility(topBarConfig.hasDarkStatusBarTexts()
                    ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    public long getSourceId() {
        return sourceId;
    }

    public void setOverrideTitle(String overrideTitle) {
        this.overrideTitle = overrideTitle;
    }

    /**
     * Only an AbstractActivity has the loading view; other hosts show nothing.
     */
    protected void setLoadingState(boolean active) {
        FragmentActivity activity = getActivity();
        if (activity instanceof AbstractActivity) {
            ((AbstractActivity) activity).setLoadingState(active);
        }
    }

    protected void showToast(String message, int duration) {
        // requireContext throws once the screen is no longer attached.
        Toast.makeText(requireContext(), message, duration).show();
    }

    /**
     * Opens the screen of the builder, which gets this screen's source when it has none.
     */
    public void startFragment(FragmentBuilder<?, ? extends Fragment> builder) {
        // A builder that sets its own source keeps it.
        if (!builder.args().containsKey(SOURCE_ID_ARG)) {
            builder.arg(SOURCE_ID_ARG, sourceId);
        }
        openFragment(builder.build());
    }

    public void openFragment(Fragment fragment) {
        // Each opened screen replaces the container and goes on the back stack, so back returns to
        // this one.
        requireActivity().getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container, fragment)
                .addToBackStack(null)
                .commit();
    }

    /**
     * Closes the last count screens opened.
     */
    public void removeFragment(int count) {
        FragmentManager manager = requireActivity().getSupportFragmentManager();
        // Each pop is queued and removes one entry. Asking for more than the stack holds pops only
        // what is there, and a count of 0 or less pops nothing.
        for (int i = 0; i < count; i++) {
            manager.popBackStack();
        }
    }

    /**
     * Gives the screen the back key first; false lets the host handle it.
     */
    public boolean onBackPressed() {
        return false;
    }

    public void redirectDataModel(BaseItem item) {
        // -1 and a null action mean no list position and no particular action.
        redirectDataModel(item, -1, null);
    }

    /**
     * Hands the item to the first module that takes it for the action, and opens what it gives.
     */
    public void redirectDataModel(BaseItem item, int layoutPosition, Action action) {
        // Null when no module takes the item; then nothing opens.
        Object target = BaseModuleFactory.redirect(requireContext(), item, action);
        if (target instanceof FragmentBuilder) {
            startFragment((FragmentBuilder<?, ? extends Fragment>) target);
        } else if (target instanceof Fragment) {
            openFragment((Fragment) target);
        }
    }

    public boolean canRedirectDataModel(BaseItem item) {
        return canRedirectDataModel(item, null);
    }

    public boolean canRedirectDataModel(BaseItem item, Action action) {
        // Uses the same lookup as redirectDataModel, so true means some module takes the item.
        return BaseModuleFactory.redirect(requireContext(), item, action) != null;
    }

    protected boolean checkPermissions(String permission) {
        return ContextCompat.checkSelfPermission(requireContext(), permission) == PackageManager.PERMISSION_GRANTED;
    }

    protected boolean checkLocationPermission() {
        return checkPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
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
        requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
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
     * Does nothing here; screens that ask for the permission override it.
     */
    protected void onRequestLocationPermissionResult(boolean granted) {
    }

    protected boolean isActivityFinished() {
        // Also true once the fragment is detached, even while the activity lives.
        return getActivity() == null || getActivity().isFinishing() || !isAdded();
    }

    /**
     * Inflates the layout in the screen's own theme, when it has one.
     */
    protected View inflateViewWithTheme(LayoutInflater inflater, ViewGroup container, int layout) {
        // 0 means the screen has no theme of its own, so the inflater is used as it is.
        LayoutInflater themed = themeId == 0 ? inflater
                : inflater.cloneInContext(new ContextThemeWrapper(inflater.getContext(), themeId));
        return themed.inflate(layout, container, false);
    }

    /**
     * What the screen wants of the top bar and the status bar.
     */
    public static class TopBarConfig {
        private String title;
        private boolean visible = true;
        /**
         * An ARGB colour; 0, the default, leaves the status bar colour unchanged.
         */
        private int statusBarBackgroundColor;
        /**
         * True asks for dark status bar icons, for a light status bar background.
         */
        private boolean hasDarkStatusBarTexts;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public boolean isVisible() {
            return visible;
        }

        public void setVisible(boolean visible) {
            this.visible = visible;
        }

        public int getStatusBarBackgroundColor() {
            return statusBarBackgroundColor;
        }

        public void setStatusBarBackgroundColor(int statusBarBackgroundColor) {
            this.statusBarBackgroundColor = statusBarBackgroundColor;
        }

        public boolean hasDarkStatusBarTexts() {
            return hasDarkStatusBarTexts;
        }

        public void setHasDarkStatusBarTexts(boolean hasDarkStatusBarTexts) {
            this.hasDarkStatusBarTexts = hasDarkStatusBarTexts;
        }
    }
}
