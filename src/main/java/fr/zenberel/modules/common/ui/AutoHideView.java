package fr.zenberel.modules.common.ui;

import android.view.Gravity;
import android.view.View;

/**
 * Shows a view for a while, then slides it out towards its edge (Gravity.TOP or Gravity.BOTTOM).
 */
public class AutoHideView {

    private static final int ANIMATION_DURATION = 300;

    private final View view;
    private final int displayDuration;
    private final int gravity;
    private final Runnable hide = this::slideOut;

    public AutoHideView(View view, int displayDuration, int gravity) {
        this.view = view;
        this.displayDuration = displayDuration;
        this.gravity = gravity;
    }

    /**
     * Shows the view again and restarts its display time.
     */
    public void show() {
        // Drops any pending hide, so repeated calls restart the full display time instead of
        // stacking timers.
        view.removeCallbacks(hide);
        view.setVisibility(View.VISIBLE);
        view.animate().translationY(0).setDuration(ANIMATION_DURATION);
        view.postDelayed(hide, displayDuration);
    }

    /**
     * Hides the view at once.
     */
    public void forceHide() {
        // Cancelling stops a running slide-out and its end action, so only the hide below takes
        // effect.
        view.removeCallbacks(hide);
        view.animate().cancel();
        view.setVisibility(View.INVISIBLE);
    }

    private void slideOut() {
        // Slides by the view's full height: down past the bottom edge for Gravity.BOTTOM,
        // otherwise up. A 120 px view ends at 120 or -120.
        float offset = gravity == Gravity.BOTTOM ? view.getHeight() : -view.getHeight();
        // the end action does not run when a new show cancels the slide
        view.animate().translationY(offset).setDuration(ANIMATION_DURATION)
                .withEndAction(() -> view.setVisibility(View.INVISIBLE));
    }
}
