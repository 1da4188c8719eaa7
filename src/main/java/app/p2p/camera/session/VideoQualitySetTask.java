/*
 * Builds a quality payload for the given level and sends it as IO control type 800, and a negative
 * send result is only logged. A later IO control of type 801 received by the session makes
 * onIoCtrlReceived stop and restart the video.
 */
package app.p2p.camera.session;

import android.util.Log;

import cn.welsania.tklive.p2p.bean.VideoQualityData;
import cn.welsania.tklive.p2p.bean.VideoQualityLevel;

@SuppressWarnings("ClassCanBeRecord")
public final class VideoQualitySetTask implements Runnable {

    public final CameraSession session;
    public final VideoQualityLevel level;

    public VideoQualitySetTask(CameraSession session, VideoQualityLevel level) {
        this.session = session;
        this.level = level;
    }

    @Override
    public final void run() {
        CameraSession session = this.session;
        VideoQualityLevel level = this.level;
        // level must not be null, because getValue is called on it before anything is sent.
        Log.d(session.tag, "setVideoQuality : " + level.getValue());

        byte[] data = VideoQualityData.Companion.setRequest(session.channelId, level);
        int sendIOResult = session.sendIOCtrl(session.channelId, 800, data, data.length);
        if (sendIOResult < 0) {
            Log.e(session.tag, "setVideoQuality Err:" + sendIOResult);
        }
    }
}
