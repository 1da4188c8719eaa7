/*
 * Checks the screenshot and recording features of the live video screen for FEEDER2, stored as
 * "Hall". Each test first calls openLiveView, which fills the controller, activity and cam fields
 * and waits for frames. The tests then click the screen's buttons and inspect toasts, the record
 * view and the MediaStore rows that galleryRow reads back. Recorded files are checked by
 * assertRecordedFrames against the frames in cam's decoder queue. The screenshot test installs
 * PictureTextureView so that TextureView.getBitmap returns a picture.
 */
package cn.welsania.puppycam;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.TextureView;
import android.view.View;
import android.view.animation.Animation;
import android.widget.TextView;

import app.camera.stream.Mp4Recorder;
import cn.welsania.puppycam.views.PuppycamRecordView;
import cn.welsania.puppycam.views.PuppycamVideoView;
import cn.welsania.tklive.p2p.bean.FramePacket;
import cn.welsania.tklive.views.IPCamView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowTextureView;
import org.robolectric.shadows.ShadowToast;

public class RecordTest extends AppTestBase {

    /** The host draws the TextureView's picture (Robolectric has none): a red frame of the view's size. */
    @Implements(TextureView.class)
    public static class PictureTextureView extends ShadowTextureView {
        /**
         * The TextureView this shadow belongs to; its width and height size the picture, which the
         * screenshot test compares with the decoded JPEG.
         */
        @RealObject TextureView texture;

        @Implementation
        protected Bitmap getBitmap() {
            Bitmap picture = Bitmap.createBitmap(texture.getWidth(), texture.getHeight(), Bitmap.Config.ARGB_8888);
            picture.eraseColor(Color.RED);
            return picture;
        }
    }

    /**
     * Set by openLiveView; leavingTheScreenStopsTheRecording uses the controller to run the
     * activity through pause, stop and destroy.
     */
    private ActivityController<PuppycamLiveVideoActivity> controller;
    private PuppycamLiveVideoActivity activity;
    private IPCamView cam;

    /** The live view of the P2P feeder, once its frames arrive. */
    private void openLiveView() {
        controller = launch(PuppycamLiveVideoActivity.class,
                withDevice(PuppycamLiveVideoActivity.class, store("Hall", FEEDER2, "feed2024")));
        activity = controller.get();
        cam = activity.findViewById(R.id.ipcamView);
        // Passes as soon as either cam's frame counter or its decoder queue reaches three.
        waitUntil("frames arrive", () -> cam.frameNum >= 3 || cam.decoder.queue.size() >= 3);
    }

    private String recordTime() {
        return ((TextView) activity.findViewById(R.id.tvRecord)).getText().toString();
    }

    /** The one row of a MediaStore collection: display name, mime type, is_pending, its file. */
    private static String[] galleryRow(Uri collection) {
        try (Cursor c = context().getContentResolver().query(collection,
                new String[]{"_display_name", "mime_type", "is_pending", "_data"}, null, null, null)) {
            // A missing cursor or an empty collection gives null, which the failed-screenshot test
            // asserts; more than one row fails the assertion below.
            if (c == null || !c.moveToFirst()) {
                return null;
            }
            assertEquals(1, c.getCount());
            return new String[]{c.getString(0), c.getString(1), c.getString(2), c.getString(3)};
        }
    }

    /**
     * Checks that the recording holds the feeder's video frames as the view received them, whole
     * and in order from a key frame on (Robolectric's MediaMuxer writes the samples without a
     * container), and returns how many bytes of it they make up.
     */
    private static int assertRecordedFrames(byte[] saved, List<Object> received) {
        // at is the offset in saved where the next frame must start, and frames is how many have
        // matched so far. Example: a 7200-byte key frame matched at 0, then two 2400-byte frames,
        // give at = 12000 and frames = 3.
        int at = 0;
        int frames = 0;
        for (Object o : received) {
            FramePacket p = (FramePacket) o;
            // The packet's buffer can be longer than its data, so only getDataSize bytes are
            // compared.
            byte[] data = Arrays.copyOf(p.getData(), p.getDataSize());
            // The bound check comes first because copyOfRange pads with zeros past the end of
            // saved, which would compare a cut-off frame against padding.
            boolean whole = at + data.length <= saved.length
                    && Arrays.equals(Arrays.copyOfRange(saved, at, at + data.length), data);
            // Until the first match, every frame that is not a key frame matching at offset 0 is
            // skipped, so the file must begin with a key frame.
            if (frames == 0 && !(p.getInfo().isIFrame() && whole)) {
                continue;
            }
            // Once every saved byte is accounted for, the remaining received frames lie beyond the
            // file's end and are ignored.
            if (at == saved.length) {
                break;
            }
            assertTrue("frame " + p.getFrameNum() + " recorded whole at " + at, whole);
            at += data.length;
            frames++;
        }
        assertTrue("frames recorded: " + frames, frames >= 3);
        return at;
    }

    @Test
    @Config(shadows = PictureTextureView.class)
    public void screenshotSavesThePictureIntoTheGallery() throws Exception {
        openLiveView();
        // What the gallery entry's stream gets (closing Robolectric's own stream needs java.io opened).
        ByteArrayOutputStream written = new ByteArrayOutputStream();
        // The first image inserted is expected to get id 1; registering its URI routes what the
        // app writes there into written.
        shadowOf(activity.getContentResolver()).registerOutputStream(
                ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), written);
        activity.findViewById(R.id.iconTakePic).performClick();

        waitForToast(activity.getString(R.string.screenshot_ok));
        String[] row = galleryRow(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        assertTrue(row[0], row[0].matches("Puppycam_IMG_\\d{8}_\\d{6}\\.jpg"));
        assertEquals("image/jpeg", row[1]);
        byte[] jpeg = written.toByteArray();
        Bitmap saved = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertEquals(cam.textureView.getWidth(), saved.getWidth());
        assertEquals(cam.textureView.getHeight(), saved.getHeight());
    }

    @Test
    public void screenshotWithoutPictureFailsAndSavesNothing() {
        openLiveView();
        // Without PictureTextureView no picture is available, so the click must give the failure
        // toast and leave the images collection empty.
        activity.findViewById(R.id.iconTakePic).performClick();

        waitForToast(activity.getString(R.string.screenshot_fail));
        assertNull(galleryRow(MediaStore.Images.Media.EXTERNAL_CONTENT_URI));
    }

    @Test
    public void recordWritesTheFramesAndSavesThemIntoTheGallery() throws Exception {
        openLiveView();
        View record = activity.findViewById(R.id.iconRecord);
        record.performClick();

        PuppycamRecordView recordView = activity.findViewById(R.id.recordView);
        assertEquals(View.VISIBLE, recordView.getVisibility());
        Animation blink = activity.findViewById(R.id.pointRecord).getAnimation();
        assertEquals(Animation.INFINITE, blink.getRepeatCount());
        assertTrue(record.isSelected());
        // Starting shows the record view, makes the point blink endlessly, selects the button and
        // makes cam dispatch packets; the checks after stopping require each of these undone.
        assertTrue(cam.dispatchPackets);
        waitUntil("00:02 shown", () -> "00:02".equals(recordTime()));
        // Kept before stopping, because the checks after the second click need the recorder and
        // its file.
        Mp4Recorder recorder = cam.recorder;
        File file = ((PuppycamVideoView) activity.findViewById(R.id.liveViewContainer)).recordFile;
        assertTrue(file.getName(), file.getName().matches("Puppycam_VID_\\d{8}_\\d{6}\\.mp4"));

        record.performClick();
        // The recorder's thread must already have ended when the click returns; this is checked
        // without waiting.
        assertFalse("the recorder finished the file before it is copied", recorder.isAlive());
        assertEquals("已保存至相册", ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, recordView.getVisibility());
        assertNull(activity.findViewById(R.id.pointRecord).getAnimation());
        assertFalse(record.isSelected());
        assertFalse(cam.dispatchPackets);
        // The save is complete once the row is no longer pending and the recorder's own file has
        // been removed.
        waitUntil("saved into the gallery", () -> {
            String[] row = galleryRow(MediaStore.Video.Media.getContentUri("external_primary"));
            return row != null && "0".equals(row[2]) && !file.exists();
        });
        String[] row = galleryRow(MediaStore.Video.Media.getContentUri("external_primary"));
        assertEquals(file.getName(), row[0]);
        assertEquals("video/mp4", row[1]);
        byte[] saved = Files.readAllBytes(new File(row[3]).toPath());
        // Equality with the file length means every byte of the file belongs to a received frame,
        // with nothing after the last one.
        assertEquals(saved.length, assertRecordedFrames(saved, new ArrayList<Object>(cam.decoder.queue)));
        // 1.2 s is more than a second, so a timer that was still running would have moved past
        // 00:02.
        settle(1200);
        assertEquals("the timer stopped", "00:02", recordTime());
    }

    @Test
    public void leavingTheScreenStopsTheRecording() throws Exception {
        openLiveView();
        activity.findViewById(R.id.iconRecord).performClick();
        Mp4Recorder recorder = cam.recorder;
        // More than 20,000 bytes means several frames are in the file before the screen is left.
        waitUntil("a few frames recorded", () -> recorder.file.length() > 20_000);

        // Snapshot taken before the screen is destroyed; only the part of the file these frames
        // cover is checked, so the returned length is not compared with the file's.
        List<Object> received = new ArrayList<Object>(cam.decoder.queue);

        controller.pause().stop().destroy();
        assertFalse(recorder.isAlive());
        assertFalse(cam.dispatchPackets);
        waitUntil("saved into the gallery", () -> {
            String[] row = galleryRow(MediaStore.Video.Media.getContentUri("external_primary"));
            return row != null && "0".equals(row[2]);
        });
        String[] row = galleryRow(MediaStore.Video.Media.getContentUri("external_primary"));
        assertRecordedFrames(Files.readAllBytes(new File(row[3]).toPath()), received);
        String time = recordTime();
        settle(1200);
        assertEquals("the timer stopped", time, recordTime());
    }

    @Test
    public void recordingStopsAtTheMaximumTime() {
        openLiveView();
        PuppycamRecordView recordView = activity.findViewById(R.id.recordView);
        activity.findViewById(R.id.iconRecord).performClick();
        waitUntil("00:00 shown", () -> "00:00".equals(recordTime()));

        // Jumping to 3600 seconds reaches the limit; the time is shown as minutes and seconds, so
        // an hour reads 60:00.
        recordView.recordSeconds = 60 * 60; // an hour has passed
        waitForToast("已保存至相册");
        assertEquals("60:00", recordTime());
        assertFalse(activity.recording);
        assertEquals(View.INVISIBLE, recordView.getVisibility());
    }

    @Test
    public void galleryButtonOpensTheVideoGallery() {
        openLiveView();
        activity.findViewById(R.id.buttonGallery).performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("vnd.android.cursor.dir/video", started.getType());
    }
}
