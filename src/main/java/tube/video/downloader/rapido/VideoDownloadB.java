/*
 * Runs a second, independent download slot with the same flow as its A counterpart. It uses
 * MainActivity.downloadManagerAlt, downloadIdB and downloadTwoRunning. startDownload reports at
 * once if video-<id>.mp4 is already stored. Otherwise it enqueues the request and starts a thread
 * that queries the download's row in a loop. That thread sends progress, finish or failure to the
 * web view through JavaScript calls. Every way out clears downloadTwoRunning and decrements the
 * shared MainActivity.activeDownloads. jsString escapes ids before they are embedded in those
 * calls.
 */
package tube.video.downloader.rapido;

import android.app.DownloadManager;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.google.android.gms.analytics.HitBuilders;

import java.util.Locale;

public class VideoDownloadB {
    /**
     * Shared by every instance. Each constructor overwrites it with MainActivity.videoStorage.
     */
    public static MoviesStorage Mstorage;

    /**
     * Held only so the polling thread can hand web view calls to the UI thread.
     */
    private final MainActivity activity;

    public VideoDownloadB(MainActivity activity) {
        this.activity = activity;
        Mstorage = MainActivity.videoStorage;
    }

    /**
     * The existence check and the download destination use one file name, so a video finished
     * earlier is reported as done without touching the network.
     */
    public void startDownload(String url, final String id, Uri videouri) {
        Log.e("NOTIP", "Start B ");
        if (!Mstorage.moviesFileExists("video-" + id + ".mp4")) {
            DownloadManager.Request request = new DownloadManager.Request(videouri);
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
            request.setAllowedOverRoaming(false);
            request.setTitle("Videos para Download");
            request.setDescription("O melhor app de video.");
            request.setDestinationInExternalPublicDir(Mstorage.getMoviesDirectoryName(), "video-" + id + ".mp4");
            // Stored statically and read again each pass of the loop below; a later enqueue from
            // this class redirects any loop still running.
            MainActivity.downloadIdB = MainActivity.downloadManagerAlt.enqueue(request);
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // The loop stops after a pass that sees success. progressBar holds the
                    // threshold that progress must pass for the next update.
                    boolean downloading = true;
                    int progressBar = 0;

                    // Polls the download until it reports success, pushing progress to the web view
                    while (downloading) {
                        DownloadManager.Query q = new DownloadManager.Query();
                        q.setFilterById(MainActivity.downloadIdB);

                        Cursor cursor = MainActivity.downloadManagerAlt.query(q);
                        // A failed download, or one removed from the system's list (no row left), ends the loop.
                        if (!cursor.moveToFirst() || cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_FAILED) {
                            cursor.close();
                            // Posted to the UI thread because the web view may only be used there,
                            // and this code runs on the polling thread.
                            activity.runOnUiThread(new Runnable() {
                                public void run() {
                                    MainActivity.webView.loadUrl("javascript:download_failed('" + jsString(id) + "');");
                                    MainActivity.downloadTwoRunning = false;
                                    MainActivity.activeDownloads--;
                                }
                            });
                            break;
                        }

                        // Byte counts and the local path are read before the status check, from
                        // the same cursor row.
                        final int bytes_downloaded = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                        final int bytes_total = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                        final String URI = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));

                        // Clearing the flag ends the loop after this pass and skips the progress
                        // block below, so no progress is posted after download_finish.
                        if (cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL) {
                            downloading = false;
                            // Text between "video-" and ".mp4" in the local path becomes the
                            // reported id: "/x/video-k9.mp4" gives [ "/x/", "k9.mp4" ], then "k9".
                            String[] localuri = URI.split("video-");
                            String[] localuri2 = localuri[1].split(".mp4");
                            final String videoId = localuri2[0];
                            activity.runOnUiThread(new Runnable() {
                                public void run() {
                                    MainActivity.webView.loadUrl("javascript:download_finish('"+jsString(videoId)+"');");
                                    MainActivity.winSound.start();
                                    // The event label reads activeDownloads before it is
                                    // decremented below, so it counts this download.
                                    MainActivity.tracker.send(new HitBuilders.EventBuilder()
                                            .setCategory("Download Video FINISH")
                                            .setAction("video-" + videoId + ".mp4 driver " + MainActivity.activeDownloads)
                                            .build());
                                    MainActivity.downloadTwoRunning = false;
                                    MainActivity.activeDownloads--;
                                }
                            });
                        }

                        // A null local URI, or a pass that just saw success, sends no progress.
                        if (URI != null && downloading)
                        {
                            String[] myEx = URI.split("video-");
                            String[] myEx2 = myEx[1].split(".mp4");
                            final String videoId = myEx2[0];

                            long currentProgress = bytes_downloaded;
                            // Progress is the percentage plus 10: 250 of 1000 bytes gives 25 + 10
                            // = 35. Widening to long before multiplying by 100 keeps large byte
                            // counts from overflowing.
                            final int progress = (int) (currentProgress * 100 / bytes_total) + 10;

                            // An update is posted only when progress exceeds the stored threshold,
                            // which keeps web view calls sparse.
                            if (progressBar < progress) {

                                    activity.runOnUiThread(new Runnable() {
                                        public void run() {
                                            MainActivity.webView.loadUrl("javascript:download_progress('"+ jsString(videoId) +"','"+progress+"');");
                                        }
                                    });


                                // Each branch stores the next multiple of ten above progress: 35
                                // stores 40, so the next update waits for at least 41, which is 31
                                // percent of the bytes. Values of 100 and up match no branch and
                                // leave the threshold unchanged.
                                if (progress < 10){
                                    Log.e("NOTI B", String.valueOf(10));
                                    progressBar = 10;
                                }

                                else if (progress < 20 ){
                                    Log.e("NOTI B", String.valueOf(20));
                                    progressBar = 20;
                                }

                                else if (progress < 30) {

                                    Log.e("NOTI B", String.valueOf(30));
                                    progressBar = 30;
                                }

                                else if (progress < 40) {

                                    Log.e("NOTI B", String.valueOf(40));
                                    progressBar = 40;
                                }

                                else if (progress < 50) {

                                    Log.e("NOTI B", String.valueOf(50));
                                    progressBar = 50;
                                }

                                else if (progress < 60) {

                                    Log.e("NOTI B", String.valueOf(60));
                                    progressBar = 60;
                                }

                                else if (progress < 70) {

                                    Log.e("NOTI B", String.valueOf(70));
                                    progressBar = 70;
                                }

                                else if (progress < 80) {

                                    Log.e("NOTI B", String.valueOf(80));
                                    progressBar = 80;
                                }

                                else if (progress < 90) {

                                    Log.e("NOTI B", String.valueOf(90));
                                    progressBar = 90;
                                }

                                else if (progress < 100) {
                                    Log.e("NOTI B", String.valueOf(10));
                                    progressBar = 100;
                                }

                            }


                        }

                         // Released every pass; the failure path closes its cursor itself before
                         // breaking.
                         cursor.close();
                    }
                }
            });
            thread.start();
        }
        else {
            // Found in storage, so the finish is reported on the caller's thread and logged under
            // its own analytics category.
            MainActivity.tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Download Video FINISH RECUPERADO")
                    .setAction("video-" + id + ".mp4 driver " + MainActivity.activeDownloads)
                    .build());
            MainActivity.webView.loadUrl("javascript:download_finish('"+jsString(id)+"');");
            MainActivity.winSound.start();
            MainActivity.downloadTwoRunning = false;
            MainActivity.activeDownloads--;
        }
    }

    private static String jsString(String value) {
        String text = String.valueOf(value);
        StringBuilder sb = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            // Limiting to c < 128 matters because Character.isLetterOrDigit accepts letters and
            // digits from any script.
            if ((c < 128 && Character.isLetterOrDigit(c)) || c == '-' || c == '_') {
                sb.append(c);
            } else {
                // Works per UTF-16 unit, so a supplementary character is written as two surrogate
                // escapes.
                sb.append(String.format(Locale.ROOT, "\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }
}
