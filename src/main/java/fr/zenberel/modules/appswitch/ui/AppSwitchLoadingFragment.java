/*
 * Asks AppSwitchManager for the app versions, letting the cache refresh asynchronously when
 * needed, and looks for the version whose id equals the id of the App argument. Each matching
 * version is redirected as a ThirdPartyApplication built from its Android package name, and
 * removeFragment(1) is then called. A failed load shows the common error toast and makes the same
 * removeFragment(1) call.
 */
package fr.zenberel.modules.appswitch.ui;

import android.widget.Toast;

import fr.zenberel.modules.appswitch.R;
import fr.zenberel.modules.appswitch.core.AppSwitchManager;
import fr.zenberel.modules.appswitch.core.model.AppVersion;
import fr.zenberel.modules.common.AbstractModuleFragment;
import fr.zenberel.modules.common.cache.ApiCache;
import fr.zenberel.modules.common.cache.CacheStrategy;
import fr.zenberel.modules.common.model.item.App;
import fr.zenberel.modules.common.model.item.ThirdPartyApplication;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.joda.time.DateTime;

/**
 * Waits while the chosen app of the directory is looked up, hands its Android package to the
 * module that launches apps, then closes.
 */
@EFragment(R.layout.lp_appswitch_loading)
public class AppSwitchLoadingFragment extends AbstractModuleFragment {

    /**
     * Set from the "app" argument before onCreate runs, and read only inside the callback when ids
     * are compared.
     */
    @FragmentArg
    App app;

    @AfterViews
    void afterViews() {
        new AppSwitchManager().getConfiguration(CacheStrategy.ASYNC_IF_NEEDED, new ApiCache.Callback<List<AppVersion>>() {
            @Override
            public void onDataRetrieved(List<AppVersion> apps, DateTime date, boolean fromCache, Exception e) {
                // The callback can arrive after the activity has finished; returning then keeps it
                // from touching a screen that is gone.
                if (isActivityFinished()) {
                    return;
                }
                // The loop does not stop at the first match, so each version carrying the same id
                // leads to its own redirect.
                for (AppVersion version : apps) {
                    if (version.getId() == app.getId()) {
                        redirectDataModel(new ThirdPartyApplication(version.getAndroidPackageName()));
                    }
                }
                removeFragment(1);
            }

            @Override
            public void onDataNotRetrieved(Exception e) {
                if (isActivityFinished()) {
                    return;
                }
                // The exception is not shown; the user sees only the common error text.
                showToast(getString(R.string.lp_common_error), Toast.LENGTH_SHORT);
                removeFragment(1);
            }
        });
    }
}
