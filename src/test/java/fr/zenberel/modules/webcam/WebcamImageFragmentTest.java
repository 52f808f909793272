/*
 * Launches the main activity on source 12 against the local content server and checks the webcam
 * screen. With the server up, the WebView is given HTML whose img src is the entry's picture, and
 * the action bar shows the entry's name. With the server stopped, loading ends in the common error
 * toast and the loading view is gone.
 */
package fr.zenberel.modules.webcam;

import static fr.zenberel.stubs.Screens.launch;
import static fr.zenberel.stubs.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import fr.zenberel.app.MainActivity_;
import fr.zenberel.stubs.ContentServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebcamImageFragmentTest {

    @Rule
    public final ContentServerRule contentServer = new ContentServerRule();

    @Test
    public void theWebcamOfTheEntryShowsItsPictureUnderItsName() throws InterruptedException {
        MainActivity_ activity = launch(12).get();
        ShadowWebView webView = shadowOf((WebView) activity.findViewById(R.id.webview));
        // Polls at most 40 times, each a 50 ms sleep then a main-looper idle, so about 2 s, and
        // leaves as soon as loadDataWithBaseURL has been called.
        for (int i = 0; i < 40 && webView.getLastLoadDataWithBaseURL() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertTrue(webView.getLastLoadDataWithBaseURL().data.contains("src=\"https://webcams.example/zenberel/summit.jpg\""));
        assertEquals("Summit", activity.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void aWebcamThatCannotBeFetchedEndsLoadingWithAnError() {
        // Stopped before launch, so the very first request already fails.
        contentServer.server().stop();
        MainActivity_ activity = launch(12).get();
        waitFor(() -> ShadowToast.getTextOfLatestToast());

        assertEquals(activity.getString(fr.zenberel.modules.common.R.string.lp_common_error), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(fr.zenberel.app.R.id.lp_app_loading).getVisibility());
    }
}
