/*
 * Sends IO control type 768 with an eight-byte zero payload on the session's channel. If the send
 * result is non-negative, it starts an AudioReceiver thread that feeds frames from that channel to
 * the given callback.
 */
package app.p2p.camera.session;

import android.util.Log;

import app.core.media.FrameCallback;
import app.camera.stream.AudioReceiver;

@SuppressWarnings("ClassCanBeRecord")
public final class AudioStartTask implements Runnable {

    public final FrameCallback callback;
    public final CameraSession session;

    public AudioStartTask(FrameCallback callback, CameraSession session) {
        this.callback = callback;
        this.session = session;
    }

    @Override
    public final void run() {
        CameraSession session = this.session;
        byte[] bytes = new byte[8];
        int num = session.sendIOCtrl(session.channelId, 768, bytes, bytes.length);
        boolean bool = num >= 0;
        if (!bool) {
            Log.e(session.tag, "startAudio Err:" + num);
        }
        if (bool) {
            // The thread is kept on the session so stopAudio can queue the stop command and
            // interrupt it; nothing is stored when the send fails.
            this.session.audioThread = new Thread(
                    new AudioReceiver(this.session.channelId, callback),
                    "AudioInputStream Thread");
            this.session.audioThread.start();
        } else {
            Log.e(this.session.tag, "启动音频失败！");
        }
    }
}
