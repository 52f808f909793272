package fr.zenberel.stubs;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import fr.zenberel.app.MainActivity_;
import fr.zenberel.app.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's screens as the tests use them: started, let to settle while the stand-in answers, their
 * views, texts and pixels read.
 */
public class Screens {

    /**
     * Starts the app, opening the source when it is not 0.
     */
    public static ActivityController<MainActivity_> launch(long sourceId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity_.class);
        if (sourceId != 0) {
            intent.putExtra(MainActivity_.SOURCE_ID_EXTRA, sourceId);
        }
        return Robolectric.buildActivity(MainActivity_.class, intent).setup();
    }

    /**
     * Lets the stand-in answer: each pass sleeps 50 ms, then runs what the main thread has due.
     */
    public static void idle(int passes) {
        for (int i = 0; i < passes; i++) {
            sleep();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * idle(passes), each pass drawing a frame as the display would (Robolectric draws none), for
     * the views that load on their draw; gives the last frame.
     */
    public static Bitmap settle(Activity activity, int passes) {
        View root = activity.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < passes; i++) {
            idle(1);
            root.draw(new Canvas(screen));
        }
        return screen;
    }

    /**
     * Lets the stand-in answer (50 ms), then runs the main thread 20 ms on, timed work included.
     */
    public static void tick() {
        sleep();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    private static void sleep() {
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Lets the stand-in answer and the main thread run, a tick at a time, until the value is there
     * (not null or false).
     */
    public static <T> T waitFor(Supplier<T> value) {
        for (int i = 0; i < 200; i++) {
            T found = value.get();
            if (found != null && !Boolean.FALSE.equals(found)) {
                return found;
            }
            tick();
        }
        fail("Nothing came");
        return null;
    }

    /**
     * The next dialog shown after the given one.
     */
    public static AlertDialog waitForDialog(Dialog previous) {
        return (AlertDialog) waitFor(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != previous && dialog != null && dialog.isShowing() ? dialog : null;
        });
    }

    public static <T extends View> List<T> find(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    /**
     * The texts shown under root, in order.
     */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        for (TextView view : find(root, TextView.class)) {
            if (view.isShown()) {
                texts.add(view.getText().toString());
            }
        }
        return texts;
    }

    /**
     * The names (R.id.name) the rows of the list show, in order.
     */
    public static List<String> rowNames(ViewGroup list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.name)).getText().toString());
        }
        return names;
    }

    /**
     * Taps the dashboard or list row titled so.
     */
    public static void tapRow(View root, String title) {
        for (TextView view : find(root, TextView.class)) {
            if (view.isShown() && title.equals(view.getText().toString())) {
                ((View) view.getParent()).performClick();
                tick();
                return;
            }
        }
        fail("No row " + title + " in " + texts(root));
    }

    /**
     * The screen's pixel dx, dy view pixels off the point, the point in the view's coordinates.
     */
    public static int pixel(Bitmap screen, View view, PointF point, int dx, int dy) {
        int[] origin = new int[2];
        view.getLocationInWindow(origin);
        return screen.getPixel(origin[0] + (int) point.x + dx, origin[1] + (int) point.y + dy);
    }

    /**
     * Whether each channel of actual is less than tolerance off expected's.
     */
    public static boolean near(int expected, int actual, int tolerance) {
        return Math.abs(Color.red(expected) - Color.red(actual)) < tolerance
                && Math.abs(Color.green(expected) - Color.green(actual)) < tolerance
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < tolerance;
    }

    public static void assertColor(int expected, int actual, int tolerance) {
        assertTrue(String.format("#%08X is not #%08X", actual, expected), near(expected, actual, tolerance));
    }
}
