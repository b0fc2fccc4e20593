/*
 * Checks FollowerListActivity, which shows one of the logged-in account's lists chosen by the
 * "type" extra and narrows it as the search field changes. Also checks UserListActivity, which
 * shows a list kept in the store under a key picked by its type. Rows are built straight from the
 * adapter, and clicks are judged by the Intent they start or the toast they show.
 */
package talsalio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.followertracker.analyzer.R;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import app.user.UserSummary;

/** FollowerListActivity's lists with search, and UserListActivity's stored lists. */
public class PeopleListsTest extends AppTestBase {
    static String name(ListView list, int position, int id) {
        // Builds a fresh row for the given position and reads the text of the view with the given
        // id.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void followersNarrowedBySearchOpenAUser() {
        login();
        FollowerListActivity followers = Robolectric.buildActivity(FollowerListActivity.class, new Intent().putExtra("type", "followers")).setup().get();
        ListView list = followers.findViewById(R.id.listview);
        assertEquals(6, list.getAdapter().getCount());
        assertEquals("Followers", ((TextView) followers.findViewById(R.id.title5)).getText().toString());

        ((EditText) followers.findViewById(R.id.editText)).setText("MIKE");
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("mike_stone", name(list, 0, R.id.txtUserId));
        // Positions index the filtered list, so position 0 opens mike_stone with pk 3 rather than
        // the first follower overall.
        list.performItemClick(null, 0, 0);
        Intent open = shadowOf(followers).getNextStartedActivity();
        assertEquals(3L, open.getLongExtra("pk", 0));
        assertEquals("mike_stone", open.getStringExtra("username"));

        ((EditText) followers.findViewById(R.id.editText)).setText("");
        assertEquals(6, list.getAdapter().getCount());
    }

    @Test
    public void storedListsSortedByDateAndBlockedUsersSaySo() {
        UserSummary older = ProfileInsightFragmentTest.named(4, "emma_wolf"), newer = ProfileInsightFragmentTest.named(9, "ivan_petrov");
        older.setDatetime(new Date(1000));
        newer.setDatetime(new Date(2000));
        newer.setFull_name("Ivan Petrov");
        // Stored newest first, so the row order checked below shows that the activity reorders
        // them oldest first: emma_wolf (1000 ms) before ivan_petrov (2000 ms).
        List<UserSummary> stored = Arrays.asList(newer, older);
        store().setString("unfollowme", new Gson().toJson(stored));
        store().setString("newfollow", new Gson().toJson(stored));
        UserEntry blocker = new UserEntry();
        blocker.setPk(9);
        // Only pk 9 is set on the blocking entry, so matching ivan_petrov as a blocker goes by pk.
        store().setString("blocking", new Gson().toJson(new ArrayList<>(Arrays.asList(blocker))));

        UserListActivity unfollowers = Robolectric.buildActivity(UserListActivity.class, new Intent().putExtra("type", "unfollower")).setup().get();
        ListView list = unfollowers.findViewById(R.id.listview);
        assertEquals("emma_wolf", name(list, 0, R.id.name));
        list.getAdapter().getView(1, null, list).findViewById(R.id.mainLay).performClick();
        // Row 1 is ivan_petrov; because he is in the blocking list, the toast uses his full name.
        assertEquals("Ivan Petrov blocked you", lastToast());
        list.getAdapter().getView(0, null, list).findViewById(R.id.mainLay).performClick();
        assertEquals(4L, shadowOf(unfollowers).getNextStartedActivity().getLongExtra("pk", 0));

        // The newfollower type reads the "newfollow" key. Unlike the unfollower list, row 1 here
        // opens pk 9 even though that user is in the blocking list.
        UserListActivity gained = Robolectric.buildActivity(UserListActivity.class, new Intent().putExtra("type", "newfollower")).setup().get();
        list = gained.findViewById(R.id.listview);
        assertEquals("Gain Followers", ((TextView) gained.findViewById(R.id.title)).getText().toString());
        list.getAdapter().getView(1, null, list).findViewById(R.id.mainLay).performClick();
        assertEquals(9L, shadowOf(gained).getNextStartedActivity().getLongExtra("pk", 0));
    }
}
