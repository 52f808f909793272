/*
 * Robolectric test that drives UIStateDelegate through loading, data, empty and error on a bare
 * FrameLayout holding one data view. After each change it checks that only that state's view is
 * visible, and at the end that the listener heard every change in order.
 */
package fr.zenberel.modules.common.ui;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import fr.zenberel.modules.common.R;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UIStateDelegateTest {

    @Test
    public void eachStateShowsOnlyItsViewAndTellsTheListener() {
        Context context = RuntimeEnvironment.getApplication();
        FrameLayout root = new FrameLayout(context);
        View data = new View(context);
        data.setId(R.id.container);
        root.addView(data);

        UIStateDelegate delegate = new UIStateDelegate(root, R.id.container);
        List<UIStateDelegate.UIState> told = new ArrayList<>();
        delegate.setListener(told::add);
        // The loading, empty and error views are looked up in root only after the delegate is
        // built, so the delegate must have placed them there.
        View loading = root.findViewById(R.id.lp_common_state_loading);
        View empty = root.findViewById(R.id.lp_common_state_empty);
        TextView error = root.findViewById(R.id.lp_common_state_error);

        delegate.setState(UIStateDelegate.UIState.LOADING);
        assertVisible(loading, data, empty, error);

        delegate.setState(UIStateDelegate.UIState.DATA);
        assertVisible(data, loading, empty, error);

        delegate.setState(UIStateDelegate.UIState.EMPTY);
        assertVisible(empty, loading, data, error);

        // A ConnectException goes through error rather than setState, and must pick the no-network
        // message and move the state to ERROR.
        delegate.error(new ConnectException("offline"));
        assertVisible(error, loading, data, empty);
        assertEquals(context.getString(R.string.lp_common_no_network_error), error.getText().toString());
        assertEquals(UIStateDelegate.UIState.ERROR, delegate.getState());

        assertEquals(Arrays.asList(UIStateDelegate.UIState.LOADING, UIStateDelegate.UIState.DATA,
                UIStateDelegate.UIState.EMPTY, UIStateDelegate.UIState.ERROR), told);
    }

    /**
     * Hidden views must be GONE; a view left INVISIBLE fails the check.
     */
    private static void assertVisible(View shown, View... hidden) {
        assertEquals(View.VISIBLE, shown.getVisibility());
        for (View view : hidden) {
            assertEquals(View.GONE, view.getVisibility());
        }
    }
}
