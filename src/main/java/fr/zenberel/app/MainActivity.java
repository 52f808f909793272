/*
 * Starts the app. setUp loads storage, the image loader, the config and the notification channel,
 * then registers the module factories. afterViews fills the home dashboard with one widget per
 * configured source and wires the bottom bar. Taps on a widget and taps on a bottom-bar item both
 * go through openSource, which asks the factory for the source type for a fragment and pushes it
 * on the back stack. Every back stack change reruns showHomeOrScreen, so the home view shows only
 * while the stack is empty, and the bottom bar follows the module screen on top.
 */
package fr.zenberel.app;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.Fragment;

import com.orhanobut.hawk.Hawk;
import com.squareup.picasso.Picasso;

import fr.zenberel.modules.augmentedreality.ModuleAugmentedRealityFactory;
import fr.zenberel.modules.applicationlink.ModuleApplicationLinkFactory;
import fr.zenberel.modules.appswitch.ModuleAppSwitchFactory;
import fr.zenberel.modules.article.ModuleArticleFactory;
import fr.zenberel.modules.bestway.ModuleBestwayFactory;
import fr.zenberel.modules.common.AbstractActivity;
import fr.zenberel.modules.common.AbstractModuleFragment;
import fr.zenberel.modules.common.BaseModuleFactory;
import fr.zenberel.modules.common.config.Config;
import fr.zenberel.modules.common.config.Source;
import fr.zenberel.modules.common.navigation.bottombar.BottomBarDelegate;
import fr.zenberel.modules.common.widget.BaseWidgetView;
import fr.zenberel.modules.common.widget.StaticWidgetView;
import fr.zenberel.modules.common.widget.WidgetHolder;
import fr.zenberel.modules.skiplus.ModuleSkiPlusFactory;
import fr.zenberel.modules.lifts.ModuleLiftsFactory;
import fr.zenberel.modules.radio.ModuleRadioFactory;
import fr.zenberel.modules.help.ModuleHelpFactory;
import fr.zenberel.modules.webcam.ModuleWebcamFactory;
import fr.zenberel.modules.mountainweather.ModuleMountainWeatherFactory;
import fr.zenberel.modules.photos.ModulePhotosFactory;
import fr.zenberel.modules.runwaymap.ModuleRunwayMapFactory;
import fr.zenberel.modules.tilemap.ModuleTileMapFactory;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;

/**
 * The app's start: reads the app config, registers the modules, shows the home dashboard (a widget
 * per configured entry) and the bottom bar, and opens the screen of an entry when it is tapped.
 * Started with a source id, it opens that entry's screen at once.
 */
@EActivity(R.layout.lp_app_main)
public class MainActivity extends AbstractActivity implements BottomBarDelegate.OnItemClickListener {

    /**
     * These views are bound from the layout in MainActivity_.onViewChanged just before afterViews
     * runs, so they are still null during setUp.
     */
    Toolbar toolbar;
    LinearLayout widgets;
    View home;
    View container;

    /**
     * Created in afterViews; showHomeOrScreen uses it, so it must exist before the first back
     * stack change.
     */
    private BottomBarDelegate bottomBarDelegate;

    /**
     * What the app sets up before any module runs.
     */
    @AfterInject
    void setUp() {
        Hawk.init(getApplicationContext()).build();
        Picasso picasso = new Picasso.Builder(getApplicationContext()).build();
        try {
            Picasso.setSingletonInstance(picasso);
        } catch (IllegalStateException alreadySet) {
            // set by an earlier start of the activity: this one's threads go
            picasso.shutdown();
        }
        // Config must be loaded here, before afterViews reads its widgets and sources through
        // Config.getInstance().
        Config.load(this);
        // the ongoing notifications of the radio and tracking services
        NotificationManagerCompat.from(this).createNotificationChannel(new NotificationChannelCompat.Builder(
                "FOREGROUND_CHANNEL_ID", NotificationManagerCompat.IMPORTANCE_LOW).setName(getString(R.string.lp_app_foreground_channel)).build());
        // Runs last in setUp, so every factory is registered before afterViews looks them up by
        // source type.
        registerModules();
    }

    /**
     * Fourteen factories, one per module; addWidget and openSource find the factory for a source
     * with BaseModuleFactory.get on the source type.
     */
    private void registerModules() {
        BaseModuleFactory.register(this, new ModuleSkiPlusFactory());
        BaseModuleFactory.register(this, new ModuleLiftsFactory());
        BaseModuleFactory.register(this, new ModuleAugmentedRealityFactory());
        BaseModuleFactory.register(this, new ModuleRadioFactory());
        BaseModuleFactory.register(this, new ModuleApplicationLinkFactory());
        BaseModuleFactory.register(this, new ModuleHelpFactory());
        BaseModuleFactory.register(this, new ModuleWebcamFactory());
        BaseModuleFactory.register(this, new ModuleAppSwitchFactory());
        BaseModuleFactory.register(this, new ModuleMountainWeatherFactory());
        BaseModuleFactory.register(this, new ModuleRunwayMapFactory());
        BaseModuleFactory.register(this, new ModuleTileMapFactory());
        BaseModuleFactory.register(this, new ModulePhotosFactory());
        BaseModuleFactory.register(this, new ModuleArticleFactory());
        BaseModuleFactory.register(this, new ModuleBestwayFactory());
    }

    @AfterViews
    void afterViews() {
        setSupportActionBar(toolbar);
        // Widgets are added in the order the config lists them.
        for (Source source : Config.getInstance().getWidgets()) {
            addWidget(source);
        }
        bottomBarDelegate = new BottomBarDelegate(getWindow().getDecorView(), this);
        // Registered before the first showHomeOrScreen call, so every later push or pop updates
        // the home and container visibility.
        getSupportFragmentManager().addOnBackStackChangedListener(this::showHomeOrScreen);
        // Applies the back stack as it is now: empty on a first start, possibly not empty for a
        // re-created activity.
        showHomeOrScreen();
        // a re-created activity has its screens back already
        if (sourceId != 0 && getSupportFragmentManager().getBackStackEntryCount() == 0) {
            // When the config returns no source for the id, the dashboard stays, since openSource
            // ignores null.
            openSource(Config.getInstance().getSource(sourceId));
        }
    }

    private void addWidget(final Source source) {
        WidgetHolder holder = new WidgetHolder(source);
        // Falls back to a plain widget showing the source name when the type has no registered
        // factory or the factory offers no widget view.
        BaseModuleFactory factory = BaseModuleFactory.get(source.getType());
        BaseWidgetView<?> widget = factory == null ? null : factory.getWidgetView(holder, widgets);
        if (widget == null) {
            widget = new StaticWidgetView(widgets, R.layout.lp_app_widget);
            widget.setWidgetHolder(holder);
            ((TextView) widget.itemView.findViewById(R.id.name)).setText(source.getName());
        }
        // Both kinds of widget open the same screen on tap; start runs only after the view is
        // added to the dashboard.
        widget.itemView.setOnClickListener(v -> openSource(source));
        widgets.addView(widget.itemView);
        widget.start();
    }

    @Override
    public void itemClicked(Source source) {
        openSource(source);
    }

    /**
     * Opens the screen of the source over the home dashboard (or does what its module does instead).
     */
    public void openSource(Source source) {
        // Nothing is pushed for a null source, for a type with no factory, or when the factory
        // returns no fragment.
        BaseModuleFactory factory = source == null ? null : BaseModuleFactory.get(source.getType());
        Fragment fragment = factory == null ? null : factory.getFragment(this, source);
        if (fragment != null) {
            startFragmentWithTag(null, fragment, true, true);
        }
    }

    private void showHomeOrScreen() {
        // Home is the state with an empty back stack. For example, one opened module screen gives
        // a count of 1, so home hides and the container shows.
        boolean atHome = getSupportFragmentManager().getBackStackEntryCount() == 0;
        Fragment shown = getSupportFragmentManager().findFragmentById(R.id.container);
        home.setVisibility(atHome ? View.VISIBLE : View.GONE);
        container.setVisibility(atHome ? View.GONE : View.VISIBLE);
        // At home the toolbar is shown again with the app name as title, and no bottom-bar item
        // stays selected. On a screen that is not a module fragment, the selection is left as it
        // was.
        if (atHome) {
            getSupportActionBar().show();
            getSupportActionBar().setTitle(R.string.app_name);
            bottomBarDelegate.clearSelection();
        } else if (shown instanceof AbstractModuleFragment) {
            bottomBarDelegate.update(((AbstractModuleFragment) shown).getSourceId());
        }
    }

    @Override
    public void onBackPressed() {
        // The module screen on top gets the back press first; only when it returns false does the
        // activity pop the back stack or finish.
        Fragment shown = getSupportFragmentManager().findFragmentById(R.id.container);
        if (shown instanceof AbstractModuleFragment && ((AbstractModuleFragment) shown).onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }
}
