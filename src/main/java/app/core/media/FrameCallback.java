package app.core.media;

import cn.welsania.tklive.p2p.bean.FramePacket;

/**
 * Lets a listener see a frame both when it arrives and once it is decoded.
 */
public interface FrameCallback {

    void onFrameReceived(FramePacket frame);

    void onFrameDecoded(FramePacket frame);

}
