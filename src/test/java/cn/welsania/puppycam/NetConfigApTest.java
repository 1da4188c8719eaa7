/*
 * Walks the hotspot setup screen opened from the list's add-device item: the confirmation
 * checkbox, the location permission and location-off dialogs, the feeder password dialog, the
 * Wi-Fi list, and sending network credentials to the feeder. The helpers build on each other:
 * openAp opens the list and then the setup screen, toPasswordDialog grants location and puts the
 * phone on the feeder's hotspot, and toWifiList answers the password; each test starts from the
 * deepest step it needs. The fields keep the list, the setup intent and the setup screen so that
 * results can be handed back to the list. Every launched controller is kept so the After method
 * destroys it.
 */
package cn.welsania.puppycam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.method.HideReturnsTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.welsania.puppycam.database.PuppycamDevice;

import com.tutk.IOTC.FeederSim;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

/** Issue 4: adding a feeder through its hotspot, from the device list's "add device" item. */
public class NetConfigApTest extends AppTestBase {
    /**
     * Permission names as strings, granted to the application so that the setup screen's checks
     * pass.
     */
    private static final String FINE = "android.permission.ACCESS_FINE_LOCATION";
    private static final String COARSE = "android.permission.ACCESS_COARSE_LOCATION";

    /**
     * Every launched controller, destroyed after each test so that no screen outlives it.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();
    private MainListActivity list;
    private Intent apIntent;
    private NetConfigAPActivity ap;

    @After
    public void destroyActivities() {
        for (ActivityController<?> c : controllers) c.pause().stop().destroy();
    }

    @Test
    public void addsTheHotspotFeederToTheList() {
        // The feeder's own password, so the login succeeds and the Wi-Fi list opens.
        toWifiList(FeederSim.get(FEEDER4).password);
        pickWifi("PuppyHome");
        ap.passwdEdit.setText("puppy-pass");
        ap.findViewById(R.id.btnSendWiFi).performClick();
        waitUntil("setup finished", ap::isFinishing);

        ShadowActivity shadow = shadowOf(ap);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        PuppycamDevice device = shadow.getResultIntent().getParcelableExtra("device");
        assertEquals("智能喂食器PCAM", device.title);
        // The feeder receives the SSID and passphrase exactly as picked and typed.
        assertEquals("PuppyHome", FeederSim.get(FEEDER4).wifiSsid);
        assertEquals("puppy-pass", FeederSim.get(FEEDER4).wifiPassword);
        assertEquals("the network's encryption type", 4, FeederSim.get(FEEDER4).wifiEnctype);

        // The list gets the setup result as if the screen had returned; it then lists the feeder
        // and stores it with the password used at login.
        shadowOf(list).receiveResult(apIntent, Activity.RESULT_OK, shadow.getResultIntent());
        waitUntil("device listed", () -> list.deviceAdapter != null && list.deviceAdapter.devices.stream()
                .anyMatch(d -> FEEDER4.equals(d.deviceId)));
        PuppycamDevice saved = stored(FEEDER4);
        assertEquals("智能喂食器PCAM", saved.title);
        assertEquals("admin123", saved.password);
    }

    @Test
    public void stepOneNeedsTheCheckboxAndLanOpensTheLanSetup() {
        openAp();
        ap.buttonNext1Disable.performClick();
        assertEquals("请确认指示灯快闪", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, ap.buttonNext1.getVisibility());
        ap.findViewById(R.id.checkbox).performClick();
        assertTrue(ap.buttonNext1.isEnabled());
        assertEquals(View.VISIBLE, ap.buttonNext1.getVisibility());
        assertEquals(View.GONE, ap.buttonNext1Disable.getVisibility());

        // The LAN button finishes setup with result code 118, and the list answers that code by
        // starting the LAN setup.
        ap.layoutStep1.findViewById(R.id.buttonLan).performClick();
        assertTrue(ap.isFinishing());
        assertEquals(118, shadowOf(ap).getResultCode());
        shadowOf(list).receiveResult(apIntent, 118, shadowOf(ap).getResultIntent());
        assertEquals(NetConfigLanActivity.class.getName(),
                shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void missingPermissionAndLocationOffAskTheUser() {
        openAp();
        LocationManager location = ap.getSystemService(LocationManager.class);
        // Both providers are turned off, so location counts as off once permissions are handled.
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        ap.findViewById(R.id.checkbox).performClick();
        ap.buttonNext1.performClick();
        // Without the permission, an explaining dialog comes first and no setup helper is made
        // yet.
        assertEquals(ap.getString(R.string.location_permission_miss_message), dialogMessage());
        assertNull(ap.netConfigHelper);

        clickInDialog(R.id.btnOK);
        ShadowActivity.PermissionsRequest request = shadowOf(ap).getLastRequestedPermission();
        assertEquals(902, request.requestCode);
        // Two results of 0, which is PERMISSION_GRANTED, for the two permissions requested.
        ap.onRequestPermissionsResult(902, request.requestedPermissions, new int[] {0, 0});
        assertEquals(View.VISIBLE, ap.layoutStep2.getVisibility());
        assertNotNull(ap.netConfigHelper);
        // location off: its dialog, whose cancel leaves the setup
        assertEquals(ap.getString(R.string.location_close_message), dialogMessage());
        clickInDialog(R.id.btnCancel);
        assertTrue(ap.isFinishing());
    }

    @Test
    public void wrongPasswordToastsAndLeavingTheHotspotGoesBackToStepTwo() {
        toPasswordDialog();
        answerPassword("wrong");
        waitForToast("密码错误");
        // A refused password leaves no device chosen.
        assertNull(ap.device);

        // Leaving the hotspot for a home network returns to step 2; rejoining the hotspot asks for
        // the password again.
        onWifi("PuppyHome");
        waitUntil("back to step 2", () -> ap.layoutStep2.getVisibility() == View.VISIBLE);
        onWifi("AKIPC_B2C4");
        waitUntil("password asked again", () -> showing(R.id.btnOK));
    }

    @Test
    public void stepThreeChangeNetworkEmptyPasswordNoAcknowledgementAndSkip() {
        toWifiList("admin123");
        pickWifi("Neighbour");
        // Change network reopens the Wi-Fi list, and picking a row fills the SSID field.
        ap.findViewById(R.id.tvChangeNetwork).performClick();
        waitUntil("Wi-Fi list asked again", () -> showing(R.id.recyclerView));
        pickWifi("Office-2G");
        assertEquals("Office-2G", ap.ssidEdit.getText().toString());
        ap.findViewById(R.id.passwdShowIcon).performClick();
        // The show icon switches the password field to plain text.
        assertTrue(ap.passwdEdit.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        ap.findViewById(R.id.btnSendWiFi).performClick();
        // An empty password is refused before anything is sent.
        assertEquals("请输入WiFi密码", ShadowToast.getTextOfLatestToast());

        // a 40-byte passphrase does not fit the request's 32-byte slot and is not sent cut short
        ap.passwdEdit.setText("office-passphrase-of-forty-characters-40");
        ap.findViewById(R.id.btnSendWiFi).performClick();
        waitForToast("配网失败！请重新再试");
        // A failed send leaves the feeder without any network set.
        assertNull(FeederSim.get(FEEDER4).wifiSsid);
        ShadowToast.reset();

        // With the feeder offline the send fails, and the screen stays open for another try.
        FeederSim.get(FEEDER4).online = false;
        ap.passwdEdit.setText("office-pass");
        ap.findViewById(R.id.btnSendWiFi).performClick();
        waitForToast("配网失败！请重新再试");
        assertFalse(ap.isFinishing());

        // Skip returns the device without setting the feeder's Wi-Fi.
        ap.findViewById(R.id.btnSkip).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(ap).getResultCode());
        PuppycamDevice device = shadowOf(ap).getResultIntent().getParcelableExtra("device");
        assertEquals(FEEDER4, device.deviceId);
        assertNull(FeederSim.get(FEEDER4).wifiSsid);
    }

    /** The device list's "add device" item, then the setup screen it starts for a result. */
    private void openAp() {
        acceptPrivacyTerm();
        ActivityController<MainListActivity> main =
                launch(MainListActivity.class, new Intent(context(), MainListActivity.class));
        controllers.add(main);
        list = main.get();
        shadowOf(list).clickMenuItem(R.id.action_add_device);
        // This intent is later used to hand the setup screen's result back to the list.
        apIntent = shadowOf(list).getNextStartedActivityForResult().intent;
        // setup() drives the screen through create, start and resume to visible, as a started
        // activity would be.
        ActivityController<NetConfigAPActivity> c = Robolectric.buildActivity(NetConfigAPActivity.class, apIntent).setup();
        controllers.add(c);
        ap = c.get();
    }

    /** Permissions granted, step 1 passed, the phone on the feeder's hotspot: the password dialog. */
    private void toPasswordDialog() {
        openAp();
        // Granted on the application, so every permission check by the screen sees them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(FINE, COARSE);
        // The phone is put on the hotspot before step 1, so the screen finds it when the next
        // button is pressed.
        onWifi("AKIPC_B2C4");
        ap.findViewById(R.id.checkbox).performClick();
        ap.buttonNext1.performClick();
        waitUntil("password dialog", () -> showing(R.id.btnOK));
        // Step 3's layout is visible under the password dialog.
        assertEquals(View.VISIBLE, ap.layoutStep3.getVisibility());
    }

    private void toWifiList(String password) {
        toPasswordDialog();
        answerPassword(password);
        waitUntil("Wi-Fi list dialog", () -> showing(R.id.recyclerView));
        // A successful login sets the setup screen's device to FEEDER4.
        assertEquals(FEEDER4, ap.device.deviceId);
    }

    private void answerPassword(String password) {
        ((EditText) latestDialog().findViewById(R.id.editPasswd)).setText(password);
        clickInDialog(R.id.btnOK);
    }

    private void onWifi(String ssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        // The screen reads this connection info as the phone's current Wi-Fi.
        shadowOf(ap.getSystemService(WifiManager.class)).setConnectionInfo(info);
    }

    private void pickWifi(String ssid) {
        RecyclerView rv = latestDialog().findViewById(R.id.recyclerView);
        laidOut(rv);
        // Only laid-out rows are searched; a row that is not found makes the test fail.
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            if (ssid.equals(((TextView) row.findViewById(R.id.textName)).getText().toString())) {
                row.performClick();
                return;
            }
        }
        throw new AssertionError("no row " + ssid);
    }

    private static boolean showing(int viewId) {
        // All three must hold: a dialog exists, it is showing, and it contains the view, which
        // tells which dialog is open.
        return latestDialog() != null && latestDialog().isShowing() && latestDialog().findViewById(viewId) != null;
    }

    private static String dialogMessage() {
        return ((TextView) latestDialog().findViewById(R.id.tvMessage)).getText().toString();
    }
}
