/*
 * Exercises HomeActivity: the visitor list split into day headers and user rows, the subscription
 * lock on rows, the back-press exit and rate dialog, tab switching, and the static helpers
 * intersect, difference, complement and sortByDateDescending. Visitor data reaches the activity
 * through InstagramClient.inbox, a JSON string of stories that tests write directly, and through
 * the store's "visitor" map of day label to entries. Tests then read the adapter's views and the
 * store to see how both sources were merged.
 */
package talsalio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.followertracker.analyzer.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import app.user.UserEntry;
import app.user.UserSummary;
import instagram.InstagramClient;

public class HomeActivityTest extends AppTestBase {
    /**
     * Hands back the list's adapter so tests can build rows directly, without needing a laid-out
     * ListView.
     */
    static ListAdapter visitorList(HomeActivity home) {
        return ((ListView) home.findViewById(R.id.list)).getAdapter();
    }

    static View row(ListAdapter adapter, int position) {
        // Passing null as convertView makes the adapter build a new view each time, so rows never
        // share a recycled view.
        return adapter.getView(position, null, null);
    }

    /** The rows that are not day headers, in list order. */
    static List<View> userRows(ListAdapter adapter) {
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // A header row is recognised by having an R.id.header view; user rows return null for
            // that id. The matching row is built a second time to be added, which is harmless
            // because convertView is null.
            if (row(adapter, i).findViewById(R.id.header) == null) {
                rows.add(row(adapter, i));
            }
        }
        return rows;
    }

    @Test
    public void visitorsAreGroupedByDayAndLockedPastTwoRowsWithoutSubscription() {
        HomeActivity home = login();
        ListAdapter list = visitorList(home);

        assertTrue(row(list, 0).findViewById(R.id.header) != null);
        // Six visitors arrive after login, and the same count is stored as a string under
        // visitorCount.
        assertEquals(6, userRows(list).size());
        assertEquals("6", store().getString("visitorCount"));
        assertTrue(store().getString("visitor").contains("tom_hill"));
        assertFalse(store().getBoolean(LoginActivity.subscribedValue));

        // Without a subscription, only the first two user rows open UserInfoActivity and later
        // rows open PurchaseActivity. Index 1 is the last open row and index 2 the first locked
        // one.
        userRows(list).get(1).findViewById(R.id.mainLay).performClick();
        assertEquals(UserInfoActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        userRows(list).get(2).findViewById(R.id.mainLay).performClick();
        assertEquals(PurchaseActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    /** One liker, two likers, many likers and a follow, on two days, merged with the stored days. */
    @Test
    public void storiesOfEachFormAreReadAndGroupedNewestDayFirst() {
        ZoneId zone = ZoneId.systemDefault();
        // The anchor is 600 seconds past midnight of a fixed day in the system zone, so the +30,
        // +20 and +5 offsets stay within the day, and yesterday is exactly 86400 seconds earlier.
        long today = LocalDate.of(2026, 6, 15).atStartOfDay(zone).toEpochSecond() + 600;
        long yesterday = today - 86400;
        // The inbox holds one single-liker story, a two-liker story carrying second_profile_id, an
        // old "and 3 others" story that yields only its two named users, and a follow story.
        InstagramClient.inbox = "{\"new_stories\":[" + story("ann1 liked your post.", 11, today + 30, "")
                + "," + story("sandy2 and cat3 liked your post.", 12, today + 20, ",\"second_profile_id\":13,\"second_profile_image\":\"p\"")
                + "],\"old_stories\":[" + story("dan4, eve5 and 3 others liked your post.", 14, yesterday, ",\"second_profile_id\":15,\"second_profile_image\":\"p\"")
                + "," + story("fay6 started following you.", 16, yesterday + 5, ",\"profile_name\":\"fay6\",\"inline_follow\":{\"following\":false}") + "]}";
        // Two stored entries: gus7 on the day before yesterday, known only from the store, and
        // hal8 earlier today, which must merge into today's group from the inbox.
        UserEntry old = new UserEntry(), earlierToday = new UserEntry();
        old.setUsername("gus7");
        old.setPk(17);
        old.setTimestamp(yesterday - 86400);
        earlierToday.setUsername("hal8");
        earlierToday.setPk(18);
        earlierToday.setTimestamp(today);
        Map<String, List<UserEntry>> stored = new HashMap<>();
        // Stored days are keyed by the "dd MMM" label of the entry's timestamp, with seconds
        // converted to milliseconds for Date.
        stored.put(new SimpleDateFormat("dd MMM").format(new Date((yesterday - 86400) * 1000)), Arrays.asList(old));
        stored.put(new SimpleDateFormat("dd MMM").format(new Date(today * 1000)), Arrays.asList(earlierToday));
        store().setString("visitor", new com.google.gson.Gson().toJson(stored));

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent().putExtra("type", "visitor")).setup().get();
        ListAdapter list = visitorList(home);

        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            View row = row(list, i);
            rows.add(row.findViewById(R.id.header) != null ? "#" + ((TextView) row.findViewById(R.id.header)).getText()
                    : ((TextView) row.findViewById(R.id.name)).getText().toString());
        }
        SimpleDateFormat day = new SimpleDateFormat("dd MMM");
        // Days are ordered newest first. Within a day the stored entry comes first, then inbox
        // users from the newest story down: ann1 at +30 comes before sandy2 at +20, and fay6 at +5
        // comes before dan4 at +0. A two-liker story lists its second user right after the first.
        assertEquals(Arrays.asList("#" + day.format(new Date(today * 1000)), "hal8", "ann1", "sandy2", "cat3",
                "#" + day.format(new Date(yesterday * 1000)), "fay6", "dan4", "eve5",
                "#" + day.format(new Date((yesterday - 86400) * 1000)), "gus7"), rows);
        // Eight users: six from the inbox (ann1, sandy2, cat3, dan4, eve5, fay6) plus the two
        // stored ones.
        assertEquals("8", store().getString("visitorCount"));
    }

    @Test
    public void withTwoVisitorsBothOpenWithoutSubscription() {
        long today = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toEpochSecond() + 600;
        InstagramClient.inbox = "{\"new_stories\":[" + story("ann1 liked your post.", 11, today + 1, "") + ","
                + story("bob2 liked your post.", 12, today, "") + "],\"old_stories\":[]}";
        // subFirst is set but no subscription exists. With only two visitors both rows stay open,
        // so position 2 (header at 0, ann1 at 1, bob2 at 2) starts an activity with bob2's pk 12.
        store().setBoolean("subFirst", true);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent().putExtra("type", "visitor")).setup().get();
        row(visitorList(home), 2).findViewById(R.id.mainLay).performClick();
        assertEquals(12L, shadowOf(home).getNextStartedActivity().getLongExtra("pk", 0));
    }

    private static String story(String text, long pk, long timestamp, String more) {
        // Builds one story's JSON with text, profile_id, profile_image and a timestamp in seconds.
        // The more argument is spliced inside args, so when it is not empty it must start with a
        // comma.
        return "{\"args\":{\"text\":\"" + text + "\",\"profile_id\":" + pk + ",\"profile_image\":\"p\",\"timestamp\":" + timestamp + more + "}}";
    }

    @Test
    public void backAsksForASecondPressAndShowsTheRateDialogOnce() {
        HomeActivity home = login();
        // The first press only warns and leaves the activity running; the second press finishes
        // it.
        home.onBackPressed();
        assertEquals("Please click BACK again to exit", lastToast());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());

        HomeActivity again = Robolectric.buildActivity(HomeActivity.class, new Intent().putExtra("type", "visitor")).setup().get();
        // The completed exit left backStar at 1 in the default shared preferences, and the new
        // activity's first back press then shows the rate dialog.
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(again).getInt("backStar", 0));
        again.onBackPressed();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // After idling 2000 ms, exitPending is false again.
        idleFor(2000);
        assertFalse(again.exitPending);
    }

    @Test
    public void tabsSwapFragmentsAndTheInsightRowsOpenTheReports() {
        HomeActivity home = login();
        // analytics1 switches to the insight tab; idle lets that fragment commit before its rows
        // are clicked.
        home.findViewById(R.id.analytics1).performClick();
        idle();
        home.findViewById(R.id.userinsight).performClick();
        assertEquals(EnagagementActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.mediainsight).performClick();
        assertEquals(MediaReportActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // From the report tab, the visitor tile puts DetailsFragment back into main_container and
        // re-checks the home item in the bottom navigation.
        home.findViewById(R.id.navigation_notifications).performClick();
        idle();
        home.findViewById(R.id.visitorlay).performClick();
        idle();
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof DetailsFragment);
        assertTrue(((android.support.design.widget.BottomNavigationView) home.findViewById(R.id.navigation)).getMenu().findItem(R.id.navigation_home).isChecked());
    }

    @Test
    public void listRules() {
        UserSummary a = user(1), b = user(2), c = user(3), d = user(4);
        ArrayList<UserSummary> abc = new ArrayList<>(Arrays.asList(a, b, c)), bd = new ArrayList<>(Arrays.asList(b, d));
        // intersect keeps the first list's items that also appear in the second; difference
        // removes the second list's items from the first. complement(bd, abc) returns the items of
        // bd missing from abc, which is just d.
        assertEquals(Arrays.asList(b), HomeActivity.intersect(abc, bd));
        assertEquals(Arrays.asList(a, c), HomeActivity.difference(abc, new ArrayList<>(Arrays.asList(b))));
        assertEquals(Arrays.asList(d), HomeActivity.complement(bd, abc));
        // A null first list yields null, not an empty list.
        assertNull(HomeActivity.intersect(null, bd));
        UserSummary renamed = user(1);
        renamed.setUsername("other");
        // UserSummary equality goes by pk alone, so a renamed copy with pk 1 collapses into a
        // single set entry.
        assertEquals(1, new HashSet<>(Arrays.asList(a, renamed)).size());

        Map<String, List<UserEntry>> days = new HashMap<>();
        days.put("28 Feb", new ArrayList<UserEntry>());
        days.put("05 Mar", new ArrayList<UserEntry>());
        days.put("01 Jan", new ArrayList<UserEntry>());
        // Keys are "dd MMM" labels, yet they sort by calendar date: by plain text in descending
        // order "28 Feb" would come before "05 Mar".
        List<Map.Entry<String, List<UserEntry>>> sorted = HomeActivity.sortByDateDescending(days);
        assertEquals(Arrays.asList("05 Mar", "28 Feb", "01 Jan"), Arrays.asList(sorted.get(0).getKey(), sorted.get(1).getKey(), sorted.get(2).getKey()));
    }

    static UserSummary user(long pk) {
        // Test users are named "u" plus their pk, e.g. pk 3 gives u3.
        UserSummary user = new UserSummary();
        user.setPk(pk);
        user.setUsername("u" + pk);
        return user;
    }
}
