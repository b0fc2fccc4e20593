/*
 * Robolectric tests of the engagement and media report screens. After login, each test builds a
 * report, checks its tile counts, and checks which screen each tile starts, first with the
 * subscribed flag unset and then set. It then opens detail screens by "type" and checks their
 * rows. The detail tests build the report first. The capping test instead skips login and fills
 * MediaReportActivity.mostCommentedMedia itself, so the detail grid reads that static list.
 */
package talsalio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.followertracker.analyzer.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import app.user.FeedItem;

/** The engagement report and its details, the media report and its grids. */
public class ReportsTest extends AppTestBase {
    /**
     * The "type" extra picks the list a details screen shows, such as topLikers or most_liked
     * below.
     */
    static <T extends Activity> T open(Class<T> type, String kind) {
        T activity = Robolectric.buildActivity(type, new Intent().putExtra("type", kind)).setup().get();
        idle();
        return activity;
    }

    @Test
    public void engagementCountsAndTilesOpenDetailsOnlyWhenSubscribed() {
        login();
        EnagagementActivity report = Robolectric.buildActivity(EnagagementActivity.class).setup().get();
        idle();
        assertEquals("7", text(report, R.id.toplikers_count));
        assertEquals("1", text(report, R.id.most_like_count));
        assertEquals("5", text(report, R.id.most_like_pe_count));
        // Not subscribed yet, so the tile leads to PurchaseActivity.
        assertEquals("talsalio.PurchaseActivity", opened(report, R.id.toplikerlay));

        // The same open report, not rebuilt, now leads to the details, so tiles read the flag when
        // tapped.
        store().setBoolean(LoginActivity.subscribedValue, true);
        assertEquals("talsalio.EnagagementDetailsActivity:topLikers", opened(report, R.id.toplikerlay));
        assertEquals("talsalio.EnagagementDetailsActivity:most_liked", opened(report, R.id.mostpeoplelay));
        assertEquals("talsalio.EnagagementDetailsActivity:not_following", opened(report, R.id.mostlikenotfollowlay));
    }

    @Test
    public void withTheServiceDownBothReportsSaySo() {
        login();
        // With the service stopped, both screens must show the same toast and leave their latest
        // dialog no longer showing.
        service.stop();
        Robolectric.buildActivity(EnagagementActivity.class).setup();
        idle();
        assertEquals("NETWORK SPEED ERROR. TRY AGAIN.", lastToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Clears recorded toasts so the engagement screen's identical toast can't satisfy the
        // media check.
        ShadowToast.reset();
        Robolectric.buildActivity(MediaReportActivity.class).setup();
        idle();
        assertEquals("NETWORK SPEED ERROR. TRY AGAIN.", lastToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void engagementDetailsListTheUsers() {
        login();
        Robolectric.buildActivity(EnagagementActivity.class).setup();
        idle();

        // 7 and 5 rows, the same counts the engagement tiles show in the first test.
        ListView topLikers = open(EnagagementDetailsActivity.class, "topLikers").findViewById(R.id.listview);
        assertEquals(7, topLikers.getAdapter().getCount());
        EnagagementDetailsActivity mostLiked = open(EnagagementDetailsActivity.class, "most_liked");
        ListView list = mostLiked.findViewById(R.id.listview);
        assertEquals(5, list.getAdapter().getCount());
        assertEquals("lucy_rivers", PeopleListsTest.name(list, 0, R.id.name));
        // Row 0 is lucy_rivers, so "pk" 2 is the pk UserInfoActivityTest opens her profile with.
        list.performItemClick(null, 0, 0);
        assertEquals(2L, shadowOf(mostLiked).getNextStartedActivity().getLongExtra("pk", 0));
        list = open(EnagagementDetailsActivity.class, "not_following").findViewById(R.id.listview);
        assertEquals("emma_wolf", PeopleListsTest.name(list, 0, R.id.name));
    }

    @Test
    public void mediaCountsAndTiles() {
        login();
        MediaReportActivity report = Robolectric.buildActivity(MediaReportActivity.class).setup().get();
        idle();
        // These counts match the grids below: 4 most liked, 5 least commented, 8 liked by the
        // user.
        assertEquals("4", text(report, R.id.mostliker_count));
        assertEquals("4", text(report, R.id.most_commet_count));
        assertEquals("5", text(report, R.id.least_like_count));
        assertEquals("5", text(report, R.id.least_com_count));
        assertEquals("8", text(report, R.id.mylikes_count));
        assertEquals("talsalio.PurchaseActivity", opened(report, R.id.lay_mostlike));
        // My-likes and popular open their grids while still unsubscribed.
        assertEquals("talsalio.MediaReportInDetailsActivity:mylikes", opened(report, R.id.lay_mylikes));
        assertEquals("talsalio.MediaReportInDetailsActivity:most_popular", opened(report, R.id.lay_popular));
        assertEquals("Popular Posts", ((TextView) ((ViewGroup) report.findViewById(R.id.lay_popular)).getChildAt(0)).getText().toString());
        store().setBoolean(LoginActivity.subscribedValue, true);
        assertEquals("talsalio.MediaReportInDetailsActivity:leatlike", opened(report, R.id.lay_leastlike));
    }

    /**
     * Asks the adapter for a fresh row with no convertView, so no layout pass is needed.
     */
    static String cell(GridView grid, int position) {
        return ((TextView) grid.getAdapter().getView(position, null, grid).findViewById(R.id.text)).getText().toString();
    }

    @Test
    public void mediaGridsAreSortedAndOpenThePost() {
        login();
        Robolectric.buildActivity(MediaReportActivity.class).setup();
        idle();

        MediaReportInDetailsActivity mostLiked = open(MediaReportInDetailsActivity.class, "mostliked");
        GridView grid = mostLiked.findViewById(R.id.listview);
        assertEquals(4, grid.getCount());
        // Highest first: "4 Likes" at position 0 and "1 Likes" at position 3, the last of four.
        assertEquals("4 Likes", cell(grid, 0));
        assertEquals("1 Likes", cell(grid, 3));
        grid.performItemClick(null, 0, 0);
        assertTrue(shadowOf(mostLiked).getNextStartedActivity().getDataString().endsWith("/p/C104"));

        // The opposite order, fewest first: 0 Comments at position 0, 7 at position 4.
        grid = open(MediaReportInDetailsActivity.class, "leastcommented").findViewById(R.id.listview);
        assertEquals("0 Comments", cell(grid, 0));
        assertEquals("7 Comments", cell(grid, 4));
        grid = open(MediaReportInDetailsActivity.class, "mylikes").findViewById(R.id.listview);
        assertEquals(8, grid.getCount());
        grid = open(MediaReportInDetailsActivity.class, "most_popular").findViewById(R.id.listview);
        assertEquals("4 Likes", cell(grid, 0));
        // All 24 popular posts are listed, so the cap of twenty checked below does not apply to
        // this grid.
        assertEquals(24, grid.getCount());
    }

    @Test
    public void rankedGridsAreCappedAtTwenty() {
        // 25 items with comment counts 0 to 24, in rising order.
        MediaReportActivity.mostCommentedMedia = new ArrayList<>();
        for (int i = 0; i < 25; i++) {
            FeedItem item = new FeedItem();
            item.comment_count = i;
            MediaReportActivity.mostCommentedMedia.add(item);
        }
        GridView grid = open(MediaReportInDetailsActivity.class, "mostcommented").findViewById(R.id.listview);
        // Capped and sorted highest first: position 0 holds 24 and position 19 holds 24 - 19 = 5,
        // so counts 0 to 4 are dropped.
        assertEquals(20, grid.getCount());
        assertEquals("24 Comments", cell(grid, 0));
        assertEquals("5 Comments", cell(grid, 19));
    }
}
