/*
 * Turns a help module's configuration source into the fragment that lists its phone numbers: each
 * entry of the "phones" array becomes a Phone, and that list plus the localized description travel
 * as fragment arguments.
 */
package fr.zenberel.modules.help;

import android.content.Context;

import fr.zenberel.modules.common.AbstractModuleFragment;
import fr.zenberel.modules.common.BaseModuleFactory;
import fr.zenberel.modules.common.config.ConfigArray;
import fr.zenberel.modules.common.config.Source;
import fr.zenberel.modules.common.modules.ModuleType;
import fr.zenberel.modules.help.core.model.Phone;
import fr.zenberel.modules.help.ui.HelpListFragment_;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.api.builder.FragmentBuilder;

public class ModuleHelpFactory extends BaseModuleFactory {
    @Override
    public ModuleType getType() {
        return ModuleType.HELP;
    }

    @Override
    public FragmentBuilder<?, ? extends AbstractModuleFragment> buildFragmentBuilder(Context context, Source source) {
        ArrayList<Phone> phones = new ArrayList<>();
        List<ConfigArray> configPhones = source.getArray("phones");
        // A source without a "phones" array gives an empty list, not null.
        if (configPhones != null) {
            for (ConfigArray phone : configPhones) {
                // Each coordinate is read with 0 as its fallback value.
                phones.add(new Phone(phone.getString("name"), phone.getString("phone"),
                        phone.getDouble("latitude", 0), phone.getDouble("longitude", 0)));
            }
        }
        // The builder is returned unbuilt; the caller's build() yields a HelpListFragment_.
        return HelpListFragment_.builder()
                .phones(phones)
                .description(source.getLocalizedString("description"));
    }
}
