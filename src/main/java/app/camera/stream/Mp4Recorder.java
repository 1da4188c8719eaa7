/*
 * Muxes H.264 samples into an MP4 on its own thread: producers offer FramePackets to packetQueue,
 * and run polls them, dropping audio packets and every video frame before the first I-frame. The
 * single video track is fixed at 1280×720, with the SPS and PPS below as its codec config. Setting
 * stopped, or interrupting the thread, ends the loop within one 100 ms poll. The finally block
 * then finishes and releases the muxer.
 */
package app.camera.stream;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.util.Log;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import cn.welsania.tklive.p2p.bean.FramePacket;

/**
 * Writes the video packets queued to packetQueue into an MP4 file, from the first key frame on,
 * until stopped or interrupted, then finishes the file. Audio packets are skipped.
 */
public final class Mp4Recorder extends Thread {
    // the fixed H.264 SPS / PPS that IPCamView configures its decoder with
    private static final byte[] SPS = {
            0x00, 0x00, 0x00, 0x01, 0x27, 0x4D, 0x00, 0x28, (byte) 0xE7, 0x40, 0x3C, 0x01, 0x13, (byte) 0xF2,
            (byte) 0xE0, 0x29, 0x41, 0x41, 0x41, 0x7C, 0x00, 0x00, 0x03, 0x00, 0x04, 0x00, 0x00, 0x03, 0x00,
            0x7A, (byte) 0xC9, 0x00, 0x06, 0x1A, (byte) 0x80, 0x02, 0x49, (byte) 0xFF, (byte) 0xFF, (byte) 0xF0, 0x28
    };
    private static final byte[] PPS = {0x00, 0x00, 0x00, 0x01, 0x28, (byte) 0xEE, 0x3C, (byte) 0x80};

    public volatile boolean stopped;
    /**
     * The queue is unbounded, so a producer's offer doesn't block; packets still queued when
     * stopped is seen are left unread.
     */
    public final BlockingQueue<FramePacket> packetQueue = new LinkedBlockingQueue<>();
    public final File file;

    public Mp4Recorder(File file) {
        super("Mp4Recorder Thread");
        this.file = file;
    }

    @Override
    public void run() {
        MediaMuxer muxer = null;
        // Set by the first sample written; it decides whether the muxer is stopped and whether the
        // log reports no video.
        boolean written = false;
        try {
            muxer = new MediaMuxer(file.getAbsolutePath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1280, 720);
            // csd-0 and csd-1 are MediaFormat's codec-specific-data keys; for AVC they carry the
            // SPS and the PPS.
            format.setByteBuffer("csd-0", ByteBuffer.wrap(SPS));
            format.setByteBuffer("csd-1", ByteBuffer.wrap(PPS));
            int track = muxer.addTrack(format);
            // The track has to be added before start, and samples can be written only after it.
            muxer.start();
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            long startNanos = 0;
            while (!stopped) {
                // The 100 ms timeout lets the loop see stopped even when no packets arrive.
                FramePacket packet = packetQueue.poll(100, TimeUnit.MILLISECONDS);
                if (packet == null || !packet.getInfo().isVideo()) continue;
                boolean key = packet.getInfo().isIFrame();
                // Until the first key frame is written, P-frames are skipped, since they can't be
                // decoded without one.
                if (!written && !key) continue;
                // The clock starts at the first key frame, so that sample gets time 0.
                if (!written) startNanos = System.nanoTime();
                // Timestamps come from the time a packet is taken off the queue, not from its
                // frame header. A frame taken 40 ms after the first key frame is stamped 40000 µs.
                info.set(0, packet.getDataSize(), (System.nanoTime() - startNanos) / 1000,
                        key ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0);
                muxer.writeSampleData(track, ByteBuffer.wrap(packet.getData(), 0, packet.getDataSize()), info);
                written = true;
            }
        } catch (InterruptedException e) {
            // interrupted: finish the file
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (muxer != null) {
                try {
                    // stop is called only after at least one sample, because MediaMuxer throws on
                    // stop with nothing written. Any other failure in stop is printed, and release
                    // still runs.
                    if (written) muxer.stop();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                muxer.release();
            }
        }
        Log.i(getName(), "recorded " + file + (written ? "" : " (no video)"));
    }
}
