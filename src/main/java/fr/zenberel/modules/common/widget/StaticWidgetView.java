package fr.zenberel.modules.common.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import fr.zenberel.modules.common.config.Config;

import java.lang.reflect.Field;

/**
 * A widget of one layout. The View fields of its subclasses are bound to the views of the layout
 * whose id has the field's name; a field whose view the layout lacks stays null.
 */
public class StaticWidgetView extends BaseWidgetView<Object> {

    /**
     * The layout that the app config gives for the key (an empty view when it gives none).
     */
    public StaticWidgetView(ViewGroup parent, String layoutKey) {
        this(parent, layoutOf(layoutKey));
    }

    public StaticWidgetView(ViewGroup parent, int layout) {
        // A static widget has no dashboard holder.
        super(inflate(parent, layout), null);
        // Runs inside this constructor, before subclass field initialisers. A View field given an
        // initial value would overwrite its binding.
        bindViews();
    }

    private static int layoutOf(String layoutKey) {
        Config.UiLayout layout = Config.getInstance().getUiLayouts().getLayout(layoutKey);
        // 0 means no layout; inflate turns it into an empty FrameLayout.
        return layout == null ? 0 : layout.getLayoutId();
    }

    private static View inflate(ViewGroup parent, int layout) {
        return layout == 0 ? new FrameLayout(parent.getContext())
                : LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
    }

    private void bindViews() {
        Context context = itemView.getContext();
        // Walks from the concrete class up to, but not including, this class, so intermediate
        // subclasses are bound too.
        for (Class<?> type = getClass(); type != StaticWidgetView.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (!View.class.isAssignableFrom(field.getType())) {
                    continue;
                }
                // Looks up R.id.<field name> by name at run time; gives 0 when no such id exists.
                int id = context.getResources().getIdentifier(field.getName(), "id", context.getPackageName());
                View view = id == 0 ? null : itemView.findViewById(id);
                // A view of another type than the field is skipped, and the field stays null
                // rather than throwing.
                if (view != null && field.getType().isInstance(view)) {
                    try {
                        // Needed for private fields.
                        field.setAccessible(true);
                        field.set(this, view);
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
    }
}
