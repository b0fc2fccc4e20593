/*
 * Opens a profile screen by pk and username and checks its header counts and post grid. The grid
 * shows a first page of 10 of 14 posts, loads a second page when scrolled to its end, and adds
 * nothing after that. A private account shows a notice and a toast and leaves the grid empty.
 */
package talsalio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.TextView;

import com.followertracker.analyzer.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

public class UserInfoActivityTest extends AppTestBase {
    static UserInfoActivity open(long pk, String username) {
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class, new Intent().putExtra("pk", pk).putExtra("username", username)).setup().get();
        idle();
        return info;
    }

    @Test
    public void profileWithItsPostGridPagedOnScrolling() {
        login();
        UserInfoActivity info = open(2, "lucy_rivers");
        assertEquals("Lucy Rivers", ((TextView) info.findViewById(R.id.textView9)).getText().toString());
        assertEquals("14", ((TextView) info.findViewById(R.id.posttxt)).getText().toString());
        assertEquals("4", ((TextView) info.findViewById(R.id.textView18)).getText().toString());
        GridView grid = info.findViewById(R.id.gridview);
        assertEquals(10, grid.getCount());

        // Robolectric does not scroll on its own, so the test reads the grid's listener through
        // reflection and calls it directly.
        AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(grid, "mOnScrollListener");
        grid.setSelection(9);
        // Layout gives the grid a size, so the selected last item can be on screen when the
        // listener runs.
        grid.layout(0, 0, 300, 3000);
        scroll.onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        idle();
        assertEquals(14, grid.getCount());
        grid.setSelection(13);
        grid.layout(0, 0, 300, 3000);
        scroll.onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        idle();
        // Still 14: 10 + 4 already covers every post, so the second scroll brings in nothing more.
        assertEquals(14, grid.getCount());

        info.findViewById(R.id.button4).performClick();
        assertTrue(shadowOf(info).getNextStartedActivity().getDataString().endsWith("/lucy_rivers"));
    }

    @Test
    public void privateAccountShowsTheNoticeAndNoGrid() {
        login();
        // kate_ray is private, and the profile screen must show the roboto1 notice and the toast
        // with nothing in the grid.
        UserInfoActivity info = open(10, "kate_ray");
        assertEquals(View.VISIBLE, info.findViewById(R.id.roboto1).getVisibility());
        assertEquals("Private Account, Not to get feeds", lastToast());
        assertEquals(0, ((GridView) info.findViewById(R.id.gridview)).getCount());
    }
}
