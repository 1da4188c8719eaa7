/*
 * Sends a caller-built payload as IO control type 32832 after stamping the session's current
 * channel id into its first four bytes.
 */
package app.p2p.camera.session;

import android.util.Log;

@SuppressWarnings("ClassCanBeRecord")
public final class FeedPlanSetTask implements Runnable {

    public final CameraSession session;
    public final byte[] data;

    public FeedPlanSetTask(CameraSession session, byte[] data) {
        this.session = session;
        this.data = data;
    }

    @Override
    public final void run() {
        CameraSession session = this.session;
        byte[] data = this.data;
        Log.i(session.tag, "feedPlanSetIO channelId:" + session.channelId + " datasize:" + data.length);

        // the first 4 bytes carry the channel id, little-endian
        int channelId = session.channelId;
        // For channelId 5 the bytes are 05 00 00 00; for -1 they are FF FF FF FF.
        byte[] array = new byte[]{
                (byte) channelId, (byte) (channelId >> 8), (byte) (channelId >> 16), (byte) (channelId >> 24)
        };
        // Overwrites the caller's array in place; a payload shorter than four bytes throws
        // ArrayIndexOutOfBoundsException here.
        System.arraycopy(array, 0, data, 0, 4);

        session.sendIOCtrl(session.channelId, 32832, data, data.length);
    }
}
