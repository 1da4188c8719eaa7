/*
 * Sends a feed command of IO control type 32800 whose payload FeedData builds from the channel id
 * and the requested amount. A negative send result is only logged: there is no retry, and no
 * result reaches the caller.
 */
package app.p2p.camera.session;

import android.util.Log;

import cn.welsania.tklive.p2p.bean.FeedData;

@SuppressWarnings("ClassCanBeRecord")
public final class PetFeedTask implements Runnable {

    public final CameraSession session;
    public final int amount;

    public PetFeedTask(CameraSession session, int amount) {
        this.session = session;
        this.amount = amount;
    }

    @Override
    public final void run() {
        final CameraSession session = this.session;
        int amount = this.amount;

        byte[] data = FeedData.Companion.getRequest(session.channelId, amount);
        int sendIOResult = session.sendIOCtrl(session.channelId, 32800, data, data.length);
        if (sendIOResult < 0) {
            Log.e(session.tag, "set Pet Feed Err:" + sendIOResult);
        }
    }
}
