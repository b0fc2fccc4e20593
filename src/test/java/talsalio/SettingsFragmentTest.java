/*
 * Logs in, opens the settings tab and taps each entry, checking the Intent each one starts: the
 * privacy policy screen, a mail chooser, a market link and a share text. It then confirms logout
 * in the alert dialog. It expects the stored login and visitor entries and InstagramClient's
 * static followers and inbox to be cleared, LoginActivity to be started and the home screen to
 * finish.
 */
package talsalio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.ScrollView;
import android.widget.TextView;

import com.followertracker.analyzer.R;
import com.followertracker.igviewer.PolicyActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import instagram.InstagramClient;

public class SettingsFragmentTest extends AppTestBase {
    /**
     * getNextStartedActivity takes the Intent off Robolectric's queue, so each tap returns only
     * what its own click started.
     */
    static Intent tap(HomeActivity home, int id) {
        home.findViewById(id).performClick();
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void entriesOpenPolicyMailRateShareAndLogoutClearsEverything() {
        HomeActivity home = login();
        // The entries live in the settings tab, so it is opened and left to settle before any of
        // them is looked up.
        home.findViewById(R.id.seetings).performClick();
        idle();

        home.findViewById(R.id.private_privacy).performClick();
        PolicyActivity policy = next(home, PolicyActivity.class);
        assertTrue(((TextView) ((ScrollView) shadowOf(policy).getContentView()).getChildAt(0)).getText().toString().startsWith("Privacy policy."));
        // The feedback entry starts a chooser, and the mail Intent sits inside it under
        // EXTRA_INTENT.
        Intent mail = tap(home, R.id.feedback).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());
        assertTrue(tap(home, R.id.rateus).getDataString().startsWith("market://details?id="));
        assertTrue(tap(home, R.id.shareit).getStringExtra(Intent.EXTRA_TEXT).contains("Hey check out my app"));

        home.findViewById(R.id.logout).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Are you sure to logout??", ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertNull(store().getString("login"));
        assertNull(store().getString("visitor"));
        assertEquals(0, InstagramClient.followers.size());
        assertNull(InstagramClient.inbox);
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
    }
}
