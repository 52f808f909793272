package fr.zenberel.modules.common;

import android.content.Context;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import fr.zenberel.modules.common.config.Source;
import fr.zenberel.modules.common.model.item.Action;
import fr.zenberel.modules.common.model.item.BaseItem;
import fr.zenberel.modules.common.modules.ModuleType;
import fr.zenberel.modules.common.widget.BaseWidgetView;
import fr.zenberel.modules.common.widget.WidgetHolder;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.api.builder.FragmentBuilder;

/**
 * What a module gives the app: its screen for a source, its home widget, and the screen it opens
 * for an item another module hands on. The app's start registers one factory per module type.
 */
public abstract class BaseModuleFactory {

    /**
     * Shared by the whole process and kept across activities. Registration order decides which
     * module redirect asks first.
     */
    private static final List<BaseModuleFactory> factories = new ArrayList<>();

    public abstract ModuleType getType();

    /**
     * The builder of the module's screen for the source, or null when the module has no screen.
     */
    protected abstract FragmentBuilder<?, ? extends AbstractModuleFragment> buildFragmentBuilder(Context context, Source source);

    /**
     * The module's own home widget, or null to show the plain one.
     */
    protected BaseWidgetView buildDynamicWidgetView(WidgetHolder widgetHolder, ViewGroup parent) {
        return null;
    }

    /**
     * What opens the item for the action (a fragment builder), or null when this module does not
     * take it.
     */
    public Object startModule(Context context, BaseItem item, Action action) {
        return null;
    }

    /**
     * Called once the factory is registered, and safe to call again.
     */
    public void initialize(Context context) {
    }

    /**
     * Writes the arguments every module screen reads from its source.
     */
    protected void passArgs(FragmentBuilder<?, ?> builder, Source source) {
        // These keys are the ones every module screen reads. The message is written only when the
        // source has one.
        builder.arg(AbstractModuleFragment.SOURCE_ID_ARG, source.getId());
        builder.arg("moduleTitleArg", source.getName());
        builder.arg("moduleTopImage", source.getString("topImage"));
        LocalizedString message = source.getLocalizedString("message");
        if (message != null) {
            // LocalizedString is both Parcelable and Serializable; the cast chooses which overload
            // of arg stores it.
            builder.arg("moduleFragmentArg", (android.os.Parcelable) message);
        }
        // A source without "customizable" is not customizable.
        builder.arg("customizable", source.getBoolean("customizable", false));
        builder.arg("analytics", source.getString("analytics"));
    }

    /**
     * The module's screen for the source, or null when it has none.
     */
    public Fragment getFragment(Context context, Source source) {
        FragmentBuilder<?, ? extends AbstractModuleFragment> builder = buildFragmentBuilder(context, source);
        if (builder == null) {
            return null;
        }
        // Runs after the subclass made the builder, so these keys replace any the subclass set
        // under the same names.
        passArgs(builder, source);
        return builder.build();
    }

    /**
     * The module's own widget for the dashboard entry, or null.
     */
    public BaseWidgetView getWidgetView(WidgetHolder widgetHolder, ViewGroup parent) {
        BaseWidgetView view = buildDynamicWidgetView(widgetHolder, parent);
        if (view != null) {
            // Only a module's own view gets the holder; a null result is passed on as it is.
            view.setWidgetHolder(widgetHolder);
        }
        return view;
    }

    /**
     * Registers the module's factory and initializes it, once: a later start of the activity keeps
     * the first (whose initialize may have subscribed it to events).
     */
    public static void register(Context context, BaseModuleFactory factory) {
        // A second factory of a type already registered is dropped, and its initialize never runs.
        if (get(factory.getType()) == null) {
            factories.add(factory);
            factory.initialize(context);
        }
    }

    /**
     * The registered factory of the type, or null.
     */
    public static BaseModuleFactory get(ModuleType type) {
        for (BaseModuleFactory factory : factories) {
            if (factory.getType() == type) {
                return factory;
            }
        }
        return null;
    }

    /**
     * What the first registered module that takes the item gives for it, or null.
     */
    public static Object redirect(Context context, BaseItem item, Action action) {
        // When several modules take the item, the one registered first wins.
        for (BaseModuleFactory factory : factories) {
            Object target = factory.startModule(context, item, action);
            if (target != null) {
                return target;
            }
        }
        return null;
    }
}
