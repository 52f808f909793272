/*
 * Plugs the webcam module into the module framework: getType reports WEBCAM, and
 * buildFragmentBuilder turns a configuration Source into a builder for WebcamImageFragment_.
 */
package fr.zenberel.modules.webcam;

import android.content.Context;

import fr.zenberel.modules.common.AbstractModuleFragment;
import fr.zenberel.modules.common.BaseModuleFactory;
import fr.zenberel.modules.common.config.Source;
import fr.zenberel.modules.common.modules.ModuleType;
import fr.zenberel.modules.webcam.ui.WebcamImageFragment_;

import org.androidannotations.api.builder.FragmentBuilder;

public class ModuleWebcamFactory extends BaseModuleFactory {
    @Override
    public ModuleType getType() {
        return ModuleType.WEBCAM;
    }

    @Override
    public FragmentBuilder<?, ? extends AbstractModuleFragment> buildFragmentBuilder(Context context, Source source) {
        // Only the source's "webcamId" string is copied into the arguments; the caller can still
        // chain other builder setters before build().
        return WebcamImageFragment_.builder().webcamId(source.getString("webcamId"));
    }
}
