/*
 * Keeps, in order, every URL the app passes to loadUrl on a WebView, so tests can read back the
 * javascript calls sent to the page.
 */
package tube.video.downloader.rapido;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

/** Robolectric's WebView shadow, keeping every URL the app loads (its JavaScript calls to the page). */
@Implements(WebView.class)
public class RecordingWebView extends ShadowWebView {
    public final List<String> loadedUrls = new ArrayList<String>();

    public static List<String> loadedUrls(WebView webView) {
        // Works only where this class is the WebView's active shadow; otherwise the cast fails.
        return ((RecordingWebView) Shadow.extract(webView)).loadedUrls;
    }

    @Override
    @Implementation
    protected void loadUrl(String url) {
        loadedUrls.add(url);
        // Still passes the URL to the usual shadow, so its own record of loads is unchanged.
        super.loadUrl(url);
    }
}
