/*
 * Sends IO control type 848 with an eight-byte zero payload and, when the send result is
 * non-negative, starts an AudioSender thread on the session's channel. The thread is stored in
 * session.speakThread, which stopSpeak checks before sending type 849 and interrupting it.
 */
package app.p2p.camera.session;

import android.util.Log;

import app.camera.stream.AudioSender;

public final class SpeakStartTask implements Runnable {

    public final CameraSession session;

    public SpeakStartTask(CameraSession session) {
        this.session = session;
    }

    @Override
    public final void run() {
        CameraSession session = this.session;
        byte[] bytes = new byte[8];
        int num = session.sendIOCtrl(session.channelId, 848, bytes, bytes.length);
        boolean bool = num >= 0;
        if (!bool) {
            Log.e(session.tag, "startAudio Err:" + num);
        }
        if (bool) {
            this.session.speakThread = new Thread(new AudioSender(session.channelId), "SpeakStream Thread");
            this.session.speakThread.start();
        } else
            Log.e(this.session.tag, "启动讲话失败！");
    }
}
