/*
 * Tests the app's download flow, which the page starts with download-start commands. Two downloads
 * can run at once, one on each of MainActivity's two DownloadManager handles, and a third is
 * refused until one of them ends. The app follows progress, success, failure and removal on its
 * own threads, and these reach the page as javascript calls, so the tests poll for them. A video
 * whose file is already in Movies finishes without any request being made.
 */
package tube.video.downloader.rapido;

import android.app.DownloadManager;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.net.Uri;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Installs the adjusted DownloadManager shadow for every test in this class.
 */
@Config(shadows = DownloadTest.AndroidDownloadManager.class)
public class DownloadTest extends AppHost {

    /**
     * Robolectric's DownloadManager, made to answer as Android's does: a total size of -1 until the
     * server has sent it, and the size columns readable with getInt too.
     */
    @Implements(DownloadManager.class)
    public static class AndroidDownloadManager extends ShadowDownloadManager {
        @Override
        @Implementation
        protected long enqueue(DownloadManager.Request request) {
            // Starts every request with a total size of -1, so the app's tracking has to cope with
            // an unknown size until a test sets a real one.
            shadowOf(request).setTotalSize(-1);
            return super.enqueue(request);
        }

        @Override
        @Implementation
        protected Cursor query(DownloadManager.Query query) {
            // Wraps the shadow's cursor so that size columns read with getInt give the same values
            // as getLong.
            return new CursorWrapper(super.query(query)) {
                @Override
                public int getInt(int column) {
                    // Every column except status is read as a long and cast; for example, a
                    // bytes-so-far of 500 read with getInt returns 500.
                    return column == getColumnIndex(DownloadManager.COLUMN_STATUS) ? super.getInt(column) : (int) getLong(column);
                }
            };
        }
    }

    static String downloadStart(int id) {
        // Builds the page's download command: the command name, the video id, the media URL and
        // the sound to play, each separated by /-/.
        return "app://cmd/-/download-start/-/" + id + "/-/" + media(id) + "/-/sound-click/-/";
    }

    static String media(int id) {
        return "http://localhost:8080/media/" + id + ".mp4";
    }

    @Test
    public void twoDownloadsRunAtOnceReportProgressAndFinishAndAThirdWaits() throws Exception {
        pageCommand(MainActivity.webView, downloadStart(7));
        // The id goes into the saved downloads list as soon as the download starts.
        assertEquals("7", items(main.getLabel("meus_downloads_videos")));
        // The first download is enqueued on downloadManager under downloadIdA.
        DownloadManager.Request first = shadowOf(MainActivity.downloadManager).getRequest(MainActivity.downloadIdA);
        assertEquals(Uri.parse(media(7)), shadowOf(first).getUri());
        assertTrue(shadowOf(first).getDestination().getPath().endsWith("/Movies/video-7.mp4"));

        pageCommand(MainActivity.webView, downloadStart(8));
        // The second download uses downloadManagerAlt and downloadIdB, which is what lets two
        // downloads run at once.
        DownloadManager.Request second = shadowOf(MainActivity.downloadManagerAlt).getRequest(MainActivity.downloadIdB);
        assertTrue(shadowOf(second).getDestination().getPath().endsWith("/Movies/video-8.mp4"));
        assertEquals(2, MainActivity.activeDownloads);

        pageCommand(MainActivity.webView, downloadStart(9));
        // With both places taken, the user sees a wait dialog, the page is told the video was
        // refused, and no new request is made.
        assertEquals("Por favor, Aguarde...", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertEquals("javascript:download_recusado('9');", lastPageCall(MainActivity.webView));
        assertEquals(2, shadowOf(MainActivity.downloadManager).getRequestCount());

        // A known total with half of it received lets the tracking thread post a progress call;
        // the expected value is the one the app sends for these sizes.
        shadowOf(first).setTotalSize(1000);
        shadowOf(first).setBytesSoFar(500);
        awaitPageCall("javascript:download_progress('7','60');");
        // Success ends the first download: the page gets download_finish, the win sound plays and
        // one place is freed.
        shadowOf(first).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        awaitPageCall("javascript:download_finish('7');");
        assertTrue(MainActivity.winSound.isPlaying());
        assertFalse(MainActivity.downloadOneRunning);
        assertEquals(1, MainActivity.activeDownloads);

        // The refused video can now start, and it takes the freed first place under downloadIdA.
        pageCommand(MainActivity.webView, downloadStart(9));
        DownloadManager.Request third = shadowOf(MainActivity.downloadManager).getRequest(MainActivity.downloadIdA);
        assertTrue(shadowOf(third).getDestination().getPath().endsWith("/Movies/video-9.mp4"));

        shadowOf(second).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        shadowOf(third).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        awaitPageCall("javascript:download_finish('8');");
        awaitPageCall("javascript:download_finish('9');");
        assertEquals(0, MainActivity.activeDownloads);
        assertFalse(MainActivity.downloadTwoRunning);
    }

    @Test
    public void aFailedOrRemovedDownloadEndsTellsThePageAndFreesItsPlace() throws Exception {
        pageCommand(MainActivity.webView, downloadStart(7));
        pageCommand(MainActivity.webView, downloadStart(8));

        shadowOf(shadowOf(MainActivity.downloadManager).getRequest(MainActivity.downloadIdA)).setStatus(DownloadManager.STATUS_FAILED);
        // A download removed from the manager is reported to the page as failed, just like one
        // whose status is FAILED.
        MainActivity.downloadManagerAlt.remove(MainActivity.downloadIdB);

        awaitPageCall("javascript:download_failed('7');");
        awaitPageCall("javascript:download_failed('8');");
        assertEquals(0, MainActivity.activeDownloads);
        assertFalse(MainActivity.downloadOneRunning);
        assertFalse(MainActivity.downloadTwoRunning);
    }

    @Test
    public void aVideoWhoseFileIsThereFinishesAtOnce() throws Exception {
        // The file this download would write is already there.
        downloadedFile("video-5.mp4");

        pageCommand(MainActivity.webView, downloadStart(5));

        assertEquals("javascript:download_finish('5');", lastPageCall(MainActivity.webView));
        // No request is made and no place is taken, and the page is told at once that the download
        // finished.
        assertEquals(0, shadowOf(MainActivity.downloadManager).getRequestCount());
        assertEquals(0, MainActivity.activeDownloads);
        assertFalse(MainActivity.downloadOneRunning);
    }

    /** The downloads are followed on threads of their own, which post to the main thread. */
    private void awaitPageCall(String call) throws InterruptedException {
        // Polls for up to about ten seconds (1000 rounds of 10 ms), idling the main looper each
        // round so that posts from the tracking threads reach the WebView.
        for (int i = 0; i < 1000 && !pageCalls(MainActivity.webView).contains(call); i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
        // If the call never arrives, its text is the failure message.
        assertTrue(call, pageCalls(MainActivity.webView).contains(call));
    }
}
