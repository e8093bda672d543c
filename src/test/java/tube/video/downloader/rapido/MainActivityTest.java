package tube.video.downloader.rapido;

import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppHost {

    @Test
    public void opensOnTheRecentSectionAndRegistersOnceThePageHasLoaded() {
        assertEquals("  Recentes", main.getSupportActionBar().getTitle());
        assertTrue(shadowOf(MainActivity.webView).getLastLoadDataWithBaseURL().data.contains("function set_open"));

        shadowOf(MainActivity.webView).getWebViewClient().onPageFinished(MainActivity.webView, "file:///android_asset/");

        assertEquals(2, pageCalls(MainActivity.webView).size());
        assertTrue(pageCalls(MainActivity.webView).get(0).startsWith("javascript:set_open('" + MainActivity.baseUrl + "','videos','0')"));
        assertTrue(pageCalls(MainActivity.webView).get(1).startsWith("javascript:postServer('http://localhost:8080/apis/APPS_news/token/tube.video.downloader.rapido/lang/"));
        assertTrue(pageCalls(MainActivity.webView).get(1).contains("/page/register/user_token/" + FirebaseInstanceId.getInstance().getToken() + "/user_cat_list/0/"));
    }
}
