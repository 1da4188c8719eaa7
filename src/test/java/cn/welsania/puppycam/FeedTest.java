/*
 * Tests feeding from the live view and the feed plans that FEEDER2 keeps. connect brings up the
 * live view with a running session. preset writes plans into the feeder's table before that. drag
 * turns picker wheels by whole items. editPlan runs the plan editor and hands its result back by
 * hand. expect waits until the feeder's table and the list show the same rows. The table holds six
 * 8-byte records, read through the same format in feederPlans and rows so that both yield
 * comparable strings.
 */
package cn.welsania.puppycam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.recyclerview.widget.RecyclerView;

import app.p2p.camera.session.CameraSession;
import cn.welsania.puppycam.database.PuppycamDevice;
import cn.welsania.puppycam.views.PickerWheelView;
import cn.welsania.puppycam.views.PuppycamVideoView;

import com.tutk.IOTC.FeederSim;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;

/** Issue 8: feed now from the live view, and the feed plans kept by the feeder. */
public class FeedTest extends AppTestBase {
    /**
     * Set by connect; every test calls connect before using it.
     */
    private PuppycamLiveVideoActivity live;

    private FeederSim feeder() {
        return FeederSim.get(FEEDER2);
    }

    /** The live view of FEEDER2, once its session is up and the video runs. */
    private void connect() {
        PuppycamDevice device = store("阳台", FEEDER2, "feed2024");
        live = launch(PuppycamLiveVideoActivity.class, withDevice(PuppycamLiveVideoActivity.class, device)).get();
        waitUntil("connected", () -> {
            CameraSession s = ((PuppycamVideoView) live.findViewById(R.id.liveViewContainer)).getIpCamView().connection;
            // All four must hold: a session exists, it is connected, its receiver is attached and
            // the feeder streams video, so the tests start from a fully running live view.
            return s != null && s.isConnected() && s.ioReceiver != null && feeder().videoOn();
        });
    }

    /** Drags the wheel by the given number of items (up = positive) and waits until it settles. */
    private static void drag(PickerWheelView wheel, int items) {
        // One item is taken as three times the wheel's minimum text size; with minTextSize 20,
        // step is 60, so two items move the finger from y 300 to 180 and release at 170.
        float y = 300, step = 3 * wheel.minTextSize;
        // Event times rise with each move, so the wheel sees the gesture in order ending at the
        // release.
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, y, 0));
        for (int i = 1; i <= items; i++) {
            wheel.dispatchTouchEvent(MotionEvent.obtain(0, 10 * i, MotionEvent.ACTION_MOVE, 50, y - i * step, 0));
        }
        // released a little past the item, so the wheel snaps back onto it
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_MOVE, 50, y - items * step - step / 6, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 110, MotionEvent.ACTION_UP, 50, y - items * step - step / 6, 0));
        // A null scrollTask means the snap-back scroll has finished and the selected value is
        // final.
        waitUntil("wheel settles", () -> wheel.scrollTask == null);
    }

    /** Gives the feeder these plans (hour, minute, portions per plan), all enabled. */
    private void preset(int... v) {
        // A clone is filled and assigned, so the feeder's array is replaced and never changed in
        // place; equalTimeAndSeventhPlanAreRefused relies on that when it uses assertSame to
        // detect a send.
        byte[] plans = feeder().plans.clone();
        for (int i = 0; i < v.length / 3; i++) {
            // Record layout: index, hour, minute, portions, state (1 = on), then zero; bytes 6 and
            // 7 keep their earlier values. preset(8, 0, 1) writes {0, 8, 0, 1, 1, 0} at offset 0.
            byte[] record = {(byte) i, (byte) v[3 * i], (byte) v[3 * i + 1], (byte) v[3 * i + 2], 1, 0};
            System.arraycopy(record, 0, plans, i * 8, record.length);
        }
        feeder().plans = plans;
    }

    /** The plans the feeder keeps, as the list shows them. */
    private String feederPlans() {
        byte[] p = feeder().plans;
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            // A slot is shown unless its state is 2 or its portion count is zero; state 1 reads
            // "on", any other state "off". Hour 7, minute 30, 2 portions, state 1 gives "07 : 30
            // 2份 on".
            if (p[i * 8 + 4] != 2 && p[i * 8 + 3] != 0) {
                rows.add(String.format("%02d : %02d %d份 %s", p[i * 8 + 1], p[i * 8 + 2], p[i * 8 + 3], p[i * 8 + 4] == 1 ? "on" : "off"));
            }
        }
        return String.join(", ", rows);
    }

    private static RecyclerView list(FeedPlanActivity plans) {
        RecyclerView list = plans.findViewById(R.id.recyclerView);
        laidOut(list);
        return list;
    }

    private static String rows(FeedPlanActivity plans) {
        RecyclerView list = list(plans);
        List<String> rows = new ArrayList<>();
        // Only rows the layout created are children, so the list is laid out first by list().
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Built in the same format as feederPlans, so the list and the feeder can be compared
            // as equal strings.
            rows.add(((TextView) row.findViewById(R.id.tvTime)).getText() + " " + ((TextView) row.findViewById(R.id.textNum)).getText()
                    + (((CompoundButton) row.findViewById(R.id.switch_button)).isChecked() ? " on" : " off"));
        }
        return String.join(", ", rows);
    }

    /** Opens the plans from the live view and waits until they show these rows. */
    private ActivityController<FeedPlanActivity> openPlans(String shown) {
        live.findViewById(R.id.buttonTimer).performClick();
        Intent intent = shadowOf(live).getNextStartedActivity();
        assertEquals(FeedPlanActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<FeedPlanActivity> controller = launch(FeedPlanActivity.class, intent);
        FeedPlanActivity plans = controller.get();
        // Gives the plan request time to reach the feeder before polling for the rows.
        settle(700);
        waitUntil("plans listed", () -> rows(plans).equals(shown));
        // The empty view must be visible exactly when no rows are expected.
        assertEquals(shown.isEmpty(), plans.findViewById(R.id.emptyView).getVisibility() == View.VISIBLE);
        return controller;
    }

    private static void leave(ActivityController<FeedPlanActivity> controller) {
        // The home item must finish the screen; the controller then destroys it so a later
        // openPlans starts a fresh one.
        controller.get().onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
    }

    /**
     * Clicks the view that opens the plan editor, sets the time (hour < 0 keeps it) and drags the
     * portion wheel, saves (or deletes) and hands the result back.
     */
    private static void editPlan(FeedPlanActivity plans, View click, int hour, int minute, int wheelSteps, boolean delete) {
        click.performClick();
        // The editor is started for a result; Robolectric only records it, so the editor is
        // launched here and its result is passed back below.
        ShadowActivity.IntentForResult started = shadowOf(plans).getNextStartedActivityForResult();
        FeedPlanEditActivity edit = launch(FeedPlanEditActivity.class, started.intent).get();
        // A negative hour keeps the editor's time, as when deleting a plan.
        if (hour >= 0) {
            TimePicker time = edit.findViewById(R.id.timePicker);
            time.setHour(hour);
            time.setMinute(minute);
        }
        drag(edit.findViewById(R.id.pickerWheelView), wheelSteps);
        edit.findViewById(delete ? R.id.buttonDeletePlan : R.id.buttonSavePlan).performClick();
        assertTrue(edit.isFinishing());
        // Delivers the editor's result code and intent to the plan list, as the system would on
        // return.
        shadowOf(plans).receiveResult(started.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
    }

    private static View row(FeedPlanActivity plans, int position) {
        // Rows are in list order, which the expected strings show sorted by time.
        return list(plans).getChildAt(position);
    }

    private void expect(FeedPlanActivity plans, String shown) {
        // Waits for the feeder first; the list is then checked at once, so it must already show
        // the same rows.
        waitUntil("feeder keeps " + shown, () -> feederPlans().equals(shown));
        assertEquals(shown, rows(plans));
    }

    @Test
    public void feedNowSendsTheChosenPortions() {
        connect();
        live.findViewById(R.id.buttonFeed).performClick();
        Dialog dialog = latestDialog();
        assertEquals("出食数量", ((TextView) dialog.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("份", ((TextView) dialog.findViewById(R.id.tvUnit)).getText().toString());
        // Cancelling must send nothing; the counts checked below allow only one feed.
        clickInDialog(R.id.btnCancel);
        assertFalse(dialog.isShowing());

        live.findViewById(R.id.buttonFeed).performClick();
        PickerWheelView wheel = latestDialog().findViewById(R.id.pickerWheelView);
        // The wheel starts at 2; dragging two items moves it to 4.
        assertEquals("2", wheel.getCurrentSelectedValue());
        drag(wheel, 2);
        assertEquals("4", wheel.getCurrentSelectedValue());
        clickInDialog(R.id.btnOK);
        waitForToast("喂食成功");
        assertEquals(1, feeder().feedCount);
        assertEquals("only the confirmed dialog fed", 4, feeder().fedPortions);
        assertFalse(latestDialog().isShowing());
    }

    @Test
    public void plansAreAddedEditedToggledAndKeptByTheFeeder() {
        connect();
        ActivityController<FeedPlanActivity> controller = openPlans("");
        FeedPlanActivity plans = controller.get();
        // The empty view also opens the editor; one item up from the default 2 gives 3 portions.
        editPlan(plans, plans.findViewById(R.id.emptyView), 9, 5, 1, false);
        expect(plans, "09 : 05 3份 on");
        assertEquals(View.INVISIBLE, plans.findViewById(R.id.emptyView).getVisibility());
        // No drag keeps the default 2 portions, and the new plan is sorted first.
        editPlan(plans, plans.findViewById(R.id.buttonAddPlan), 7, 30, 0, false);
        expect(plans, "07 : 30 2份 on, 09 : 05 3份 on");

        // Row 0 is 07:30 because rows are sorted by time; its switch turns the plan off.
        row(plans, 0).findViewById(R.id.switch_button).performClick();
        expect(plans, "07 : 30 2份 off, 09 : 05 3份 on");
        // Editing keeps the plan's own 2 portions as the start, so one item gives 3; saving also
        // turns it back on.
        editPlan(plans, row(plans, 0), 7, 40, 1, false);
        expect(plans, "07 : 40 3份 on, 09 : 05 3份 on");
        row(plans, 1).findViewById(R.id.switch_button).performClick();
        expect(plans, "07 : 40 3份 on, 09 : 05 3份 off");

        // Leaving and reopening reloads the plans from the feeder, proving it keeps them.
        leave(controller);
        openPlans("07 : 40 3份 on, 09 : 05 3份 off");
    }

    @Test
    public void equalTimeAndSeventhPlanAreRefused() {
        // Five plans are preset out of time order; the list shows them sorted.
        preset(18, 30, 2, 8, 0, 1, 12, 15, 3, 6, 45, 2, 21, 0, 1);
        connect();
        FeedPlanActivity plans = openPlans("06 : 45 2份 on, 08 : 00 1份 on, 12 : 15 3份 on, 18 : 30 2份 on, 21 : 00 1份 on").get();

        // 12:15 is already taken, so the save is refused before anything is sent and the feeder
        // keeps the same array.
        byte[] kept = feeder().plans;
        editPlan(plans, plans.findViewById(R.id.buttonAddPlan), 12, 15, 3, false);
        waitForToast("已存在重复的计划");
        settle(300);
        assertSame("nothing sent", kept, feeder().plans);
        assertEquals("06 : 45 2份 on, 08 : 00 1份 on, 12 : 15 3份 on, 18 : 30 2份 on, 21 : 00 1份 on", rows(plans));
        // A new time is accepted as the sixth plan.
        editPlan(plans, plans.findViewById(R.id.buttonAddPlan), 22, 0, 0, false);
        expect(plans, "06 : 45 2份 on, 08 : 00 1份 on, 12 : 15 3份 on, 18 : 30 2份 on, 21 : 00 1份 on, 22 : 00 2份 on");

        // With six plans, the add button must only toast; the last started intent stays the same,
        // so no editor opened.
        Intent started = shadowOf(plans).peekNextStartedActivity();
        plans.findViewById(R.id.buttonAddPlan).performClick();
        waitForToast("已达到最大限制，不能再添加计划");
        assertSame("no editor opened", started, shadowOf(plans).peekNextStartedActivity());
    }

    @Test
    public void deletingPlansDownToNone() {
        preset(8, 0, 1, 18, 30, 2);
        connect();
        ActivityController<FeedPlanActivity> controller = openPlans("08 : 00 1份 on, 18 : 30 2份 on");
        FeedPlanActivity plans = controller.get();
        // Hour -1 keeps the plan's time, and the delete button removes it.
        editPlan(plans, row(plans, 0), -1, 0, 0, true);
        expect(plans, "18 : 30 2份 on");
        editPlan(plans, row(plans, 0), -1, 0, 0, true);
        expect(plans, "");
        // With no plans left, the empty view shows again.
        assertEquals(View.VISIBLE, plans.findViewById(R.id.emptyView).getVisibility());
        leave(controller);
        openPlans("");
    }
}
