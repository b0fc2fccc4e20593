/*
 * Logs in through LoginActivity's form with typeLogin, then checks what a successful login fills
 * in: InstagramClient's static follower, following and mutual lists, its profile and inbox
 * strings, the kept login in the store, and the start of the visitor screen. Failed attempts must
 * keep no login and start nothing. A later launch must log in again from the kept credentials.
 */
package talsalio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.followertracker.analyzer.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import app.user.LoggedUser;
import instagram.InstagramClient;

public class LoginActivityTest extends AppTestBase {
    @Test
    public void validAccountLoadsTheAccountAndOpensVisitors() {
        LoginActivity login = typeLogin("sample_user", "sample-pass");

        assertEquals(6, InstagramClient.followers.size());
        assertEquals(5, InstagramClient.following.size());
        assertEquals(2, InstagramClient.mutualUsers.size());
        assertEquals(1L, InstagramClient.loggedInUserPk);
        assertTrue(InstagramClient.profileResponse.contains("\"follower_count\":6"));
        assertTrue(InstagramClient.inbox.contains("new_stories"));
        assertTrue(InstagramClient.directInbox.contains("leo_grey"));
        // The kept login is a JSON string parsed back with LoggedUser.create; it includes the
        // password, which the next start uses to log in without the form.
        LoggedUser kept = LoggedUser.create(store().getString("login"));
        assertEquals("sample-pass", kept.getPass());
        assertTrue(store().getBoolean("subFirst"));
        assertEquals("visitor", shadowOf(login).getNextStartedActivity().getStringExtra("type"));
    }

    @Test
    public void wrongPasswordShowsTheServiceMessageAndEmptyFieldAnError() {
        LoginActivity login = typeLogin("sample_user", "nope");
        // The service's own message is shown as a toast, and nothing is kept or started.
        assertEquals("The password you entered is incorrect. Please try again.", lastToast());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNull(store().getString("login"));

        // Empty fields are rejected on the form, each with an error set on its own field.
        LoginActivity empty = typeLogin("", "x");
        assertEquals("Please enter username.", ((ROBOTOBoldEditView) empty.findViewById(R.id.username)).getError().toString());
        LoginActivity noPassword = typeLogin("sample_user", "");
        assertEquals("Please enter password.", ((ROBOTOBoldEditView) noPassword.findViewById(R.id.password)).getError().toString());
    }

    @Test
    public void nextStartLogsInFromTheKeptLogin() {
        typeLogin("sample_user", "sample-pass");
        // Clearing followers shows that the second start reloads the account from the kept login
        // instead of relying on the static lists left by the first.
        InstagramClient.followers.clear();

        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        idle();

        assertNotNull(shadowOf(again).getNextStartedActivity());
        assertEquals(6, InstagramClient.followers.size());
    }
}
