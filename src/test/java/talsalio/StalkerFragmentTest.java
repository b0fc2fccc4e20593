/*
 * Tests the secret-admirer screen. After login it checks that visitors who are not mutual friends
 * are listed, counted and written to the store under "admireCount", "stalkers" and
 * "stalkersdatalist", and that tapping a row opens that user's profile. The second test seeds a
 * saved day and HomeActivity.admirers by hand to check that saved admirers of the newest admirer's
 * day are kept.
 */
package talsalio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.followertracker.analyzer.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

import app.user.UserEntry;

public class StalkerFragmentTest extends AppTestBase {
    @Test
    public void visitorsWhoAreNotMutualFriendsAreGroupedAndStored() {
        login();
        stalkeractivity admirers = Robolectric.buildActivity(stalkeractivity.class).setup().get();
        idle();
        ListAdapter list = ((ListView) admirers.findViewById(R.id.list)).getAdapter();

        assertEquals("Secret Admirer", ((TextView) admirers.findViewById(R.id.title2)).getText().toString());
        assertEquals("4", store().getString("admireCount"));
        String stored = store().getString("stalkers");
        // emma_wolf and tom_hill must be in the saved groups and lucy_rivers must not.
        assertTrue(stored.contains("emma_wolf") && stored.contains("tom_hill") && !stored.contains("lucy_rivers"));
        assertTrue(store().getString("stalkersdatalist").contains("nina_park"));
        assertEquals(4, HomeActivityTest.userRows(list).size());
        String first = ((TextView) HomeActivityTest.userRows(list).get(0).findViewById(R.id.name)).getText().toString();

        HomeActivityTest.userRows(list).get(0).findViewById(R.id.mainLay).performClick();
        assertEquals(first, shadowOf(admirers).getNextStartedActivity().getStringExtra("username"));
    }

    /** A saved day that the newest admirer falls on keeps its saved admirers. */
    @Test
    public void savedAdmirersOfTheNewestDayStay() {
        // Ten minutes past local midnight, so the newest admirer, 60 seconds later, falls on the
        // same day and the older one, 86400 seconds earlier, on the day before.
        long today = LocalDate.of(2026, 6, 15).atStartOfDay(ZoneId.systemDefault()).toEpochSecond() + 600;
        UserEntry saved = new UserEntry(), newest = new UserEntry(), older = new UserEntry();
        saved.setUsername("ada1");
        saved.setPk(21);
        saved.setTimestamp(today);
        newest.setPk(22);
        newest.setTimestamp(today + 60);
        older.setPk(23);
        older.setTimestamp(today - 86400);
        // The saved map's only key is that day formatted as "dd MMM", the same label the newest
        // admirer's timestamp gives.
        store().setString("stalkers", new com.google.gson.Gson().toJson(Collections.singletonMap(new SimpleDateFormat("dd MMM").format(new Date(today * 1000)), Arrays.asList(saved))));
        HomeActivity.admirers = new ArrayList<>(Arrays.asList(newest, older));

        Robolectric.buildActivity(stalkeractivity.class).setup();

        // Only the saved entry has a username, so finding ada1 shows the saved day's admirers were
        // kept. No idle() runs first, so the store is expected to be written during setup.
        assertTrue(store().getString("stalkers").contains("ada1"));
    }
}
