/*
 * Builds the radio module's screen from its configuration source. Each entry of the "radios" array
 * becomes a Radio with a localized title and url, and the optional "description" becomes the
 * header text. The fragment builder is returned unbuilt, for the caller to finish.
 */
package fr.zenberel.modules.radio;

import android.content.Context;

import fr.zenberel.modules.common.AbstractModuleFragment;
import fr.zenberel.modules.common.BaseModuleFactory;
import fr.zenberel.modules.common.LocalizedString;
import fr.zenberel.modules.common.config.ConfigArray;
import fr.zenberel.modules.common.config.Source;
import fr.zenberel.modules.common.modules.ModuleType;
import fr.zenberel.modules.radio.core.model.Radio;
import fr.zenberel.modules.radio.ui.RadioListFragment_;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.api.builder.FragmentBuilder;

public class ModuleRadioFactory extends BaseModuleFactory {
    @Override
    public ModuleType getType() {
        return ModuleType.RADIO;
    }

    @SuppressWarnings("rawtypes")
    @Override
    public FragmentBuilder<?, ? extends AbstractModuleFragment> buildFragmentBuilder(Context context, Source source) {
        ArrayList<Radio> radios = new ArrayList<>();
        final List<ConfigArray> configRadios = source.getArray("radios");
        // A missing array leaves the list empty. Entries keep their config order, and their title
        // and url are passed on without any check.
        if (configRadios != null) {
            for (ConfigArray configArray : configRadios) {
                final LocalizedString title = configArray.getLocalizedString("title");
                final LocalizedString url = configArray.getLocalizedString("url");
                radios.add(new Radio(title, url));
            }
        }
        // Resolved once here with get(); a missing description gives a null header text.
        LocalizedString description = source.getLocalizedString("description");
        return RadioListFragment_.builder()
                .headerText(description == null ? null : description.get())
                .radios(radios);
    }

}
