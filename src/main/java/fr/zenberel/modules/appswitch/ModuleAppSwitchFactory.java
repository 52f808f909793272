/*
 * Binds the APP_SWITCH module type to a builder for AppSwitchFragment_ whose arguments carry the
 * directory mode, chosen from the client config's customer type.
 */
package fr.zenberel.modules.appswitch;

import android.content.Context;

import fr.zenberel.modules.appswitch.core.model.Mode;
import fr.zenberel.modules.appswitch.ui.AppSwitchFragment_;
import fr.zenberel.modules.common.AbstractModuleFragment;
import fr.zenberel.modules.common.BaseModuleFactory;
import fr.zenberel.modules.common.config.ClientConfig;
import fr.zenberel.modules.common.config.Source;
import fr.zenberel.modules.common.modules.ModuleType;

import org.androidannotations.api.builder.FragmentBuilder;

public class ModuleAppSwitchFactory extends BaseModuleFactory {
    @Override
    public ModuleType getType() {
        return ModuleType.APP_SWITCH;
    }

    /**
     * The mode is read when the builder is made: any customer type other than CITY, an unset one
     * included, gives MOUNTAIN.
     */
    @Override
    public FragmentBuilder<?, ? extends AbstractModuleFragment> buildFragmentBuilder(Context context, Source source) {
        // A town's app lists towns, a resort's app lists resorts
        return AppSwitchFragment_.builder()
                .mode(ClientConfig.getInstance().customerType == ClientConfig.CustomerType.CITY ? Mode.CITY : Mode.MOUNTAIN);
    }
}
