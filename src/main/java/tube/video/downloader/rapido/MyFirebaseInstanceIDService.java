/*
 * Reports a refreshed Firebase registration token to the server through the app's web page.
 * onTokenRefresh fetches the token and passes it to sendTokenToServer, which builds a registration
 * URL from the configured domain, package name, device language, stored category list "lista_cats"
 * and the instance id. If MainActivity.webView exists, the URL goes to the page's JavaScript
 * postServer function on the UI thread. Otherwise it is left in MainActivity.pendingPostUrl.
 */
package tube.video.downloader.rapido;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import java.util.Locale;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {

        //Getting registration token
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        //Displaying token on logcat
        Log.e("MyFirebaseIIDService","Refreshed token: " + refreshedToken);

        //Calling method to send token to server
        sendTokenToServer(refreshedToken);
    }

    /**
     * The static MainActivity.webView decides the path, so the result depends on whether the
     * activity has created its web view when the refresh arrives.
     */
    private void sendTokenToServer(final String token) {

        if (MainActivity.webView != null) {

            // WebView calls must run on the main thread, so the work is posted to
            // MainActivity.activity's UI thread.
            MainActivity.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    String packageName = getApplicationContext().getPackageName();

                    String locale = Locale.getDefault().getLanguage();

                    String cats_for_token = getLabel("lista_cats");

                    String device_uuid = FirebaseInstanceId.getInstance().getId();

                    // Segments are joined as they are; for example, language "pt" and no stored
                    // category list give ".../lang/pt/page/register/.../user_cat_list/0/...". The
                    // else branch builds the same URL.
                    String URL = getResources().getString(R.string.domain) + "apis/APPS_news/token/"+packageName+"/lang/"+locale+"/page/register/user_token/"+ token +"/user_cat_list/"+ cats_for_token +"/user_uuid/"+ device_uuid +"/";

                    Log.e("URL", URL);

                    // Calls postServer in the loaded page with the URL inside single quotes and 1
                    // as the second argument.
                    MainActivity.webView.loadUrl("javascript:postServer('" + URL + "',1)");
                }
            });

        } else {

            String packageName = getApplicationContext().getPackageName();

            String locale = Locale.getDefault().getLanguage();

            String cats_for_token = getLabel("lista_cats");

            String device_uuid = FirebaseInstanceId.getInstance().getId();

            String URL = getResources().getString(R.string.domain) + "apis/APPS_news/token/"+packageName+"/lang/"+locale+"/page/register/user_token/"+ token +"/user_cat_list/"+ cats_for_token +"/user_uuid/"+ device_uuid +"/";

            Log.e("URL DEPOIS", URL);

            // Kept until the web view is available to post it
            MainActivity.pendingPostUrl = URL;
        }
    }

    /**
     * Reads the "label" preferences that MyFirebaseMessagingService also writes; a missing key
     * yields "0".
     */
    public String getLabel(String item) {
        SharedPreferences sharedPref = getSharedPreferences("label", Context.MODE_PRIVATE);
        String label = sharedPref.getString(item, "0");
        Log.e(item, label);
        return label;
    }
}
