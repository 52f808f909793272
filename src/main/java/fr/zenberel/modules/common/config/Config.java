/*
 * Reads the JSON asset once into one process-wide instance. The sources array becomes Source
 * objects, and the widgets and bottomBar entries name sources by id and are resolved against that
 * list. uiLayouts maps keys to layout resource names, which are turned into resource ids.
 * load(Context) must run before getInstance(), which only returns what load built.
 */
package fr.zenberel.modules.common.config;

import android.content.Context;

import fr.zenberel.modules.common.LocalizedString;
import fr.zenberel.modules.common.modules.ModuleType;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okio.Okio;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app config shipped in the assets ({@value #ASSET}): the module entries (sources), the
 * widgets of the home dashboard, the bottom bar and the layouts of the widgets.
 */
public class Config {

    public static final String ASSET = "config.json";

    private static Config instance;

    private final long id;
    private final List<Source> sources = new ArrayList<>();
    private final List<Source> widgets = new ArrayList<>();
    private final BottomBar bottomBar = new BottomBar();
    private final UiLayouts uiLayouts = new UiLayouts();

    /**
     * Sources must be read first: the widget and bottom bar loops below look their ids up with
     * getSource.
     */
    private Config(Context context, JSONObject json) {
        id = json.optLong("id");
        JSONArray sourceArray = json.optJSONArray("sources");
        for (int i = 0; sourceArray != null && i < sourceArray.length(); i++) {
            sources.add(new Source(sourceArray.optJSONObject(i)));
        }
        JSONArray widgetArray = json.optJSONArray("widgets");
        for (int i = 0; widgetArray != null && i < widgetArray.length(); i++) {
            // optLong gives 0 for an entry that is not a number. An id that matches no source is
            // dropped: with widgets [3, 9] and sources 3 and 5, only source 3 is kept.
            Source source = getSource(widgetArray.optLong(i));
            if (source != null) {
                widgets.add(source);
            }
        }
        JSONArray barArray = json.optJSONArray("bottomBar");
        for (int i = 0; barArray != null && i < barArray.length(); i++) {
            ConfigArray item = new ConfigArray(barArray.optJSONObject(i));
            // An entry with no source key looks up id 0, so it is dropped unless some source has
            // id 0.
            Source source = getSource(item.getLong("source", 0));
            if (source != null) {
                bottomBar.icons.add(new BarIcon(source, item.getString("icon"), item.getLocalizedString("title")));
            }
        }
        JSONObject layouts = json.optJSONObject("uiLayouts");
        if (layouts != null) {
            for (Iterator<String> keys = layouts.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // getIdentifier returns 0 when the package has no layout of that name, so that key
                // is left out and getLayout returns null for it.
                int layoutId = context.getResources().getIdentifier(layouts.optString(key), "layout", context.getPackageName());
                if (layoutId != 0) {
                    uiLayouts.layouts.put(key, new UiLayout(layoutId));
                }
            }
        }
    }

    /**
     * Reads the app config from the assets; later calls keep the config read first.
     */
    public static synchronized Config load(Context context) {
        // If reading or parsing fails, instance stays null, so the exception is thrown and the
        // next call tries the asset again.
        if (instance == null) {
            try (InputStream in = context.getAssets().open(ASSET)) {
                instance = new Config(context, new JSONObject(Okio.buffer(Okio.source(in)).readUtf8()));
            } catch (IOException | JSONException e) {
                throw new IllegalStateException("The app config " + ASSET + " can't be read", e);
            }
        }
        return instance;
    }

    /**
     * The config read by {@link #load(Context)}, which the app's start calls first.
     */
    public static synchronized Config getInstance() {
        // It has no Context to read the asset with, so it throws instead of loading.
        if (instance == null) {
            throw new IllegalStateException("Config.load(Context) has not run");
        }
        return instance;
    }

    public long getId() {
        return id;
    }

    /**
     * Builds a new list on each call, in config order; it is empty when no source has the type.
     */
    public List<Source> getSources(ModuleType type) {
        List<Source> result = new ArrayList<>();
        for (Source source : sources) {
            if (source.getType() == type) {
                result.add(source);
            }
        }
        return result;
    }

    /**
     * A linear scan: with duplicate ids the first source in the config wins, and an unknown id
     * gives null.
     */
    public Source getSource(long sourceId) {
        for (Source source : sources) {
            if (source.getId() == sourceId) {
                return source;
            }
        }
        return null;
    }

    /**
     * The sources shown as widgets on the home dashboard, in order.
     */
    public List<Source> getWidgets() {
        // This is the config's own list, not a copy.
        return widgets;
    }

    public BottomBar getBottomBar() {
        return bottomBar;
    }

    public UiLayouts getUiLayouts() {
        return uiLayouts;
    }

    /**
     * Holds the bottom bar entries that resolved to a source, in config order.
     */
    public static class BottomBar {
        private final List<BarIcon> icons = new ArrayList<>();

        public boolean isEmpty() {
            return icons.isEmpty();
        }

        public int getIconNumber() {
            return icons.size();
        }

        /**
         * index runs from 0 to getIconNumber() - 1; an index outside that range makes the list
         * throw.
         */
        public BarIcon getIcon(int index) {
            return icons.get(index);
        }
    }

    public static class BarIcon {
        private final Source source;
        private final Icon icon;
        private final LocalizedString title;

        BarIcon(Source source, String iconUrl, LocalizedString title) {
            this.source = source;
            this.icon = new Icon(iconUrl);
            this.title = title;
        }

        public Source getSource() {
            return source;
        }

        public Icon getIcon() {
            return icon;
        }

        public LocalizedString getTitle() {
            return title;
        }
    }

    public static class Icon {
        private final String url;

        Icon(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }

    public static class UiLayouts {
        private final Map<String, UiLayout> layouts = new HashMap<>();

        /**
         * Gives null for a key that was never given or whose layout name did not resolve.
         */
        public UiLayout getLayout(String key) {
            return layouts.get(key);
        }
    }

    public static class UiLayout {
        private final int layoutId;

        UiLayout(int layoutId) {
            this.layoutId = layoutId;
        }

        public int getLayoutId() {
            return layoutId;
        }
    }
}
