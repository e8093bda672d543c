/*
 * Prints what the app shows at start instead of asserting it. It builds MainActivity and reports
 * base.html as loaded. It then prints the toolbar title, the page's base URL and length, and every
 * javascript call made.
 */
package tube.video.downloader.rapido;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWebView;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start on the host, Robolectric: the launcher builds MainActivity, the WebView reports
 * that base.html has loaded, and what the main screen shows is printed. Run it with
 * mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        // Sets the same media info as AppHost so the sounds can be prepared; this class does not
        // extend AppHost and clears no static state.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowWebView webView = shadowOf(MainActivity.webView);
        // Reporting the page as loaded sends the calls printed below.
        webView.getWebViewClient().onPageFinished(MainActivity.webView, "file:///android_asset/");

        System.out.println("Toolbar title: " + activity.getSupportActionBar().getTitle());
        System.out.println("Page: " + webView.getLastLoadDataWithBaseURL().baseUrl + " ("
                + webView.getLastLoadDataWithBaseURL().data.length() + " characters of base.html)");
        for (String call : RecordingWebView.loadedUrls(MainActivity.webView)) {
            System.out.println("JavaScript call: " + call);
        }
    }
}
