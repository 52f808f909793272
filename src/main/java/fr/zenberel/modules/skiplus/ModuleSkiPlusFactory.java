/*
 * Plugs the SkiPlus module into the shared module framework. It reports its module type, turns a
 * configuration source into arguments for the SkiPlus fragment, builds a flipping banner widget
 * when asked, and wipes local tracking state when a user logs out. buildFragmentBuilder writes
 * zoneId and displaySpeed into static SkiPlusConfig fields before the fragment is built, so those
 * values are global and the source configured last wins. The logout handler only receives events
 * after initialize has registered this factory on the default EventBus.
 */
package fr.zenberel.modules.skiplus;

import android.content.Context;
import android.view.ViewGroup;

import fr.zenberel.modules.common.AbstractModuleFragment;
import fr.zenberel.modules.common.BaseModuleFactory;
import fr.zenberel.modules.common.config.ConfigArray;
import fr.zenberel.modules.common.config.Source;
import fr.zenberel.modules.common.modules.ModuleType;
import fr.zenberel.modules.common.utils.EnumUtils;
import fr.zenberel.modules.common.utils.Logger;
import fr.zenberel.modules.common.widget.BaseWidgetView;
import fr.zenberel.modules.common.widget.FlippingWidgetView;
import fr.zenberel.modules.common.widget.WidgetHolder;
import fr.zenberel.modules.login.core.LoginManager;
import fr.zenberel.modules.skiplus.ui.SkiPlusFragment_;
import fr.zenberel.skiplus.modules.activity.ui.adapter.ActivityRecyclerAdapter;
import fr.zenberel.skiplus.modules.activity.ui.widget.SkiPlusWidgetAdapter;
import fr.zenberel.skiplus.modules.core.SkiPlusManager;
import fr.zenberel.skiplus.modules.core.core.model.Mode;
import fr.zenberel.skiplus.modules.tracking.core.model.rfid.SkiPassManager;
import fr.zenberel.skiplus.modules.tracking.core.rest.TrackingRestService;
import fr.zenberel.skiplus.modules.tracking.core.services.TrackingSyncService_;
import fr.zenberel.skiplus.modules.trackingcore.core.SkiPlusConfig;
import fr.zenberel.skiplus.modules.trackingcore.core.model.ConfigHelper;
import fr.zenberel.skiplus.modules.trackingcore.core.model.TrackingDBHelper;
import fr.zenberel.skiplus.modules.trackingcore.core.model.TrackingFileHelper;
import fr.zenberel.skiplus.modules.trackingcore.core.model.UserHelper;
import fr.zenberel.skiplus.modules.trackingcore.core.services.TrackingService_;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.api.builder.FragmentBuilder;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ModuleSkiPlusFactory extends BaseModuleFactory {
    @Override
    public ModuleType getType() {
        return ModuleType.SKI_PLUS;
    }

    @Override
    protected FragmentBuilder<?, ? extends AbstractModuleFragment> buildFragmentBuilder(final Context context, final Source source) {
        // A source without "zoneId" stores 0.
        SkiPlusConfig.zoneId = source.getInteger("zoneId", 0);
        SkiPlusManager.initModuleMode(context);
        SkiPlusConfig.displaySpeed = source.getBoolean("displaySpeed", true);
        // The same "mode" key also drives buildDynamicWidgetView, where BANNER selects a widget
        // instead of a fragment.
        Mode mode = EnumUtils.fromKey(Mode.values(), source.getString("mode"));
        // A null result from the key lookup falls back to SKI.
        if (mode == null)
            mode = Mode.SKI;

        // Categories are kept in enum declaration order, and only those whose name maps to true in
        // the map are kept. A missing map or missing entries leave the list empty, so an empty
        // array is passed on.
        List<ActivityRecyclerAdapter.Category> visibleCategories = new ArrayList<>();
        ConfigArray skiPlusCategoriesChecked = source.getMap("skipluscategories");
        if (skiPlusCategoriesChecked != null) {
            for (ActivityRecyclerAdapter.Category category : ActivityRecyclerAdapter.Category.values()) {
                if (skiPlusCategoriesChecked.getBoolean(category.name(), false)) {
                    visibleCategories.add(category);
                }
            }
        }
        return SkiPlusFragment_.builder().mode(mode).visibleCategories(visibleCategories.toArray(new ActivityRecyclerAdapter.Category[]{}));
    }

    @Override
    protected BaseWidgetView buildDynamicWidgetView(final WidgetHolder widgetHolder, final ViewGroup parent) {
        // Mode.BANNER.equals(mode) tolerates a null mode, so an unknown key simply yields no
        // widget.
        final Mode mode = EnumUtils.fromKey(Mode.values(), widgetHolder.getSource().getString("mode"));
        if (Mode.BANNER.equals(mode)) {
            final FlippingWidgetView view = new FlippingWidgetView(parent, widgetHolder);
            return view.setAdapter(new SkiPlusWidgetAdapter(parent.getContext(), view, widgetHolder));
        }
        // Every mode other than BANNER produces no dynamic widget.
        return null;
    }

    @Override
    public void initialize(Context context) {
        // The guard allows initialize to be called more than once, since the default EventBus
        // rejects a second registration of the same subscriber.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Runs on the main thread. Passes are reset, then the sync and tracking services are stopped,
     * then stored timestamps, the current user, database tracking data, files and temporary files
     * are cleared.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final LoginManager.UserLogoutEvent event) {
        final Context context = event.getContext();
        SkiPassManager.resetSharedInstance(context);
        TrackingSyncService_.intent(context).stop();
        TrackingService_.intent(context).stop();
        ConfigHelper configHelper = ConfigHelper.getInstance(context);
        configHelper.resetTimestamps();
        UserHelper.removeCurrentUser(context);
        TrackingDBHelper.getInstance(context).cleanTrackingData();
        // A failure while deleting files is only logged, so the temporary-file cleanup after it
        // still runs.
        try {
            TrackingFileHelper.removeAll(context);
        } catch (Exception e) {
            Logger.warn("TrackingFileHelper remove all", e);
        }
        new TrackingRestService(context).eraseTmpFiles();
    }
}
