package fr.zenberel.modules.bestway.ui.view;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * A frame as high as it is wide, the larger of its two measured sides.
 */
public class SquareFrameLayout extends FrameLayout {

    public SquareFrameLayout(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The first pass learns the natural sides. The second forces both sides to the larger one,
        // so 300×200 becomes 300×300, even beyond what the parent offered.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int size = MeasureSpec.makeMeasureSpec(Math.max(getMeasuredWidth(), getMeasuredHeight()), MeasureSpec.EXACTLY);
        super.onMeasure(size, size);
    }
}
