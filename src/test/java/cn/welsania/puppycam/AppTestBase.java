package cn.welsania.puppycam;

import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import app.device.dao.DatabaseHolder;
import app.device.dao.PuppycamDeviceDao;
import app.dialog.SharedDialogHolder;
import cn.welsania.puppycam.database.PuppycamDevice;

import com.tutk.IOTC.FeederSim;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs each test in the app as PuppycamApp starts it (Room database, stand-in SDK), with the
 * stand-in feeders of stubs/feeders.properties fresh for each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /** On the LAN, password "123456". */
    public static final String FEEDER1 = "PCAMA1B2C3D4E5F6G7H8";
    /** Reached by P2P only, password "feed2024". */
    public static final String FEEDER2 = "PCAMK9L8M7N6P5Q4R3S2";
    /** Switched off. */
    public static final String FEEDER3 = "PCAMT1U2V3W4X5Y6Z7A8";
    /** A new feeder with its hotspot on, password "admin123". */
    public static final String FEEDER4 = "PCAMB2C4D6E8F1G3H5J7";

    @Before
    public void resetFeeders() {
        FeederSim.reset();
        // Host part: the app's CrashHandler ends the process with System.exit, which here would be
        // the whole test JVM; a background failure is printed instead and the test's checks judge it.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> e.printStackTrace());
    }

    @After
    public void closeDatabase() throws ReflectiveOperationException {
        // FeederSim is reset both before and after each test, so no feeder change outlasts the
        // test that made it.
        FeederSim.reset();
        // Each test is a fresh process: the receivers of screens an earlier test left open must not
        // hear the next test's broadcasts.
        Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
        broadcasts.setAccessible(true);
        broadcasts.set(null, null);
        // These are process-wide statics. The database is closed and nulled so that no later test
        // reaches this test's closed database through DatabaseHolder.
        SharedDialogHolder.dialog = null;
        if (DatabaseHolder.database != null) {
            DatabaseHolder.database.close();
            DatabaseHolder.database = null;
        }
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Marks the privacy terms as accepted, as the launcher's dialog does. */
    public static void acceptPrivacyTerm() {
        // commit() writes synchronously, so the flag is stored before the next screen reads it.
        context().getSharedPreferences("live.player", 0).edit().putBoolean("PrivacyTerm", true).commit();
    }

    public static PuppycamDeviceDao dao() {
        return (PuppycamDeviceDao) DatabaseHolder.database.getDeviceDao();
    }

    /** Stores a device as a finished network setup does (Room refuses the main thread). */
    public static PuppycamDevice store(String title, String uid, String password) {
        PuppycamDevice device = new PuppycamDevice(title, uid, password);
        // Runs on a worker thread and waits for it, so the row exists when store returns.
        offMain(() -> dao().__insertionAdapterOfPuppycamDevice.insert(device));
        return device;
    }

    public static PuppycamDevice stored(String uid) {
        PuppycamDevice[] found = new PuppycamDevice[1];
        // A one-element array carries the result out of the lambda. The result is null when no
        // device has that uid.
        offMain(() -> found[0] = dao().findByDeviceId(uid));
        return found[0];
    }

    public static void offMain(Runnable work) {
        Throwable[] failure = new Throwable[1];
        Thread thread = new Thread(() -> {
            try {
                work.run();
            } catch (Throwable t) {
                failure[0] = t;
            }
        });
        thread.start();
        try {
            // Waits at most 10 s. After a timeout the worker is left running and the caller
            // carries on. A finished join makes failure[0] and the work's writes visible here.
            thread.join(10_000);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        if (failure[0] != null) {
            // A failure on the worker is rethrown on the test thread as an AssertionError.
            throw new AssertionError(failure[0]);
        }
    }

    public static <T extends Activity> ActivityController<T> launch(Class<T> type, Intent intent) {
        // setup() runs create, start, postCreate, resume and visible, so the screen is fully shown
        // when launch returns.
        return Robolectric.buildActivity(type, intent).setup();
    }

    public static Intent withDevice(Class<?> type, PuppycamDevice device) {
        return new Intent(context(), type).putExtra("device", device);
    }

    /** Measures and lays out a list as a phone screen would, so that its rows exist. */
    public static RecyclerView laidOut(RecyclerView list) {
        // Uses exact 1080 x 1920 px specs. Without a layout pass the RecyclerView creates no
        // children, and findViewHolderForAdapterPosition finds nothing.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    /** Runs the main looper (and so Dispatchers.Main) until the condition holds, for 10 s at most. */
    public static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            // The looper is idled before each check, so posted main-thread work lands first.
            // fail() throws, which ends the loop.
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for: " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets background work run for a while, idling the main looper meanwhile. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        // Unlike waitUntil, this always waits the full time. The final idle runs whatever arrived
        // during the last sleep.
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    public static void waitForToast(String text) {
        // Only the latest toast is compared, so a matching toast that is followed by another one
        // is missed.
        waitUntil("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    public static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Clicks a view of the latest dialog. */
    public static void clickInDialog(int id) {
        View view = latestDialog().findViewById(id);
        view.performClick();
        // Idling runs what the click posted, such as the dialog's dismissal.
        ShadowLooper.idleMainLooper();
    }
}
