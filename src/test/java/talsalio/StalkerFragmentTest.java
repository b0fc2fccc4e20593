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
        assertTrue(stored.contains("emma_wolf") && stored.contains("tom_hill") && !stored.contains("lucy_rivers"));
        assertTrue(store().getString("stalkersdatalist").contains("nina_park"));
        assertEquals(4, HomeActivityTest.userRows(list).size());
        String first = ((TextView) HomeActivityTest.userRows(list).get(0).findViewById(R.id.name)).getText().toString();

        HomeActivityTest.userRows(list).get(0).findViewById(R.id.mainLay).performClick();
        assertEquals(first, shadowOf(admirers).getNextStartedActivity().getStringExtra("username"));
    }
}
