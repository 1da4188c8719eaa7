/*
 * Decodes FramePacket video frames. Each packet is copied into a codec input buffer, and then
 * every ready output buffer is released for rendering. About once a second it reports the measured
 * rate of accepted frames to an optional FpsListener. If no input buffer is obtained, the packet
 * is dropped with a warning and the calling thread sleeps half a second. release also detaches the
 * listener.
 */
package app.core.media;

import android.media.MediaCodec;
import android.util.Log;

import cn.welsania.tklive.p2p.bean.FramePacket;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.concurrent.TimeUnit;

import kotlin.jvm.internal.Intrinsics;

/**
 * 视频解码
 */
public final class VideoDecoder extends FrameQueueCodec {
    /**
     * Start of the current measuring window, in wall-clock milliseconds.
     */
    public long lastFpsTime;
    public int frameCount;
    public FpsListener listener;

    public VideoDecoder() {
        this.lastFpsTime = System.currentTimeMillis();
    }

    @Override
    public void decodeFrame(MediaCodec mCodec, ByteBuffer[] inputBuffers, Object paramObject) {
        FramePacket packet = (FramePacket) paramObject;
        Intrinsics.checkNotNullParameter(mCodec, "mCodec");
        Intrinsics.checkNotNullParameter(inputBuffers, "inputBuffers");
        Intrinsics.checkNotNullParameter(packet, "packet");
        boolean isIFrame = packet.getInfo().isIFrame();

        // 获取解码器有效缓冲区
        int index = -1;
        try {
            // A timeout of -1 waits without limit, so index stays -1 only when dequeueing throws.
            index = mCodec.dequeueInputBuffer(-1L);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (index >= 0) {
            this.frameCount += 1;
            long elapsed = System.currentTimeMillis() - this.lastFpsTime;

            // 1秒钟执行一次
            if (elapsed >= 1000L) {
                this.lastFpsTime = System.currentTimeMillis();
                // The rate is frames divided by elapsed seconds. For example, 30 frames in 1250 ms
                // gives 30 / 1.25 = 24, which is rounded, reported, and then the count restarts.
                float fps = (float) this.frameCount / ((float) elapsed / 1000);
                if (Float.isNaN(fps)) {
                    throw new IllegalArgumentException("Cannot round NaN value.");
                }
                int roundedFps = Math.round(fps);
                FpsListener listener = this.listener;
                if (listener != null) {
                    listener.onFps(roundedFps);
                }

                this.frameCount = 0;
            }

            ByteBuffer buf = inputBuffers[index];
            ((Buffer) buf).clear();
            // A packet larger than the buffer makes put throw, and that ends DecodeLoop through
            // its catch.
            buf.put(packet.getData(), 0, packet.getDataSize());
            // Presentation time and flags are both zero; the codec gets only the payload length.
            mCodec.queueInputBuffer(index, 0, packet.getDataSize(), 0L, 0);

            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            long timeout = 10L;
            while (true) {
                // The first wait allows 10 ms and later passes use 0, so draining stops as soon as
                // nothing is ready; any negative status ends the call.
                int outIndex = mCodec.dequeueOutputBuffer(info, timeout);
                if (outIndex < 0) {
                    return;
                }
                // true renders the buffer to the codec's output surface before handing it back.
                mCodec.releaseOutputBuffer(outIndex, true);
                timeout = 0L;
            }
        }

        Log.w(this.logTag,
                "解码器繁忙，丢掉" + packet.getFrameNum() + " 帧" + " (I帧 ? " + isIFrame + ')');
        try {
            TimeUnit.MILLISECONDS.sleep(500L);
        } catch (InterruptedException e) {
        }
    }

    public interface FpsListener{

        void onFps(int fps);

    }

    @Override
    public void release() {
        super.release();
        this.listener = null;
    }

}
