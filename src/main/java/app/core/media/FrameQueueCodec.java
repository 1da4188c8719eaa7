/*
 * Base for decoders that feed queued frames of type T into a MediaCodec on a worker thread.
 * DecodeLoop takes each frame put on queue and passes it, with the codec and its input buffers, to
 * the subclass's decodeFrame. The loop runs only while stopped is false, and it ends when stopped
 * is seen after a frame or when anything throws. release empties the queue, sets stopped, then
 * stops and frees the codec.
 */
package app.core.media;

import android.media.MediaCodec;
import android.util.Log;

import java.nio.ByteBuffer;
import java.util.concurrent.LinkedBlockingQueue;

import kotlin.jvm.internal.Intrinsics;

/**
 * 音视频解码器
 */
public abstract class FrameQueueCodec<T> {
    public final String logTag;
    public final LinkedBlockingQueue<T> queue;
    public boolean stopped;
    public MediaCodec codec;
    public ByteBuffer[] inputBuffers;

    public Thread worker;

    public FrameQueueCodec() {
        this.logTag = getClass().getSimpleName();
        this.queue = new LinkedBlockingQueue();
        this.stopped = true;
    }

    public final class DecodeLoop implements Runnable {
        @Override
        public void run() {
            try {
                while (!stopped) {
                    // take blocks until a frame arrives, so a stop is noticed only after the next
                    // frame.
                    T frame = queue.take();
                    if (frame != null && codec != null) {
                        decodeFrame(codec, inputBuffers, frame);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            Thread currentThread = Thread.currentThread();
            Intrinsics.checkNotNullExpressionValue(currentThread, "Thread.currentThread()");
            Log.i(currentThread.getName(), "已释放");
        }
    }

    public abstract void decodeFrame(MediaCodec codec, ByteBuffer[] inputBuffers, T paramT);

    public void release() {
        this.queue.clear();
        this.stopped = true;
        if (this.codec != null) {
            MediaCodec mediaCodec = this.codec;
            Intrinsics.checkNotNull(mediaCodec);
            mediaCodec.stop();
            mediaCodec = this.codec;
            Intrinsics.checkNotNull(mediaCodec);
            mediaCodec.release();
            this.codec = null;
        }
    }
}
