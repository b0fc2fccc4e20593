/*
 * Drives BlockingActivity through Robolectric: open builds the screen, check types a query, clicks
 * the first result and reads the result dialog through answer. Each test logs in first. It then
 * checks both what the screen shows and the JSON list kept under the "blocking" key of the store,
 * so the visible result and the persisted state are verified together. The last test stops service
 * between two lookups to make the second one fail.
 */
package talsalio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.followertracker.analyzer.R;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;

public class BlockingActivityTest extends AppTestBase {
    /**
     * Builds and sets up the activity, then idles so work posted during setup has finished before
     * the caller reads views or the store. That work includes the recheck that drops kept entries.
     */
    static BlockingActivity open() {
        BlockingActivity blocking = Robolectric.buildActivity(BlockingActivity.class).setup().get();
        idle();
        return blocking;
    }

    /** Searches, taps the first result and answers the result dialog; returns its message. */
    static String check(BlockingActivity blocking, String query) {
        ((AutoCompleteTextView) blocking.findViewById(R.id.editblock)).setText(query);
        // Idle after typing so the results list is filled before its first row is clicked.
        idle();
        ListView results = blocking.findViewById(R.id.listview);
        results.performItemClick(null, 0, 0);
        // The lookup finishes only after idling, so idleFor(1000) gives it time to show its dialog
        // before answer reads the latest one.
        idleFor(1000);
        return answer();
    }

    /** Presses OK on the result dialog; returns its message. */
    static String answer() {
        // Takes whichever dialog was shown last, so callers must make sure the lookup has produced
        // its dialog first; otherwise an earlier dialog is read.
        Dialog dialog = ShadowDialog.getLatestDialog();
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return message;
    }

    @Test
    public void aUserWhoBlocksTheAccountIsReportedAndKept() {
        login();
        BlockingActivity blocking = open();
        // A blocking result shows the message, adds the user to the kept list, and the counter
        // title reflects that single entry.
        assertEquals("ivan_petrov is blocking you.", check(blocking, "ivan"));
        assertTrue(store().getString("blocking").contains("ivan_petrov"));
        assertEquals("All Blockers : 1", ((TextView) blocking.findViewById(R.id.counttitle)).getText().toString());

        // A non-blocking result leaves the kept list without that user.
        assertEquals("lucy_rivers is not blocking you.", check(blocking, "lucy"));
        assertFalse(store().getString("blocking").contains("lucy_rivers"));
    }

    @Test
    public void keptEntriesThatNoLongerBlockAreDroppedOnOpening() {
        login();
        UserEntry stillBlocks = new UserEntry(), unblocked = new UserEntry();
        stillBlocks.setPk(9);
        stillBlocks.setUsername("ivan_petrov");
        unblocked.setPk(3);
        unblocked.setUsername("mike_stone");
        // Seeds the kept list with two entries; opening rechecks them, so ivan_petrov, who still
        // blocks, stays and mike_stone is removed.
        store().setString("blocking", new Gson().toJson(new ArrayList<>(Arrays.asList(stillBlocks, unblocked))));

        open();

        assertTrue(store().getString("blocking").contains("ivan_petrov"));
        assertFalse(store().getString("blocking").contains("mike_stone"));
    }

    @Test
    public void theButtonWithAnEmptyFieldAsksForAUsername() {
        login();
        BlockingActivity blocking = open();
        blocking.findViewById(R.id.button2).performClick();
        assertEquals("Please enter username.", ((AutoCompleteTextView) blocking.findViewById(R.id.editblock)).getError().toString());
    }

    @Test
    public void theButtonChecksTheTypedNameAndAFailedLookupSaysSo() {
        login();
        BlockingActivity blocking = open();
        ((AutoCompleteTextView) blocking.findViewById(R.id.editblock)).setText("ivan_petrov");
        idle();
        // With a full name typed, the button checks that name directly with no result click, and
        // the dialog appears after idling.
        blocking.findViewById(R.id.button2).performClick();
        idle();
        assertEquals("ivan_petrov is blocking you.", answer());
        assertTrue(store().getString("blocking").contains("ivan_petrov"));

        ((AutoCompleteTextView) blocking.findViewById(R.id.editblock)).setText("lucy");
        idle();
        // Stopping service before the click makes this lookup fail: no dialog appears, a toast
        // reports the error, and lucy_rivers is not added.
        service.stop();
        ((ListView) blocking.findViewById(R.id.listview)).performItemClick(null, 0, 0);
        idleFor(1000);
        assertEquals("NETWORK ERROR. TRY AGAIN.", lastToast());
        assertFalse(store().getString("blocking").contains("lucy_rivers"));
    }
}
