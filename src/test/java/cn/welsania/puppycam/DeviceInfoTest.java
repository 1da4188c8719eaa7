/*
 * Drives the device info screen the way a user reaches it. A device is stored, the list opens it,
 * the live view connects, and its settings menu opens the info screen. After rename, password
 * change or delete, each test checks every place that keeps the device: the feeder, the live view,
 * the list row and the database. The password screen is also launched directly to check its input
 * rules and its failure cases. openLiveView fills the list and live fields that row() and the
 * assertions read.
 */
package cn.welsania.puppycam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.device.ui.DeviceViewHolder;
import app.dialog.SharedDialogHolder;

import com.tutk.IOTC.FeederSim;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Issue 10: the device info screen (version, rename, change password, delete). */
public class DeviceInfoTest extends AppTestBase {

    /**
     * Set only by openLiveView; row() reads it, so tests that launch ChangePwActivity directly
     * must not call row().
     */
    private MainListActivity list;
    private PuppycamLiveVideoActivity live;

    /** The list as the app starts it, then the feeder's row clicked: its live view, connected. */
    private void openLiveView(String uid, String password) {
        // Stored before the list launches, so the list finds the device among the stored ones.
        store("Feeder", uid, password);
        acceptPrivacyTerm();
        list = launch(MainListActivity.class, new Intent(context(), MainListActivity.class)).get();
        // The row exists only once the adapter holds the device and the list is laid out, which
        // row() repeats on every poll.
        waitUntil("row", () -> row(uid) != null);
        row(uid).itemView.performClick();
        // Robolectric only records the intent started by the click, so the live view is launched
        // by hand from it; openInfo does the same.
        live = launch(PuppycamLiveVideoActivity.class, shadowOf(list).getNextStartedActivity()).get();
        // versionRowShowsFeederReport reads the version from this reply, so the info screen is
        // opened only once it has arrived.
        waitUntil("device info (817)", () -> live.deviceInfo != null);
    }

    /** Menu "settings" of the live view, followed to the info screen. */
    private PuppycamInfoActivity openInfo() {
        shadowOf(live).clickMenuItem(R.id.action_settings);
        return launch(PuppycamInfoActivity.class, shadowOf(live).getNextStartedActivity()).get();
    }

    private DeviceViewHolder row(String uid) {
        RecyclerView rv = list.findViewById(R.id.recyclerView);
        laidOut(rv);
        // Gives -1 while the adapter is not yet created or lacks the device; row() then returns
        // null and waitUntil keeps polling.
        int i = list.deviceAdapter == null ? -1 : list.deviceAdapter.indexOfDevice(uid);
        return i < 0 ? null : (DeviceViewHolder) rv.findViewHolderForAdapterPosition(i);
    }

    private static boolean keyboardShown() {
        InputMethodManager imm = (InputMethodManager) context().getSystemService(Context.INPUT_METHOD_SERVICE);
        return shadowOf(imm).isSoftInputVisible();
    }

    /**
     * Fills the three fields in screen order, then clicks the confirm button.
     */
    private static void type(ChangePwActivity screen, String old, String pw, String pw2) {
        ((EditText) screen.findViewById(R.id.editOld)).setText(old);
        ((EditText) screen.findViewById(R.id.editPasswd)).setText(pw);
        ((EditText) screen.findViewById(R.id.editPasswd2)).setText(pw2);
        // Cleared before each click, so getTextOfLatestToast shows this click's toast and never
        // one left by an earlier case.
        ShadowToast.reset();
        // the layout's "确定" button (android:onClick="okBtnClick")
        ((ViewGroup) screen.findViewById(R.id.editPasswd2).getParent()).getChildAt(3).performClick();
    }

    @Test
    public void versionRowShowsFeederReport() {
        openLiveView(FEEDER2, "feed2024");
        PuppycamInfoActivity info = openInfo();
        TextView version = info.findViewById(R.id.itemVersion).findViewById(R.id.tvLabel);
        // The version text comes from the connected feeder's reply, not from the database.
        assertEquals("1.2.0.5", version.getText().toString());

        // Launched without a device extra, the screen must toast and finish rather than show empty
        // rows.
        PuppycamInfoActivity none = launch(PuppycamInfoActivity.class, new Intent(context(), PuppycamInfoActivity.class)).get();
        assertEquals("程序发生未知错误，主动退出", ShadowToast.getTextOfLatestToast());
        assertTrue(none.isFinishing());
    }

    @Test
    public void renameReachesLiveViewListAndDatabase() {
        openLiveView(FEEDER2, "feed2024");
        PuppycamInfoActivity info = openInfo();
        info.findViewById(R.id.itemSetName).performClick();
        assertEquals("修改名称", ((TextView) latestDialog().findViewById(R.id.tvTitle)).getText().toString());
        // Advances the main looper's clock by 250 ms, so a keyboard request posted with a delay
        // has run before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        assertTrue("keyboard opens with the dialog", keyboardShown());

        ((EditText) latestDialog().findViewById(R.id.editText)).setText("Kitchen");
        clickInDialog(R.id.btnOK);
        assertFalse(latestDialog().isShowing());
        assertFalse("keyboard closes with the dialog", keyboardShown());
        // The live view, the list and the database each learn the new name asynchronously, so each
        // is polled on its own.
        waitUntil("live view title", () -> "Kitchen".equals(
                ((TextView) live.findViewById(R.id.tvDeviceName)).getText().toString()));
        waitUntil("list row", () -> "Kitchen".equals(row(FEEDER2).nameText.getText().toString()));
        assertEquals("Kitchen", stored(FEEDER2).title);
    }

    @Test
    public void changePasswordUpdatesFeederListAndLiveView() {
        openLiveView(FEEDER2, "feed2024");
        PuppycamInfoActivity info = openInfo();
        info.findViewById(R.id.itemChangePassword).performClick();
        Intent next = shadowOf(info).getNextStartedActivity();
        assertEquals(ChangePwActivity.class.getName(), next.getComponent().getClassName());
        ChangePwActivity screen = launch(ChangePwActivity.class, next).get();

        type(screen, "feed2024", "kibble2025", "kibble2025");
        // Checked right after the click, so the wait dialog must be up before the feeder's reply
        // arrives.
        assertTrue("wait dialog", SharedDialogHolder.dialog != null && SharedDialogHolder.dialog.isShowing());
        waitForToast("密码已更新");
        assertTrue(screen.isFinishing());
        // By the time the success toast shows, the feeder already keeps the new password.
        assertEquals("kibble2025", FeederSim.get(FEEDER2).password);
        waitUntil("the live view keeps it", () -> "kibble2025".equals(live.device.password));
        // the list stores it, then takes it into its row
        waitUntil("stored", () -> "kibble2025".equals(stored(FEEDER2).password));
        // The adapter's copy of the device must carry the new password too, not only the database
        // row.
        waitUntil("list row", () -> "kibble2025".equals(
                list.deviceAdapter.devices.get(list.deviceAdapter.indexOfDevice(FEEDER2)).password));
    }

    @Test
    public void deleteClosesLiveViewAndForgetsDevice() {
        openLiveView(FEEDER2, "feed2024");
        PuppycamInfoActivity info = openInfo();
        info.findViewById(R.id.buttonDelete).performClick();
        assertEquals("删除设备", ((TextView) latestDialog().findViewById(R.id.tvTitle)).getText().toString());
        clickInDialog(R.id.btnOK);
        // The info screen finishes synchronously on OK; the live view and the list row follow
        // asynchronously.
        assertTrue(info.isFinishing());
        waitUntil("live view closes", live::isFinishing);
        waitUntil("row removed", () -> list.deviceAdapter.indexOfDevice(FEEDER2) < 0);
        // stored returns null once the database no longer has a record for the uid.
        assertNull(stored(FEEDER2));
    }

    @Test
    public void passwordRulesCheckedInOrder() {
        store("Feeder", FEEDER2, "feed2024");
        ChangePwActivity screen = launch(ChangePwActivity.class, withDevice(ChangePwActivity.class, stored(FEEDER2))).get();
        String limit = screen.getString(R.string.password_lenght_limit);
        // 26 letters and 7 digits make 33 characters, above the limit the cases expect to be
        // refused.
        String long33 = "abcdefghijklmnopqrstuvwxyz0123456";
        // Each case breaks the rule checked before the others still pass; the all-empty first case
        // must report the old password, the first rule, and not a later one.
        String[][] cases = {
                {"", "", "", "旧密码不能为空"},
                {"feed202", "kibble2025", "kibble2025", limit},
                {long33, "kibble2025", "kibble2025", limit},
                {"feed2024", "", "kibble2025", "新密码不能为空"},
                {"feed2024", "kibble2025", "kibble2026", "新密码两次输入不一致"},
                {"feed2024", long33, long33, "新密码输入太长"},
        };
        for (String[] c : cases) {
            type(screen, c[0], c[1], c[2]);
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
        }
        // Gives any request 1.5 s to reach the feeder; the unchanged password then shows that no
        // case sent one.
        settle(1500);
        assertEquals("feed2024", FeederSim.get(FEEDER2).password);
        assertFalse(screen.isFinishing());
    }

    @Test
    public void wrongOldPasswordOrUnreachableFeederKeepsPassword() {
        store("Feeder", FEEDER2, "feed2024");
        ChangePwActivity screen = launch(ChangePwActivity.class, withDevice(ChangePwActivity.class, stored(FEEDER2))).get();
        type(screen, "feed2023", "kibble2025", "kibble2025");
        waitForToast("旧密码不正确");
        // After a refused change the wait dialog must be gone again, and the screen stays open for
        // another try.
        assertFalse(SharedDialogHolder.dialog != null && SharedDialogHolder.dialog.isShowing());
        assertFalse(screen.isFinishing());
        assertEquals("feed2024", FeederSim.get(FEEDER2).password);

        // 11 characters, but 33 UTF-8 bytes: more than the request's 32-byte slot
        String wide = "猫粮猫粮猫粮猫粮猫粮猫";
        // The feeder answers this too-long password with the same toast as a wrong old password,
        // and its stored password stays unchanged.
        type(screen, "feed2024", wide, wide);
        waitForToast("旧密码不正确");
        assertEquals("feed2024", FeederSim.get(FEEDER2).password);

        // With the feeder offline, the connection-error toast is expected instead, and the
        // password still stays unchanged.
        FeederSim.get(FEEDER2).online = false;
        type(screen, "feed2024", "kibble2025", "kibble2025");
        waitForToast("设备连接错误");
        assertFalse(screen.isFinishing());
        assertEquals("feed2024", FeederSim.get(FEEDER2).password);
    }
}
