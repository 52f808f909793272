package fr.zenberel.modules.runwaymap.ui.carousel;

import android.view.View;

/**
 * Shrinks the items the further they are from the centre.
 */
public class CarouselZoomPostLayoutListener implements CarouselLayoutManager.PostLayoutListener {

    @Override
    public void transformChild(View child, float positionFromCenter, int orientation) {
        // Scale is 1 at the centre and shrinks with distance, e.g. 0.8 one item away and 0.5 four
        // items away.
        float scale = 1f / (1f + 0.25f * Math.abs(positionFromCenter));
        child.setScaleX(scale);
        child.setScaleY(scale);
    }
}
