/*
 * Tests the device list screen that starts the app: the privacy-terms dialog and the stored
 * acceptance, saved devices and opening one, the empty view, adding through the setup screen's
 * result, deleting by long press, and the About screen. start launches the list and waits until
 * its adapter is set. list lays the RecyclerView out before rows are read, because children exist
 * only after layout. Each test stores its devices before start so that the first load sees them.
 */
package cn.welsania.puppycam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.welsania.puppycam.database.PuppycamDevice;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

/** Issues 2 and 3: the launcher, its first start, the saved devices, delete and About. */
public class MainListTest extends AppTestBase {

    private MainListActivity start() {
        MainListActivity activity = launch(MainListActivity.class, new Intent(context(), MainListActivity.class)).get();
        // The adapter is set only after the screen has started, so later row checks wait for it
        // first.
        waitUntil("device list", () -> activity.deviceAdapter != null);
        return activity;
    }

    private static RecyclerView list(MainListActivity activity) {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Layout runs on every call, so getChildAt reflects the adapter's current rows.
        laidOut(list);
        return list;
    }

    private static String rowText(RecyclerView list, int position) {
        // position is a child index, which equals the adapter position only while no rows are
        // scrolled off the screen.
        return ((TextView) list.getChildAt(position).findViewById(R.id.textName)).getText().toString();
    }

    @Test
    public void launcherStartsWithItsLayoutAndDatabase() {
        // Accepting the terms beforehand stops the dialog, which the last assertion checks.
        acceptPrivacyTerm();
        store("客厅", FEEDER1, "123456");
        MainListActivity activity = start();
        assertEquals("智能喂食器", ((TextView) activity.findViewById(R.id.toolbarTitle)).getText().toString());
        assertEquals(1, list(activity).getChildCount());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void privacyTermsAskedUntilAccepted() {
        MainListActivity activity = start();
        // Without a stored acceptance, the terms dialog shows on start.
        Dialog dialog = latestDialog();
        assertTrue(dialog.isShowing());
        // The neutral button opens the terms page as another dialog, leaving the terms dialog open
        // under it.
        clickInDialog(R.id.btnNeutral);
        assertTrue("the terms page opens over the dialog", latestDialog() != dialog);
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btnOK).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
        // Acceptance is stored as "PrivacyTerm" in the "live.player" preferences; mode 0 is
        // MODE_PRIVATE.
        assertTrue(context().getSharedPreferences("live.player", 0).getBoolean("PrivacyTerm", false));

        // reset clears Robolectric's record of the last dialog, so a null afterwards means the
        // second start showed no dialog.
        ShadowDialog.reset();
        start();
        assertNull("accepted once, not asked again", ShadowDialog.getLatestDialog());
    }

    @Test
    public void declinedPrivacyTermsCloseTheApp() {
        MainListActivity activity = start();
        // Cancel closes the app and stores no acceptance.
        clickInDialog(R.id.btnCancel);
        assertTrue(activity.isFinishing());
        assertFalse(context().getSharedPreferences("live.player", 0).getBoolean("PrivacyTerm", false));
    }

    @Test
    public void listShowsSavedDevicesAndOpensOne() {
        acceptPrivacyTerm();
        store("客厅", FEEDER1, "123456");
        store("阳台", FEEDER2, "feed2024");
        MainListActivity activity = start();
        RecyclerView list = list(activity);
        assertEquals(2, list.getChildCount());
        // Row 1 holds the second stored device, so rows follow the order the devices were stored.
        assertEquals("阳台", rowText(list, 1));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.emptyView).getVisibility());

        list.getChildAt(1).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PuppycamLiveVideoActivity.class.getName(), started.getComponent().getClassName());
        // The clicked device travels as the "device" parcelable with its id and password.
        PuppycamDevice device = started.getParcelableExtra("device");
        assertEquals(FEEDER2, device.deviceId);
        assertEquals("feed2024", device.password);
    }

    @Test
    public void emptyViewShowsUntilADeviceIsAdded() {
        acceptPrivacyTerm();
        MainListActivity activity = start();
        View empty = activity.findViewById(R.id.emptyView);
        assertEquals(View.VISIBLE, empty.getVisibility());

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_add_device));
        Intent setup = shadowOf(activity).getNextStartedActivity();
        assertEquals(NetConfigAPActivity.class.getName(), setup.getComponent().getClassName());
        // The setup screen's result is fed back by hand with a new device; the list must save it
        // and add a row.
        shadowOf(activity).receiveResult(setup, MainListActivity.RESULT_OK,
                new Intent().putExtra("device", new PuppycamDevice("新喂食器", FEEDER1, "123456")));
        waitUntil("row added", () -> list(activity).getChildCount() == 1);
        // With a row present, the empty view goes INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, empty.getVisibility());
        assertNotNull(stored(FEEDER1));
    }

    @Test
    public void longPressDeletesAfterConfirming() {
        acceptPrivacyTerm();
        store("客厅", FEEDER1, "123456");
        store("阳台", FEEDER2, "feed2024");
        MainListActivity activity = start();

        list(activity).getChildAt(0).performLongClick();
        assertEquals("确定删除【客厅】 吗？", ((TextView) latestDialog().findViewById(R.id.tvMessage)).getText().toString());
        clickInDialog(R.id.btnCancel);
        // The pause gives a deletion that was started by mistake time to run before the record is
        // checked.
        settle(200);
        assertNotNull(stored(FEEDER1));

        list(activity).getChildAt(0).performLongClick();
        clickInDialog(R.id.btnOK);
        waitForToast("删除成功");
        assertNull(stored(FEEDER1));
        RecyclerView list = list(activity);
        assertEquals(1, list.getChildCount());
        assertEquals("阳台", rowText(list, 0));
    }

    @Test
    public void deletingADeviceNoLongerStoredSaysSo() {
        acceptPrivacyTerm();
        PuppycamDevice device = store("客厅", FEEDER1, "123456");
        MainListActivity activity = start();
        // The record is removed through the DAO's deletion adapter, off the main thread, so the
        // list still shows the row while the database no longer holds it.
        offMain(() -> dao().__deletionAdapterOfPuppycamDevice.handle(device));
        // deleteDevice then finds nothing to delete and shows its toast, and the list keeps its
        // single row.
        MainListActivity.deleteDevice(activity, device);
        waitForToast("不存在或已被删除");
        assertEquals(1, list(activity).getChildCount());
    }

    @Test
    public void aboutShowsTheVersion() {
        acceptPrivacyTerm();
        MainListActivity activity = start();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_about));
        Intent about = shadowOf(activity).getNextStartedActivity();
        // The About screen is launched from the intent the menu item started.
        AboutActivity screen = launch(AboutActivity.class, about).get();
        assertEquals("版本 V1.0.0 build 1", ((TextView) screen.findViewById(R.id.tvVersion)).getText().toString());
    }
}
