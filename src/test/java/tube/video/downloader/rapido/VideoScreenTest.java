/*
 * Tests ConteudoVideo, the video screen that the page's play-start command opens. Each test passes
 * the command to the main WebView, takes the intent MainActivity started, and builds ConteudoVideo
 * from it. The screen's page is MainActivity.secondaryWebView, and later commands are sent there.
 * The tests check where the video plays from and the related-videos call. They also check which
 * commands close the screen and that removing, downloading, sending and rating work as they do on
 * the main screen.
 */
package tube.video.downloader.rapido;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.VideoView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class VideoScreenTest extends AppHost {
    static final String MEDIA = "http://localhost:8080/media/3.mp4";
    /**
     * Plays video 3 from MEDIA with the go sound.
     */
    static final String PLAY = "app://cmd/-/play-start/-/3/-/" + MEDIA + "/-/sound-go/-/";

    private ConteudoVideo play(String command) {
        pageCommand(MainActivity.webView, command);
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Fails unless the command started the video screen; the same intent is then used to build
        // it.
        assertEquals(ConteudoVideo.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ConteudoVideo.class, intent).setup().get();
    }

    @Test
    public void playingAVideoOpensItsScreenOnTheUrlWithItsRelatedVideos() {
        ConteudoVideo video = play(PLAY);

        VideoView videoView = (VideoView) video.findViewById(R.id.VideoView01);
        assertEquals(MEDIA, shadowOf(videoView).getVideoURIString());
        // Reporting the video as prepared makes the screen start it.
        shadowOf(videoView).getOnPreparedListener().onPrepared(null);
        assertEquals(ShadowVideoView.START, shadowOf(videoView).getCurrentVideoState());

        // Related videos are asked for only once the screen's page reports it has loaded.
        shadowOf(MainActivity.secondaryWebView).getWebViewClient().onPageFinished(MainActivity.secondaryWebView, "file:///android_asset/");
        // Expects the API base with the screen's language, then 'videos', '0' and the video id 3.
        assertEquals("javascript:set_relateds('http://localhost:8080/apis/APPS_news/token/tube.video.downloader.rapido/lang/"
                + ConteudoVideo.language + "/','videos','0','3');", lastPageCall(MainActivity.secondaryWebView));
    }

    @Test
    public void aDownloadedVideoPlaysFromItsFile() throws Exception {
        File file = downloadedFile("video-3.mp4");

        ConteudoVideo video = play(PLAY);

        // With the file present, the video plays from its path instead of the URL.
        assertEquals(file.getPath(), shadowOf((VideoView) video.findViewById(R.id.VideoView01)).getVideoPath());
    }

    @Test
    public void itsCommandsThatLeadElsewhereCloseTheVideoScreen() {
        // Each row holds a command sent from the video screen and the expected data of the
        // activity it starts; null marks another video screen.
        String[][] commands = {
                {"app://cmd/-/play-start/-/4/-/http://localhost:8080/media/4.mp4/-/sound-go/-/", null},
                {"app://cmd/-/play-start-site/-/3/-/https://example.com/3/-/sound-click/-/", "https://example.com/3"},
                {"app://cmd/-/open-site/-/6/-/https://example.com/6/-/sound-click/-/", "https://example.com/6"},
                {"app://cmd/-/open-app/-/7/-/com.example.editor/-/sound-click/-/", "market://details?id=com.example.editor"},
        };
        for (String[] command : commands) {
            // A fresh screen is built each round, since each command finishes the one before.
            ConteudoVideo video = play(PLAY);

            pageCommand(MainActivity.secondaryWebView, command[0]);

            Intent next = shadowOf(video).getNextStartedActivity();
            if (command[1] == null) {
                assertEquals(ConteudoVideo.class.getName(), next.getComponent().getClassName());
                // Playing another video starts a new screen with its id and source as extras.
                assertEquals("4", next.getStringExtra("video_id"));
                assertEquals("http://localhost:8080/media/4.mp4", next.getStringExtra("source"));
            } else {
                assertEquals(Intent.ACTION_VIEW, next.getAction());
                assertEquals(command[1], next.getDataString());
            }
            // Every one of these commands finishes the video screen.
            assertTrue(video.isFinishing());
        }
    }

    @Test
    public void theCloseButtonAndTheUpArrowCloseTheVideoScreen() {
        ConteudoVideo video = play(PLAY);
        video.findViewById(R.id.button2).performClick();
        assertTrue(video.isFinishing());

        ConteudoVideo other = play(PLAY);
        Toolbar toolbar = (Toolbar) other.findViewById(R.id.toolbar);
        // The up arrow is the toolbar's ImageButton child, so clicking every such child reaches
        // it.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            if (child instanceof ImageButton) {
                child.performClick();
            }
        }
        assertTrue(other.isFinishing());
    }

    @Test
    public void onTheVideoScreenRemovingDownloadingSendingAndRatingWorkAsOnTheMainScreen() throws Exception {
        ConteudoVideo video = play(PLAY);
        // The list holds 10 and 1, so removing 1 must leave 10.
        video.savePreference("meus_downloads_videos", "10,1");
        File removed = downloadedFile("video-1.mp4");
        File sent = downloadedFile("video-5.mp4");

        pageCommand(MainActivity.secondaryWebView, "app://cmd/-/remove-item/-/1/-/sound-trash/-/");
        assertEquals("10", items(video.getPreference("meus_downloads_videos")));
        assertFalse(removed.exists());

        // video-5.mp4 already exists, so this download finishes at once and its id is added to the
        // list.
        pageCommand(MainActivity.secondaryWebView, "app://cmd/-/download-start/-/5/-/http://localhost:8080/media/5.mp4/-/sound-click/-/");
        assertEquals("10,5", items(video.getPreference("meus_downloads_videos")));
        // The finish call goes to the main page, not to the video screen's page.
        assertEquals("javascript:download_finish('5');", lastPageCall(MainActivity.webView));

        pageCommand(MainActivity.secondaryWebView, "app://cmd/-/send-video/-/5/-/http://localhost:8080/media/5.mp4/-/40/-/sound-click/-/");
        // Takes the send intent from inside the chooser.
        Intent send = shadowOf(video).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(sent), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("Categoria 40" + MainPageCommandsTest.STORE_LINK, send.getStringExtra(Intent.EXTRA_TEXT));

        pageCommand(MainActivity.secondaryWebView, "app://cmd/-/avaliar/-/4/-/sound-win/-/");
        assertEquals("4", video.getPreference("rate"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A rating of 4 leads to the store through the positive button here too.
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(MainPageCommandsTest.STORE_PAGE, shadowOf(video).getNextStartedActivity().getDataString());
    }
}
