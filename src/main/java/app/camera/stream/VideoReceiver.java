/*
 * Pulls frames from the channel with avRecvFrameData2 into one reused 256 KiB buffer and copies
 * each frame out before passing it to the callback. Throughput is measured in windows of at least
 * one second. Each packet carries the kbps and fps of the last finished window, so both are 0
 * until the first second has passed. A not-ready result waits 10 ms through
 * AudioReceiver.notReady; any other negative result ends the loop.
 */
package app.camera.stream;

import android.util.Log;

import com.tutk.IOTC.AVAPIs;

import java.util.Arrays;

import app.core.media.FrameCallback;
import cn.welsania.tklive.p2p.bean.FrameInfo;
import cn.welsania.tklive.p2p.bean.FramePacket;

/**
 * Reads the video frames of one AV channel and hands each, with the kbps and fps measured over the
 * last second, to onVideoFrame. Ends when stopped, interrupted or the channel is gone.
 */
public final class VideoReceiver implements Runnable {
    /**
     * Set from another thread; it is checked once per receive, so it takes effect after the
     * current call returns.
     */
    public volatile boolean stopped;
    public final int channel;
    public final FrameCallback callback;

    public VideoReceiver(int channel, FrameCallback callback) {
        this.channel = channel;
        this.callback = callback;
    }

    @Override
    public void run() {
        byte[] buf = new byte[256 * 1024];
        byte[] info = new byte[16];
        int[] frameNo = new int[1];
        long windowStart = System.currentTimeMillis();
        long bytes = 0, kbps = 0;
        int frames = 0, fps = 0;
        while (!stopped && !Thread.currentThread().isInterrupted()) {
            int size = AVAPIs.avRecvFrameData2(channel, buf, buf.length, info, frameNo);
            if (AudioReceiver.notReady(size)) continue;
            if (size < 0) break;
            bytes += size;
            frames++;
            long elapsed = System.currentTimeMillis() - windowStart;
            if (elapsed >= 1000) {
                // Bytes per millisecond times 8 is kilobits per second. For example, 250000 bytes
                // over 1000 ms give 2000 kbps, and 25 frames over 1000 ms give 25 fps.
                kbps = bytes * 8 / elapsed;
                fps = Math.round(frames * 1000f / elapsed);
                // Moving the start forward by elapsed puts it at the time just read. The current
                // frame stays counted in the window it closed.
                windowStart += elapsed;
                bytes = 0;
                frames = 0;
            }
            callback.onVideoFrame(new FramePacket(frameNo[0], new FrameInfo(info), Arrays.copyOf(buf, size), size, kbps, fps));
        }
        Log.i(VideoReceiver.class.getSimpleName(), "stopped");
    }
}
