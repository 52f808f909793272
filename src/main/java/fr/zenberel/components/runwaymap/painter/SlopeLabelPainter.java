/*
 * Resolves the level's colour resource through the context and hands it to LabelPainter, which
 * does all the drawing; level must not be null.
 */
package fr.zenberel.components.runwaymap.painter;

import android.content.Context;
import android.graphics.PointF;

import androidx.core.content.ContextCompat;

import fr.zenberel.components.runwaymap.model.SlopeLevel;

/**
 * A slope's name, in the colour of its level.
 */
public class SlopeLabelPainter extends LabelPainter {

    public SlopeLabelPainter(Context context, PointF position, Float orientation, String name, SlopeLevel level) {
        super(position, orientation, name, ContextCompat.getColor(context, level.getColorRes()));
    }
}
