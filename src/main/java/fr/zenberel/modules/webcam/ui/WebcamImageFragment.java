/*
 * Shows one webcam picture full-height on a black background inside a WebView, with pinch zoom.
 * The picture comes from the WebcamItem argument when one is given; otherwise the item is fetched
 * by webcamId through WebcamManager, and the callback fills in both the title and the picture. The
 * loading state is switched on before any load and switched off when the WebView finishes the
 * page, or when the fetch fails. Rotating hides the action bar in landscape and reloads the page.
 */
package fr.zenberel.modules.webcam.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import fr.zenberel.modules.common.AbstractModuleFragment;
import fr.zenberel.modules.common.cache.ApiCache;
import fr.zenberel.modules.common.cache.CacheStrategy;
import fr.zenberel.modules.common.utils.Logger;
import fr.zenberel.modules.webcam.R;
import fr.zenberel.modules.webcam.core.WebcamManager;
import fr.zenberel.modules.webcam.core.WebcamUtils;
import fr.zenberel.modules.webcam.core.model.WebcamItem;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;
import org.joda.time.DateTime;

@EFragment(R.layout.fragment_webcam_image)
public class WebcamImageFragment extends AbstractModuleFragment {

    /**
     * Only read when webcamItem is null, as the id passed to WebcamManager.getWebcam.
     */
    @FragmentArg
    String webcamId;

    /**
     * When given, no fetch is made; when null, the fetch callback fills it in.
     */
    @FragmentArg
    WebcamItem webcamItem;

    @ViewById(R.id.webview)
    WebView webView;

    /**
     * While true, a back press clears this flag and refreshes the navigation bars instead of
     * leaving the fragment.
     */
    private boolean isFullScreen = false;

    @Override
    protected void setupTopBarConfig(@NonNull Context context) {
        super.setupTopBarConfig(context);
        // The title stays null until a fetched item arrives, and the fetch callback then sets it.
        topBarConfig.setTitle(webcamItem != null ? webcamItem.getName() : null);
    }

    @AfterViews
    void afterViews() {
        // Clears the loading state switched on below only once the WebView has finished the
        // generated page, so the indicator covers the image download too.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                setLoadingState(false);
            }
        });

        // Pinch zoom is enabled, but the on-screen zoom buttons are hidden by the next line.
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);

        setLoadingState(true);

        if (webcamItem != null) {
            // Both this branch and the fetch callback pass false to getDefinition, so both paths
            // show the same definition of picture.
            loadPicture(WebcamUtils.getDefinition(webcamItem, false));
        } else {
            new WebcamManager().getWebcam(CacheStrategy.CACHE_THEN_ASYNC, webcamId, new ApiCache.Callback<WebcamItem>() {
                @Override
                public void onDataRetrieved(WebcamItem webcamItem, DateTime cachedAt, boolean isCache, Exception error) {
                    // The fetched item is kept in the field, so the fragment holds the same item
                    // it would have had as an argument.
                    WebcamImageFragment.this.webcamItem = webcamItem;
                    topBarConfig.setTitle(webcamItem.getName());
                    loadPicture(WebcamUtils.getDefinition(webcamItem, false));
                }

                // If nothing is retrieved, the loading state set above is cleared and the error told.
                @Override
                public void onDataNotRetrieved(Exception error) {
                    // Once the activity is finishing, the UI is left alone; no string or toast is
                    // requested.
                    if (isActivityFinished()) {
                        return;
                    }
                    setLoadingState(false);
                    showToast(getString(R.string.lp_common_error), Toast.LENGTH_SHORT);
                }
            });
        }
    }

    void loadPicture(String url) {

        // With a null URL, nothing is loaded into the WebView.
        if (url == null) {
            return;
        }

        Logger.debug("Showing webcam bitmap from url %s", url);

        // Without an attached activity, nothing is loaded and the bars are not refreshed.
        if (getActivity() == null) {
            return;
        }

        // Wrap the image in a page so it fills the height on a black background
        final String data = "<html><head><style>" +
                "html, body { margin: 0; padding: 0; width: 100%; height: 100%; overflow: scroll; background-color: #000;}" +
                "</style></head><body>" +
                "<img style=\"height: 100%\" src=\"" + TextUtils.htmlEncode(url) + "\"/>" +
                "</body></html>";
        // htmlEncode escapes the URL, so quotes or angle brackets in it cannot break out of the
        // src attribute.
        webView.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);

        requestNavigationBarsUpdate();
    }

    @Override
    public boolean onBackPressed() {
        if (isFullScreen) {
            isFullScreen = false;
            requestNavigationBarsUpdate();
            return true;
        }

        return super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        AppCompatActivity activity = (AppCompatActivity) getActivity();
        if (activity != null) {
            ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                // Hiding the action bar in landscape leaves the full height for the picture;
                // portrait shows it again.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    actionBar.hide();
                } else {
                    actionBar.show();
                }
            }
        }

        // Reloading lays the page out again, so the 100% height image fits the new dimensions.
        webView.reload();
    }
}
