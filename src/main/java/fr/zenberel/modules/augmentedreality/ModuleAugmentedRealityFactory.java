/*
 * Describes the augmented reality module to the shared factory base: getType reports
 * AUGMENTED_REALITY, and buildFragmentBuilder returns a new builder for the parent fragment,
 * ignoring the given context and source.
 */
package fr.zenberel.modules.augmentedreality;

import android.content.Context;

import fr.zenberel.modules.augmentedreality.ui.AugmentedRealityParentFragment_;
import fr.zenberel.modules.common.AbstractModuleFragment;
import fr.zenberel.modules.common.BaseModuleFactory;
import fr.zenberel.modules.common.config.Source;
import fr.zenberel.modules.common.modules.ModuleType;

import org.androidannotations.api.builder.FragmentBuilder;

public class ModuleAugmentedRealityFactory extends BaseModuleFactory {

    @Override
    public ModuleType getType() {
        return ModuleType.AUGMENTED_REALITY;
    }

    @Override
    public FragmentBuilder<?, ? extends AbstractModuleFragment> buildFragmentBuilder(Context context, Source source) {
        return AugmentedRealityParentFragment_.builder();
    }
}
