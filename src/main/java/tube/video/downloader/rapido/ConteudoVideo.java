/*
 * Plays one video and runs a web page beside it, turning the page's navigation URLs into app
 * actions. onCreate copies stored settings into shared static fields of MainActivity. It plays the
 * video from a stored file when one exists for the id, or streams it from the passed source
 * otherwise, then fills the shared secondary WebView with the bundled HTML. Once the page loads, a
 * JavaScript call hands it the API root and the stored download list; after that every URL the
 * page opens is caught, split on "/-/", and sent to sounds, sharing, rating, downloads, deletion
 * or another screen. The list of downloaded ids is a comma-separated string in SharedPreferences,
 * kept by addListItem, replaceListItem and cleanList.
 */
package tube.video.downloader.rapido;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ScrollView;
import android.widget.VideoView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.regex.Pattern;

public class ConteudoVideo extends AppCompatActivity {
    /**
     * Set to this activity in onCreate; the permission helpers and the refusal dialog use it, so
     * they must not run before onCreate assigns it.
     */
    private ConteudoVideo activityContext;
    /**
     * Both are written at the start of onCreate; appPackageName also goes into the API root and
     * into tracker event actions.
     */
    public static String language, appPackageName;
    /**
     * videoFileName is "video-<id>.mp4" for the id passed in the intent; baseUrl is the
     * per-package, per-language API root given to the page's set_relateds function.
     */
    private String videoFileName, baseUrl;
    /**
     * The scroll view, the bar the media controller anchors to, and the player, all looked up from
     * the layout in onCreate.
     */
    private ScrollView videoScrollView;
    private LinearLayout videoControlBar;
    private VideoView videoView;
    /**
     * Holds the most recent dialog built by showRatingDialog; each call replaces it.
     */
    private AlertDialog dialog;

    /**
     * True only when the name has no directory part, because File.getName keeps just the last path
     * segment. "video-12.mp4" passes, while an id such as "a/b" gives "video-a/b.mp4", whose last
     * segment "b.mp4" differs, so it fails. Every read, delete or share of a stored video below
     * checks this first.
     */
    private static boolean isPlainFileName(String name) {
        return name.equals(new File(name).getName());
    }

    /**
     * Returns min plus the truncated product of a value in [0,1) and (max - min), so with max 3
     * and min 1 the result is 1 or 2 and max is never reached. With max below min the product is
     * negative and the cast truncates toward zero, so randomInt(0, 2) yields 1 or 2.
     */
    public static int randomInt(int max, int min) {
        return (int) (Math.random() * (max - min)) + min;
    }

    /**
     * Removes item from the list stored under key lista and returns the key, not the list. The
     * item is appended, then every whole-token copy (bounded by a comma or an end, so "12" does
     * not match inside "112") becomes a comma, and cleanList squeezes the comma runs. Example:
     * ",12,15" with item "12" becomes ",12,15,12", then ",,,15,,", then ",15,"; split drops the
     * trailing empty piece, the set holds "" and "15", and ",15" or "15," is saved.
     */
    public String replaceListItem(String lista, String item) {
        String out2 = getPreference(lista);
        String out = out2 + "," + item;
        out = out.replaceAll("(?<![^,])" + Pattern.quote(item) + "(?![^,])", ",");
        out = cleanList(out);
        String[] temp;
        String delimiter = ",";
        temp = out.split(delimiter);
        // The HashSet drops repeated ids, so an id added twice is stored once; its iteration order
        // is unspecified, so the saved order may change on any write.
        HashSet<String> hashSet = new HashSet<String>(Arrays.asList(temp));

        // Arrays.toString gives "[a, b]"; cleanList then strips the brackets and spaces, giving
        // "a,b" again.
        String res = Arrays.toString(hashSet.toArray(new String[0]));
        Log.e("teste", res);

        savePreference(lista, cleanList(res));
        String salvo = getPreference(lista);
        Log.e("teste", salvo);
        return lista;
    }

    /**
     * Tries the market: link first. If no installed activity handles that scheme, startActivity
     * throws ActivityNotFoundException and the same package page opens as a web URL instead.
     */
    public void openPlayStore(String packageID) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageID)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageID)));
        }
    }

    /**
     * Appends item to the list under key lista and returns the key. With nothing stored,
     * getPreference yields "0", so "0,12" is built; cleanList drops the lone "0" token, giving
     * ",12", and the split and set keep "" and "12", saved as ",12" or "12,". A "0" inside a
     * longer token such as "10" is kept.
     */
    public String addListItem(String lista, String item) {
        String out2 = getPreference(lista);
        String out = out2 + "," + item;
        out = cleanList(out);
        String[] temp;
        String delimiter = ",";
        temp = out.split(delimiter);
        HashSet<String> hashSet = new HashSet<String>(Arrays.asList(temp));

        String res = Arrays.toString(hashSet.toArray(new String[0]));
        Log.e("teste", res);

        savePreference(lista, cleanList(res));
        String salvo = getPreference(lista);
        Log.e("teste", salvo);
        return lista;
    }

    /**
     * Opens uri with whatever activity handles ACTION_VIEW for it; there is no fallback, so a URI
     * that nothing handles makes startActivity throw ActivityNotFoundException.
     */
    public void openUrl(String uri) {
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        startActivity(i);
    }

    /**
     * Maps a category id to a label from string resources. Ids 21 to 57, 59 and 62 have their own
     * string. Any other id, such as 30, 58 or 0, returns the fixed default "MAIS EM ".
     */
    public String getCategoryLabel(int catid) {
        String label = "MAIS EM ";

        if (catid == 21) {
            label = getResources().getString(R.string.ancora_categoria_21);
        } else if (catid == 22) {
            label = getResources().getString(R.string.ancora_categoria_22);
        } else if (catid == 23) {
            label = getResources().getString(R.string.ancora_categoria_23);
        } else if (catid == 24) {
            label = getResources().getString(R.string.ancora_categoria_24);
        } else if (catid == 25) {
            label = getResources().getString(R.string.ancora_categoria_25);
        } else if (catid == 26) {
            label = getResources().getString(R.string.ancora_categoria_26);
        } else if (catid == 27) {
            label = getResources().getString(R.string.ancora_categoria_27);
        } else if (catid == 28) {
            label = getResources().getString(R.string.ancora_categoria_28);
        } else if (catid == 29) {
            label = getResources().getString(R.string.ancora_categoria_29);
        } else if (catid == 31) {
            label = getResources().getString(R.string.ancora_categoria_31);
        } else if (catid == 32) {
            label = getResources().getString(R.string.ancora_categoria_32);
        } else if (catid == 33) {
            label = getResources().getString(R.string.ancora_categoria_33);
        } else if (catid == 34) {
            label = getResources().getString(R.string.ancora_categoria_34);
        } else if (catid == 35) {
            label = getResources().getString(R.string.ancora_categoria_35);
        } else if (catid == 36) {
            label = getResources().getString(R.string.ancora_categoria_36);
        } else if (catid == 37) {
            label = getResources().getString(R.string.ancora_categoria_37);
        } else if (catid == 38) {
            label = getResources().getString(R.string.ancora_categoria_38);
        } else if (catid == 39) {
            label = getResources().getString(R.string.ancora_categoria_39);
        } else if (catid == 40) {
            label = getResources().getString(R.string.ancora_categoria_40);
        } else if (catid == 41) {
            label = getResources().getString(R.string.ancora_categoria_41);
        } else if (catid == 42) {
            label = getResources().getString(R.string.ancora_categoria_42);
        } else if (catid == 43) {
            label = getResources().getString(R.string.ancora_categoria_43);
        } else if (catid == 44) {
            label = getResources().getString(R.string.ancora_categoria_44);
        } else if (catid == 45) {
            label = getResources().getString(R.string.ancora_categoria_45);
        } else if (catid == 46) {
            label = getResources().getString(R.string.ancora_categoria_46);
        } else if (catid == 47) {
            label = getResources().getString(R.string.ancora_categoria_47);
        } else if (catid == 48) {
            label = getResources().getString(R.string.ancora_categoria_48);
        } else if (catid == 49) {
            label = getResources().getString(R.string.ancora_categoria_49);
        } else if (catid == 50) {
            label = getResources().getString(R.string.ancora_categoria_50);
        } else if (catid == 51) {
            label = getResources().getString(R.string.ancora_categoria_51);
        } else if (catid == 52) {
            label = getResources().getString(R.string.ancora_categoria_52);
        } else if (catid == 53) {
            label = getResources().getString(R.string.ancora_categoria_53);
        } else if (catid == 54) {
            label = getResources().getString(R.string.ancora_categoria_54);
        } else if (catid == 55) {
            label = getResources().getString(R.string.ancora_categoria_55);
        } else if (catid == 56) {
            label = getResources().getString(R.string.ancora_categoria_56);
        } else if (catid == 57) {
            label = getResources().getString(R.string.ancora_categoria_57);
        } else if (catid == 59) {
            label = getResources().getString(R.string.ancora_categoria_59);
        } else if (catid == 62) {
            label = getResources().getString(R.string.ancora_categoria_62);
        }
        return label;
    }

    /**
     * Sends uri as plain text through the system chooser, with the same string in the text, title
     * and subject extras, so the target app gets it whichever field it reads. It then records a
     * "SHARE URL" event on the shared tracker.
     */
    public void shareText(String uri) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, uri);
        intent.putExtra(Intent.EXTRA_TITLE, uri);
        intent.putExtra(Intent.EXTRA_SUBJECT, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivity(Intent.createChooser(intent, "Compartilhe com"));
        MainActivity.tracker.send(new HitBuilders.EventBuilder().setCategory("SHARE URL").setAction("share " + ConteudoVideo.appPackageName).build());
    }

    /**
     * Every key lives in one private preferences file literally named "label". apply writes to
     * disk in the background, but a getPreference right after already sees the new value.
     */
    public void savePreference(String label, String pref) {
        SharedPreferences prefs_shared = getSharedPreferences("label", MODE_PRIVATE);
        Log.e(label, pref);
        prefs_shared.edit().putString(label, pref).apply();
    }

    /**
     * Normalizes a list string. It removes brackets, removes tokens that are exactly "0" (bounded
     * by a comma, whitespace or an end), and removes spaces. It then collapses ",," three times;
     * each pass halves a comma run, so runs of up to eight commas end as one. Example: "[0, 10]"
     * becomes "0, 10", then ", 10" because the zero inside "10" follows a digit and stays, then
     * ",10".
     */
    public String cleanList(String lista) {
        lista = lista.replace("[", "");
        lista = lista.replace("]", "");
        lista = lista.replaceAll("(?<![^,\\s])0(?![^,\\s])", "");
        lista = lista.replace(" ", "");
        lista = lista.replace(",,", ",");
        lista = lista.replace(",,", ",");
        lista = lista.replace(",,", ",");
        return lista;
    }

    /**
     * Returns the stored string, or "0" when the key was never written. cleanList treats that "0"
     * as an empty list, and onCreate parses it as category 0.
     */
    public String getPreference(String label) {
        SharedPreferences prefs_shared = getSharedPreferences("label", MODE_PRIVATE);
        String pref = prefs_shared.getString(label, "0");
        Log.e(label, pref);
        return pref;
    }

    /**
     * Stores stars under "rate", then picks the text and icon. "1" to "3" get the negative title
     * and body and the avaliar_triste icon. "4" and "5" keep avaliar_amei with their own bodies.
     * Any other value, including a non-numeric one, gets the generic text and the
     * avalie_o_aplicativo icon.
     */
    public void showRatingDialog(String stars) {

        int icone = R.drawable.avaliar_amei;
        savePreference("rate", "" + stars);
        String title_dialog;
        String body_dialog;
        title_dialog = getString(R.string.avalie_o_aplicativo);
        body_dialog = getString(R.string.avalie_o_aplicativo);
        if (stars.equals("1") || stars.equals("2") || stars.equals("3")) {
            title_dialog = getString(R.string.avalie_o_negative_title);
            body_dialog = getString(R.string.avalie_o_negative);
            icone = R.drawable.avaliar_triste;

        } else if (stars.equals("4")) {
            title_dialog = getString(R.string.avalie_o_aplicativo);
            body_dialog = getString(R.string.avalie_o_medium);

        } else if (stars.equals("5")) {
            title_dialog = getString(R.string.avalie_o_aplicativo);
            body_dialog = getString(R.string.avalie_o_positive);

        } else {
            title_dialog = getString(R.string.avalie_o_aplicativo);
            body_dialog = getString(R.string.avalie_o_aplicativo);
            icone = R.drawable.avalie_o_aplicativo;
        }

        dialog = new AlertDialog.Builder(this).create();
        // Setting Dialog Title
        dialog.setTitle(title_dialog);
        // Setting Icon to Dialog
        dialog.setIcon(icone);

        // Setting Dialog Message
        dialog.setMessage(body_dialog);

        // For 4 or 5 stars the store action sits on the positive button; for every other value the
        // buttons swap and it sits on the negative one. The empty listeners only close the dialog,
        // since AlertDialog dismisses itself after any button click.
        if (stars.equals("4") || stars.equals("5")) {
            dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.avaliar), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    openStorePage();
                }
            });
            // Setting Negative "" to negative button which just dismiss
            // Dialog
            dialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.ficar), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
        } else {
            dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ficar), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            dialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.avaliar), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    openStorePage();
                }
            });
        }
        // Showing Alert Message
        dialog.show();

    }


    /**
     * Shares the compartilhe_o_app text followed by the Play Store web link for
     * MainActivity.packageName in all three extras, then logs a "SHARE APP" event.
     */
    public void shareApp() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("text/plain");

        intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.compartilhe_o_app) + " https://play.google.com/store/apps/details?id=" + MainActivity.packageName);
        intent.putExtra(Intent.EXTRA_TITLE, getResources().getString(R.string.compartilhe_o_app) + " https://play.google.com/store/apps/details?id=" + MainActivity.packageName);
        intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.compartilhe_o_app) + " https://play.google.com/store/apps/details?id=" + MainActivity.packageName);

        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        startActivity(Intent.createChooser(intent, "Compartilhe com"));
        MainActivity.tracker.send(new HitBuilders.EventBuilder().setCategory("SHARE APP").setAction("share " + ConteudoVideo.appPackageName).build());
    }

    /**
     * Opens the store page of this app's own package through openPlayStore, including its web
     * fallback.
     */
    public void openStorePage() {
        openPlayStore(ConteudoVideo.this.getPackageName());
    }

    /**
     * Asks only when write access is not yet granted. On API 16 and up it asks for read and write
     * external storage, and below that for write only. The request is asynchronous and uses
     * request code 1, so callers go on at once without the user's answer.
     */
    public void requestStoragePermission() {
        int REQUEST_EXTERNAL_STORAGE = 1;

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            String[] PERMISSIONS_STORAGE2 = {
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            };
            int permission = ActivityCompat.checkSelfPermission(activityContext, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (permission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(
                        activityContext,
                        PERMISSIONS_STORAGE2,
                        REQUEST_EXTERNAL_STORAGE
                );
            }
        } else {
            String[] PERMISSIONS_STORAGE2 = {
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            };
            int permission = ActivityCompat.checkSelfPermission(activityContext, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (permission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(
                        activityContext,
                        PERMISSIONS_STORAGE2,
                        REQUEST_EXTERNAL_STORAGE
                );
            }
        }
    }

    /**
     * Reports whether write external storage is granted. Both version branches make the same
     * check, so the result never depends on the API level.
     */
    public boolean hasStoragePermission() {
        boolean has_permission = false;

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            int permission = ActivityCompat.checkSelfPermission(activityContext, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (permission == PackageManager.PERMISSION_GRANTED) {
                has_permission = true;
            } else {
                has_permission = false;

            }
        } else {
            int permission = ActivityCompat.checkSelfPermission(activityContext, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (permission == PackageManager.PERMISSION_GRANTED) {
                has_permission = true;
            } else {
                has_permission = false;
            }
        }
        return has_permission;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // These statics must be set before baseUrl is built below and before any tracker event
        // uses appPackageName.
        ConteudoVideo.appPackageName = getApplicationContext().getPackageName();
        ConteudoVideo.language = Locale.getDefault().getLanguage();


        // Reads the saved start category, then resets it to "0" so the next read gets 0 unless
        // something stores it again. parseInt throws NumberFormatException if a non-numeric value
        // was stored.
        MainActivity.initCategory = Integer.parseInt(getPreference("init_cat"));
        savePreference("init_cat", "0");
        MainActivity.lastCategory = getPreference("lastCat");
        MainActivity.lastTab = getPreference("last_tab");
        // On the very first run the default "0" is copied; the value is then set to "no", which
        // every later onCreate copies.
        MainActivity.firstAccess = getPreference("first_access");
        savePreference("first_access", "no");
        MainActivity.categoryList = getPreference("lista_cats");
        // Built as the domain string followed by
        // "apis/APPS_news/token/<package>/lang/<language>/", using the two statics set above.
        baseUrl = getResources().getString(R.string.domain) + "apis/APPS_news/token/" + ConteudoVideo.appPackageName + "/lang/" + ConteudoVideo.language + "/";


        // Must come before anything that can call the permission helpers or build the refusal
        // dialog, since they read activityContext.
        activityContext = ConteudoVideo.this;

        // Window-level hardware acceleration is requested only on API 11 and up.
        if (android.os.Build.VERSION.SDK_INT >= 11) {
            // enable hardware acceleration for the window
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }

        // randomInt(0, 2) returns 1 or 2, and both branches load activity_conteudo_video_b.
        int valor = randomInt(0, 2);
        if (valor == 1) {
            setContentView(R.layout.activity_conteudo_video_b);
        } else {
            setContentView(R.layout.activity_conteudo_video_b);
        }

        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        // The up arrow finishes this activity, returning to whichever screen started it rather
        // than to a declared parent.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ConteudoVideo.this.finish();
                }
            });
        }

        NativeExpressAdView adView;
        adView = (NativeExpressAdView) findViewById(R.id.adView);
        adView.loadAd(new AdRequest.Builder().build());
        // The extras are read without a null check, so the starter must supply them; the
        // play-start handler below sets both source and video_id.
        Bundle arguments = getIntent().getExtras();


        NativeExpressAdView adView2;
        adView2 = (NativeExpressAdView) findViewById(R.id.adView02);
        adView2.loadAd(new AdRequest.Builder().build());

        // button2 also only closes this screen.
        final Button button = (Button) findViewById(R.id.button2);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ConteudoVideo.this.finish();
            }
        });

        //chamar a String utilizando o bundle
        String source = arguments.getString("source");
        String new_idx = arguments.getString("video_id");
        // Example: video_id "123" gives "video-123.mp4", the same name the download, delete and
        // send-video handlers build from an id.
        videoFileName = "video-" + new_idx + ".mp4";
        videoView = (VideoView) findViewById(R.id.VideoView01);
        videoControlBar = (LinearLayout) findViewById(R.id.VideoView01Bar);
        videoScrollView = (ScrollView) findViewById(R.id.VideoScrollView);
        try {
            MediaController mediaController = new
                    MediaController(this);
            mediaController.setAnchorView(videoControlBar);
            // Hides the controller on every scroll change of the surrounding scroll view.
            videoScrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
                @Override
                public void onScrollChanged() {
                    mediaController.hide();
                }
            });

            // Plays from storage only when the name is plain and the file exists; otherwise it
            // streams the source extra. The two cases are tracked as separate event categories,
            // "PLAY LOCAL" and "PLAY ONLINE".
            if (isPlainFileName(videoFileName) && MainActivity.videoStorage.moviesFileExists(videoFileName)) {
                File videoLocal = MainActivity.videoStorage.getMoviesFile(videoFileName);
                Log.e("origem", "local " + videoLocal.getPath());
                videoView.setMediaController(mediaController);
                videoView.setVideoPath(videoLocal.getPath());
                MainActivity.tracker.send(new HitBuilders.EventBuilder().setCategory("PLAY LOCAL").setAction("video-" + new_idx + ".mp4 ").build());
            } else {
                Log.e("origem", "online");
                Log.e("origem", source);
                Uri video = Uri.parse(source);
                videoView.setMediaController(mediaController);
                videoView.setVideoURI(video);
                MainActivity.tracker.send(new HitBuilders.EventBuilder().setCategory("PLAY ONLINE").setAction("video-" + new_idx + ".mp4 ").build());
            }

            videoView.requestFocus();

            // Playback starts by itself once the player is prepared, whichever source was chosen.
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    videoView.start();
                }
            });
        } catch (Exception ex) {
            // Any failure while setting up the player is logged and tracked, and onCreate goes on,
            // so the web page below still loads.
            Log.e("Error", ex.getMessage() + source);
            ex.printStackTrace();
            MainActivity.tracker.send(new HitBuilders.EventBuilder().setCategory("ERROR VIDEO VIEW").setAction("video-" + new_idx + ".mp4 ").build());

        }


        // The WebView goes into a static MainActivity field, so the listeners here and any code
        // reading that field act on the view of the most recently created ConteudoVideo.
        MainActivity.secondaryWebView = (WebView) findViewById(R.id.webview02);
        WebSettings webSettings = MainActivity.secondaryWebView.getSettings();
        // Cached content is used whenever present, and the network only when nothing is cached.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webSettings.setAppCacheEnabled(true);
        MainActivity.secondaryWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setUseWideViewPort(true);
        webSettings.setJavaScriptEnabled(true);
        // Load progress is only logged.
        MainActivity.secondaryWebView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                Log.e("teste", "%" + progress);
            }


        });

        MainActivity.secondaryWebView.setWebViewClient(new WebViewClient() {
            // Runs after the bundled HTML has loaded. It calls the page's set_relateds with the
            // API root, the literal 'videos', the stored download list and the current id, each
            // wrapped in single quotes.
            public void onPageFinished(WebView view, String url) {
                MainActivity.secondaryWebView.loadUrl("javascript:set_relateds('" + ConteudoVideo.this.baseUrl + "','videos','" + getPreference("meus_downloads_videos") + "','" + new_idx + "');");
                FirebaseInstanceId.getInstance().getToken();
            }

            // Load errors are ignored.
            @Override
            public void onReceivedError(WebView view, final int errorCode, final String description, String failingUrl) {

            }

            // the page sends commands as URLs whose parts are separated by "/-/"
            @Deprecated
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Sounds are matched in their own chain, separate from the actions below, so one
                // URL can both play a sound and trigger an action.
                if (url.contains("/-/sound-click/-/")) {
                    MainActivity.audioManager.playSoundEffect(AudioManager.FX_KEY_CLICK, 0.5F);
                } else if (url.contains("/-/sound-go/-/")) {
                    MainActivity.clickSound.start();
                } else if (url.contains("/-/sound-trash/-/")) {
                    MainActivity.trashSound.start();
                } else if (url.contains("/-/sound-win/-/")) {
                    MainActivity.winSound.start();
                }

                if (url.contains("/-/shareapp/-/")) {
                    shareApp();
                } else if (url.contains("/-/goloja/-/")) {
                    openStorePage();
                } else if (url.contains("/-/avaliar/-/")) {

                    MainActivity.winSound.start();
                    // A URL "x/-/avaliar/-/5" splits into "x", "avaliar", "5", so arr[2] is the
                    // star value handed to showRatingDialog; the URL needs at least three parts.
                    String[] arr = url.split("/-/");
                    Log.e("teste", "1 " + arr[0]);
                    Log.e("teste", "2 " + arr[1]);
                    Log.e("teste", "3 " + arr[2]);
                    showRatingDialog(arr[2]);
                } else if (url.contains("/-/remove-item/-/")) {

                    // The permission request does not wait, so the list update and delete run
                    // before any answer. The id leaves the download list first, and the file is
                    // deleted only for a plain name.
                    requestStoragePermission();
                    MainActivity.trashSound.start();
                    String[] arr = url.split("/-/");
                    Log.e("teste", "1 " + arr[0]);
                    Log.e("teste", "2 " + arr[1]);
                    Log.e("teste", "3 " + arr[2]);

                    replaceListItem("meus_downloads_videos", "" + arr[2]);
                    if (isPlainFileName("video-" + arr[2] + ".mp4")) {
                        MainActivity.videoStorage.deleteMoviesFile("video-" + arr[2] + ".mp4");
                    }
                    MainActivity.tracker.send(new HitBuilders.EventBuilder().setCategory("Delete Video").setAction("video-" + arr[2] + ".mp4").build());


                } else if (url.contains("/-/download-start/-/") && MainActivity.downloadOneRunning && MainActivity.downloadTwoRunning) {
                    // Reached only when both download slots are busy: a dialog asks the user to
                    // wait, and the page's download_recusado function is called with the refused
                    // id.
                    AlertDialog alertDialog = new AlertDialog.Builder(ConteudoVideo.this.activityContext).create();
                    alertDialog.setTitle("Por favor, Aguarde...");
                    alertDialog.setMessage("Você tem DOIS downloads em andamento, aguarde UM terminar.");
                    alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    alertDialog.show();
                    // Expected form "x/-/download-start/-/<id>/-/<url>"; arr[3] is logged here, so
                    // four parts are needed even though only arr[2] is passed on.
                    String[] arr = url.split("/-/");
                    Log.e("teste", "1 " + arr[0]);
                    Log.e("teste", "2 " + arr[1]);
                    Log.e("teste", "3 " + arr[2]);
                    Log.e("teste", "4 " + arr[3]);

                    String idx = arr[2];
                    MainActivity.secondaryWebView.loadUrl("javascript:download_recusado('" + idx + "');");

                } else if (url.contains("/-/download-start/-/") && MainActivity.activeDownloads < 2) {
                    // Reached when the counter is below 2 and, since the both-busy case is caught
                    // above, at least one slot flag is clear. If the counter is 2 or more, this
                    // branch is skipped and the URL only plays its sound. Permission is requested
                    // but not awaited, so the download starts regardless.
                    if (!hasStoragePermission()) {
                        requestStoragePermission();
                    }

                    Log.e("teste KI", "" + MainActivity.activeDownloads);
                    String[] arr = url.split("/-/");
                    Log.e("teste", "1 " + arr[0]);
                    Log.e("teste", "2 " + arr[1]);
                    Log.e("teste", "3 " + arr[2]);
                    Log.e("teste", "4 " + arr[3]);

                    String idx = arr[2];
                    // arr[3] is the download source; it cannot itself contain "/-/", because the
                    // split would cut it there.
                    Uri video = Uri.parse(arr[3]);
                    addListItem("meus_downloads_videos", "" + idx);
                    MainActivity.tracker.send(new HitBuilders.EventBuilder().setCategory("Download Video START").setAction("video-" + idx + ".mp4 driver " + MainActivity.activeDownloads).build());

                    // Slot A is used when free, otherwise slot B; each start sets that slot's flag
                    // and increments activeDownloads.
                    if (!MainActivity.downloadOneRunning) {

                        MainActivity.activeDownloads++;
                        MainActivity.downloadOneRunning = true;
                        MainActivity.videoDownloadA.startDownload(url, idx, video);
                    } else if (!MainActivity.downloadTwoRunning) {
                        MainActivity.activeDownloads++;
                        MainActivity.downloadTwoRunning = true;
                        MainActivity.videoDownloadB.startDownload(url, idx, video);
                    }

                    // Adding the same id a second time still leaves one entry, because addListItem
                    // removes duplicates through a set.
                    addListItem("meus_downloads_videos", "" + idx);

                } else if (url.contains("/-/play-start/-/")) {
                    // Opens arr[3] in a new ConteudoVideo for id arr[2] and finishes this one, so
                    // Back does not return to the video shown here.
                    String[] arr = url.split("/-/");
                    Log.e("teste", "1 " + arr[0]);
                    Log.e("teste", "2 " + arr[1]);
                    Log.e("teste", "3 " + arr[2]);
                    Log.e("teste", "4 " + arr[3]);

                    String idx = arr[2];
                    MainActivity.tracker.send(new HitBuilders.EventBuilder().setCategory("Start Video").setAction("video-" + idx + ".mp4 ").build());
                    Intent intent = new Intent(ConteudoVideo.this.activityContext, ConteudoVideo.class);
                    intent.putExtra("source", arr[3]);
                    intent.putExtra("video_id", idx);
                    startActivity(intent);
                    ConteudoVideo.this.finish();
                } else if (url.contains("/-/play-start-site/-/")) {
                    // Hands arr[3] to an outside viewer and closes this screen, tracking arr[2] as
                    // the video.
                    String[] arr = url.split("/-/");
                    Log.e("teste", "1 " + arr[0]);
                    Log.e("teste", "2 " + arr[1]);
                    Log.e("teste", "3 " + arr[2]);
                    Log.e("teste", "4 " + arr[3]);

                    String idx = arr[2];
                    MainActivity.tracker.send(new HitBuilders.EventBuilder().setCategory("Start Video Site").setAction("video-" + idx + ".mp4 ").build());
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(arr[3]));
                    startActivity(i);
                    ConteudoVideo.this.finish();
                } else if (url.contains("/-/open-site/-/")) {
                    // Opens arr[3] through openUrl, records it as the tracked action, then closes
                    // this screen.
                    String[] arr = url.split("/-/");
                    Log.e("teste", "1 " + arr[0]);
                    Log.e("teste", "2 " + arr[1]);
                    Log.e("teste", "3 " + arr[2]);
                    Log.e("teste", "4 " + arr[3]);

                    MainActivity.tracker.send(new HitBuilders.EventBuilder().setCategory("Open Site").setAction("" + arr[3]).build());
                    openUrl(arr[3]);
                    ConteudoVideo.this.finish();
                } else if (url.contains("/-/share-url/-/")) {
                    // Shares arr[3] as text through shareText; this screen stays open.
                    String[] arr = url.split("/-/");
                    Log.e("teste", "1 " + arr[0]);
                    Log.e("teste", "2 " + arr[1]);
                    Log.e("teste", "3 " + arr[2]);
                    Log.e("teste", "4 " + arr[3]);

                    MainActivity.tracker.send(new HitBuilders.EventBuilder().setCategory("Open share-url").setAction("" + arr[3]).build());
                    shareText(arr[3]);
                } else if (url.contains("/-/open-app/-/")) {
                    // arr[3] is taken as a package id and opened in the store, after which this
                    // screen closes.
                    String[] arr = url.split("/-/");
                    Log.e("teste", "1 " + arr[0]);
                    Log.e("teste", "2 " + arr[1]);
                    Log.e("teste", "3 " + arr[2]);
                    Log.e("teste", "4 " + arr[3]);

                    MainActivity.tracker.send(new HitBuilders.EventBuilder().setCategory("Open App").setAction("" + arr[3]).build());
                    openPlayStore(arr[3]);
                    ConteudoVideo.this.finish();
                } else if (url.contains("/-/send-video/-/")) {

                    // arr[2] is the video id and arr[4] the category id, which must parse as an
                    // int, so the URL needs at least five parts.
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    String[] arr = url.split("/-/");
                    Log.e("teste", "1 " + arr[0]);
                    Log.e("teste", "2 " + arr[1]);
                    Log.e("teste", "3 " + arr[2]);
                    Log.e("teste", "4 " + arr[4]);

                    // For a name with a directory part the URL is consumed without sharing
                    // anything.
                    if (!isPlainFileName("video-" + arr[2] + ".mp4")) {
                        return true;
                    }
                    // Attaches the stored MP4 for this id as a file URI, typed video/mp4.
                    intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(MainActivity.videoStorage.getMoviesFile("video-" + arr[2] + ".mp4")));
                    intent.setType("video/mp4");


                    // The text is the label from getCategoryLabel followed by the app's Play Store
                    // link; an unlisted category id gets the "MAIS EM " default.
                    intent.putExtra(Intent.EXTRA_TEXT, getCategoryLabel(Integer.parseInt(arr[4])) + " https://play.google.com/store/apps/details?id=" + MainActivity.packageName);
                    intent.putExtra(Intent.EXTRA_TITLE, getCategoryLabel(Integer.parseInt(arr[4])) + " https://play.google.com/store/apps/details?id=" + MainActivity.packageName);
                    intent.putExtra(Intent.EXTRA_SUBJECT, getCategoryLabel(Integer.parseInt(arr[4])) + " https://play.google.com/store/apps/details?id=" + MainActivity.packageName);

                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    startActivity(Intent.createChooser(intent, "Compartilhe com"));
                    MainActivity.tracker.send(new HitBuilders.EventBuilder().setCategory("SHARE Video").setAction("video-" + arr[2] + ".mp4").build());

                }

                // Every URL, whether matched or not, is consumed, so the WebView never navigates
                // away from the bundled page.
                return true;


            }
        });
        // Pinch zoom is turned off; the on-screen zoom buttons are also turned off on API 11 and
        // up.
        MainActivity.secondaryWebView.getSettings().setBuiltInZoomControls(false);
        if (android.os.Build.VERSION.SDK_INT >= 11) {
            MainActivity.secondaryWebView.getSettings().setDisplayZoomControls(false);
        }
        // Replaces the earlier setUseWideViewPort(true), since the last value set is the one in
        // effect.
        MainActivity.secondaryWebView.getSettings().setUseWideViewPort(false);
        // The HTML comes from MainActivity.baseHtml rather than the network; the asset base URL
        // makes relative references in it resolve under the app's assets folder.
        MainActivity.secondaryWebView.loadDataWithBaseURL("file:///android_asset/", MainActivity.baseHtml, "text/html", "UTF-8", null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sets the screen name on every resume, so each return to this screen is sent as another
        // screen view.
        MainActivity.tracker.setScreenName("VIDEO VIEW");
        MainActivity.tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
