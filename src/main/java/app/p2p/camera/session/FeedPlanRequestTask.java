/*
 * Sends IO control type 32834 with a payload that DefaultIOData builds from the session's channel
 * id. The send result is discarded, so nothing reports a failed send.
 */
package app.p2p.camera.session;

import android.util.Log;

import cn.welsania.tklive.p2p.bean.DefaultIOData;

@SuppressWarnings("ClassCanBeRecord")
public final class FeedPlanRequestTask implements Runnable {

    public final CameraSession session;

    public FeedPlanRequestTask(CameraSession session) {
        this.session = session;
    }

    @Override
    public final void run() {
        final CameraSession session = this.session;
        Log.i(session.tag, "requestGetFeedPlanIO channelId:" + session.channelId);
        byte[] data = DefaultIOData.Companion.getRequest(session.channelId);
        session.sendIOCtrl(session.channelId, 32834, data, data.length);
    }
}
