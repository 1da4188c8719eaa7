/*
 * Drives the live-video screen's audio controls against the simulated feeder: the speaker mute
 * buttons, microphone talk and a refused microphone permission. The connected helper opens the
 * screen for FEEDER1 and waits until video is on and the connection has an audio source, so each
 * test starts from a live session. The speaker listener records which AudioTrack objects wrote
 * data and counts bytes from non-silent writes. aliveThreads counts live threads by exact name,
 * which shows that stopping sound or talk ends its worker thread.
 */
package cn.welsania.puppycam;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.media.AudioTrack;
import android.view.View;

import app.core.media.AudioPlayer;
import cn.welsania.tklive.views.IPCamView;

import com.tutk.IOTC.FeederSim;

import java.util.Arrays;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

public class ListenTalkTest extends AppTestBase {
    /**
     * Total length of written buffers that held at least one non-zero byte; silent buffers add
     * nothing.
     */
    final AtomicInteger played = new AtomicInteger();
    /**
     * A concurrent set, because writes are reported from the player's thread while the test thread
     * reads and clears it.
     */
    final Set<AudioTrack> tracks = ConcurrentHashMap.newKeySet();
    final ShadowAudioTrack.OnAudioDataWrittenListener speaker = (track, data, format) -> {
        tracks.add(track);
        // Stops at the first non-zero byte and adds the whole buffer length once, so a 640-byte
        // buffer with any sound in it adds exactly 640.
        for (byte b : data) if (b != 0) { played.addAndGet(data.length); return; }
    };

    @After
    public void restoreHost() {
        // The listener and the record source are static on the shadows, so they are removed here
        // or the next test would still count speaker data and read the fake microphone.
        ShadowAudioTrack.removeAudioDataListener(speaker);
        ShadowAudioRecord.clearSource();
    }

    static PuppycamLiveVideoActivity connected() {
        PuppycamLiveVideoActivity activity = LiveVideoTest.open(FEEDER1, "123456").get();
        // Waiting for the audio source as well as video lets the mute and mic tests click straight
        // away.
        waitUntil("video", () -> FeederSim.get(FEEDER1).videoOn() && LiveVideoTest.camView(activity).connection.audioSource != null);
        return activity;
    }

    static long aliveThreads(String name) {
        // Only threads still alive with exactly this name are counted: 0 means the stream's thread
        // has ended, and 2 would mean two receivers at once.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals(name) && t.isAlive()).count();
    }

    @Test
    public void muteButtonsPlayTheFeederSoundAndStopIt() {
        ShadowAudioTrack.addAudioDataListener(speaker);
        PuppycamLiveVideoActivity activity = connected();
        IPCamView cam = LiveVideoTest.camView(activity);
        FeederSim feeder = FeederSim.get(FEEDER1);
        View mute = activity.findViewById(R.id.btnMute), muteLand = activity.findViewById(R.id.btnMuteLand);

        // One click on the portrait button must select the landscape button too, since either
        // button toggles the same state.
        mute.performClick();
        assertTrue(mute.isSelected() && muteLand.isSelected());
        AudioPlayer player = cam.audioPlayer;
        assertNotNull(player);
        // 3 * 640 asks for at least three non-silent 640-byte writes, given how speaker counts.
        waitUntil("the feeder's sound is played", () -> feeder.audioOn() && played.get() >= 3 * 640);

        muteLand.performClick();
        assertFalse(mute.isSelected() || muteLand.isSelected());
        assertNull(cam.audioPlayer);
        // The old player is kept to check that it was released, not just dropped from the view.
        assertTrue(player.released);
        waitUntil("audio stopped", () -> !feeder.audioOn() && aliveThreads("AudioInputStream Thread") == 0);

        // on again from the other button: a fresh player, alone on one audio receiver
        muteLand.performClick();
        assertTrue(mute.isSelected() && muteLand.isSelected());
        assertNotSame(player, cam.audioPlayer);
        waitUntil("sound again", () -> feeder.audioOn() && aliveThreads("AudioInputStream Thread") == 1);
        // Cleared only after the restart so that only tracks written after it are gathered.
        tracks.clear();
        waitUntil("played again", () -> !tracks.isEmpty());
        // The pause gives any second receiver time to write; exactly one track, the current
        // player's, must then be seen.
        settle(300);
        assertEquals(1, tracks.size());
        assertSame(cam.audioPlayer.track, tracks.iterator().next());
    }

    @Test
    public void micSendsTheRecordedSoundToTheFeederUntilPressedAgain() {
        byte[] voice = new byte[640];
        // A single non-zero value fills the buffer, so the feeder's first 640 received bytes can
        // be compared exactly.
        Arrays.fill(voice, (byte) 0x35);
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] buffer, int offset, int size, boolean blocking) {
                try {
                    // The 40 ms sleep paces reads like a real microphone; on interrupt the flag is
                    // restored and 0 bytes are returned so the reading thread can stop.
                    Thread.sleep(40);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return 0;
                }
                System.arraycopy(voice, 0, buffer, offset, size);
                return size;
            }
        });
        PuppycamLiveVideoActivity activity = connected();
        FeederSim feeder = FeederSim.get(FEEDER1);

        // The first click only asks for the permission; talk must start only after the result
        // arrives.
        activity.findViewById(R.id.iconMic).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(702, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO}, request.requestedPermissions);
        shadowOf(activity).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // The result callback is called directly with the request's own code and permissions,
        // after the grant, as the system would after the user agrees.
        activity.onRequestPermissionsResult(702, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});

        assertTrue(activity.findViewById(R.id.iconMic).isSelected() && activity.findViewById(R.id.iconMicLand).isSelected());
        waitUntil("the feeder hears the microphone", () -> feeder.listening() && feeder.receivedAudio().length >= 3 * 640);
        byte[] heard = feeder.receivedAudio();
        // The first 640 bytes must equal one whole read of voice.
        assertArrayEquals(voice, Arrays.copyOf(heard, 640));

        activity.findViewById(R.id.iconMic).performClick();
        assertFalse(activity.findViewById(R.id.iconMic).isSelected() || activity.findViewById(R.id.iconMicLand).isSelected());
        waitUntil("talk stopped", () -> !feeder.listening() && aliveThreads("SpeakStream Thread") == 0);
    }

    @Test
    public void deniedMicrophoneShowsToastAndStaysOff() {
        PuppycamLiveVideoActivity activity = connected();
        // The landscape button must ask with the same request code as the portrait one.
        activity.findViewById(R.id.iconMicLand).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(702, request.requestCode);
        activity.onRequestPermissionsResult(702, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});

        waitForToast("没有麦克风权限，无法语音通话");
        assertFalse(activity.micEnabled || activity.findViewById(R.id.iconMic).isSelected());
        // The pause gives talk that was started by mistake time to reach the feeder before it is
        // checked.
        settle(200);
        assertFalse(FeederSim.get(FEEDER1).listening());
    }
}
