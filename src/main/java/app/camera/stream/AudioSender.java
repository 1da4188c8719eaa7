/*
 * Captures microphone PCM in 640-byte reads on the calling thread and pushes each read to the
 * channel with avSendAudioData. Each read is tagged with a frame-info header whose timestamp is
 * the number of milliseconds since recording began. The loop ends on an interrupt, a negative read
 * or a failed send. Whichever way it exits, the finally block stops and releases the recorder.
 */
package app.camera.stream;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import com.tutk.IOTC.AVAPIs;

import cn.welsania.tklive.p2p.bean.FrameInfo;

/**
 * Records the microphone (8 kHz mono PCM 16-bit) and sends it to the feeder on the channel until
 * interrupted or the channel is gone.
 */
public final class AudioSender implements Runnable {
    public final int channel;

    public AudioSender(int channel) {
        this.channel = channel;
    }

    @Override
    public void run() {
        int minSize = AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        AudioRecord record = null;
        byte[] buf = new byte[640]; // 40 ms
        try {
            // The record buffer is twice the larger of the platform minimum and one read, so it
            // holds at least two reads: a minimum of 1280 gives 2560 bytes, and a minimum of 400
            // gives 1280.
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, 8000, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(minSize, buf.length) * 2);
            record.startRecording();
            long start = System.currentTimeMillis();
            while (!Thread.currentThread().isInterrupted()) {
                int size = record.read(buf, 0, buf.length);
                // A negative read is an AudioRecord error code and ends recording; a read of zero
                // bytes just reads again.
                if (size < 0) break;
                if (size == 0) continue;
                byte[] info = FrameInfo.Companion.packFrameInfoBuffer((short) 138, (byte) 0, (byte) 0, (byte) 0,
                        (int) (System.currentTimeMillis() - start));
                if (AVAPIs.avSendAudioData(channel, buf, size, info, info.length) < 0) break;
            }
        } catch (Exception e) {
            // no microphone or no permission to record
            e.printStackTrace();
        } finally {
            if (record != null) {
                if (record.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) record.stop();
                record.release();
            }
        }
        Log.i(AudioSender.class.getSimpleName(), "stopped");
    }
}
