/*
 * Turns incoming Firebase messages into local notifications. onMessageReceived first reloads the
 * visitor and stalker day maps from an encrypted preferences store. It then passes the title and
 * body of a data payload, and of a notification payload, to sendNotification. For the titles "New
 * Visitor!" and "New Stalkers!", sendNotification replaces the body with a username picked at
 * random from the newest day in the matching map; any other title is posted as received. Every
 * notification opens LoginActivity and uses id 0, so each one replaces the last.
 */
package talsalio;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import app.user.UserEntry;

import com.followertracker.analyzer.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import instagram.Base64Decoder;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * The day entries most recently sorted by sendNotification, rebuilt on each visitor or stalker
     * message.
     */
    List<Map.Entry<String,List<UserEntry>>> sortedEntries;

    /**
     * Maps each day key to its users. Both maps are reloaded from the store on every message, so
     * they reflect what was saved at that moment.
     */
    public Map<String,List<UserEntry>> visitors;
    public Map<String,List<UserEntry>> stalkers;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // The day maps that DetailsFragment and StalkerFragment keep in the encrypted store.
        EncryptedPreferences store = new EncryptedPreferences(this, Base64Decoder.decode("SUdEQVRB"), Base64Decoder.decode("RGhhbnVTSEAyMzExMTc="), true);
        // The TypeToken captures the generic type, so Gson builds a HashMap of String to
        // List<UserEntry> rather than untyped maps.
        Type dayMapType = new TypeToken<HashMap<String, List<UserEntry>>>() {
        }.getType();
        visitors = new Gson().fromJson(store.getString("visitor"), dayMapType);
        stalkers = new Gson().fromJson(store.getString("stalkers"), dayMapType);
        Log.d("MyFirebaseMsgService", "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.e("MyFirebaseMsgService", "Message data payload: " + remoteMessage.getData());

            // The data and notification checks are independent. A message with both payloads calls
            // sendNotification twice, and the second post replaces the first because both use id
            // 0.
            handleDataMessage(remoteMessage);
        }

        if (remoteMessage.getNotification() != null) {
            sendNotification(remoteMessage.getNotification().getTitle(),remoteMessage.getNotification().getBody());
        }
    }

    /**
     * Posts only when the data map has both "title" and "body" set and non-empty; other keys are
     * ignored.
     */
    private void handleDataMessage(RemoteMessage remoteMessage) {
        Log.d("MyFirebaseMsgService", "Short lived task is done.");
        Map<String, String> params = remoteMessage.getData();
        String title = params.get("title");
        String body = params.get("body");
        if (title != null && body != null && !title.equals("") && !body.equals("")){
            sendNotification(title,body);
        }
    }

    private void sendNotification(String title,String body) {

        try {
            String message = body;

            // The title match ignores case. A null title throws here, the exception is caught
            // below, and nothing is posted.
            if (title.equalsIgnoreCase("New Visitor!")) {
                if (visitors != null && visitors.size() > 0) {
                    // Builds a list from the entries of a copy of the map and sorts it by day key,
                    // newest first.
                    Set set = new HashMap<String, List<UserEntry>>(visitors).entrySet();
                    sortedEntries = new ArrayList<Map.Entry<String, List<UserEntry>>>(set);
                    Collections.sort(sortedEntries, new Comparator<Map.Entry<String, List<UserEntry>>>() {
                        @Override
                        public int compare(Map.Entry<String, List<UserEntry>> left, Map.Entry<String, List<UserEntry>> right) {
                            return compareByDate(left, right);
                        }

                        public int compareByDate(Map.Entry<String, List<UserEntry>> left, Map.Entry<String, List<UserEntry>> right) {
                            try {
                                // Keys are parsed as "dd MMM" with no year, so they are ordered by
                                // month and then day only; "05 Mar" sorts before "20 Feb". A key
                                // that fails to parse compares as equal.
                                return (new SimpleDateFormat("dd MMM").parse(right.getKey().toString())).compareTo((new SimpleDateFormat("dd MMM").parse(left.getKey().toString())));
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            return 0;
                        }
                    });

                    // The size of the newest day's user list. The random pick is limited to its
                    // first five users.
                    int size = sortedEntries.get(0).getValue().size();
                    int randomIndex;

                    // With 8 users the index is 0 to 4, and with 3 users it is 0 to 2. With 0
                    // users, nextInt throws IllegalArgumentException, the outer catch absorbs it,
                    // and no notification is posted.
                    if (size > 5) {
                        randomIndex = (new Random().nextInt(5));
                    } else {
                        randomIndex = (new Random().nextInt(size));
                    }
                    message = "@" + sortedEntries.get(0).getValue().get(randomIndex).getUsername() + " just visited your InstaProfile.";
                } else {
                    // With no stored visitors, only the title changes; the incoming body is kept.
                    title = "Boost InstaProfile";
                }
            } else if (title.equalsIgnoreCase("New Stalkers!")) {
                // Uses the same newest-day random pick as the visitor branch, but over the
                // stalkers map. If the map is null or empty, the title and body pass through
                // unchanged.
                if (stalkers != null && stalkers.size() > 0) {
                    Set set = new HashMap<String, List<UserEntry>>(stalkers).entrySet();
                    sortedEntries = new ArrayList<Map.Entry<String, List<UserEntry>>>(set);
                    Collections.sort(sortedEntries, new Comparator<Map.Entry<String, List<UserEntry>>>() {
                        @Override
                        public int compare(Map.Entry<String, List<UserEntry>> left, Map.Entry<String, List<UserEntry>> right) {
                            return compareByDate(left, right);
                        }

                        public int compareByDate(Map.Entry<String, List<UserEntry>> left, Map.Entry<String, List<UserEntry>> right) {
                            try {
                                return (new SimpleDateFormat("dd MMM").parse(right.getKey().toString())).compareTo((new SimpleDateFormat("dd MMM").parse(left.getKey().toString())));
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            return 0;
                        }
                    });

                    int size = sortedEntries.get(0).getValue().size();
                    int randomIndex;

                    if (size > 5) {
                        randomIndex = (new Random().nextInt(5));
                    } else {
                        randomIndex = (new Random().nextInt(size));
                    }
                    message = "@" + sortedEntries.get(0).getValue().get(randomIndex).getUsername() + " stalk your Instagram Profile.";
                }
            }

            Intent intent = new Intent(this, LoginActivity.class);
            // Tapping the notification opens LoginActivity; CLEAR_TOP removes any activities above
            // an existing instance of it.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // With FLAG_ONE_SHOT, this pending intent can be sent only once.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);

            String channelId = getString(R.string.default_notification_channel_id);
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            // Lollipop and later use the dedicated status-bar drawable; older versions use the
            // round launcher icon.
            int icon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) ? R.drawable.ic_stat_name : R.mipmap.ic_launcher_round;

            NotificationCompat.Builder notificationBuilder =
                    new NotificationCompat.Builder(this, channelId)
                            .setSmallIcon(icon)
                            .setContentTitle(title)
                            .setContentText(message)
                            .setAutoCancel(true)
                            .setSound(defaultSoundUri)
                            .setContentIntent(pendingIntent);

            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // Since android Oreo notification channel is needed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The channel id comes from a string resource and must match the builder's channel
                // for Android 8 and later to show the notification.
                NotificationChannel channel = new NotificationChannel(channelId,
                        "Channel human readable title",
                        NotificationManager.IMPORTANCE_DEFAULT);
                notificationManager.createNotificationChannel(channel);
            }

            // The fixed id 0 means a new notification replaces any notification from this service
            // that is still shown.
            notificationManager.notify(0, notificationBuilder.build());
        }catch (NullPointerException e){
            e.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
