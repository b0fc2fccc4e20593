/*
 * Gives each test a fresh local InstagramService loaded with stubs/instagram-data.json, and points
 * the client's API and web bases at it. Every static the app shares is reset before each test, so
 * no login or loaded data carries over. The helpers drive screens as a user would: type and press,
 * idle the main looper so posted task results run, then open the activity that was started and
 * check it.
 */
package talsalio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.followertracker.analyzer.R;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

import instagram.InstagramClient;
import instagram.SessionState;
import stubs.InstagramService;

/**
 * Runs the app under Robolectric against the Instagram service stand-in on 127.0.0.1, started
 * with the sample data. Background tasks run inline; their results are posted to the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected InstagramService service;

    @Before
    public void startService() throws IOException {
        // Start a new service for every test and stop it in stopService.
        service = InstagramService.start(sampleData(), 0);
        System.setProperty("instagram.api", service.apiBase());
        System.setProperty("instagram.web", service.webBase());
        // Tasks run on the calling thread, but onPostExecute is still posted to the main looper,
        // hence the idle after each click.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The statics outlive a test within one JVM; without these resets a test would see the
        // previous test's accounts and loaded screens.
        InstagramClient.followers = new ArrayList<>();
        InstagramClient.following = new ArrayList<>();
        InstagramClient.mutualUsers = new ArrayList<>();
        InstagramClient.inbox = InstagramClient.directInbox = InstagramClient.profileResponse = null;
        // Without this, the next test's login request would carry the previous session cookie.
        SessionState.sessionToken = null;
        LoginActivity.loginClient = null;
        HomeActivity.admirers = HomeActivity.recentVisitors = null;
        ProfileInsightFragment.mutualUsers = ProfileInsightFragment.friendUsers = ProfileInsightFragment.notFriendUsers = null;
        InsightFragment.likedMedia = InsightFragment.userMedia = null;
        EnagagementDetailsActivity.loadedUsers = null;
        // Each test starts with no purchases, so it sees the app as not subscribed.
        BillingClient.setTestPurchases(Collections.emptyList());
    }

    @After
    public void stopService() {
        service.stop();
    }

    static String sampleData() throws IOException {
        // The path is resolved from the working directory, so tests must run from the project
        // root.
        return new String(Files.readAllBytes(Paths.get("stubs/instagram-data.json")), StandardCharsets.UTF_8);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Types the account into the login screen and presses the button, as a person would. */
    static LoginActivity typeLogin(String username, String password) {
        // setup drives the activity through create, start and resume so its views exist.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((ROBOTOBoldEditView) login.findViewById(R.id.username)).setText(username);
        ((ROBOTOBoldEditView) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login).performClick();
        // Runs the posted onPostExecute, which toasts or starts the next activity.
        idle();
        return login;
    }

    /** Logs the sample account in and opens the home screen it starts. */
    static HomeActivity login() {
        return next(typeLogin("sample_user", "sample-pass"), HomeActivity.class);
    }

    /** Opens the activity that from started last, checking its class. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent it returns, so each started activity is
        // consumed once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        org.junit.Assert.assertEquals(type.getName(), intent.getComponent().getClassName());
        // Building from the same intent passes its extras, such as "type", to the new activity.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    static String text(Activity activity, int id) {
        return ((android.widget.TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps the tile; answers the started activity's class and its "type" extra. */
    static String opened(Activity activity, int tile) {
        activity.findViewById(tile).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Adds ':' and the type only when the intent carries that extra.
        return intent.getComponent().getShortClassName() + (intent.hasExtra("type") ? ":" + intent.getStringExtra("type") : "");
    }

    static EncryptedPreferences store() {
        // Must use the same literals LoginActivity passes through Base64Decoder, so that it opens
        // the same store.
        return new EncryptedPreferences(RuntimeEnvironment.getApplication(), "SUdEQVRB", "RGhhbnVTSEAyMzExMTc=", true);
    }

    static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
