package tube.video.downloader.rapido;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.customtabs.CustomTabsIntent;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainPageCommandsTest extends AppHost {
    static final String STORE_PAGE = "market://details?id=tube.video.downloader.rapido";
    /**
     * The leading space is part of the text the app appends after a share message.
     */
    static final String STORE_LINK = " https://play.google.com/store/apps/details?id=tube.video.downloader.rapido";

    @Test
    public void eachSoundCommandPlaysItsSound() {
        // sound-click leaves clickSound not playing; sound-go is the command that starts it.
        pageCommand(MainActivity.webView, "app://cmd/-/sound-click/-/");
        assertFalse(MainActivity.clickSound.isPlaying());

        pageCommand(MainActivity.webView, "app://cmd/-/sound-go/-/");
        assertTrue(MainActivity.clickSound.isPlaying());
        pageCommand(MainActivity.webView, "app://cmd/-/sound-trash/-/");
        assertTrue(MainActivity.trashSound.isPlaying());
        assertFalse(MainActivity.winSound.isPlaying());
        pageCommand(MainActivity.webView, "app://cmd/-/sound-win/-/");
        assertTrue(MainActivity.winSound.isPlaying());
    }

    @Test
    public void sharingTheAppOrAUrlOffersAChooserWithTheText() {
        pageCommand(MainActivity.webView, "app://cmd/-/shareapp/-/sound-click/-/");
        assertEquals("Baixe vídeos com este aplicativo:" + STORE_LINK, sharedText(nextChooser()));

        // share-url shares the URL that follows the id, with nothing appended.
        pageCommand(MainActivity.webView, "app://cmd/-/share-url/-/3/-/https://example.com/3/-/sound-click/-/");
        assertEquals("https://example.com/3", sharedText(nextChooser()));
    }

    @Test
    public void aRatingIsSavedAndItsDialogLeadsToTheStorePage() {
        // A rating of 2 is saved under rate and shows the low-rating dialog.
        pageCommand(MainActivity.webView, "app://cmd/-/avaliar/-/2/-/sound-win/-/");
        AlertDialog low = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("2", main.getLabel("rate"));
        assertEquals("Que pena!", shadowOf(low).getTitle());
        assertEquals(main.getString(R.string.avalie_o_negative), shadowOf(low).getMessage());
        assertEquals("Ficar", low.getButton(DialogInterface.BUTTON_POSITIVE).getText());
        // Even in the low-rating dialog, the negative button leads to the store page.
        press(low, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(STORE_PAGE, shadowOf(main).getNextStartedActivity().getDataString());

        pageCommand(MainActivity.webView, "app://cmd/-/avaliar/-/4/-/sound-win/-/");
        AlertDialog medium = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.avalie_o_medium), shadowOf(medium).getMessage());
        // For a rating of 4, the positive button opens the store.
        press(medium, DialogInterface.BUTTON_POSITIVE);
        assertEquals(STORE_PAGE, shadowOf(main).getNextStartedActivity().getDataString());

        pageCommand(MainActivity.webView, "app://cmd/-/avaliar/-/5/-/sound-win/-/");
        assertEquals("5", main.getLabel("rate"));
        // A rating of 5 gets the positive message and an Avaliar button.
        assertEquals(main.getString(R.string.avalie_o_positive), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertEquals("Avaliar", ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).getText());

        pageCommand(MainActivity.webView, "app://cmd/-/goloja/-/sound-click/-/");
        assertEquals(STORE_PAGE, shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void sitesOpenInACustomTabAndAppsOnTheirStorePage() {
        // play-start-site and open-site both open the URL in a Custom Tab, which carries the
        // session extra.
        pageCommand(MainActivity.webView, "app://cmd/-/play-start-site/-/3/-/https://example.com/3/-/sound-click/-/");
        Intent site = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("https://example.com/3", site.getDataString());
        assertTrue(site.hasExtra(CustomTabsIntent.EXTRA_SESSION));

        pageCommand(MainActivity.webView, "app://cmd/-/open-site/-/6/-/https://example.com/6/-/sound-click/-/");
        Intent otherSite = shadowOf(main).getNextStartedActivity();
        assertEquals("https://example.com/6", otherSite.getDataString());
        assertTrue(otherSite.hasExtra(CustomTabsIntent.EXTRA_SESSION));

        // open-app opens the named package's page in the store rather than the app itself.
        pageCommand(MainActivity.webView, "app://cmd/-/open-app/-/7/-/com.example.editor/-/sound-click/-/");
        assertEquals("market://details?id=com.example.editor", shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void aDownloadedVideoIsSentWithItsCategoryText() {
        // The fields are the id, the media URL and the category; the file sent is video-<id>.mp4
        // in Movies, found by the id.
        pageCommand(MainActivity.webView, "app://cmd/-/send-video/-/3/-/http://localhost:8080/media/3.mp4/-/40/-/sound-click/-/");

        Intent send = nextChooser();
        assertEquals("video/mp4", send.getType());
        assertEquals(Uri.fromFile(MainActivity.videoStorage.getMoviesFile("video-3.mp4")), send.getParcelableExtra(Intent.EXTRA_STREAM));
        // The text is the category label followed by the store link.
        assertEquals("Categoria 40" + STORE_LINK, sharedText(send));
    }

    @Test
    public void removingAVideoTakesOnlyItsIdOutAndDeletesOnlyItsFile() throws Exception {
        // One id is a prefix of the other, so removing 1 must not touch 12.
        main.putLabel("meus_downloads_videos", "12,1");
        File removed = downloadedFile("video-1.mp4");
        File kept = downloadedFile("video-12.mp4");

        pageCommand(MainActivity.webView, "app://cmd/-/remove-item/-/1/-/sound-trash/-/");

        // Only 12 is left in the list.
        assertEquals("12", items(main.getLabel("meus_downloads_videos")));
        assertFalse(removed.exists());
        assertTrue(kept.exists());
        assertTrue(MainActivity.trashSound.isPlaying());
    }


    private Intent nextChooser() {
        Intent chooser = shadowOf(main).getNextStartedActivity();
        // Every share is wrapped in a chooser, with the ACTION_SEND intent as its EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send;
    }

    private static String sharedText(Intent send) {
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }
}
