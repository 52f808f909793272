package fr.zenberel.modules.runwaymap.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import fr.zenberel.components.runwaymap.model.Lift;
import fr.zenberel.components.runwaymap.model.Link;
import fr.zenberel.components.runwaymap.model.Slope;
import fr.zenberel.components.runwaymap.model.WayRepresentation;
import fr.zenberel.modules.common.utils.DimensUtils;

/**
 * The icon of a way (level or lift type) with a badge of its state, or a category's image.
 */
public class WayStateView extends FrameLayout {

    private final ImageView icon;
    private final ImageView state;

    public WayStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        icon = new ImageView(context);
        // A 4 dp inset on every side keeps the way icon clear of the border drawn behind it.
        int padding = DimensUtils.dipToPx(context, 4);
        icon.setPadding(padding, padding, padding, padding);
        addView(icon, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The state badge is a 12 dp square pinned to the bottom-end corner, drawn over the icon
        // because it is added second.
        int badge = DimensUtils.dipToPx(context, 12);
        state = new ImageView(context);
        addView(state, new LayoutParams(badge, badge, Gravity.BOTTOM | Gravity.END));
    }

    public void setSlopeStatus(Slope slope) {
        WayRepresentation.setSlopeImageView(slope.getLevel(), slope.getSlopeType(), icon, true);
        showState(slope.getState().getIconSlopeRes());
    }

    public void setLiftStatus(Lift lift) {
        WayRepresentation.setLiftImageView(lift.getLiftType(), icon, true);
        showState(lift.getState().getIconLiftLinkRes());
    }

    public void setLinkStatus(Link link) {
        WayRepresentation.setLinkImageView(icon, true);
        showState(link.getState().getIconLiftLinkRes());
    }

    public void setBackgroundImage(String url) {
        // Clears the background and colour filter a way icon may have left, since the same view
        // can switch from a way to an image.
        icon.setBackground(null);
        icon.setColorFilter(null);
        Picasso.get().load(url).into(icon);
        // Category images have no state, so the badge is hidden. The way setters show it again
        // through showState.
        state.setVisibility(GONE);
    }

    private void showState(int iconRes) {
        state.setImageResource(iconRes);
        state.setVisibility(VISIBLE);
    }
}
