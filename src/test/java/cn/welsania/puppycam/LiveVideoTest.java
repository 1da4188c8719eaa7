/*
 * Exercises the live-video screen end to end against the simulated feeders: connecting from the
 * list, recovering from a wrong password, offline and lost connections, switching quality,
 * fullscreen rotation and closing the session. ListenTalkTest also uses the static helpers open,
 * camView, status, iconRes and rotate, so a change to them affects both classes. Host state that
 * tests change, namely the registered codecs, the ShadowLog stream and the screen qualifiers, is
 * reset after each test, so the next test starts in portrait with no fake decoder and no log hook.
 * Most checks poll with waitUntil, because connecting, decoding and feeder replies run on
 * background threads.
 */
package cn.welsania.puppycam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.SurfaceTexture;
import android.util.Log;
import android.view.TextureView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.welsania.puppycam.database.PuppycamDevice;
import cn.welsania.puppycam.views.PuppycamVideoView;
import cn.welsania.tklive.p2p.bean.FramePacket;
import cn.welsania.tklive.views.IPCamView;

import com.tutk.IOTC.FeederSim;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Collection;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaCodec;

public class LiveVideoTest extends AppTestBase {
    /**
     * Status text shown once connected while the first picture is awaited; tests compare it
     * exactly.
     */
    static final String LOADING = "连接成功，正在加载视频…";

    @After
    public void restoreHost() {
        ShadowMediaCodec.clearCodecs();
        ShadowLog.stream = null;
        RuntimeEnvironment.setQualifiers("port");
    }

    /**
     * Stores the device as "Kitchen" and launches the screen with it in the intent, returning the
     * controller so that callers can drive lifecycle and configuration changes.
     */
    static ActivityController<PuppycamLiveVideoActivity> open(String uid, String password) {
        return launch(PuppycamLiveVideoActivity.class,
                withDevice(PuppycamLiveVideoActivity.class, store("Kitchen", uid, password)));
    }

    static IPCamView camView(PuppycamLiveVideoActivity activity) {
        return activity.findViewById(R.id.ipcamView);
    }

    static String status(PuppycamLiveVideoActivity activity) {
        return camView(activity).tvStatus.getText().toString();
    }

    static int iconRes(PuppycamLiveVideoActivity activity, int id) {
        ImageView icon = activity.findViewById(id);
        // 0 means no drawable is set; otherwise this is the resource id Robolectric recorded when
        // the drawable was created, so comparing it with R.mipmap ids tells which icon is shown.
        return icon.getDrawable() == null ? 0 : shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    /** Turns the device as the system does after a requested orientation (the screen handles it). */
    static void rotate(ActivityController<?> controller, String orientation) {
        // setQualifiers changes only the resources; configurationChange then delivers the change
        // to the activity as a real rotation would.
        RuntimeEnvironment.setQualifiers(orientation);
        controller.configurationChange();
    }

    @Test
    public void tapOnListConnectsAndShowsVideoInfoAndQuality() {
        // host: an H.264 decoder that passes the data through, and the TextureView's surface
        ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(16384, 16384, (in, out) -> out.put(in)));
        // Accepting the terms first keeps their dialog from covering the list.
        acceptPrivacyTerm();
        store("Kitchen", FEEDER1, "123456");
        MainListActivity list = launch(MainListActivity.class, new Intent(context(), MainListActivity.class)).get();
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        waitUntil("the list shows the device", () -> {
            // Laid out again on each poll, because a row holder exists only after layout and rows
            // may arrive after the first check.
            laidOut(rows);
            return rows.findViewHolderForAdapterPosition(0) != null;
        });
        // Robolectric records the intent that the row click starts without creating the activity,
        // so the test launches it from that intent.
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        PuppycamLiveVideoActivity activity = launch(PuppycamLiveVideoActivity.class,
                shadowOf(list).getNextStartedActivity()).get();

        assertEquals("Kitchen", ((TextView) activity.findViewById(R.id.tvDeviceName)).getText().toString());
        waitUntil("connected", () -> LOADING.equals(status(activity)));
        IPCamView cam = camView(activity);
        // Three queued packets show the stream reaches the decoder before any surface exists.
        waitUntil("frames reach the view", () -> cam.decoder.queue.size() >= 3);
        assertTrue(FeederSim.get(FEEDER1).videoOn());
        waitUntil("device info kept", () -> activity.deviceInfo != null);
        // Model and version come from the simulated feeder's reply and are kept on the activity.
        assertEquals("PF-C100", activity.deviceInfo.getModel());
        assertEquals("1.2.0.5", activity.deviceInfo.getVersion());
        // Waits for the portrait icon, then checks that the landscape icon shows the same quality.
        waitUntil("HD icon", () -> iconRes(activity, R.id.imgButtonQuality) == R.mipmap.quality_hd);
        assertEquals(R.mipmap.quality_hd, iconRes(activity, R.id.imgButtonQualityLand));

        TextureView.SurfaceTextureListener surface = cam.textureView.getSurfaceTextureListener();
        SurfaceTexture texture = new SurfaceTexture(0);
        // Calling the listener directly stands in for the TextureView getting its surface, after
        // which the decoder must report a non-zero fps.
        surface.onSurfaceTextureAvailable(texture, 1280, 720);
        waitUntil("decoder reports its fps on the LAN", () -> cam.decoderFps > 0
                && cam.tvDebugInfo.getText().toString().matches("(?s)网络: LAN.*解码: " + cam.decoderFps + " fps.*"));
        // A surface update counts as a picture shown: the status must clear and the preview image
        // must hide.
        surface.onSurfaceTextureUpdated(texture);
        waitUntil("picture shown", () -> status(activity).isEmpty());
        assertEquals(View.GONE, cam.imagePreview.getVisibility());
    }

    @Test
    public void wrongPasswordAsksAndReconnectsWithTheEnteredOne() {
        acceptPrivacyTerm();
        // Stored with a password the feeder refuses, so the first login fails.
        store("Kitchen", FEEDER1, "000000");
        // The list screen is running as well; the test later expects the entered password to reach
        // the stored record.
        launch(MainListActivity.class, new Intent(context(), MainListActivity.class));
        PuppycamLiveVideoActivity activity = launch(PuppycamLiveVideoActivity.class,
                withDevice(PuppycamLiveVideoActivity.class, stored(FEEDER1))).get();

        waitUntil("wrong password shown", () -> "密码错误".equals(status(activity)));
        waitUntil("password dialog", () -> latestDialog() != null && latestDialog().isShowing());
        ((EditText) latestDialog().findViewById(R.id.editPasswd)).setText("123456");
        clickInDialog(R.id.btnOK);

        waitUntil("reconnected", () -> LOADING.equals(status(activity)) && FeederSim.get(FEEDER1).videoOn());
        // Exactly one open session is left: the refused one is closed and only the reconnection
        // remains.
        waitUntil("the refused session closed", () -> FeederSim.openSessions() == 1);
        waitUntil("list stored the password", () -> "123456".equals(stored(FEEDER1).password));
        assertEquals("123456", activity.device.password);
    }

    @Test
    public void offlineAndFailedConnectionsShowTheirStatus() {
        // opened without a device: the screen shows and connects to nothing
        PuppycamLiveVideoActivity none = launch(PuppycamLiveVideoActivity.class,
                new Intent(context(), PuppycamLiveVideoActivity.class)).get();
        // Without a device extra, the screen has no device and makes no connection.
        assertNull(none.device);
        assertNull(camView(none).connection);

        PuppycamLiveVideoActivity off = open(FEEDER3, "888888").get();
        waitUntil("offline", () -> "设备离线".equals(status(off)));
        // Once the screen shows offline, the session it tried must already be closed.
        assertEquals("the failed session is closed", 0, FeederSim.openSessions());

        // the feeder switches off just as the login starts
        ShadowLog.stream = new PrintStream(new ByteArrayOutputStream()) {
            @Override
            public void println(String line) {
                if (line.contains("Step 3: start av client")) FeederSim.get(FEEDER2).online = false;
            }
        };
        PuppycamLiveVideoActivity lost = open(FEEDER2, "feed2024").get();
        waitUntil("connection failed", () -> "连接失败".equals(status(lost)));
        // After a failure the progress bar must be hidden, not left spinning.
        assertEquals(View.GONE, camView(lost).progressBar.getVisibility());
    }

    @Test
    public void qualityButtonsAskUnknownAgainAndToggleWithRestart() {
        FeederSim feeder = FeederSim.get(FEEDER1);
        // With quality 0 the view must log an error and query the quality again; setting 5
        // afterwards lets a later query answer with SD.
        feeder.quality = 0;
        PuppycamLiveVideoActivity activity = open(FEEDER1, "123456").get();
        IPCamView cam = camView(activity);
        String viewTag = PuppycamVideoView.class.getName();
        waitUntil("unknown quality asked again", () -> ShadowLog.getLogsForTag(viewTag).stream()
                .anyMatch(l -> l.type == Log.ERROR && l.msg.contains("重新获取")));
        feeder.quality = 5;
        waitUntil("SD icon", () -> iconRes(activity, R.id.imgButtonQuality) == R.mipmap.quality_sd);

        // Cleared so that the restart check below sees only packets that arrive after the click.
        cam.decoder.queue.clear();
        activity.findViewById(R.id.imgButtonQualityLand).performClick();
        // The icon changes at once, before the feeder confirms, and a landscape click updates the
        // portrait icon too.
        assertEquals(R.mipmap.quality_hd, iconRes(activity, R.id.imgButtonQuality));
        waitUntil("feeder set to HD", () -> feeder.quality == 1);
        // 801 restarts the video: the stream begins again with a key frame 0 at the new size
        waitUntil("video restarted", () -> ((Collection<?>) cam.decoder.queue).stream().map(p -> (FramePacket) p)
                .anyMatch(p -> p.getFrameNum() == 0 && p.getDataSize() == 7200));
        // After the restart the feeder's video is still on.
        assertTrue(feeder.videoOn());

        activity.findViewById(R.id.imgButtonQuality).performClick();
        // The portrait button toggles back to SD, and the landscape icon follows.
        assertEquals(R.mipmap.quality_sd, iconRes(activity, R.id.imgButtonQualityLand));
        waitUntil("feeder set to SD", () -> feeder.quality == 5);
    }

    @Test
    public void fullscreenBackAndLeavingCloseTheSession() {
        ActivityController<PuppycamLiveVideoActivity> controller = open(FEEDER1, "123456");
        PuppycamLiveVideoActivity activity = controller.get();
        IPCamView cam = camView(activity);
        // Both video and sound are started, so closing must end two threads.
        waitUntil("video", () -> cam.decoder.queue.size() >= 2);
        activity.findViewById(R.id.btnMute).performClick();
        waitUntil("sound", () -> FeederSim.get(FEEDER1).audioOn() && cam.connection.audioThread != null);

        activity.findViewById(R.id.btnFullscreenPortrait).performClick();
        // Fullscreen only requests landscape; the layout changes once rotate delivers the new
        // configuration.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        rotate(controller, "land");
        assertEquals(View.GONE, activity.findViewById(R.id.appBarLayout).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnFullscreenLand).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.btnFullscreenPortrait).getVisibility());
        // In fullscreen, back returns to portrait instead of finishing; a second back in portrait
        // finishes the activity.
        activity.onBackPressed();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertFalse(activity.isFinishing());
        rotate(controller, "port");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.appBarLayout).getVisibility());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        // Captured before destroy so their ends can be checked whatever the connection does with
        // these fields while closing.
        Thread video = cam.connection.videoThread, audio = cam.connection.audioThread;
        controller.pause().stop().destroy();
        waitUntil("session closed", () -> !FeederSim.get(FEEDER1).videoOn() && !FeederSim.get(FEEDER1).audioOn()
                && !video.isAlive() && !audio.isAlive() && cam.connection.ioReceiver == null);
        // Sent after destroy: the name must stay "Kitchen", which shows the destroyed screen no
        // longer reacts to this broadcast.
        LocalBroadcastManager.getInstance(context()).sendBroadcastSync(new Intent("action.update.info")
                .putExtra("device", new PuppycamDevice("Renamed", FEEDER1, "123456")));
        assertEquals("Kitchen", ((TextView) activity.findViewById(R.id.tvDeviceName)).getText().toString());
    }
}
