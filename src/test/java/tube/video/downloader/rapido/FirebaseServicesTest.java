/*
 * Tests the two Firebase services. A token refresh in the instance ID service must reach the
 * server through the main page's postServer. The messaging service turns a push message into a
 * notification. The services are built directly, so launch is overridden to clear state without
 * starting MainActivity, and each test starts the main screen only when it needs one. Labels live
 * in the "label" shared preferences, which the tests write and read directly.
 */
package tube.video.downloader.rapido;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FirebaseServicesTest extends AppHost {
    private final Context context = RuntimeEnvironment.getApplication();

    /** The host starts these services itself, with or without the main screen. */
    @Override
    public void launch() {
        // There is no startMain here, so a test can refresh the token before any main screen
        // exists.
        resetAppState();
    }

    @Test
    public void aRefreshedTokenIsPostedThroughTheMainPage() {
        startMain();
        // Saved before the refresh so that the registration URL carries this category list.
        main.putLabel("lista_cats", "21,40");

        refreshToken();

        // With the page already there, the registration is posted at once through postServer.
        assertEquals("javascript:postServer('" + registrationUrl() + "',1)", lastPageCall(MainActivity.webView));
    }

    @Test
    public void aTokenRefreshedBeforeTheMainScreenIsPostedWhenItsPageHasLoaded() {
        refreshToken();
        // With no main page yet, the URL is kept in pendingPostUrl instead.
        assertEquals(registrationUrl(), MainActivity.pendingPostUrl);

        startMain();
        shadowOf(MainActivity.webView).getWebViewClient().onPageFinished(MainActivity.webView, "file:///android_asset/");

        List<String> calls = pageCalls(MainActivity.webView);
        // The first call is the page's set_open and the second is the kept registration; the
        // pending URL is then cleared, so it is posted only once.
        assertEquals(2, calls.size());
        assertEquals("javascript:postServer('" + registrationUrl() + "',1)", calls.get(1));
        assertEquals(null, MainActivity.pendingPostUrl);
    }

    @Test
    public void aPushMessageRaisesOneNotificationWithTheLastCategory() {
        // The last category seen chooses the notification's text and icon.
        label("lastCat", "40");

        deliver(new Intent().putExtra("from", "server").putExtra("titulo", "Novos vídeos").putExtra("descricao", "Veja agora"));

        Notification notification = theOnlyNotification();
        assertEquals("Novos vídeos", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Categoria 40", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.icone_categoria_40, notification.getSmallIcon().getResId());
        Intent reopens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), reopens.getComponent().getClassName());
        // The category is also saved under init_cat.
        assertEquals("40", context.getSharedPreferences("label", Context.MODE_PRIVATE).getString("init_cat", null));
    }

    @Test
    public void aPushMessageWithoutACategoryKeepsItsTextAndTheLauncherIcon() {
        deliver(new Intent().putExtra("titulo", "Novos vídeos").putExtra("descricao", "Veja agora"));

        Notification notification = theOnlyNotification();
        assertEquals("Veja agora", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.mipmap.ic_launcher, notification.getSmallIcon().getResId());
    }

    @Test
    public void aPushMessageWithoutDataRaisesNoNotification() {
        // The message has only a notification body and no titulo or descricao data, so nothing is
        // raised.
        deliver(new Intent().putExtra("from", "server").putExtra("notification.body", "Olá"));

        assertEquals(0, shadowOf(notificationManager()).getAllNotifications().size());
    }

    private void refreshToken() {
        Robolectric.buildService(MyFirebaseInstanceIDService.class, new Intent("com.google.firebase.INSTANCE_ID_EVENT"))
                .create().startCommand(0, 1);
    }

    private String registrationUrl() {
        // Builds the same URL as the app: package, language, token, saved category list (0 when
        // none is saved) and the installation id.
        return "http://localhost:8080/apis/APPS_news/token/tube.video.downloader.rapido/lang/en/page/register/user_token/"
                + FirebaseInstanceId.getInstance().getToken() + "/user_cat_list/"
                + context.getSharedPreferences("label", Context.MODE_PRIVATE).getString("lista_cats", "0")
                + "/user_uuid/" + FirebaseInstanceId.getInstance().getId() + "/";
    }

    private void deliver(Intent message) {
        Robolectric.buildService(MyFirebaseMessagingService.class, message.setAction("com.google.firebase.MESSAGING_EVENT"))
                .create().startCommand(0, 1);
    }

    private void label(String key, String value) {
        context.getSharedPreferences("label", Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    private NotificationManager notificationManager() {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private Notification theOnlyNotification() {
        List<Notification> notifications = shadowOf(notificationManager()).getAllNotifications();
        // Exactly one notification is allowed, so a duplicate would also fail the test.
        assertEquals(1, notifications.size());
        return notifications.get(0);
    }

}
