package app.core.media;

import cn.welsania.tklive.p2p.bean.FramePacket;

/**
 * Takes a session's audio frames and its still-encoded video frames as they arrive.
 */
public interface FrameCallback {

    void onAudioFrame(FramePacket frame);

    void onVideoFrame(FramePacket frame);

}
