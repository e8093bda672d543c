/*
 * Turns incoming Firebase data messages into a system notification that opens MainActivity.
 * onMessageReceived acts only when the message carries a data payload. showNotification then takes
 * the title and description from that payload, looks up the category id stored under "lastCat" in
 * the "label" preferences and, for a known id, swaps in that category's name and icon. It also
 * copies the id to "init_cat" in the same preferences. putLabel and getLabel are the read and
 * write path for those preferences, which MyFirebaseInstanceIDService reads as well.
 */
package tube.video.downloader.rapido;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d("MyFirebaseMsgService", "From: " + remoteMessage.getFrom());

        // Only a non-empty data map produces a notification; a message with only a notification
        // part is logged below and is not shown by this code.
        if (remoteMessage.getData().size() > 0) {
            Log.d("MyFirebaseMsgService", "Message data payload: " + remoteMessage.getData());
            //Calling method to generate notification
            showNotification(remoteMessage.getData());
        }

        // getNotification() is null for pure data messages, hence the check before reading the
        // body.
        if (remoteMessage.getNotification() != null) {
            Log.d("MyFirebaseMsgService", "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }

    /**
     * Keys "titulo" and "descricao" are read with Map.get, so a missing key gives a null title or
     * text. The category decides the icon and may replace the text, while the title always comes
     * from the payload.
     */
    private void showNotification(Map<String, String> dados) {

        PendingIntent pendingIntent = null;

        // CLEAR_TOP brings an existing MainActivity in the task to the front by finishing the
        // activities above it, instead of stacking another copy.
        Intent i = new Intent(this, MainActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets this pending intent fire only once; request code 0 is reused for
        // every notification.
        pendingIntent = PendingIntent.getActivity(this, 0, i, PendingIntent.FLAG_ONE_SHOT);

        // getLabel returns "0" when nothing is stored under "lastCat", which parses to 0 and
        // matches no branch below.
        String catID_notifiy = getLabel("lastCat");
        // parseInt throws NumberFormatException when the stored value is not a plain integer, and
        // the notification is then not posted.
        int catID_notifiy_int = Integer.parseInt(catID_notifiy);

        String catName = "";
        // Defaults used when the id matches no branch: the launcher icon and the payload's
        // description as text.
        int icon = R.mipmap.ic_launcher;
        String titulo = dados.get("titulo");
        String contentMsg = dados.get("descricao");

        //add last Cat to save
        putLabel("init_cat",catID_notifiy);

        // Each recognised id selects its ancora_categoria string and icone_categoria drawable, and
        // the category name replaces the description. For example, lastCat "23" gives the title
        // from "titulo", the text R.string.ancora_categoria_23 and the icon icone_categoria_23,
        // while "30" has no branch and keeps the defaults.
        if (catID_notifiy_int == 21) {

            catName = getResources().getString(R.string.ancora_categoria_21);
            icon = R.drawable.icone_categoria_21;
            contentMsg = catName;
        } else if (catID_notifiy_int == 22) {

            catName = getResources().getString(R.string.ancora_categoria_22);
            icon = R.drawable.icone_categoria_22;
            contentMsg = catName;
        } else if (catID_notifiy_int == 23) {

            catName = getResources().getString(R.string.ancora_categoria_23);
            icon = R.drawable.icone_categoria_23;
            contentMsg = catName;
        } else if (catID_notifiy_int == 24) {

            catName = getResources().getString(R.string.ancora_categoria_24);
            icon = R.drawable.icone_categoria_24;
            contentMsg = catName;
        } else if (catID_notifiy_int == 25) {

            catName = getResources().getString(R.string.ancora_categoria_25);
            icon = R.drawable.icone_categoria_25;
            contentMsg = catName;
        } else if (catID_notifiy_int == 26) {

            catName = getResources().getString(R.string.ancora_categoria_26);
            icon = R.drawable.icone_categoria_26;
            contentMsg = catName;
        } else if (catID_notifiy_int == 27) {

            catName = getResources().getString(R.string.ancora_categoria_27);
            icon = R.drawable.icone_categoria_27;
            contentMsg = catName;
        } else if (catID_notifiy_int == 28) {

            catName = getResources().getString(R.string.ancora_categoria_28);
            icon = R.drawable.icone_categoria_28;
            contentMsg = catName;
        } else if (catID_notifiy_int == 29) {

            catName = getResources().getString(R.string.ancora_categoria_29);
            icon = R.drawable.icone_categoria_29;
            contentMsg = catName;
        }
        else if (catID_notifiy_int == 31) {

            catName = getResources().getString(R.string.ancora_categoria_31);
            icon = R.drawable.icone_categoria_31;
            contentMsg = catName;
        }     else if (catID_notifiy_int == 32) {

            catName = getResources().getString(R.string.ancora_categoria_32);
            icon = R.drawable.icone_categoria_32;
            contentMsg = catName;
        }     else if (catID_notifiy_int == 33) {

            catName = getResources().getString(R.string.ancora_categoria_33);
            icon = R.drawable.icone_categoria_33;
            contentMsg = catName;
        }     else if (catID_notifiy_int == 34) {

            catName = getResources().getString(R.string.ancora_categoria_34);
            icon = R.drawable.icone_categoria_34;
            contentMsg = catName;
        }     else if (catID_notifiy_int == 35) {

            catName = getResources().getString(R.string.ancora_categoria_35);
            icon = R.drawable.icone_categoria_35;
            contentMsg = catName;
        }     else if (catID_notifiy_int == 36) {

            catName = getResources().getString(R.string.ancora_categoria_36);
            icon = R.drawable.icone_categoria_36;
            contentMsg = catName;
        }     else if (catID_notifiy_int == 37) {

            catName = getResources().getString(R.string.ancora_categoria_37);
            icon = R.drawable.icone_categoria_37;
            contentMsg = catName;
        }     else if (catID_notifiy_int == 38) {

            catName = getResources().getString(R.string.ancora_categoria_38);
            icon = R.drawable.icone_categoria_38;
            contentMsg = catName;
        }     else if (catID_notifiy_int == 39) {

            catName = getResources().getString(R.string.ancora_categoria_39);
            icon = R.drawable.icone_categoria_39;
            contentMsg = catName;
        }     else if (catID_notifiy_int == 40) {

            catName = getResources().getString(R.string.ancora_categoria_40);
            icon = R.drawable.icone_categoria_40;
            contentMsg = catName;
        }     else if (catID_notifiy_int == 41) {

            catName = getResources().getString(R.string.ancora_categoria_41);
            icon = R.drawable.icone_categoria_41;
            contentMsg = catName;
        }     else if (catID_notifiy_int == 42) {

            catName = getResources().getString(R.string.ancora_categoria_42);
            icon = R.drawable.icone_categoria_42;
            contentMsg = catName;
        }     else if (catID_notifiy_int == 43) {

            catName = getResources().getString(R.string.ancora_categoria_43);
            icon = R.drawable.icone_categoria_43;
            contentMsg = catName;
        }     else if (catID_notifiy_int == 44) {

            catName = getResources().getString(R.string.ancora_categoria_44);
            icon = R.drawable.icone_categoria_44;
            contentMsg = catName;
        }     else if (catID_notifiy_int == 45) {

            catName = getResources().getString(R.string.ancora_categoria_45);
            icon = R.drawable.icone_categoria_45;
            contentMsg = catName;
        }     else if (catID_notifiy_int == 46) {

            catName = getResources().getString(R.string.ancora_categoria_46);
            icon = R.drawable.icone_categoria_46;
            contentMsg = catName;
        }     else if (catID_notifiy_int == 47) {

            catName = getResources().getString(R.string.ancora_categoria_47);
            icon = R.drawable.icone_categoria_47;
            contentMsg = catName;
        }     else if (catID_notifiy_int == 48) {

            catName = getResources().getString(R.string.ancora_categoria_48);
            icon = R.drawable.icone_categoria_48;
            contentMsg = catName;
        }     else if (catID_notifiy_int == 49) {

            catName = getResources().getString(R.string.ancora_categoria_49);
            icon = R.drawable.icone_categoria_49;
            contentMsg = catName;
        }     else if (catID_notifiy_int == 50) {

            catName = getResources().getString(R.string.ancora_categoria_50);
            icon = R.drawable.icone_categoria_50;
            contentMsg = catName;
        }     else if (catID_notifiy_int == 51) {

            catName = getResources().getString(R.string.ancora_categoria_51);
            icon = R.drawable.icone_categoria_51;
            contentMsg = catName;
        }     else if (catID_notifiy_int == 52) {

            catName = getResources().getString(R.string.ancora_categoria_52);
            icon = R.drawable.icone_categoria_52;
            contentMsg = catName;
        }     else if (catID_notifiy_int == 53) {

            catName = getResources().getString(R.string.ancora_categoria_53);
            icon = R.drawable.icone_categoria_53;
            contentMsg = catName;
        }     else if (catID_notifiy_int == 54) {

            catName = getResources().getString(R.string.ancora_categoria_54);
            icon = R.drawable.icone_categoria_54;
            contentMsg = catName;
        }     else if (catID_notifiy_int == 55) {

            catName = getResources().getString(R.string.ancora_categoria_55);
            icon = R.drawable.icone_categoria_55;
            contentMsg = catName;
        }     else if (catID_notifiy_int == 56) {

            catName = getResources().getString(R.string.ancora_categoria_56);
            icon = R.drawable.icone_categoria_56;
            contentMsg = catName;
        }     else if (catID_notifiy_int == 57) {

            catName = getResources().getString(R.string.ancora_categoria_57);
            icon = R.drawable.icone_categoria_57;
            contentMsg = catName;
        }     else if (catID_notifiy_int == 59) {

            catName = getResources().getString(R.string.ancora_categoria_59);
            icon = R.drawable.icone_categoria_59;
            contentMsg = catName;
        }     else if (catID_notifiy_int == 62) {

            catName = getResources().getString(R.string.ancora_categoria_62);
            icon = R.drawable.icone_categoria_62;
            contentMsg = catName;
        }

        // Uses the device's default notification sound; setAutoCancel removes the notification
        // once the user taps it, which also fires the one-shot intent.
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(icon)
                .setContentTitle(titulo)
                .setContentText(contentMsg)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // With the fixed id 0, each new message replaces the previous notification instead of
        // adding another one.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }

    /**
     * apply() writes asynchronously, so the value is readable in memory at once but reaches disk
     * later; tag and value are also logged at error level.
     */
    public void putLabel(String tag, String label) {
        SharedPreferences sharedPref = getSharedPreferences("label", Context.MODE_PRIVATE);
        Log.e(tag, label);
        sharedPref.edit().putString(tag, label).apply();
    }

    /**
     * Reads the same "label" preferences file; an absent key reads as "0", which showNotification
     * treats as a numeric id.
     */
    public String getLabel(String item) {
        SharedPreferences sharedPref = getSharedPreferences("label", Context.MODE_PRIVATE);
        String label = sharedPref.getString(item, "0");
        Log.e(item, label);
        return label;
    }
}
