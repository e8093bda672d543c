package tube.video.downloader.rapido;

import android.app.AlertDialog;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Starts the app as the launcher does and does the host's part: the page's commands and calls. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHost {
    protected MainActivity main;

    @Before
    public void launch() {
        // Runs first so that the activity built next starts from cleared static fields rather than
        // those left by the previous test.
        resetAppState();
        startMain();
    }

    protected void startMain() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The app keeps its state in static fields, which outlive one test in Robolectric. */
    protected void resetAppState() {
        MainActivity.webView = null;
        MainActivity.pendingPostUrl = null;
        MainActivity.activeDownloads = 0;
        MainActivity.downloadOneRunning = false;
        MainActivity.downloadTwoRunning = false;
        // Every media source is reported as 100 ms long and ready with no preparation delay, so
        // the app's sounds can be prepared and played.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
    }

    /** A video file already in the Movies folder, as a finished download leaves it. */
    protected File downloadedFile(String name) throws IOException {
        File file = MainActivity.videoStorage.getMoviesFile(name);
        file.getParentFile().mkdirs();
        // Fails the test if the file already existed, so each test works from a file it created
        // itself.
        assertTrue(file.createNewFile());
        return file;
    }

    static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Runs the tasks the click posted to the main looper before the test checks the outcome.
        shadowOf(getMainLooper()).idle();
    }

    /** The items of a saved comma-separated list, sorted, without empty ones. */
    static String items(String list) {
        // Sorting makes the check independent of the order the app stores ids in; for example
        // ",12,1" becomes "1,12".
        return Arrays.stream(list.split(",")).filter(item -> !item.isEmpty()).sorted().collect(Collectors.joining(","));
    }

    /** What the page sends when one of its controls is used. */
    protected void pageCommand(WebView webView, String url) {
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
    }

    protected String lastPageCall(WebView webView) {
        List<String> calls = pageCalls(webView);
        // Null when the app has loaded nothing on this WebView yet.
        return calls.isEmpty() ? null : calls.get(calls.size() - 1);
    }

    /** The JavaScript calls the app has made on the page. */
    protected List<String> pageCalls(WebView webView) {
        return RecordingWebView.loadedUrls(webView);
    }
}
