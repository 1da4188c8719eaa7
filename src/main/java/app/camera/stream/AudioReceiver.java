package app.camera.stream;

import com.tutk.IOTC.AVAPIs;

import java.util.Arrays;

import app.core.media.FrameCallback;
import cn.welsania.tklive.p2p.bean.FrameInfo;
import cn.welsania.tklive.p2p.bean.FramePacket;

/**
 * Reads the audio frames of one AV channel into FramePackets for onAudioFrame. Ends when
 * interrupted or when the channel is gone.
 */
public final class AudioReceiver implements Runnable {
    public final int channel;
    public final FrameCallback callback;

    public AudioReceiver(int channel, FrameCallback callback) {
        this.channel = channel;
        this.callback = callback;
    }

    @Override
    public void run() {
        // The buffer and the two out-arrays are reused for every frame; only the trimmed copy
        // leaves the loop.
        byte[] buf = new byte[4096];
        byte[] info = new byte[16];
        int[] frameNo = new int[1];
        while (!Thread.currentThread().isInterrupted()) {
            int size = AVAPIs.avRecvAudioData(channel, buf, buf.length, info, frameNo);
            if (notReady(size)) continue;
            // notReady runs first so its two codes retry; any other negative size ends the loop.
            if (size < 0) break;
            // Copied to size because buf is overwritten by the next read. kbps and fps are always
            // 0 for audio.
            callback.onAudioFrame(new FramePacket(frameNo[0], new FrameInfo(info), Arrays.copyOf(buf, size), size, 0, 0));
        }
    }

    /** True when no frame was ready yet, after a 10 ms wait; an interrupt is kept for the loop. */
    static boolean notReady(int size) {
        if (size != AVAPIs.AV_ER_DATA_NOREADY && size != AVAPIs.AV_ER_BUFPARA_MAXSIZE_INSUFF) return false;
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            // Restoring the flag lets the caller's loop condition see the interrupt and end.
            Thread.currentThread().interrupt();
        }
        return true;
    }
}
