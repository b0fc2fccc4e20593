/*
 * Opens the profile report tab of HomeActivity and checks its counters and tiles, using text to
 * read a view and opened to see where a tile leads. Counts come from the account loaded at login
 * and from snapshots kept in the store: a stored follower list is compared with the current
 * followers, and the new followers, unfollowers and new snapshot are written back. Some tiles lead
 * to PurchaseActivity until LoginActivity.subscribedValue is set.
 */
package talsalio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.followertracker.analyzer.R;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import app.user.UserSummary;
import instagram.InstagramClient;

public class ProfileInsightFragmentTest extends AppTestBase {
    static HomeActivity report(HomeActivity home) {
        // Selecting the notifications item shows the report; idle lets it set up before views are
        // read.
        home.findViewById(R.id.navigation_notifications).performClick();
        idle();
        return home;
    }

    @Test
    public void countsAndTilesOfTheProfileReport() {
        HomeActivity home = report(login());
        assertEquals("5", text(home, R.id.posttxt));
        assertEquals("6", text(home, R.id.textView18));
        assertEquals("5", text(home, R.id.textView8));
        assertEquals("2", text(home, R.id.mutualcount));
        assertEquals("4", text(home, R.id.fanscount));
        assertEquals("3", text(home, R.id.selfishcount));
        // Blockers show "?" while no blocker is known.
        assertEquals("?", text(home, R.id.blockerscount));
        assertEquals("6", text(home, R.id.arialBoldTextView));
        assertEquals("4", text(home, R.id.admirecount));
        // With no stored snapshot, new followers are 0, and tapping that tile only shows a toast.
        assertEquals("0", text(home, R.id.newfollower));

        assertEquals("talsalio.FollowerListActivity:followers", opened(home, R.id.followerlay));
        assertEquals("talsalio.FollowerListActivity:notfriends", opened(home, R.id.selfishlay));
        assertEquals("talsalio.FollowerListActivity:friends", opened(home, R.id.fanlay));
        assertEquals("talsalio.PurchaseActivity", opened(home, R.id.blockerlay));
        assertEquals("talsalio.PurchaseActivity", opened(home, R.id.secretadmire));
        home.findViewById(R.id.newfollowerlay).performClick();
        assertEquals("No User Available.", lastToast());
    }

    /** The stored snapshot lacks oscar_lee and holds kate_ray and ivan_petrov, who blocks us. */
    @Test
    public void newFollowersAndUnfollowersAgainstTheStoredSnapshot() {
        HomeActivity home = login();
        List<UserSummary> snapshot = new ArrayList<>();
        // The snapshot is the current followers minus oscar_lee, plus kate_ray and ivan_petrov. So
        // oscar_lee counts as a new follower, and the two added users are gone from the current
        // list.
        for (UserSummary follower : InstagramClient.followers) {
            if (!follower.getUsername().equals("oscar_lee")) {
                snapshot.add(follower);
            }
        }
        snapshot.add(named(10, "kate_ray"));
        snapshot.add(named(9, "ivan_petrov"));
        store().setString("followers", new Gson().toJson(snapshot));
        // unfollowme already holds the snapshot's last entry, ivan_petrov, before the report runs.
        store().setString("unfollowme", new Gson().toJson(snapshot.subList(snapshot.size() - 1, snapshot.size())));
        store().setBoolean(LoginActivity.subscribedValue, true);

        report(home);

        assertEquals("1", text(home, R.id.newfollower));
        assertEquals("3", text(home, R.id.unfollow));
        assertTrue(store().getString("newfollow").contains("oscar_lee"));
        assertTrue(store().getString("unfollowme").contains("kate_ray"));
        assertTrue(store().getString("followers").contains("oscar_lee"));
        // The report finds that ivan_petrov blocks the account, counts 1 and keeps him in the
        // blocking list.
        assertEquals("1", text(home, R.id.blockerscount));
        assertTrue(store().getString("blocking").contains("ivan_petrov"));
        assertEquals("talsalio.UserListActivity:unfollower", opened(home, R.id.unfollowlay));
    }

    /** The admirers screen stores its list; the report still sets up when opened again. */
    @Test
    public void admirersTileOpensTheAdmirersAndTheReportStillSetsUpAfterIt() {
        HomeActivity home = login();
        store().setBoolean(LoginActivity.subscribedValue, true);
        report(home);
        // The admirers screen is built separately and idled so that it finishes storing
        // stalkersdatalist.
        assertEquals("talsalio.stalkeractivity", opened(home, R.id.secretadmire));
        Robolectric.buildActivity(stalkeractivity.class).setup();
        idle();
        assertTrue(store().getString("stalkersdatalist").contains("tom_hill"));

        // The static admirers list is cleared, and the report is reached again through the home
        // tab; the admirer count must still come back as 4.
        HomeActivity.admirers.clear();
        home.findViewById(R.id.navigation_home).performClick();
        idle();
        report(home);
        assertEquals("4", text(home, R.id.admirecount));
        assertEquals("6", text(home, R.id.textView18));
        assertEquals("talsalio.FollowerListActivity:mutual", opened(home, R.id.mutuallay));
        store().setBoolean(LoginActivity.subscribedValue, true);
        assertEquals("talsalio.BlockingActivity", opened(home, R.id.blockerlay));
    }

    static UserSummary named(long pk, String username) {
        // Built on HomeActivityTest.user so the pk is set the same way, then the name "u" plus pk
        // is replaced.
        UserSummary user = HomeActivityTest.user(pk);
        user.setUsername(username);
        return user;
    }
}
