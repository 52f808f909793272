package fr.zenberel.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import fr.zenberel.stubs.ContentServerRule;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Not a test: "starts the app" under Robolectric, saves a screenshot and prints the view tree.
 * Its name does not match surefire's default includes, so plain `mvn test` skips it. Run:
 *   mvn -q test -Dtest=AppLauncher [-Dsource=ID] [-Dactivity=fr.zenberel.app.OtherActivity]
 * -Dsource opens the screen of that source (module entry of src/main/assets/config.json).
 * The app runs against the stand-in content server (stubs/), started first.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {

    /**
     * The content server runs while the launch runs.
     */
    @Rule
    public final ContentServerRule contentServer = new ContentServerRule();

    @Test
    public void launch() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        String name = System.getProperty("activity");
        // With -Dactivity the named class is started; otherwise the package's launcher intent is
        // used.
        Intent intent = name != null && !name.isEmpty()
                ? new Intent().setClassName(ctx, name)
                : ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        String source = System.getProperty("source");
        if (source != null && !source.isEmpty()) {
            // A source that is not a number throws NumberFormatException.
            intent.putExtra(MainActivity_.SOURCE_ID_EXTRA, Long.parseLong(source));
        }
        // The activity class comes from the intent's component.
        Activity activity = start(Class.forName(intent.getComponent().getClassName()), intent);
        View root = activity.getWindow().getDecorView();
        // The qualifiers give 360 by 640 dp at xhdpi, 2 pixels per dp, so about 720 by 1280
        // pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // lets the data asked of the stand-in arrive before the screenshot; each pass draws a
        // frame as a display would (Robolectric draws none), for views that load on their draw
        for (int i = 0; i < 30; i++) {
            // 30 passes of 100 ms wait about 3 seconds in all.
            Thread.sleep(100);
            // Runs the tasks queued on the main looper, which do not run on their own here.
            shadowOf(Looper.getMainLooper()).idle();
            root.draw(new Canvas(bitmap));
        }
        // Relative to the working directory, the module's directory under Maven.
        File out = new File("target/screenshots/" + activity.getClass().getSimpleName() + ".png");
        out.getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(out)) {
            // The quality of 100 has no effect on PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("Started " + activity.getClass().getName() + ", screenshot " + out.getAbsolutePath());
        dump(root, "");
    }

    /**
     * The cast is unchecked: the class comes from a name read at run time.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> Activity start(Class<?> cls, Intent intent) {
        // setup runs the activity through create, start, resume and visible.
        return Robolectric.buildActivity((Class<T>) cls, intent).setup().get();
    }

    private static void dump(View v, String indent) {
        // Hidden and gone views are skipped with all their children.
        if (v.getVisibility() != View.VISIBLE) return;
        String id = v.getId() != View.NO_ID ? " #" + v.getResources().getResourceEntryName(v.getId()) : "";
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        System.out.println(indent + v.getClass().getSimpleName() + id + text);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent + "  ");
        }
    }
}
