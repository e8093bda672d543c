/*
 * Tests MainActivity's screen: what it shows and sends to the page at start, each drawer section
 * and category, the menu and back keys, and the exit dialog. Each action goes through the real
 * views, such as the NavigationView menu, the DrawerLayout and the key handlers. Each is checked
 * against the last javascript call, the toolbar title and logo, and the screen name on the
 * analytics tracker. Robolectric does not draw, so settle steps the drawer's movement by hand
 * before its open or closed state is read.
 */
package tube.video.downloader.rapido;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;

import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppHost {

    @Test
    public void opensOnTheRecentSectionAndRegistersOnceThePageHasLoaded() {
        // Titles carry two leading spaces; the tracked screen name is the trimmed title.
        assertEquals("  Recentes", main.getSupportActionBar().getTitle());
        // The page is loaded as data holding its own script, checked here by one of its functions.
        assertTrue(shadowOf(MainActivity.webView).getLastLoadDataWithBaseURL().data.contains("function set_open"));

        // Reports the page as loaded, which is what makes the app send its first calls.
        shadowOf(MainActivity.webView).getWebViewClient().onPageFinished(MainActivity.webView, "file:///android_asset/");

        // Exactly two calls: opening the recent section, then registering the token.
        assertEquals(2, pageCalls(MainActivity.webView).size());
        assertTrue(pageCalls(MainActivity.webView).get(0).startsWith("javascript:set_open('" + MainActivity.baseUrl + "','videos','0')"));
        assertTrue(pageCalls(MainActivity.webView).get(1).startsWith("javascript:postServer('http://localhost:8080/apis/APPS_news/token/tube.video.downloader.rapido/lang/"));
        // With no saved category list, the registration sends 0.
        assertTrue(pageCalls(MainActivity.webView).get(1).contains("/page/register/user_token/" + FirebaseInstanceId.getInstance().getToken() + "/user_cat_list/0/"));
    }

    @Test
    public void eachDrawerSectionSendsItsPageCallWithTheSavedListsAndClosesTheDrawer() {
        // Saved lists that the section calls are expected to pass on to the page.
        main.putLabel("lista_cats", "21,40");
        main.putLabel("meus_downloads_videos", "105");
        String base = MainActivity.baseUrl;
        // Each row holds a drawer item, its expected page call, the toolbar title and the toolbar
        // logo resource.
        Object[][] sections = {
                {R.id.recentes, "set_open('" + base + "','videos','105');", "  Recentes", R.mipmap.ic_launcher},
                {R.id.mais_acessados, "set_content_mais_acessados('" + base + "','105','videos');", "  Mais acessados", R.mipmap.ic_launcher},
                {R.id.aleatorio, "set_content_aleatorio('" + base + "','105','videos');", "  Aleatório", R.mipmap.ic_launcher},
                {R.id.meu_feed, "set_content_by_cat_list('" + base + "','21,40','105','videos');", "  Meu feed", R.mipmap.ic_launcher},
                {R.id.meus_downloads, "set_content_by_list('" + base + "','105','105','videos');", "  Meus downloads", R.mipmap.ic_launcher},
                {R.id.avalie_o_aplicativo, "set_content_page('" + base + "','page_app');", "  Avalie o aplicativo", R.drawable.avalie_o_aplicativo},
                {R.id.pedir_conteudo, "set_content_page('" + base + "','page_app');", "  Avalie o aplicativo", R.drawable.avalie_o_aplicativo},
        };
        for (Object[] section : sections) {
            // The drawer is opened in every round, so the later check that selecting an item
            // closes it means something.
            drawer().openDrawer(Gravity.START);
            settle();
            assertTrue(drawer().isDrawerOpen(Gravity.START));

            selectDrawerItem((Integer) section[0]);
            settle();

            // The section's call must be the last one, so no other call may follow it.
            assertEquals("javascript:" + section[1], lastPageCall(MainActivity.webView));
            assertEquals(section[2], main.getSupportActionBar().getTitle());
            assertEquals(section[3], toolbarIcon());
            // The tracked screen name is the title without its leading spaces.
            assertEquals(((String) section[2]).trim(), trackedScreen());
            assertFalse(drawer().isDrawerOpen(Gravity.START));
        }
    }

    @Test
    public void aCategoryIsShownSavedAndPostedToTheServer() {
        // The item is selected without opening the drawer first.
        selectDrawerItem(R.id.nav_categoria_40);

        assertEquals("  Categoria 40", main.getSupportActionBar().getTitle());
        assertEquals(R.drawable.icone_categoria_40, toolbarIcon());
        assertEquals("Categoria 40", trackedScreen());
        // The category is added to lista_cats and remembered as lastCat.
        assertEquals("40", items(main.getLabel("lista_cats")));
        assertEquals("40", main.getLabel("lastCat"));
        List<String> calls = pageCalls(MainActivity.webView);
        // A category makes two calls in order: set_content, then the update_list_cats post that
        // carries the new list.
        assertEquals("javascript:set_content('" + MainActivity.baseUrl + "','40','0','videos');", calls.get(calls.size() - 2));
        assertTrue(lastPageCall(MainActivity.webView).startsWith("javascript:postServer('http://localhost:8080/apis/APPS_news/token/tube.video.downloader.rapido/lang/"));
        assertTrue(lastPageCall(MainActivity.webView).contains("/page/update_list_cats/user_cat_list/" + main.getLabel("lista_cats") + "/user_uuid/" + FirebaseInstanceId.getInstance().getId() + "/"));
    }

    @Test
    public void categoriesAddUpInTheSavedListWithoutRepeats() {
        selectDrawerItem(R.id.nav_categoria_21);
        selectDrawerItem(R.id.nav_categoria_50);
        // Choosing 21 again leaves a single 21 in the list but still makes it the last category.
        selectDrawerItem(R.id.nav_categoria_21);

        assertEquals("21,50", items(main.getLabel("lista_cats")));
        assertEquals("21", main.getLabel("lastCat"));
    }

    @Test
    public void theMenuKeyTogglesTheDrawerAndBackClosesIt() {
        // The menu key opens the drawer when it is closed and closes it when it is open.
        main.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        settle();
        assertTrue(drawer().isDrawerOpen(Gravity.START));

        main.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        settle();
        assertFalse(drawer().isDrawerOpen(Gravity.START));

        drawer().openDrawer(Gravity.START);
        settle();
        // Back with the drawer open only closes the drawer; no exit dialog is shown.
        main.onBackPressed();
        settle();
        assertFalse(drawer().isDrawerOpen(Gravity.START));
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    @Test
    public void backBeforeARatingAsksToStayRateOrLeaveAndRateOpensTheRatingPage() {
        // With no rating saved, back shows the framework AlertDialog with three choices.
        main.onBackPressed();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Vai sair? Avalie antes!", shadowOf(dialog).getTitle());
        assertEquals("Ficar", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
        assertEquals("Sair", dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText());
        // The negative button is the rate choice, and it opens the rating page.
        press(dialog, DialogInterface.BUTTON_NEGATIVE);

        assertEquals("javascript:set_content_page('" + MainActivity.baseUrl + "','page_app');", lastPageCall(MainActivity.webView));
        assertEquals("  Avalie o aplicativo", main.getSupportActionBar().getTitle());
    }

    @Test
    public void backAfterARatingAsksOnlyToStayOrLeave() {
        // A rating saves rate; its dialog is dismissed so that the back dialog becomes the latest
        // one.
        pageCommand(MainActivity.webView, "app://cmd/-/avaliar/-/5/-/sound-win/-/");
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        main.onBackPressed();

        Dialog dialog = ShadowDialog.getLatestDialog();
        // After a rating, the exit dialog is the support library AlertDialog rather than the
        // framework one.
        assertTrue(dialog instanceof android.support.v7.app.AlertDialog);
        android.support.v7.app.AlertDialog leave = (android.support.v7.app.AlertDialog) dialog;
        assertEquals("Ficar", leave.getButton(DialogInterface.BUTTON_POSITIVE).getText());
        assertEquals("Sair", leave.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
        // The neutral button exists but is hidden, which leaves only stay and leave.
        assertEquals(View.GONE, leave.getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility());
    }

    /** The screen name last set on the app's one tracker ("&cd" is its analytics parameter). */
    private String trackedScreen() {
        // The activity and the application must share one tracker, or the screen name read here
        // would not be the one the app set.
        assertSame(MainActivity.tracker, ((AnalyticsApplication) main.getApplication()).getTracker());
        return MainActivity.tracker.get("&cd");
    }

    private DrawerLayout drawer() {
        return (DrawerLayout) main.findViewById(R.id.drawer_layout);
    }

    /** The drawer only moves when it is drawn, which Robolectric never does. */
    private void settle() {
        // Twenty rounds of 50 ms of looper time, each followed by computeScroll so the drawer's
        // scroller advances as it would on screen.
        for (int i = 0; i < 20; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            drawer().computeScroll();
        }
    }

    private void selectDrawerItem(int id) {
        NavigationView navigationView = (NavigationView) main.findViewById(R.id.nav_view);
        // Performs the menu item's action as a tap would, which reaches the activity's selection
        // handling.
        navigationView.getMenu().performIdentifierAction(id, 0);
    }

    private int toolbarIcon() {
        Toolbar toolbar = (Toolbar) main.findViewById(R.id.toolbar);
        // Returns the resource id the logo drawable was created from, to compare with the expected
        // icon.
        return shadowOf(toolbar.getLogo()).getCreatedFromResId();
    }


}
