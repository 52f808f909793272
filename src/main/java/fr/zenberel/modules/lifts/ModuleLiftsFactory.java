/*
 * Plugs the lifts module into the shared module factory: it reports the LIFTS type, opens the
 * module on its PRL fragment and supplies a lifts widget view. It also turns a Way item into a
 * builder for the way detail fragment.
 */
package fr.zenberel.modules.lifts;

import android.content.Context;
import android.view.ViewGroup;

import fr.zenberel.components.runwaymap.model.Lift;
import fr.zenberel.components.runwaymap.model.Link;
import fr.zenberel.components.runwaymap.model.Way;
import fr.zenberel.components.runwaymap.model.WayType;
import fr.zenberel.modules.common.AbstractModuleFragment;
import fr.zenberel.modules.common.BaseModuleFactory;
import fr.zenberel.modules.common.config.Source;
import fr.zenberel.modules.common.model.item.Action;
import fr.zenberel.modules.common.model.item.BaseItem;
import fr.zenberel.modules.common.modules.ModuleType;
import fr.zenberel.modules.common.widget.BaseWidgetView;
import fr.zenberel.modules.common.widget.WidgetHolder;
import fr.zenberel.modules.lifts.ui.PRLFragment_;
import fr.zenberel.modules.lifts.ui.WayFragment_;
import fr.zenberel.modules.lifts.ui.widget.LiftsWidgetView;

import org.androidannotations.api.builder.FragmentBuilder;

public class ModuleLiftsFactory extends BaseModuleFactory {

    @Override
    public ModuleType getType() {
        return ModuleType.LIFTS;
    }

    @Override
    protected FragmentBuilder<?, ? extends AbstractModuleFragment> buildFragmentBuilder(
            Context context, Source source) {
        return PRLFragment_.builder();
    }

    @Override
    protected BaseWidgetView buildDynamicWidgetView(WidgetHolder holder, ViewGroup parent) {
        return new LiftsWidgetView(parent);
    }

    @Override
    public Object startModule(Context context, BaseItem item, Action action) {
        Object ret = null;
        // Only Way items with no action or the VIEW action produce a builder; any other item or
        // action returns null.
        if (item instanceof Way && (action == null || action == Action.VIEW)) {
            Way way = (Way)item;
            // SLOPE is the fallback: a Lift maps to LIFT, a Link to LINK, and any other Way stays
            // SLOPE.
            WayType wayType = WayType.SLOPE;
            if (way instanceof Lift) {
                wayType = WayType.LIFT;
            }
            else if (way instanceof Link) {
                wayType = WayType.LINK;
            }
            // The builder itself is returned, not a built fragment, with the item's name
            // overriding the screen title.
            ret = WayFragment_.builder()
                      .slopeMapId(way.getMapId())
                      .wayId(way.getId())
                      .wayType(wayType)
                      .overrideTitle(item.getName());
        }
        return ret;
    }
}
