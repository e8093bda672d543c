/*
 * Runs one screen built around a WebView, where a local HTML page browses, downloads, plays and
 * shares videos. The page talks back to Java by navigating to URLs that carry command words
 * between "/-/" separators. onCreate only loads an interstitial ad. setupMainScreen builds the
 * layout, sounds, download helpers, WebView and command handler, and it runs only once that ad
 * closes or fails to load; webReady holds the back and menu keys until then. Drawer picks and page
 * commands lead either to loadCategory or to JavaScript calls back into the page. Short comma
 * lists, such as followed categories and downloaded video ids, live in the "label"
 * SharedPreferences file, where "0" means unset, and much shared state sits in public static
 * fields.
 */
package tube.video.downloader.rapido;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.customtabs.CustomTabsIntent;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.regex.Pattern;
import java.util.Set;

/**
 * The activity is its own drawer listener, so setupMainScreen registers this instance on the
 * NavigationView and every drawer pick arrives in onNavigationItemSelected.
 */
public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Both fields receive the same system DownloadManager service in setupMainScreen. Being public
     * static, they can be read anywhere in the process once that method has run.
     */
    public static DownloadManager downloadManager;
    public static DownloadManager downloadManagerAlt;

    /**
     * Assigned in onResume and again at the end of setupMainScreen. Every share, navigation and
     * command handler sends hits through it, so it must hold a value before any of those run.
     */
    public static Tracker tracker;
    /**
     * Two download slots, created in setupMainScreen. The download-start command hands a job to A
     * when downloadOneRunning is false, and to B only when A is busy and downloadTwoRunning is
     * false.
     */
    public static VideoDownloadA videoDownloadA;
    public static VideoDownloadB videoDownloadB;
    /**
     * Created in onCreate. Its listener shows the ad as soon as it loads and calls setupMainScreen
     * when loading fails or the shown ad is closed.
     */
    public static InterstitialAd interstitialAd;

    /**
     * Set to the newest instance in onCreate, before the ad is requested.
     */
    public static Activity activity;
    /**
     * Created first in setupMainScreen. It supplies the base.html text and deletes or locates
     * saved files named video-<id>.mp4.
     */
    public static MoviesStorage videoStorage;
    /**
     * Server prefix built in setupMainScreen from the domain resource, package name, language and
     * Firebase installation id. Every JavaScript content call passes it to the page as its first
     * argument.
     */
    static public String baseUrl;
    /**
     * Cached copy of the lista_cats label, refreshed in setupMainScreen and again at the end of
     * each loadCategory.
     */
    static public String categoryList;
    /**
     * Title of the section last shown. Each navigation branch, loadCategory and the rating button
     * of the exit dialog write it.
     */
    static public String pageTitle;

    /**
     * Startup values read from preferences in setupMainScreen. lastTab is forced back to "0" on
     * the very first launch, and lastCategory becomes "preferences" when no category was stored.
     */
    static public String lastTab;
    static public String lastCategory;
    static public String firstAccess;
    static public String packageName;
    static public String language;
    /**
     * 1 when a last_tab value was stored, 0 when it was still the "0" default. It is computed
     * before lastTab may be reset on first launch, so it follows the stored value.
     */
    static public int lastTabFlag = 0;
    /**
     * Value of the init_cat label taken once at startup. The label is reset to "0" right after it
     * is read, so a stored value applies to one launch only.
     */
    static public int initCategory = 0;

    /**
     * Used only for the system key-click effect of the sound-click command, at half volume.
     */
    static public AudioManager audioManager;

    public static long downloadIdA;
    public static long downloadIdB;
    static public WebView secondaryWebView = null;
    /**
     * Text of the base.html asset, loaded into the WebView with the asset folder as base URL.
     */
    public static String baseHtml = null;
    /**
     * Download bookkeeping. activeDownloads counts started jobs, and each flag marks one slot as
     * busy. This class only increments the counter and sets the flags to true. A new download is
     * refused when both flags are true.
     */
    public static int activeDownloads = 0;
    public static boolean downloadOneRunning = false;
    public static boolean downloadTwoRunning = false;
    /**
     * When it is non-null at the end of a page load, onPageFinished posts it in place of the
     * registration URL and then sets it to null, so each value is sent at most once.
     */
    public static String pendingPostUrl = null;
    /**
     * Current category id. 9999 marks a fixed page, such as feed, downloads, recent, most
     * accessed, random or rating, rather than a category.
     */
    private int selectedCategory = 0;
    /**
     * Holds the rating or exit dialog built most recently with the framework AlertDialog. Each new
     * dialog replaces the reference.
     */
    private AlertDialog alertDialog;
    /**
     * Becomes true once the WebView has been given its HTML. onBackPressed and onKeyDown do
     * nothing useful until then.
     */
    private boolean webReady = false;
    /**
     * Same object as this, set at the start of setupMainScreen. The permission helpers and the
     * dialogs and intents of the WebView client use it, so those calls need setupMainScreen to
     * have run.
     */
    private MainActivity activityContext;
    /**
     * The single WebView that hosts the interface. Every content change is made by loading a
     * javascript: URL that calls a function of the page.
     */
    static public WebView webView = null;
    /**
     * Players for the go, win and trash sound commands. They are released and recreated each time
     * setupMainScreen runs, and start() on a finished player plays the clip again from the
     * beginning.
     */
    static public MediaPlayer clickSound = null;
    static public MediaPlayer winSound = null;
    static public MediaPlayer trashSound = null;


    /**
     * Reports the followed-category list to the server. It does not send the request itself but
     * hands the URL to the page's postServer function. The token path segment is the package name.
     * lista_cats goes in as stored, commas included, and is the "0" default when no category was
     * ever chosen.
     */
    private void sendCategoryUpdate() {
        String token = getApplicationContext().getPackageName();
        String language = Locale.getDefault().getLanguage();
        String url = getResources().getString(tube.video.downloader.rapido.R.string.domain)
                + "apis/APPS_news/token/" + token + "/lang/" + language + "/page/update_list_cats/user_cat_list/"
                + getLabel("lista_cats") + "/user_uuid/" + FirebaseInstanceId.getInstance().getId() + "/index.html";
        webView.loadUrl("javascript:postServer('" + url + "',1)");
    }

    /**
     * Removes valueNew from the comma list stored under labelParam and writes the result back.
     * Although the value is appended first, the regex then replaces the appended copy and every
     * existing whole-entry copy with a comma. Example: stored "5,7" with valueNew "7" gives
     * "5,7,7", then "5,,,,", which cleanList reduces to "5,". split drops the trailing empty
     * field, so "5" is stored. The method returns the label name, not the new list.
     */
    public String mergeLabelValues(String labelParam, String valueNew) {
        String currentString = getLabel(labelParam);
        String newString = currentString + "," + valueNew;
        // The lookbehind and lookahead each require a comma or a string edge, so removing "7"
        // leaves entries such as "17" and "70" alone. Pattern.quote stops characters in the value
        // from acting as regex syntax.
        newString = newString.replaceAll("(?<![^,])" + Pattern.quote(valueNew) + "(?![^,])", ",");
        newString = cleanList(newString);
        String[] array = newString.split(",");
        // The HashSet drops duplicates but does not keep order, so the rebuilt list follows hash
        // iteration order. Arrays.toString then formats it as "[a, b]", and the lines below strip
        // that back off.
        Set s = new HashSet(Arrays.asList(array));
        String newStringCleaned = Arrays.toString(s.toArray(new String[0]));
        Log.e("teste", newStringCleaned);
        // These steps undo the brackets and spaces added by Arrays.toString, drop standalone "0"
        // placeholders and collapse doubled commas. Each ",," pass halves a run of commas,
        // rounding up, so three passes reduce any run of up to eight commas to one.
        newStringCleaned = newStringCleaned.replace("[", "");
        newStringCleaned = newStringCleaned.replace("]", "");
        newStringCleaned = newStringCleaned.replaceAll("(?<![^,\\s])0(?![^,\\s])", "");
        newStringCleaned = newStringCleaned.replace(" ", "");
        newStringCleaned = newStringCleaned.replace(",,", ",");
        newStringCleaned = newStringCleaned.replace(",,", ",");
        newStringCleaned = newStringCleaned.replace(",,", ",");
        // putLabel writes with apply, which saves in the background. The getLabel below still sees
        // the new value because SharedPreferences updates its in-memory copy at once.
        putLabel(labelParam, newStringCleaned);
        Log.e("teste", getLabel(labelParam));
        return labelParam;
    }

    /**
     * Accepts a name only if it is non-null and non-empty, contains neither a forward nor a back
     * slash, and comes back unchanged from File.getName, so it names a single entry with no
     * directory part. Example: "video-42.mp4" passes, while "video-a/b.mp4" fails on the slash.
     * The remove, download and send commands run their video-<id>.mp4 names through it before
     * touching files or starting a job.
     */
    private static boolean isPlainFileName(String name) {
        return name != null && name.length() > 0
                && name.indexOf('/') < 0 && name.indexOf('\\') < 0
                && name.equals(new File(name).getName());
    }

    /**
     * Opens the system chooser with the given text as body, title and subject, then records a
     * SHARE URL event that names the package. tracker must already be set, or the event call fails
     * after the chooser has opened.
     */
    public void shareText(String shareme) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareme);
        sendIntent.putExtra(Intent.EXTRA_TITLE, shareme);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, shareme);
        sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        sendIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivity(Intent.createChooser(sendIntent, "Compartilhe com"));
        tracker.send(new HitBuilders.EventBuilder().setCategory("SHARE URL").setAction("share " + MainActivity.packageName).build());
    }

    /**
     * Sends a drawer pick either to a fixed page or to a category. A fixed page calls a page
     * function with baseUrl and the downloaded-video list, sets selectedCategory to 9999, and
     * updates the title, icon and tracker. A category item is mapped to its numeric id and passed
     * to loadCategory. In every case the drawer is closed and true is returned, so the item shows
     * as selected.
     */
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        // The launcher icon is the action-bar icon for the feed, downloads, recent, most-accessed
        // and random pages. Both rating branches use their own drawable instead.
        Drawable icon = getResources().getDrawable(tube.video.downloader.rapido.R.mipmap.ic_launcher);

        // Shows the app page through set_content_page. The pedir_conteudo branch below opens the
        // same page with the same title and icon.
        if (id == tube.video.downloader.rapido.R.id.avalie_o_aplicativo) {
            pageTitle = getResources().getString(tube.video.downloader.rapido.R.string.avalie_o_aplicativo);

            selectedCategory = 9999;
            String sectionTitle = getResources().getString(tube.video.downloader.rapido.R.string.avalie_o_aplicativo);
            webView.loadUrl("javascript:set_content_page('" + baseUrl + "','page_app');");
            Drawable drawable = getResources().getDrawable(tube.video.downloader.rapido.R.drawable.avalie_o_aplicativo);
            tracker.setScreenName(sectionTitle);
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
            if (getSupportActionBar() != null) {
                getSupportActionBar().setIcon(drawable);
                getSupportActionBar().setTitle("  " + sectionTitle);
            }
        } else if (id == tube.video.downloader.rapido.R.id.pedir_conteudo) {
            pageTitle = getResources().getString(tube.video.downloader.rapido.R.string.avalie_o_aplicativo);

            selectedCategory = 9999;
            String sectionTitle = getResources().getString(tube.video.downloader.rapido.R.string.avalie_o_aplicativo);
            webView.loadUrl("javascript:set_content_page('" + baseUrl + "','page_app');");
            Drawable drawable = getResources().getDrawable(tube.video.downloader.rapido.R.drawable.avalie_o_aplicativo);
            tracker.setScreenName(sectionTitle);
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
            if (getSupportActionBar() != null) {
                getSupportActionBar().setIcon(drawable);
                getSupportActionBar().setTitle("  " + sectionTitle);
            }
        } else if (id == tube.video.downloader.rapido.R.id.meu_feed) {
            pageTitle = getResources().getString(tube.video.downloader.rapido.R.string.meu_feed);

            selectedCategory = 9999;
            String sectionTitle = getResources().getString(tube.video.downloader.rapido.R.string.meu_feed);
            // The feed call passes both lista_cats and meus_downloads_videos as stored, each "0"
            // when still unset, together with the fixed "videos" type.
            webView.loadUrl("javascript:set_content_by_cat_list('" + baseUrl + "','" + getLabel("lista_cats") + "','" + getLabel("meus_downloads_videos") + "','videos');");
            tracker.setScreenName(sectionTitle);
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
            if (getSupportActionBar() != null) {
                getSupportActionBar().setIcon(icon);
                getSupportActionBar().setTitle("  " + sectionTitle);
            }

        } else if (id == tube.video.downloader.rapido.R.id.meus_downloads) {
            pageTitle = getResources().getString(tube.video.downloader.rapido.R.string.meus_downloads);

            selectedCategory = 9999;
            String sectionTitle = getResources().getString(tube.video.downloader.rapido.R.string.meus_downloads);
            // The downloads page passes meus_downloads_videos twice, as the list to show and as
            // the list of saved ids.
            webView.loadUrl("javascript:set_content_by_list('" + baseUrl + "','" + getLabel("meus_downloads_videos") + "','" + getLabel("meus_downloads_videos") + "','videos');");
            tracker.setScreenName(sectionTitle);
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
            if (getSupportActionBar() != null) {
                getSupportActionBar().setIcon(icon);
                getSupportActionBar().setTitle("  " + sectionTitle);
            }
        } else if (id == tube.video.downloader.rapido.R.id.recentes) {
            pageTitle = getResources().getString(tube.video.downloader.rapido.R.string.recentes);

            selectedCategory = 9999;
            String sectionTitle = getResources().getString(tube.video.downloader.rapido.R.string.recentes);
            // The same set_open call that onPageFinished makes after every page load, so choosing
            // Recent returns to the start view.
            webView.loadUrl("javascript:set_open('" + baseUrl + "','videos','" + getLabel("meus_downloads_videos") + "');");
            tracker.setScreenName(sectionTitle);
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
            if (getSupportActionBar() != null) {
                getSupportActionBar().setIcon(icon);
                getSupportActionBar().setTitle("  " + sectionTitle);
            }
        } else if (id == tube.video.downloader.rapido.R.id.mais_acessados) {
            pageTitle = getResources().getString(tube.video.downloader.rapido.R.string.mais_acessados);

            selectedCategory = 9999;
            String sectionTitle = getResources().getString(tube.video.downloader.rapido.R.string.mais_acessados);
            // Like the random page below, this passes only baseUrl, the downloaded ids and the
            // "videos" type.
            webView.loadUrl("javascript:set_content_mais_acessados('" + baseUrl + "','" + getLabel("meus_downloads_videos") + "','videos');");
            tracker.setScreenName(sectionTitle);
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
            if (getSupportActionBar() != null) {
                getSupportActionBar().setIcon(icon);
                getSupportActionBar().setTitle("  " + sectionTitle);
            }
        } else if (id == tube.video.downloader.rapido.R.id.aleatorio) {
            pageTitle = getResources().getString(tube.video.downloader.rapido.R.string.aleatorio);

            selectedCategory = 9999;
            String sectionTitle = getResources().getString(tube.video.downloader.rapido.R.string.aleatorio);
            webView.loadUrl("javascript:set_content_aleatorio('" + baseUrl + "','" + getLabel("meus_downloads_videos") + "','videos');");
            tracker.setScreenName(sectionTitle);
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
            if (getSupportActionBar() != null) {
                getSupportActionBar().setIcon(icon);
                getSupportActionBar().setTitle("  " + sectionTitle);
            }
        } else {
            // Each category item maps to the number used in its resource names. Numbers 30, 58, 60
            // and 61 have no item.
            if (id == tube.video.downloader.rapido.R.id.nav_categoria_21) {
                selectedCategory = 21;
            } else if (id == tube.video.downloader.rapido.R.id.nav_categoria_22) {
                selectedCategory = 22;
            } else if (id == tube.video.downloader.rapido.R.id.nav_categoria_23) {
                selectedCategory = 23;
            } else if (id == tube.video.downloader.rapido.R.id.nav_categoria_24) {
                selectedCategory = 24;
            } else if (id == tube.video.downloader.rapido.R.id.nav_categoria_25) {
                selectedCategory = 25;
            } else if (id == tube.video.downloader.rapido.R.id.nav_categoria_26) {
                selectedCategory = 26;
            } else if (id == tube.video.downloader.rapido.R.id.nav_categoria_27) {
                selectedCategory = 27;
            } else if (id == tube.video.downloader.rapido.R.id.nav_categoria_28) {
                selectedCategory = 28;
            } else if (id == tube.video.downloader.rapido.R.id.nav_categoria_29) {
                selectedCategory = 29;
            } else if (id == tube.video.downloader.rapido.R.id.nav_categoria_31) {
                selectedCategory = 31;
            } else if (id == tube.video.downloader.rapido.R.id.nav_categoria_32) {
                selectedCategory = 32;
            } else if (id == tube.video.downloader.rapido.R.id.nav_categoria_33) {
                selectedCategory = 33;
            } else if (id == tube.video.downloader.rapido.R.id.nav_categoria_34) {
                selectedCategory = 34;
            } else if (id == tube.video.downloader.rapido.R.id.nav_categoria_35) {
                selectedCategory = 35;
            } else if (id == tube.video.downloader.rapido.R.id.nav_categoria_36) {
                selectedCategory = 36;
            } else if (id == tube.video.downloader.rapido.R.id.nav_categoria_37) {
                selectedCategory = 37;
            } else if (id == tube.video.downloader.rapido.R.id.nav_categoria_38) {
                selectedCategory = 38;
            } else if (id == tube.video.downloader.rapido.R.id.nav_categoria_39) {
                selectedCategory = 39;
            } else if (id == tube.video.downloader.rapido.R.id.nav_categoria_40) {
                selectedCategory = 40;
            } else if (id == tube.video.downloader.rapido.R.id.nav_categoria_41) {
                selectedCategory = 41;
            } else if (id == tube.video.downloader.rapido.R.id.nav_categoria_42) {
                selectedCategory = 42;
            } else if (id == tube.video.downloader.rapido.R.id.nav_categoria_43) {
                selectedCategory = 43;
            } else if (id == tube.video.downloader.rapido.R.id.nav_categoria_44) {
                selectedCategory = 44;
            } else if (id == tube.video.downloader.rapido.R.id.nav_categoria_45) {
                selectedCategory = 45;
            } else if (id == tube.video.downloader.rapido.R.id.nav_categoria_46) {
                selectedCategory = 46;
            } else if (id == tube.video.downloader.rapido.R.id.nav_categoria_47) {
                selectedCategory = 47;
            } else if (id == tube.video.downloader.rapido.R.id.nav_categoria_48) {
                selectedCategory = 48;
            } else if (id == tube.video.downloader.rapido.R.id.nav_categoria_49) {
                selectedCategory = 49;
            } else if (id == tube.video.downloader.rapido.R.id.nav_categoria_50) {
                selectedCategory = 50;
            } else if (id == tube.video.downloader.rapido.R.id.nav_categoria_51) {
                selectedCategory = 51;
            } else if (id == tube.video.downloader.rapido.R.id.nav_categoria_52) {
                selectedCategory = 52;
            } else if (id == tube.video.downloader.rapido.R.id.nav_categoria_53) {
                selectedCategory = 53;
            } else if (id == tube.video.downloader.rapido.R.id.nav_categoria_54) {
                selectedCategory = 54;
            } else if (id == tube.video.downloader.rapido.R.id.nav_categoria_55) {
                selectedCategory = 55;
            } else if (id == tube.video.downloader.rapido.R.id.nav_categoria_56) {
                selectedCategory = 56;
            } else if (id == tube.video.downloader.rapido.R.id.nav_categoria_57) {
                selectedCategory = 57;
            } else if (id == tube.video.downloader.rapido.R.id.nav_categoria_59) {
                selectedCategory = 59;
            } else if (id == tube.video.downloader.rapido.R.id.nav_categoria_62) {
                selectedCategory = 62;
            }
            // An item that matches none of these leaves selectedCategory as it was, possibly 9999
            // from a fixed page, and loadCategory receives that value.
            loadCategory(selectedCategory);
        }

        // Closing the drawer here covers fixed pages and categories alike.
        DrawerLayout drawer = (DrawerLayout) findViewById(tube.video.downloader.rapido.R.id.drawer_layout);
        drawer.closeDrawer(Gravity.START);

        return true;
    }

    /**
     * Adds addValues to the comma list under labelParam and stores the result without duplicates,
     * using the same cleanup as mergeLabelValues but without the removal step. Example: stored
     * "21,22" plus "22" gives "21,22,22", the set {21, 22}, and "21,22" (in hash order) is stored.
     * On the "0" default, "0,21" is stripped to ",21". The empty field then joins the set, so the
     * stored text can begin or end with a comma.
     */
    public String appendLabelValue(String labelParam, String addValues) {
        String currentString = getLabel(labelParam);
        String newString = currentString + "," + addValues;
        newString = cleanList(newString);
        String[] array = newString.split(",");
        Set s = new HashSet(Arrays.asList(array));
        String newStringCleaned = Arrays.toString(s.toArray(new String[0]));
        Log.e("teste", newStringCleaned);
        newStringCleaned = newStringCleaned.replace("[", "");
        newStringCleaned = newStringCleaned.replace("]", "");
        // Same placeholder rule as cleanList. A "0" bounded by commas, whitespace or string edges
        // is removed, while "10" or "20" keep their zero.
        newStringCleaned = newStringCleaned.replaceAll("(?<![^,\\s])0(?![^,\\s])", "");
        newStringCleaned = newStringCleaned.replace(" ", "");
        newStringCleaned = newStringCleaned.replace(",,", ",");
        newStringCleaned = newStringCleaned.replace(",,", ",");
        newStringCleaned = newStringCleaned.replace(",,", ",");
        putLabel(labelParam, newStringCleaned);
        Log.e("teste", getLabel(labelParam));
        return labelParam;
    }

    /**
     * Tries the store app's market: URI first. If no activity can handle it,
     * ActivityNotFoundException switches to the web listing for the same package id. An exception
     * from the fallback start is not caught here.
     */
    public void openStoreListing(String packageID) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageID)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageID)));
        }
    }

    /**
     * Returns the localized anchor text for a category id; the send-video command puts it before
     * the store link in the message. Ids outside the listed set, including 9999, get the literal
     * default prefix.
     */
    public String getCategoryAnchor(int catId) {
        String anchor = "MAIS EM ";

        if (catId == 21)
            anchor = getResources().getString(tube.video.downloader.rapido.R.string.ancora_categoria_21);
        else if (catId == 22)
            anchor = getResources().getString(tube.video.downloader.rapido.R.string.ancora_categoria_22);
        else if (catId == 23)
            anchor = getResources().getString(tube.video.downloader.rapido.R.string.ancora_categoria_23);
        else if (catId == 24)
            anchor = getResources().getString(tube.video.downloader.rapido.R.string.ancora_categoria_24);
        else if (catId == 25)
            anchor = getResources().getString(tube.video.downloader.rapido.R.string.ancora_categoria_25);
        else if (catId == 26)
            anchor = getResources().getString(tube.video.downloader.rapido.R.string.ancora_categoria_26);
        else if (catId == 27)
            anchor = getResources().getString(tube.video.downloader.rapido.R.string.ancora_categoria_27);
        else if (catId == 28)
            anchor = getResources().getString(tube.video.downloader.rapido.R.string.ancora_categoria_28);
        else if (catId == 29)
            anchor = getResources().getString(tube.video.downloader.rapido.R.string.ancora_categoria_29);
        else if (catId == 31)
            anchor = getResources().getString(tube.video.downloader.rapido.R.string.ancora_categoria_31);
        else if (catId == 32)
            anchor = getResources().getString(tube.video.downloader.rapido.R.string.ancora_categoria_32);
        else if (catId == 33)
            anchor = getResources().getString(tube.video.downloader.rapido.R.string.ancora_categoria_33);
        else if (catId == 34)
            anchor = getResources().getString(tube.video.downloader.rapido.R.string.ancora_categoria_34);
        else if (catId == 35)
            anchor = getResources().getString(tube.video.downloader.rapido.R.string.ancora_categoria_35);
        else if (catId == 36)
            anchor = getResources().getString(tube.video.downloader.rapido.R.string.ancora_categoria_36);
        else if (catId == 37)
            anchor = getResources().getString(tube.video.downloader.rapido.R.string.ancora_categoria_37);
        else if (catId == 38)
            anchor = getResources().getString(tube.video.downloader.rapido.R.string.ancora_categoria_38);
        else if (catId == 39)
            anchor = getResources().getString(tube.video.downloader.rapido.R.string.ancora_categoria_39);
        else if (catId == 40)
            anchor = getResources().getString(tube.video.downloader.rapido.R.string.ancora_categoria_40);
        else if (catId == 41)
            anchor = getResources().getString(tube.video.downloader.rapido.R.string.ancora_categoria_41);
        else if (catId == 42)
            anchor = getResources().getString(tube.video.downloader.rapido.R.string.ancora_categoria_42);
        else if (catId == 43)
            anchor = getResources().getString(tube.video.downloader.rapido.R.string.ancora_categoria_43);
        else if (catId == 44)
            anchor = getResources().getString(tube.video.downloader.rapido.R.string.ancora_categoria_44);
        else if (catId == 45)
            anchor = getResources().getString(tube.video.downloader.rapido.R.string.ancora_categoria_45);
        else if (catId == 46)
            anchor = getResources().getString(tube.video.downloader.rapido.R.string.ancora_categoria_46);
        else if (catId == 47)
            anchor = getResources().getString(tube.video.downloader.rapido.R.string.ancora_categoria_47);
        else if (catId == 48)
            anchor = getResources().getString(tube.video.downloader.rapido.R.string.ancora_categoria_48);
        else if (catId == 49)
            anchor = getResources().getString(tube.video.downloader.rapido.R.string.ancora_categoria_49);
        else if (catId == 50)
            anchor = getResources().getString(tube.video.downloader.rapido.R.string.ancora_categoria_50);
        else if (catId == 51)
            anchor = getResources().getString(tube.video.downloader.rapido.R.string.ancora_categoria_51);
        else if (catId == 52)
            anchor = getResources().getString(tube.video.downloader.rapido.R.string.ancora_categoria_52);
        else if (catId == 53)
            anchor = getResources().getString(tube.video.downloader.rapido.R.string.ancora_categoria_53);
        else if (catId == 54)
            anchor = getResources().getString(tube.video.downloader.rapido.R.string.ancora_categoria_54);
        else if (catId == 55)
            anchor = getResources().getString(tube.video.downloader.rapido.R.string.ancora_categoria_55);
        else if (catId == 56)
            anchor = getResources().getString(tube.video.downloader.rapido.R.string.ancora_categoria_56);
        else if (catId == 57)
            anchor = getResources().getString(tube.video.downloader.rapido.R.string.ancora_categoria_57);
        else if (catId == 59)
            anchor = getResources().getString(tube.video.downloader.rapido.R.string.ancora_categoria_59);
        else if (catId == 62)
            anchor = getResources().getString(tube.video.downloader.rapido.R.string.ancora_categoria_62);
        return anchor;
    }

    /**
     * Opens the given address in a Custom Tab that slides in from the right and out to the left,
     * with the dark primary colour on the toolbar and the page title shown.
     */
    public void openInCustomTab(String oQueAbrir) {
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        builder.setStartAnimations(this, tube.video.downloader.rapido.R.anim.slide_in_right, tube.video.downloader.rapido.R.anim.slide_out_left);
        builder.setExitAnimations(this, tube.video.downloader.rapido.R.anim.slide_in_left, tube.video.downloader.rapido.R.anim.slide_out_right);
        builder.setToolbarColor(getResources().getColor(tube.video.downloader.rapido.R.color.colorPrimaryDark));
        builder.setShowTitle(true);
        CustomTabsIntent customTabsIntent = builder.build();
        customTabsIntent.launchUrl(this, Uri.parse(oQueAbrir));
    }

    /**
     * Writes one string into the private "label" preferences file, the same file getLabel reads.
     * apply() returns at once and saves to disk in the background.
     */
    public void putLabel(String label, String value) {
        SharedPreferences preferences = getSharedPreferences("label", Context.MODE_PRIVATE);
        Log.e(label, value);
        preferences.edit().putString(label, value).apply();
    }

    /**
     * Shows one category. It looks up the title and icon, records the category as followed and
     * last visited, subscribes to its messaging topic, asks the page to render it and reports the
     * list to the server. An id outside the mapped set keeps the "recentes" title and launcher
     * icon and leaves selectedCategory unchanged, but the steps after the chain still run with
     * that value.
     */
    public void loadCategory(int catId) {
        String titlePage = getResources().getString(tube.video.downloader.rapido.R.string.recentes);
        Drawable icon = getResources().getDrawable(tube.video.downloader.rapido.R.mipmap.ic_launcher);

        if (catId == 21) {
            pageTitle = getResources().getString(tube.video.downloader.rapido.R.string.ancora_categoria_21);

            selectedCategory = 21;
            titlePage = getResources().getString(tube.video.downloader.rapido.R.string.ancora_categoria_21);
            icon = getResources().getDrawable(tube.video.downloader.rapido.R.drawable.icone_categoria_21);
        } else if (catId == 22) {
            pageTitle = getResources().getString(tube.video.downloader.rapido.R.string.ancora_categoria_22);

            selectedCategory = 22;
            titlePage = getResources().getString(tube.video.downloader.rapido.R.string.ancora_categoria_22);
            icon = getResources().getDrawable(tube.video.downloader.rapido.R.drawable.icone_categoria_22);
        } else if (catId == 23) {
            pageTitle = getResources().getString(tube.video.downloader.rapido.R.string.ancora_categoria_23);

            selectedCategory = 23;
            titlePage = getResources().getString(tube.video.downloader.rapido.R.string.ancora_categoria_23);
            icon = getResources().getDrawable(tube.video.downloader.rapido.R.drawable.icone_categoria_23);
        } else if (catId == 24) {
            pageTitle = getResources().getString(tube.video.downloader.rapido.R.string.ancora_categoria_24);
            selectedCategory = 24;
            titlePage = getResources().getString(tube.video.downloader.rapido.R.string.ancora_categoria_24);
            icon = getResources().getDrawable(tube.video.downloader.rapido.R.drawable.icone_categoria_24);
        } else if (catId == 25) {
            pageTitle = getResources().getString(tube.video.downloader.rapido.R.string.ancora_categoria_25);
            selectedCategory = 25;
            titlePage = getResources().getString(tube.video.downloader.rapido.R.string.ancora_categoria_25);
            icon = getResources().getDrawable(tube.video.downloader.rapido.R.drawable.icone_categoria_25);
        } else if (catId == 26) {
            pageTitle = getResources().getString(tube.video.downloader.rapido.R.string.ancora_categoria_26);
            selectedCategory = 26;
            titlePage = getResources().getString(tube.video.downloader.rapido.R.string.ancora_categoria_26);
            icon = getResources().getDrawable(tube.video.downloader.rapido.R.drawable.icone_categoria_26);
        } else if (catId == 27) {
            pageTitle = getResources().getString(tube.video.downloader.rapido.R.string.ancora_categoria_27);
            selectedCategory = 27;
            titlePage = getResources().getString(tube.video.downloader.rapido.R.string.ancora_categoria_27);
            icon = getResources().getDrawable(tube.video.downloader.rapido.R.drawable.icone_categoria_27);
        } else if (catId == 28) {
            pageTitle = getResources().getString(tube.video.downloader.rapido.R.string.ancora_categoria_28);
            selectedCategory = 28;
            titlePage = getResources().getString(tube.video.downloader.rapido.R.string.ancora_categoria_28);
            icon = getResources().getDrawable(tube.video.downloader.rapido.R.drawable.icone_categoria_28);
        } else if (catId == 29) {
            pageTitle = getResources().getString(tube.video.downloader.rapido.R.string.ancora_categoria_29);
            selectedCategory = 29;
            titlePage = getResources().getString(tube.video.downloader.rapido.R.string.ancora_categoria_29);
            icon = getResources().getDrawable(tube.video.downloader.rapido.R.drawable.icone_categoria_29);
        } else if (catId == 31) {
            pageTitle = getResources().getString(tube.video.downloader.rapido.R.string.ancora_categoria_31);
            selectedCategory = 31;
            titlePage = getResources().getString(tube.video.downloader.rapido.R.string.ancora_categoria_31);
            icon = getResources().getDrawable(tube.video.downloader.rapido.R.drawable.icone_categoria_31);
        } else if (catId == 32) {
            pageTitle = getResources().getString(tube.video.downloader.rapido.R.string.ancora_categoria_32);
            selectedCategory = 32;
            titlePage = getResources().getString(tube.video.downloader.rapido.R.string.ancora_categoria_32);
            icon = getResources().getDrawable(tube.video.downloader.rapido.R.drawable.icone_categoria_32);
        } else if (catId == 33) {
            pageTitle = getResources().getString(tube.video.downloader.rapido.R.string.ancora_categoria_33);
            selectedCategory = 33;
            titlePage = getResources().getString(tube.video.downloader.rapido.R.string.ancora_categoria_33);
            icon = getResources().getDrawable(tube.video.downloader.rapido.R.drawable.icone_categoria_33);
        } else if (catId == 34) {
            pageTitle = getResources().getString(tube.video.downloader.rapido.R.string.ancora_categoria_34);
            selectedCategory = 34;
            titlePage = getResources().getString(tube.video.downloader.rapido.R.string.ancora_categoria_34);
            icon = getResources().getDrawable(tube.video.downloader.rapido.R.drawable.icone_categoria_34);
        } else if (catId == 35) {
            pageTitle = getResources().getString(tube.video.downloader.rapido.R.string.ancora_categoria_35);
            selectedCategory = 35;
            titlePage = getResources().getString(tube.video.downloader.rapido.R.string.ancora_categoria_35);
            icon = getResources().getDrawable(tube.video.downloader.rapido.R.drawable.icone_categoria_35);
        } else if (catId == 36) {
            pageTitle = getResources().getString(tube.video.downloader.rapido.R.string.ancora_categoria_36);
            selectedCategory = 36;
            titlePage = getResources().getString(tube.video.downloader.rapido.R.string.ancora_categoria_36);
            icon = getResources().getDrawable(tube.video.downloader.rapido.R.drawable.icone_categoria_36);
        } else if (catId == 37) {
            pageTitle = getResources().getString(tube.video.downloader.rapido.R.string.ancora_categoria_37);
            selectedCategory = 37;
            titlePage = getResources().getString(tube.video.downloader.rapido.R.string.ancora_categoria_37);
            icon = getResources().getDrawable(tube.video.downloader.rapido.R.drawable.icone_categoria_37);
        } else if (catId == 38) {
            pageTitle = getResources().getString(tube.video.downloader.rapido.R.string.ancora_categoria_38);
            selectedCategory = 38;
            titlePage = getResources().getString(tube.video.downloader.rapido.R.string.ancora_categoria_38);
            icon = getResources().getDrawable(tube.video.downloader.rapido.R.drawable.icone_categoria_38);
        } else if (catId == 39) {
            pageTitle = getResources().getString(tube.video.downloader.rapido.R.string.ancora_categoria_39);
            selectedCategory = 39;
            titlePage = getResources().getString(tube.video.downloader.rapido.R.string.ancora_categoria_39);
            icon = getResources().getDrawable(tube.video.downloader.rapido.R.drawable.icone_categoria_39);
        } else if (catId == 40) {
            pageTitle = getResources().getString(tube.video.downloader.rapido.R.string.ancora_categoria_40);
            selectedCategory = 40;
            titlePage = getResources().getString(tube.video.downloader.rapido.R.string.ancora_categoria_40);
            icon = getResources().getDrawable(tube.video.downloader.rapido.R.drawable.icone_categoria_40);
        } else if (catId == 41) {
            pageTitle = getResources().getString(tube.video.downloader.rapido.R.string.ancora_categoria_41);
            selectedCategory = 41;
            titlePage = getResources().getString(tube.video.downloader.rapido.R.string.ancora_categoria_41);
            icon = getResources().getDrawable(tube.video.downloader.rapido.R.drawable.icone_categoria_41);
        } else if (catId == 42) {
            pageTitle = getResources().getString(tube.video.downloader.rapido.R.string.ancora_categoria_42);
            selectedCategory = 42;
            titlePage = getResources().getString(tube.video.downloader.rapido.R.string.ancora_categoria_42);
            icon = getResources().getDrawable(tube.video.downloader.rapido.R.drawable.icone_categoria_42);
        } else if (catId == 43) {
            pageTitle = getResources().getString(tube.video.downloader.rapido.R.string.ancora_categoria_43);
            selectedCategory = 43;
            titlePage = getResources().getString(tube.video.downloader.rapido.R.string.ancora_categoria_43);
            icon = getResources().getDrawable(tube.video.downloader.rapido.R.drawable.icone_categoria_43);
        } else if (catId == 44) {
            pageTitle = getResources().getString(tube.video.downloader.rapido.R.string.ancora_categoria_44);
            selectedCategory = 44;
            titlePage = getResources().getString(tube.video.downloader.rapido.R.string.ancora_categoria_44);
            icon = getResources().getDrawable(tube.video.downloader.rapido.R.drawable.icone_categoria_44);
        } else if (catId == 45) {
            pageTitle = getResources().getString(tube.video.downloader.rapido.R.string.ancora_categoria_45);
            selectedCategory = 45;
            titlePage = getResources().getString(tube.video.downloader.rapido.R.string.ancora_categoria_45);
            icon = getResources().getDrawable(tube.video.downloader.rapido.R.drawable.icone_categoria_45);
        } else if (catId == 46) {
            pageTitle = getResources().getString(tube.video.downloader.rapido.R.string.ancora_categoria_46);
            selectedCategory = 46;
            titlePage = getResources().getString(tube.video.downloader.rapido.R.string.ancora_categoria_46);
            icon = getResources().getDrawable(tube.video.downloader.rapido.R.drawable.icone_categoria_46);
        } else if (catId == 47) {
            pageTitle = getResources().getString(tube.video.downloader.rapido.R.string.ancora_categoria_47);
            selectedCategory = 47;
            titlePage = getResources().getString(tube.video.downloader.rapido.R.string.ancora_categoria_47);
            icon = getResources().getDrawable(tube.video.downloader.rapido.R.drawable.icone_categoria_47);
        } else if (catId == 48) {
            pageTitle = getResources().getString(tube.video.downloader.rapido.R.string.ancora_categoria_48);
            selectedCategory = 48;
            titlePage = getResources().getString(tube.video.downloader.rapido.R.string.ancora_categoria_48);
            icon = getResources().getDrawable(tube.video.downloader.rapido.R.drawable.icone_categoria_48);
        } else if (catId == 49) {
            pageTitle = getResources().getString(tube.video.downloader.rapido.R.string.ancora_categoria_49);
            selectedCategory = 49;
            titlePage = getResources().getString(tube.video.downloader.rapido.R.string.ancora_categoria_49);
            icon = getResources().getDrawable(tube.video.downloader.rapido.R.drawable.icone_categoria_49);
        } else if (catId == 50) {
            pageTitle = getResources().getString(tube.video.downloader.rapido.R.string.ancora_categoria_50);
            selectedCategory = 50;
            titlePage = getResources().getString(tube.video.downloader.rapido.R.string.ancora_categoria_50);
            icon = getResources().getDrawable(tube.video.downloader.rapido.R.drawable.icone_categoria_50);
        } else if (catId == 51) {
            pageTitle = getResources().getString(tube.video.downloader.rapido.R.string.ancora_categoria_51);
            selectedCategory = 51;
            titlePage = getResources().getString(tube.video.downloader.rapido.R.string.ancora_categoria_51);
            icon = getResources().getDrawable(tube.video.downloader.rapido.R.drawable.icone_categoria_51);
        } else if (catId == 52) {
            pageTitle = getResources().getString(tube.video.downloader.rapido.R.string.ancora_categoria_52);
            selectedCategory = 52;
            titlePage = getResources().getString(tube.video.downloader.rapido.R.string.ancora_categoria_52);
            icon = getResources().getDrawable(tube.video.downloader.rapido.R.drawable.icone_categoria_52);
        } else if (catId == 53) {
            pageTitle = getResources().getString(tube.video.downloader.rapido.R.string.ancora_categoria_53);
            selectedCategory = 53;
            titlePage = getResources().getString(tube.video.downloader.rapido.R.string.ancora_categoria_53);
            icon = getResources().getDrawable(tube.video.downloader.rapido.R.drawable.icone_categoria_53);
        } else if (catId == 54) {
            pageTitle = getResources().getString(tube.video.downloader.rapido.R.string.ancora_categoria_54);
            selectedCategory = 54;
            titlePage = getResources().getString(tube.video.downloader.rapido.R.string.ancora_categoria_54);
            icon = getResources().getDrawable(tube.video.downloader.rapido.R.drawable.icone_categoria_54);
        } else if (catId == 55) {
            pageTitle = getResources().getString(tube.video.downloader.rapido.R.string.ancora_categoria_55);
            selectedCategory = 55;
            titlePage = getResources().getString(tube.video.downloader.rapido.R.string.ancora_categoria_55);
            icon = getResources().getDrawable(tube.video.downloader.rapido.R.drawable.icone_categoria_55);
        } else if (catId == 56) {
            pageTitle = getResources().getString(tube.video.downloader.rapido.R.string.ancora_categoria_56);
            selectedCategory = 56;
            titlePage = getResources().getString(tube.video.downloader.rapido.R.string.ancora_categoria_56);
            icon = getResources().getDrawable(tube.video.downloader.rapido.R.drawable.icone_categoria_56);
        } else if (catId == 57) {
            pageTitle = getResources().getString(tube.video.downloader.rapido.R.string.ancora_categoria_57);
            selectedCategory = 57;
            titlePage = getResources().getString(tube.video.downloader.rapido.R.string.ancora_categoria_57);
            icon = getResources().getDrawable(tube.video.downloader.rapido.R.drawable.icone_categoria_57);
        } else if (catId == 59) {
            pageTitle = getResources().getString(tube.video.downloader.rapido.R.string.ancora_categoria_59);
            selectedCategory = 59;
            titlePage = getResources().getString(tube.video.downloader.rapido.R.string.ancora_categoria_59);
            icon = getResources().getDrawable(tube.video.downloader.rapido.R.drawable.icone_categoria_59);
        } else if (catId == 62) {
            pageTitle = getResources().getString(tube.video.downloader.rapido.R.string.ancora_categoria_62);
            selectedCategory = 62;
            titlePage = getResources().getString(tube.video.downloader.rapido.R.string.ancora_categoria_62);
            icon = getResources().getDrawable(tube.video.downloader.rapido.R.drawable.icone_categoria_62);
        }

        // Order matters here. lista_cats is updated before categoryList is refreshed and before
        // sendCategoryUpdate reads it, so the server receives the list with this category in it.
        appendLabelValue("lista_cats", selectedCategory + "");
        // setupMainScreen reads lastCat back at the next launch into lastCategory.
        putLabel("lastCat", selectedCategory + "");
        categoryList = getLabel("lista_cats");

        // The topic name joins the id and the language with no separator. Category 21 with
        // language "pt" gives CATERGORIA-21LANG-pt.
        FirebaseMessaging.getInstance().subscribeToTopic("CATERGORIA-" + selectedCategory + "LANG-" + language);
        // set_content receives baseUrl, the category id, the downloaded-video list and the
        // "videos" type, each quoted with single quotes inside the JavaScript call.
        webView.loadUrl("javascript:set_content('" + baseUrl + "','" + selectedCategory + "','" + getLabel("meus_downloads_videos") + "','videos');");
        tracker.setScreenName(titlePage);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
        sendCategoryUpdate();
        if (getSupportActionBar() != null) {
            getSupportActionBar().setIcon(icon);
            getSupportActionBar().setTitle("  " + titlePage);
        }
    }

    /**
     * Builds a dialog in response to a star rating passed as a string. "1" to "3" get the negative
     * title and message with the sad icon. "4" gets the medium message and "5" the positive one.
     * Any other value keeps the default texts with the rating drawable. The value is stored under
     * rate before anything else, and confirmExit later uses it to pick the short exit dialog.
     */
    public void showRatingDialog(String rate) {
        int myResource = tube.video.downloader.rapido.R.drawable.avaliar_amei;
        putLabel("rate", rate + "");
        String sugestao_titulo = getString(tube.video.downloader.rapido.R.string.avalie_o_aplicativo);
        String sugestao_mensagem = getString(tube.video.downloader.rapido.R.string.avalie_o_aplicativo);

        if (rate.equals("1") || rate.equals("2") || rate.equals("3")) {
            sugestao_titulo = getString(tube.video.downloader.rapido.R.string.avalie_o_negative_title);
            sugestao_mensagem = getString(tube.video.downloader.rapido.R.string.avalie_o_negative);
            myResource = tube.video.downloader.rapido.R.drawable.avaliar_triste;
        } else if (rate.equals("4")) {
            sugestao_titulo = getString(tube.video.downloader.rapido.R.string.avalie_o_aplicativo);
            sugestao_mensagem = getString(tube.video.downloader.rapido.R.string.avalie_o_medium);
        } else if (rate.equals("5")) {
            sugestao_titulo = getString(tube.video.downloader.rapido.R.string.avalie_o_aplicativo);
            sugestao_mensagem = getString(tube.video.downloader.rapido.R.string.avalie_o_positive);
        } else {
            myResource = tube.video.downloader.rapido.R.drawable.avalie_o_aplicativo;
        }

        alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle(sugestao_titulo);
        alertDialog.setIcon(myResource);
        alertDialog.setMessage(sugestao_mensagem);
        // For "4" or "5" the positive button opens the store listing and the negative one just
        // closes the dialog. For every other value the roles swap: the positive button keeps the
        // user in the app and the negative one opens the store.
        if (rate.equals("4") || rate.equals("5")) {
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(tube.video.downloader.rapido.R.string.avaliar),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int btn) {
                            rateApp();
                        }
                    });

            alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(tube.video.downloader.rapido.R.string.ficar),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int btn) {
                        }
                    });

        } else {
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(tube.video.downloader.rapido.R.string.ficar),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int btn) {
                        }
                    });

            alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(tube.video.downloader.rapido.R.string.avaliar),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int btn) {
                            rateApp();
                        }
                    });

        }
        alertDialog.show();
    }

    /**
     * Normalizes a comma-list text. It strips brackets and spaces, removes standalone "0"
     * placeholders and collapses doubled commas. Example: "[0, 12,,,30]" loses its brackets, then
     * the leading "0", then the space, giving ",12,,,30", and the comma passes leave ",12,30". A
     * leading or trailing comma can survive.
     */
    public String cleanList(String sourceList) {
        String cleanedString = sourceList;

        cleanedString = cleanedString.replace("[", "");
        cleanedString = cleanedString.replace("]", "");
        // This runs before spaces are removed, and the lookarounds also accept whitespace as a
        // boundary. That is how a "0" in Arrays.toString output such as "[0, 5]" still counts as a
        // whole entry.
        cleanedString = cleanedString.replaceAll("(?<![^,\\s])0(?![^,\\s])", "");
        cleanedString = cleanedString.replace(" ", "");

        cleanedString = cleanedString.replace(",,", ",");
        cleanedString = cleanedString.replace(",,", ",");
        cleanedString = cleanedString.replace(",,", ",");
        return cleanedString;
    }

    /**
     * Reads a label from the private preferences file and returns "0" when it was never written.
     * Callers treat "0" as unset. setupMainScreen parses init_cat with Integer.parseInt, so that
     * label must hold digits.
     */
    public String getLabel(String label) {
        SharedPreferences preferences = getSharedPreferences("label", Context.MODE_PRIVATE);
        String name = preferences.getString(label, "0");
        Log.e(label, name);
        return name;
    }

    /**
     * Builds the whole screen once the ad step ends. It reads the startup labels and builds
     * baseUrl, then sets up the sounds, toolbar, drawer and download helpers. After that it
     * configures the WebView and its command handler, loads base.html and finally fetches the
     * tracker. If it runs again on the same instance, the old players are released and
     * setContentView replaces the views.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public void setupMainScreen() {
        videoStorage = new MoviesStorage(this);

        // Set before requestStoragePermission and before the WebView client can run, because both
        // use activityContext.
        activityContext = this;
        // Hardware acceleration is requested for the window on API 11 and above, where the flag
        // exists.
        if (Build.VERSION.SDK_INT >= 11) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }
        packageName = getApplicationContext().getPackageName();
        language = Locale.getDefault().getLanguage();
        // The default "0" parses to 0. Text that is not a number would throw NumberFormatException
        // here, before the label is reset.
        initCategory = Integer.parseInt(getLabel("init_cat"));

        putLabel("init_cat","0");

        lastCategory = getLabel("lastCat");
        lastTab = getLabel("last_tab");
        // Reading first_access before writing "no" lets only the very first launch see the "0"
        // default. Every later launch reads "no".
        firstAccess = getLabel("first_access");
        putLabel("first_access", "no");
        categoryList = getLabel("lista_cats");

        // With language "pt" this is the domain resource followed by apis/APPS_news/token/, the
        // package name, /lang/pt/user_uuid/, the installation id and a closing slash. Page calls
        // append their own path to it.
        baseUrl = getResources().getString(tube.video.downloader.rapido.R.string.domain) + "apis/APPS_news/token/" + packageName + "/lang/" + language + "/user_uuid/" + FirebaseInstanceId.getInstance().getId() + "/";

        // An unset last category becomes the literal "preferences".
        if (lastCategory.equals("0")) {
            lastCategory = "preferences";
        }

        if (lastTab.equals("0")) {
            lastTabFlag = 0;
        } else {
            lastTabFlag = 1;
        }

        // This runs after lastTabFlag was derived, so on first launch the flag keeps the stored
        // state while lastTab is reset.
        if (firstAccess.equals("0")) {
            lastTab = "0";
        }

        Log.e("INICIAR", lastCategory);
        Log.e("INICIAR", lastTab);
        Log.e("first_access", firstAccess);
        // base.html is read here and loaded into the WebView at the end of this method.
        baseHtml = videoStorage.readAsset("base.html");

        audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        // A screen set up again (the activity recreated) first releases the players it replaces.
        for (MediaPlayer old : new MediaPlayer[]{clickSound, winSound, trashSound}) {
            if (old != null) {
                old.release();
            }
        }
        // Each player is created once per setup and reused for every play of its sound command.
        clickSound = MediaPlayer.create(this, tube.video.downloader.rapido.R.raw.click);
        winSound = MediaPlayer.create(this, tube.video.downloader.rapido.R.raw.win);
        trashSound = MediaPlayer.create(this, tube.video.downloader.rapido.R.raw.trash);

        // The layout is only inflated now, so the activity shows no content of its own while the
        // interstitial loads or is on screen.
        setContentView(tube.video.downloader.rapido.R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(tube.video.downloader.rapido.R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            String titlePage = getResources().getString(tube.video.downloader.rapido.R.string.recentes);
            Drawable icon = getResources().getDrawable(tube.video.downloader.rapido.R.mipmap.ic_launcher);

            getSupportActionBar().setTitle("  " + titlePage);
            getSupportActionBar().setIcon(icon);
        }
        DrawerLayout drawer = (DrawerLayout) findViewById(tube.video.downloader.rapido.R.id.drawer_layout);

        // The toggle ties the toolbar's home button to the drawer. syncState draws the indicator
        // to match the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, tube.video.downloader.rapido.R.string.navigation_drawer_open, tube.video.downloader.rapido.R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();
        NavigationView navigationView = (NavigationView) findViewById(tube.video.downloader.rapido.R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // A null tint list keeps each menu icon in its own colours instead of the default tint.
        navigationView.setItemIconTintList(null);

        // Both fields get the service from getSystemService with the same name.
        downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        downloadManagerAlt = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);

        // Storage access is requested up front. The download and remove commands request it again
        // when needed.
        requestStoragePermission();

        // Both helpers receive this activity and are recreated each time setupMainScreen runs,
        // replacing any earlier instances in the static fields.
        videoDownloadA = new VideoDownloadA(this);
        videoDownloadB = new VideoDownloadB(this);

        webView = (WebView) findViewById(tube.video.downloader.rapido.R.id.webview01);
        final WebSettings webSettings = webView.getSettings();
        // Cached responses are used when present, even if stale, and the network only when nothing
        // is cached.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webSettings.setAppCacheEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webSettings.setDomStorageEnabled(true);
        // DOM storage and file access are on for the page loaded from assets.
        webSettings.setAllowFileAccess(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setUseWideViewPort(true);
        // JavaScript must be on, because all content changes reach the page as javascript: URLs.
        webSettings.setJavaScriptEnabled(true);

        webView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                // Progress is only logged. It drives no UI.
                Log.e("teste", "%" + progress);
            }
        });

        webView.setWebViewClient(new WebViewClient() {

            // Runs after each page load, including the first loadDataWithBaseURL. It opens the
            // videos view through set_open. Then it posts either the pending URL, once, or a
            // registration URL that carries the messaging token, the followed categories and the
            // installation id.
            public void onPageFinished(WebView view, String url) {
                webView.loadUrl("javascript:set_open('" + baseUrl + "','videos','" + getLabel("meus_downloads_videos") + "');");
                if (pendingPostUrl != null) {
                    webView.loadUrl("javascript:postServer('" + pendingPostUrl + "',1)");
                    Log.e("UssRL", pendingPostUrl);
                    pendingPostUrl = null;
                } else {
                    // getToken can return null before a token exists. String concatenation then
                    // puts the text "null" into the path.
                    String token = FirebaseInstanceId.getInstance().getToken();
                    String url_s = getApplicationContext().getPackageName();
                    String lang_s = Locale.getDefault().getLanguage();
                    String url_reg = getResources().getString(tube.video.downloader.rapido.R.string.domain)
                            + "apis/APPS_news/token/"
                            + url_s + "/lang/"
                            + lang_s
                            + "/page/register/user_token/"
                            + token
                            + "/user_cat_list/"
                            + getLabel("lista_cats")
                            + "/user_uuid/"
                            + FirebaseInstanceId.getInstance().getId()
                            + "/";
                    Log.e("URsL",url_reg);
                    webView.loadUrl("javascript:postServer('" + url_reg + "',1)");
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {


            }

            // Treats every navigation as a command from the page. The URL is searched for words
            // framed by "/-/", the matching action runs, and true is returned, so the WebView
            // never follows a link itself. Parameters come from url.split("/-/"). For
            // X/-/download-start/-/42/-/Y the parts are X, download-start, 42 and Y, so
            // parameters[2] is the video id and parameters[3] the source. A URL with fewer parts
            // than an action reads throws ArrayIndexOutOfBoundsException.
            @Override
            @Deprecated
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Sound words are checked in a chain of their own, so one URL can play a sound and
                // also trigger one of the actions below.
                if (url.contains("/-/sound-click/-/")) {
                    audioManager.playSoundEffect(AudioManager.FX_KEY_CLICK, 0.5F);


                } else if (url.contains("/-/sound-go/-/")) {
                    clickSound.start();


                } else if (url.contains("/-/sound-trash/-/")) {
                    trashSound.start();


                } else if (url.contains("/-/sound-win/-/")) {
                    winSound.start();


                }


                // Only the first matching action in this chain runs. download-start appears twice,
                // and the test for both slots busy comes first.
                if (url.contains("/-/shareapp/-/")) {
                    shareApp();


                } else if (url.contains("/-/goloja/-/")) {
                    rateApp();


                } else if (url.contains("/-/avaliar/-/")) {
                    winSound.start();

                    // For X/-/avaliar/-/5, parameters[2] is "5", the rating passed to
                    // showRatingDialog.
                    String[] parameters = url.split("/-/");
                    Log.e("teste", "1 " + parameters[0]);
                    Log.e("teste", "2 " + parameters[1]);
                    Log.e("teste", "3 " + parameters[2]);
                    showRatingDialog(parameters[2]);
                } else if (url.contains("/-/remove-item/-/")) {
                    // Removes the id from meus_downloads_videos through mergeLabelValues, which
                    // drops every copy of it. The file video-<id>.mp4 is then deleted only if its
                    // name passes isPlainFileName, and the list update happens even when the file
                    // step is skipped.
                    requestStoragePermission();
                    trashSound.start();

                    String[] parameters = url.split("/-/");
                    Log.e("teste", "1 " + parameters[0]);
                    Log.e("teste", "2 " + parameters[1]);
                    Log.e("teste", "3 " + parameters[2]);


                    mergeLabelValues("meus_downloads_videos", parameters[2] + "");
                    if (isPlainFileName("video-" + parameters[2] + ".mp4")) {
                        videoStorage.deleteMoviesFile("video-" + parameters[2] + ".mp4");
                        tracker.send(new HitBuilders.EventBuilder().setCategory("Delete Video").setAction("video-" + parameters[2] + ".mp4").build());
                    }
                } else if (url.contains("/-/download-start/-/") && downloadOneRunning && downloadTwoRunning) {
                    // Both slots are busy, so a wait dialog is shown and download_recusado tells
                    // the page which video was refused. parameters[3] is logged, so the URL needs
                    // four parts even though only the id is used.
                    AlertDialog alertDialog = new AlertDialog.Builder(activityContext).create();
                    alertDialog.setTitle("Por favor, Aguarde...");

                    alertDialog.setMessage("Você tem DOIS downloads em andamento, aguarde UM terminar.");
                    alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    alertDialog.show();

                    String[] parameters = url.split("/-/");
                    Log.e("teste", "1 " + parameters[0]);
                    Log.e("teste", "2 " + parameters[1]);
                    Log.e("teste", "3 " + parameters[2]);
                    Log.e("teste", "4 " + parameters[3]);

                    String video_id = parameters[2];
                    webView.loadUrl("javascript:download_recusado('" + video_id + "');");
                } else if (url.contains("/-/download-start/-/") && activeDownloads < 2) {
                    // Permission is requested, but the download goes on without waiting for the
                    // user's answer.
                    if (!hasStoragePermission()) {
                        requestStoragePermission();
                    }
                    Log.e("teste KI", "" + activeDownloads);
                    String[] parameters = url.split("/-/");
                    Log.e("teste", "1 " + parameters[0]);
                    Log.e("teste", "2 " + parameters[1]);
                    Log.e("teste", "3 " + parameters[2]);
                    Log.e("teste", "4 " + parameters[3]);

                    String video_id = parameters[2];
                    // An id whose file name fails isPlainFileName stops here, before the list is
                    // touched or any download starts.
                    if (!isPlainFileName("video-" + video_id + ".mp4")) {
                        return true;
                    }
                    Uri uri = Uri.parse(parameters[3]);
                    // The id is added to the downloaded list before the job starts and again after
                    // it. The second call leaves the list as it is, because the set drops
                    // duplicates.
                    appendLabelValue("meus_downloads_videos", video_id + "");
                    tracker.send(new HitBuilders.EventBuilder().setCategory("Download Video START").setAction("video-" + video_id + ".mp4 driver " + activeDownloads).build());
                    // Slot A is preferred, and slot B is used only when A is busy. Each start
                    // increments activeDownloads and sets the slot's flag before startDownload
                    // receives the whole command URL, the id and the parsed source URI.
                    if (!downloadOneRunning) {
                        activeDownloads++;
                        downloadOneRunning = true;
                        videoDownloadA.startDownload(url, video_id, uri);
                    } else if (!downloadTwoRunning) {
                        activeDownloads++;
                        downloadTwoRunning = true;
                        videoDownloadB.startDownload(url, video_id, uri);
                    }
                    appendLabelValue("meus_downloads_videos", video_id + "");


                } else if (url.contains("/-/play-start/-/")) {
                    String[] parameters = url.split("/-/");
                    Log.e("teste", "1 " + parameters[0]);
                    Log.e("teste", "2 " + parameters[1]);
                    Log.e("teste", "3 " + parameters[2]);
                    Log.e("teste", "4 " + parameters[3]);

                    // parameters[3] goes to ConteudoVideo unchanged as the "source" extra, with
                    // the id as "video_id". No file name check is made because nothing is read
                    // from storage here.
                    String video_id = parameters[2];
                    String source = parameters[3];

                    tracker.send(new HitBuilders.EventBuilder().setCategory("Start Video").setAction("video-" + video_id + ".mp4 ").build());

                    Intent i = new Intent(activityContext, ConteudoVideo.class);
                    i.putExtra("source", source);
                    i.putExtra("video_id", video_id);

                    startActivity(i);
                } else if (url.contains("/-/play-start-site/-/")) {
                    String[] parameters = url.split("/-/");
                    Log.e("teste", "1 " + parameters[0]);
                    Log.e("teste", "2 " + parameters[1]);
                    Log.e("teste", "3 " + parameters[2]);
                    Log.e("teste", "4 " + parameters[3]);

                    String video_id = parameters[2];
                    // Opens parameters[3] in a Custom Tab and records the video id as a file name
                    // in the event.
                    String url_to_open = parameters[3];

                    tracker.send(new HitBuilders.EventBuilder().setCategory("Start Video Site").setAction("video-" + video_id + ".mp4 ").build());

                    openInCustomTab(url_to_open);
                } else if (url.contains("/-/open-site/-/")) {
                    String[] parameters = url.split("/-/");
                    Log.e("teste", "1 " + parameters[0]);
                    Log.e("teste", "2 " + parameters[1]);
                    Log.e("teste", "3 " + parameters[2]);
                    Log.e("teste", "4 " + parameters[3]);

                    // parameters[2] is ignored here; only the address in parameters[3] is opened
                    // and recorded.
                    String url_to_open = parameters[3];

                    tracker.send(new HitBuilders.EventBuilder().setCategory("Open Site").setAction("" + url_to_open).build());

                    openInCustomTab(url_to_open);
                } else if (url.contains("/-/share-url/-/")) {
                    String[] parameters = url.split("/-/");
                    Log.e("teste", "1 " + parameters[0]);
                    Log.e("teste", "2 " + parameters[1]);
                    Log.e("teste", "3 " + parameters[2]);
                    Log.e("teste", "4 " + parameters[3]);

                    // parameters[3] is shared as plain text through shareText, after the event is
                    // recorded.
                    String url_to_open = parameters[3];

                    tracker.send(new HitBuilders.EventBuilder().setCategory("Open share-url").setAction("" + url_to_open).build());

                    shareText(url_to_open);
                } else if (url.contains("/-/open-app/-/")) {
                    String[] parameters = url.split("/-/");
                    Log.e("teste", "1 " + parameters[0]);
                    Log.e("teste", "2 " + parameters[1]);
                    Log.e("teste", "3 " + parameters[2]);
                    Log.e("teste", "4 " + parameters[3]);

                    // parameters[3] is used as a package id for the store listing, not as an
                    // address.
                    String url_to_open = parameters[3];

                    tracker.send(new HitBuilders.EventBuilder().setCategory("Open App").setAction("" + url_to_open).build());

                    openStoreListing(url_to_open);
                } else if (url.contains("/-/send-video/-/")) {


                    // Shares a saved video file. parameters[2] is the id, and parameters[4] is a
                    // category id whose anchor text comes before the store link in the message.
                    // For X/-/send-video/-/42/-/Y/-/21 the file is video-42.mp4 and the anchor is
                    // that of category 21. The logging line reads parameters[4], so a URL with
                    // fewer than five parts fails before the file name check, and Integer.parseInt
                    // needs digits there.
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    String[] parameters = url.split("/-/");
                    Log.e("teste", "1 " + parameters[0]);
                    Log.e("teste", "2 " + parameters[1]);
                    Log.e("teste", "3 " + parameters[2]);
                    Log.e("teste", "4 " + parameters[4]);
                    if (!isPlainFileName("video-" + parameters[2] + ".mp4")) {
                        return true;
                    }

                    sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(videoStorage.getMoviesFile("video-" + parameters[2] + ".mp4"
                    )));


                    sendIntent.setType("video/mp4");
                    sendIntent.putExtra(Intent.EXTRA_TEXT, getCategoryAnchor(Integer.parseInt(parameters[4])) + " https://play.google.com/store/apps/details?id=" + packageName);
                    sendIntent.putExtra(Intent.EXTRA_TITLE, getCategoryAnchor(Integer.parseInt(parameters[4])) + " https://play.google.com/store/apps/details?id=" + packageName);
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, getCategoryAnchor(Integer.parseInt(parameters[4])) + " https://play.google.com/store/apps/details?id=" + packageName);
                    sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    sendIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    startActivity(Intent.createChooser(sendIntent, "Compartilhe com"));
                    tracker.send(new HitBuilders.EventBuilder().setCategory("SHARE Video").setAction("video-" + parameters[2] + ".mp4").build());
                }
                // true is returned for every URL, command or not, so the WebView stays on its
                // current page.
                return true;
            }
        });
        webView.getSettings().setBuiltInZoomControls(false);
        if (Build.VERSION.SDK_INT >= 11) {
            webView.getSettings().setDisplayZoomControls(false);
        }
        // This overrides the setUseWideViewPort(true) set earlier. The later value is the one in
        // effect.
        webView.getSettings().setUseWideViewPort(false);


        // With the asset folder as base URL, relative references inside base.html load from the
        // app's assets.
        webView.loadDataWithBaseURL("file:///android_asset/", baseHtml, "text/html", "UTF-8", null);
        // From here on the back and menu keys act.
        webReady = true;


        // onResume also assigns tracker, so both paths leave the same application tracker in the
        // field.
        tracker = ((AnalyticsApplication) getApplication()).getTracker();


    }

    /**
     * Picks the exit dialog from the stored rate label. After any rating from "1" to "5" it shows
     * a two-button stay-or-leave dialog. Otherwise it shows three buttons, one of which opens the
     * rating page in the WebView. Leaving kills the process and calls System.exit instead of
     * finishing the activity.
     */
    public void confirmExit() {
        String lastRate = getLabel("rate");
        if (lastRate.equals("1") || lastRate.equals("2") || lastRate.equals("3") || lastRate.equals("4") || lastRate.equals("5")) {
            // This branch uses the support-library builder and does not keep the dialog in
            // alertDialog. The other branch stores the framework dialog there.
            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
            builder.setTitle(getString(tube.video.downloader.rapido.R.string.vai_sair_titulo));
            builder.setIcon(tube.video.downloader.rapido.R.mipmap.ic_launcher);
            builder.setMessage(getString(tube.video.downloader.rapido.R.string.msg_sair_titulo));
            builder.setPositiveButton(getString(tube.video.downloader.rapido.R.string.ficar), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            builder.setNegativeButton(getString(tube.video.downloader.rapido.R.string.sair), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    android.os.Process.killProcess(android.os.Process.myPid());
                    System.exit(0);
                }
            });
            builder.show();
        } else {

            alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setTitle(getString(tube.video.downloader.rapido.R.string.vai_sair_titulo_avaliar));
            alertDialog.setIcon(tube.video.downloader.rapido.R.mipmap.ic_launcher);
            alertDialog.setMessage(getString(tube.video.downloader.rapido.R.string.msg_sair_titulo_avaliar));
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(tube.video.downloader.rapido.R.string.ficar),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int btn) {
                        }
                    });

            alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(tube.video.downloader.rapido.R.string.avaliar),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int btn) {
                            // Repeats the rating branch of onNavigationItemSelected, including
                            // selectedCategory 9999 and the screen hit, but leaves the drawer
                            // alone.
                            pageTitle = getResources().getString(tube.video.downloader.rapido.R.string.avalie_o_aplicativo);

                            selectedCategory = 9999;
                            String sectionTitle = getResources().getString(tube.video.downloader.rapido.R.string.avalie_o_aplicativo);
                            webView.loadUrl("javascript:set_content_page('" + baseUrl + "','page_app');");
                            Drawable drawable = getResources().getDrawable(tube.video.downloader.rapido.R.drawable.avalie_o_aplicativo);
                            tracker.setScreenName(sectionTitle);
                            tracker.send(new HitBuilders.ScreenViewBuilder().build());
                            if (getSupportActionBar() != null) {
                                getSupportActionBar().setIcon(drawable);
                                getSupportActionBar().setTitle("  " + sectionTitle);
                            }
                        }
                    });
            // The neutral button is the exit, so this dialog offers stay, rate and leave at once.
            alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(tube.video.downloader.rapido.R.string.sair),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            android.os.Process.killProcess(android.os.Process.myPid());
                            System.exit(0);
                        }
                    });

            alertDialog.show();
        }

    }

    /**
     * Shares a text made of the localized invitation and the app's store link as body, title and
     * subject, then records a SHARE APP event. tracker must already be set.
     */
    public void shareApp() {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(tube.video.downloader.rapido.R.string.compartilhe_o_app) + " https://play.google.com/store/apps/details?id=" + packageName);
        sendIntent.putExtra(Intent.EXTRA_TITLE, getResources().getString(tube.video.downloader.rapido.R.string.compartilhe_o_app) + " https://play.google.com/store/apps/details?id=" + packageName);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(tube.video.downloader.rapido.R.string.compartilhe_o_app) + " https://play.google.com/store/apps/details?id=" + packageName);
        sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        sendIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivity(Intent.createChooser(sendIntent, "Compartilhe com"));
        tracker.send(new HitBuilders.EventBuilder().setCategory("SHARE APP").setAction("share " + packageName).build());
    }

    /**
     * Opens this app's own store listing, with the web fallback from openStoreListing.
     */
    public void rateApp() {
        openStoreListing(getPackageName());
    }

    /**
     * Requests storage access when write permission is not yet granted, using request code 1. From
     * API 16 read is requested together with write, and below that only write. The call returns at
     * once and the answer arrives later, so callers carry on without it. activityContext must
     * already be set.
     */
    public void requestStoragePermission() {
        if (Build.VERSION.SDK_INT >= 16) {
            String[] PERMISSIONS = {
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            };
            if (ActivityCompat.checkSelfPermission(
                    activityContext,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(
                        activityContext,
                        PERMISSIONS,
                        1
                );
            }
        } else {
            String[] PERMISSIONS = {
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            };
            if (ActivityCompat.checkSelfPermission(
                    activityContext,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(
                        activityContext,
                        PERMISSIONS,
                        1
                );
            }
        }
    }

    /**
     * Both branches check the same write permission, so the result is the same whatever the API
     * level.
     */
    public boolean hasStoragePermission() {
        boolean storagePermission = false;
        if (Build.VERSION.SDK_INT >= 16) {
            if (ActivityCompat.checkSelfPermission(
                    activityContext,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED) {
                storagePermission = true;
            }
        } else {
            if (ActivityCompat.checkSelfPermission(
                    activityContext,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED) {
                storagePermission = true;
            }
        }
        return storagePermission;
    }

    /**
     * Before webReady, back presses are ignored, so back cannot leave the activity while the ad
     * step runs. After that, back closes an open drawer or else shows confirmExit.
     * super.onBackPressed is never called.
     */
    @Override
    public void onBackPressed() {
        if (webReady) {
            DrawerLayout drawer = (DrawerLayout) findViewById(tube.video.downloader.rapido.R.id.drawer_layout);
            if (drawer.isDrawerOpen(Gravity.START)) {
                drawer.closeDrawer(Gravity.START);
            } else {
                confirmExit();
            }
        }
    }

    /**
     * Only prepares the interstitial and requests an ad. The layout and every field that
     * setupMainScreen fills wait for the listener below.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        activity = this;
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(tube.video.downloader.rapido.R.string.app_Interstitial));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Showing the ad as soon as it loads means the main screen is built only after the
                // user closes it.
                interstitialAd.show();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                // A failed load builds the screen at once, so the app works without an ad.
                setupMainScreen();
            }

            @Override
            public void onAdClosed() {
                setupMainScreen();
            }
        });
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }


    /**
     * Returns true without inflating anything, so the options menu is enabled but empty. The menu
     * key toggles the drawer in onKeyDown instead.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * Before webReady every key is taken by returning true without calling super. After that the
     * menu key opens or closes the drawer and returns true, and other keys get the default
     * handling.
     */
    @Override
//    abre menu
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean response = true;
        if (webReady) {
            DrawerLayout drawer = (DrawerLayout) findViewById(tube.video.downloader.rapido.R.id.drawer_layout);
            if (keyCode == KeyEvent.KEYCODE_MENU) {
                if (!drawer.isDrawerOpen(Gravity.START)) {
                    drawer.openDrawer(Gravity.START);
                } else {
                    drawer.closeDrawer(Gravity.START);
                }
            } else {
                response = super.onKeyDown(keyCode, event);
            }
        }
        return response;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        return super.onOptionsItemSelected(item);
    }

    /**
     * Gets the tracker from the application object on every resume and records an OPEN screen
     * view. tracker holds a value from the first resume on, and each return to the activity counts
     * as a view.
     */
    @Override
    protected void onResume() {
        super.onResume();
        tracker = ((AnalyticsApplication) getApplication()).getTracker();
        tracker.setScreenName("OPEN");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
