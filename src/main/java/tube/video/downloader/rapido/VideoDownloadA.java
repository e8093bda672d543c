/*
 * Downloads one video through Android's DownloadManager and reports its progress and outcome to
 * the app's web view by calling the JavaScript functions download_progress, download_finish and
 * download_failed. startDownload first looks in storage for video-<id>.mp4. If the file is there,
 * it reports completion at once. Otherwise it enqueues a request and starts a thread that polls
 * the download's row until it succeeds, fails or disappears. Each of the three ending paths clears
 * MainActivity.downloadOneRunning and decrements MainActivity.activeDownloads, state it shares
 * with the code that starts downloads. jsString escapes every id before it goes inside a quoted
 * JavaScript argument.
 */
package tube.video.downloader.rapido;

import android.app.DownloadManager;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.google.android.gms.analytics.HitBuilders;

import java.util.Locale;

public class VideoDownloadA {

    /**
     * Shared by every instance. Each constructor overwrites it with MainActivity.videoStorage.
     */
    public static MoviesStorage Mstorage;

    /**
     * Used only to post web view work onto the UI thread from the polling thread.
     */
    private final MainActivity activity;

    public VideoDownloadA(MainActivity activity) {
        this.activity = activity;
        Mstorage = MainActivity.videoStorage;
    }

    /**
     * The same name, video-<id>.mp4, is both the existence check and the download target, so a
     * video already saved under that name is reported finished without any request.
     */
    public void startDownload(String url, final String id, Uri videouri) {
        Log.e("NOTIP", "Start A " );
        if (!Mstorage.moviesFileExists("video-" + id + ".mp4")) {
            DownloadManager.Request request = new DownloadManager.Request(videouri);
            // Wi-Fi and mobile data are both allowed but roaming is not; DownloadManager holds the
            // request until an allowed network is present.
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
            request.setAllowedOverRoaming(false);
            request.setTitle("Videos para Download");
            request.setDescription("O melhor app de video.");
            request.setDestinationInExternalPublicDir(Mstorage.getMoviesDirectoryName(), "video-" + id + ".mp4");
            // The id lives in a static field that the polling thread rereads on every pass, so
            // enqueuing again through this class changes which download an earlier thread follows.
            MainActivity.downloadIdA = MainActivity.downloadManager.enqueue(request);
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // downloading ends the loop after a success pass. progressBar is the threshold
                    // a new progress value must exceed before another update is posted.
                    boolean downloading = true;
                    int progressBar = 0;

                    // Polls the download until it reports success, pushing progress to the web view
                    while (downloading) {
                        DownloadManager.Query q = new DownloadManager.Query();
                        q.setFilterById(MainActivity.downloadIdA);

                        Cursor cursor = MainActivity.downloadManager.query(q);
                        // A failed download, or one removed from the system's list (no row left), ends the loop.
                        if (!cursor.moveToFirst() || cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_FAILED) {
                            cursor.close();
                            // WebView must be driven from the UI thread, so each call is posted
                            // there instead of running on this polling thread.
                            activity.runOnUiThread(new Runnable() {
                                public void run() {
                                    MainActivity.webView.loadUrl("javascript:download_failed('" + jsString(id) + "');");
                                    MainActivity.downloadOneRunning = false;
                                    MainActivity.activeDownloads--;
                                }
                            });
                            break;
                        }

                        // Sizes and the local path come from the same row; the progress step below
                        // skips a null local URI.
                        final int bytes_downloaded = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                        final int bytes_total = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                        final String URI = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));

                        // Clearing the flag ends the loop after this pass and skips the progress
                        // block below, so no progress is posted after download_finish.
                        if (cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL) {
                            // The id is cut from the local URI rather than taken from the
                            // parameter: for ".../video-abc.mp4", splitting on "video-" gives
                            // [".../", "abc.mp4"], and splitting the second piece on ".mp4" leaves
                            // "abc".
                            String[] localuri = URI.split("video-");
                            String[] localuri2 = localuri[1].split(".mp4");
                            final String videoId = localuri2[0];
                            downloading = false;
                            activity.runOnUiThread(new Runnable() {
                                public void run() {
                                    MainActivity.webView.loadUrl("javascript:download_finish('"+jsString(videoId)+"');");
                                    MainActivity.winSound.start();
                                    // The analytics action reads activeDownloads before the
                                    // decrement two lines below, so the count still includes this
                                    // download.
                                    MainActivity.tracker.send(new HitBuilders.EventBuilder()
                                            .setCategory("Download Video FINISH")
                                            .setAction("video-" + videoId + ".mp4 driver " + MainActivity.activeDownloads)
                                            .build());
                                    MainActivity.downloadOneRunning = false;
                                    MainActivity.activeDownloads--;

                                }
                            });
                        }

                       if (URI != null && downloading)
                        {
                            String[] myEx = URI.split("video-");
                            String[] myEx2 = myEx[1].split(".mp4");
                            final String videoId = myEx2[0];

                            long currentProgress = bytes_downloaded;
                            // A whole percentage shifted up by 10: 500 of 1000 bytes gives 50 + 10
                            // = 60, and a complete file gives 110. The long multiply keeps bytes *
                            // 100 from overflowing an int.
                            final int progress = (int) (currentProgress * 100 / bytes_total) + 10;

                            // Only a rise past the stored threshold posts an update, which limits
                            // how often the web view is called.
                            if (progressBar < progress) {

                                    activity.runOnUiThread(new Runnable() {
                                        public void run() {
                                            MainActivity.webView.loadUrl("javascript:download_progress('"+ jsString(videoId) +"','"+progress+"');");
                                        }
                                    });

                                // The chain sets the threshold to the smallest multiple of ten
                                // above progress. A progress of 60 stores 70, so the next update
                                // needs at least 71, which is 61 percent of the bytes. At 100 or
                                // more no branch matches and the threshold keeps its value.
                                if (progress < 10){
                                    Log.e("NOTI A", String.valueOf(10));
                                    progressBar = 10;
                                }

                                else if (progress < 20 ){
                                    Log.e("NOTI A", String.valueOf(20));
                                    progressBar = 20;
                                }

                                else if (progress < 30) {
                                    Log.e("NOTI A", String.valueOf(30));
                                    progressBar = 30;
                                }

                                else if (progress < 40) {
                                    Log.e("NOTI A", String.valueOf(40));
                                    progressBar = 40;
                                }

                                else if (progress < 50) {
                                    Log.e("NOTI A", String.valueOf(50));
                                    progressBar = 50;
                                }

                                else if (progress < 60) {
                                    Log.e("NOTI A", String.valueOf(60));
                                    progressBar = 60;
                                }

                                else if (progress < 70) {
                                    Log.e("NOTI A", String.valueOf(70));
                                    progressBar = 70;
                                }

                                else if (progress < 80) {
                                    Log.e("NOTI A", String.valueOf(80));
                                    progressBar = 80;
                                }

                                else if (progress < 90) {
                                    Log.e("NOTI A", String.valueOf(90));
                                    progressBar = 90;
                                }

                                else if (progress < 100) {
                                    Log.e("NOTI A", String.valueOf(100));
                                    progressBar = 100;
                                }
                            }
                        }

                        // The cursor is closed at the end of each pass because the next pass opens
                        // a new one.
                        cursor.close();
                    }
                }
            });
            thread.start();
        }
        else {
            // The file is already stored, so completion is reported directly on the calling
            // thread, under a separate analytics category from fresh downloads.
            MainActivity.tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Download Video FINISH RECUPERADO")
                    .setAction("video-" + id +".mp4" + " driver "+ MainActivity.activeDownloads)
                    .build());
            MainActivity.webView.loadUrl("javascript:download_finish('"+jsString(id)+"');");
            MainActivity.winSound.start();
            MainActivity.downloadOneRunning = false;
            MainActivity.activeDownloads--;
        }
    }

    private static String jsString(String value) {
        String text = String.valueOf(value);
        StringBuilder sb = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            // The c < 128 test is needed because Character.isLetterOrDigit also accepts letters
            // and digits from other scripts.
            if ((c < 128 && Character.isLetterOrDigit(c)) || c == '-' || c == '_') {
                sb.append(c);
            } else {
                // Each char is one UTF-16 unit, so a character outside the basic plane becomes two
                // escapes, one per surrogate, which JavaScript reads back as the same character.
                sb.append(String.format(Locale.ROOT, "\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }
}
