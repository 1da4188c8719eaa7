/*
 * Drives the LAN branch of device setup: the add-device screen hands over to the LAN search
 * screen, a listed feeder is picked and its password typed, and the result is followed back to the
 * main list and the database. The helpers follow one path: searched waits for the two expected
 * rows, row and title lay the list out before reading a row, and enterPassword fills whichever
 * password dialog was shown last.
 */
package cn.welsania.puppycam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.welsania.puppycam.database.PuppycamDevice;

import com.tutk.IOTC.FeederSim;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Issue 5: adding a feeder found by the LAN search. */
public class NetConfigLanTest extends AppTestBase {

    /**
     * Runs before each test; with these flags set, both tests require the search to list exactly
     * two feeders.
     */
    @Before
    public void twoFeedersOnLan() {
        FeederSim.get(FEEDER4).hotspot = false;
        FeederSim.get(FEEDER2).lan = true;
    }

    /** Lays the list out and returns the row at the position. */
    private static View row(RecyclerView list, int position) {
        // RecyclerView creates view holders only during layout; without this,
        // findViewHolderForAdapterPosition gives null and reading itemView fails.
        laidOut(list);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String title(RecyclerView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.textName)).getText().toString();
    }

    /** Types the password into the showing password dialog and confirms it. */
    private static void enterPassword(String password) {
        Dialog dialog = latestDialog();
        // Fails at once when no password dialog is up, instead of typing into one that has been
        // dismissed.
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.editPasswd)).setText(password);
        clickInDialog(R.id.btnOK);
    }

    private static RecyclerView searched(Activity lan) {
        RecyclerView list = lan.findViewById(R.id.recyclerView);
        waitUntil("two feeders listed", () -> list.getAdapter().getItemCount() == 2);
        // After the count first reaches two, waiting a further 800 ms and counting again makes a
        // feeder that is listed twice by a late answer fail the test.
        settle(800);
        assertEquals("each feeder once", 2, list.getAdapter().getItemCount());
        return list;
    }

    @Test
    public void addsLanFeederFromList() {
        acceptPrivacyTerm();
        MainListActivity main = launch(MainListActivity.class, new Intent(context(), MainListActivity.class)).get();
        shadowOf(main).clickMenuItem(R.id.action_add_device);
        Intent apIntent = shadowOf(main).getNextStartedActivity();
        Activity ap = launch(NetConfigAPActivity.class, apIntent).get();
        ap.findViewById(R.id.layoutStep1).findViewById(R.id.buttonLan).performClick();
        assertTrue(ap.isFinishing());
        // The screen ends with result code 118; Robolectric does not pass results between
        // activities, so the next line hands it to the main list, which then starts the LAN search
        // screen.
        assertEquals(118, shadowOf(ap).getResultCode());
        shadowOf(main).receiveResult(apIntent, 118, shadowOf(ap).getResultIntent());

        Intent lanIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(NetConfigLanActivity.class.getName(), lanIntent.getComponent().getClassName());
        Activity lan = launch(NetConfigLanActivity.class, lanIntent).get();
        RecyclerView list = searched(lan);
        assertEquals("智能喂食器G7H8", title(list, 0));
        assertEquals("智能喂食器R3S2", title(list, 1));

        // Row 1 is the R3S2 entry, which the extras below show to be FEEDER2.
        row(list, 1).performClick();
        enterPassword("feed2024");
        waitUntil("setup finished", lan::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(lan).getResultCode());
        Intent result = shadowOf(lan).getResultIntent();
        PuppycamDevice device = result.getParcelableExtra("device");
        assertEquals(FEEDER2, device.deviceId);
        assertEquals("feed2024", device.password);

        shadowOf(main).receiveResult(lanIntent, Activity.RESULT_OK, result);
        RecyclerView devices = main.findViewById(R.id.recyclerView);
        // The adapter can still be null while the list loads, hence the null check.
        waitUntil("device listed", () -> devices.getAdapter() != null && devices.getAdapter().getItemCount() == 1);
        assertEquals("智能喂食器R3S2", title(devices, 0));
        PuppycamDevice saved = stored(FEEDER2);
        assertEquals("智能喂食器R3S2", saved.title);
        assertEquals("feed2024", saved.password);
    }

    @Test
    public void emptyWrongAndUnreachablePasswordsAskAgain() {
        Activity lan = launch(NetConfigLanActivity.class, new Intent(context(), NetConfigLanActivity.class)).get();
        RecyclerView list = searched(lan);
        row(list, 0).performClick();

        Dialog empty = latestDialog();
        enterPassword("");
        // An empty password must open a new dialog instance rather than leave the old one showing.
        assertNotSame("empty asks again", empty, latestDialog());

        Dialog wrong = latestDialog();
        enterPassword("654321");
        waitForToast("密码错误");
        // Requiring editPasswd means that only a dialog with a password field counts as asking
        // again.
        waitUntil("asked again", () -> latestDialog() != wrong && latestDialog().findViewById(R.id.editPasswd) != null);
        assertFalse(lan.isFinishing());

        // Clears earlier toasts so the next wait only matches one raised by this attempt.
        ShadowToast.reset();
        // Taking FEEDER1 offline makes the last attempt cover the unreachable case: a generic
        // error toast, with the screen left open.
        FeederSim.get(FEEDER1).online = false;
        enterPassword("123456");
        waitForToast("发生未知错误，请重新再试");
        assertFalse(lan.isFinishing());
    }
}
