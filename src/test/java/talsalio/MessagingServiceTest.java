/*
 * Starts MyFirebaseMessagingService with an Intent whose extras stand for the push message, then
 * reads the latest notification posted to NotificationManager. A message from "server" titled "New
 * Visitor!" becomes a notification naming a visitor taken from the store's "visitor" map. Messages
 * with gcm.notification title and body keep that text. The token service is checked only through
 * its log line.
 */
package talsalio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.user.UserEntry;

/** Push messages become notifications; the token service logs the token. */
public class MessagingServiceTest extends AppTestBase {
    static Notification receive(Intent message) {
        // create then startCommand runs the service as if the message had been delivered; the last
        // entry in getAllNotifications is taken as the one it posted.
        Robolectric.buildService(MyFirebaseMessagingService.class, message).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        return posted.get(posted.size() - 1);
    }

    @Test
    public void newVisitorNamesAStoredVisitorAndAPlainMessageKeepsItsText() {
        UserEntry visitor = new UserEntry();
        visitor.setUsername("lucy_rivers");
        // The stored map holds one day with one entry, so the only visitor the text can name is
        // lucy_rivers.
        store().setString("visitor", new Gson().toJson(Collections.singletonMap("16 Dec", Arrays.asList(visitor))));

        Notification visit = receive(new Intent().putExtra("from", "server").putExtra("title", "New Visitor!").putExtra("body", "b"));
        assertEquals("@lucy_rivers just visited your InstaProfile.", visit.extras.getString(Notification.EXTRA_TEXT));

        Notification plain = receive(new Intent().putExtra("gcm.notification.title", "Hello").putExtra("gcm.notification.body", "World"));
        assertEquals("Hello", plain.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("World", plain.extras.getString(Notification.EXTRA_TEXT));

        // Without from=server, the "New Visitor!" title does not produce a visit notice, and the
        // gcm.notification title "Hi" is used.
        Notification dataWithoutBody = receive(new Intent().putExtra("title", "New Visitor!").putExtra("gcm.notification.title", "Hi").putExtra("gcm.notification.body", "There"));
        assertEquals("Hi", dataWithoutBody.extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void tokenRefreshLogsTheDevicesToken() {
        Robolectric.buildService(MyFirebaseInstanceIDService.class, new Intent()).create().startCommand(0, 1);
        // The first line logged under MyFirebaseIIDService must end with the current token.
        assertTrue(ShadowLog.getLogsForTag("MyFirebaseIIDService").get(0).msg.endsWith(FirebaseInstanceId.getInstance().getToken()));
    }
}
