package fr.zenberel.modules.common.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import fr.zenberel.modules.common.R;
import fr.zenberel.modules.common.utils.Logger;

import java.io.InterruptedIOException;
import java.net.SocketException;
import java.net.UnknownHostException;

/**
 * Shows one view per screen state (loading, data, empty, error, permissions) and hides the others.
 */
public class UIStateDelegate {

    public enum UIState {
        LOADING, DATA, EMPTY, ERROR, PERMISSIONS
    }

    public interface OnStateChangeListener {
        void onStateChange(UIState state);
    }

    private final View loading;
    private final View data;
    private final View empty;
    private final View error;
    private final View permissions;
    /**
     * Null until the first setState.
     */
    private UIState state;
    private OnStateChangeListener listener;

    /**
     * Any view may be null: that state then only hides the others.
     */
    public UIStateDelegate(View loading, View data, View empty, View error, View permissions) {
        this.loading = loading;
        this.data = data;
        this.empty = empty;
        this.error = error;
        this.permissions = permissions;
    }

    /**
     * Puts the data view of root in a frame that also holds a progress bar and the empty and error
     * messages; the frame takes the data view's place and layout params in its parent.
     */
    public UIStateDelegate(View root, int dataViewId) {
        // Needs a view with this id under root whose parent is a ViewGroup.
        data = root.findViewById(dataViewId);
        ViewGroup parent = (ViewGroup) data.getParent();
        int index = parent.indexOfChild(data);
        // Read before removal, so the frame gets the data view's size rules and position.
        ViewGroup.LayoutParams params = data.getLayoutParams();
        FrameLayout frame = (FrameLayout) LayoutInflater.from(root.getContext())
                .inflate(R.layout.lp_common_ui_state, parent, false);
        // The view is removed before it is added to the frame, because a view can have only one
        // parent.
        parent.removeViewAt(index);
        // At index 0 it is drawn below the state views in the frame.
        frame.addView(data, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        parent.addView(frame, index, params);
        loading = frame.findViewById(R.id.lp_common_state_loading);
        empty = frame.findViewById(R.id.lp_common_state_empty);
        error = frame.findViewById(R.id.lp_common_state_error);
        // This frame has no permissions view, so PERMISSIONS only hides the others.
        permissions = null;
    }

    public void setListener(OnStateChangeListener listener) {
        this.listener = listener;
    }

    public UIState getState() {
        return state;
    }

    public void setState(UIState state) {
        this.state = state;
        // At most one view stays visible, and a null state hides all of them. The listener is
        // called even when the state did not change.
        show(loading, state == UIState.LOADING);
        show(data, state == UIState.DATA);
        show(empty, state == UIState.EMPTY);
        show(error, state == UIState.ERROR);
        show(permissions, state == UIState.PERMISSIONS);
        if (listener != null) {
            listener.onStateChange(state);
        }
    }

    /**
     * Error state with a message for the cause: a network failure or any other error.
     */
    public void error(Exception e) {
        Logger.warn("error state", e);
        // The message is set before setState, so the error view shows the right text as it
        // appears.
        setErrorMessage(isNetworkError(e) ? R.string.lp_common_no_network_error : R.string.lp_common_error);
        setState(UIState.ERROR);
    }

    public void error() {
        setErrorMessage(R.string.lp_common_error);
        setState(UIState.ERROR);
    }

    private void setErrorMessage(int message) {
        // Only a TextView gets the message; any other error view is just shown.
        if (error instanceof TextView) {
            ((TextView) error).setText(message);
        }
    }

    /**
     * A connection that failed; not an answer that came and failed (an HTTP error, unreadable data).
     */
    private static boolean isNetworkError(Throwable e) {
        // Walks the whole cause chain, so a wrapped network failure still counts.
        // SocketTimeoutException is an InterruptedIOException, so timeouts count too.
        for (Throwable cause = e; cause != null; cause = cause.getCause()) {
            if (cause instanceof SocketException || cause instanceof UnknownHostException || cause instanceof InterruptedIOException) {
                return true;
            }
        }
        return false;
    }

    private static void show(View view, boolean visible) {
        if (view != null) {
            // GONE rather than INVISIBLE, so hidden views take no space.
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Shows the state of the last update on the icon: blinking while loading, then done or failed.
     */
    public static void setUpdateIcon(final ImageView icon, final UIState state) {
        if (icon == null || state == null) {
            return;
        }
        // Posted, so it may be called from any thread and takes effect on the UI thread in call
        // order.
        icon.post(() -> {
            // Stops the blink of an earlier LOADING state.
            icon.clearAnimation();
            if (state == UIState.LOADING) {
                icon.setImageResource(R.drawable.lp_common_update_loading_orange);
                icon.startAnimation(AnimationUtils.loadAnimation(icon.getContext(), R.anim.lp_common_infinite_fade_off_on));
            } else {
                // EMPTY, ERROR and PERMISSIONS all show the failed icon.
                icon.setImageResource(state == UIState.DATA ? R.drawable.lp_common_update_data_green
                        : R.drawable.lp_common_update_error_red);
            }
        });
    }
}
