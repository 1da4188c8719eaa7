package app.camera.stream;

import android.util.Log;

import com.tutk.IOTC.AVAPIs;

import java.util.Arrays;

/**
 * Reads the IO control replies of one AV channel and hands each to the listener. Ends when
 * interrupted or when the channel is gone; a feeder that went away is reported as offline.
 */
public final class IoReceiveThread extends Thread {

    public interface IoReceiveListener {
        void onIoCtrlReceived(int channelId, int type, byte[] data);

        void onError(int channelId, int errorCode);

        void onDeviceOffline(int reason);
    }

    public final int channel;
    public final IoReceiveListener listener;

    public IoReceiveThread(int channel, IoReceiveListener listener) {
        super("IoReceive Thread");
        this.channel = channel;
        this.listener = listener;
    }

    @Override
    public void run() {
        int[] type = new int[1];
        byte[] buf = new byte[2048];
        while (!isInterrupted()) {
            // The 1000 ms timeout lets the loop check for an interrupt about once a second when no
            // reply comes.
            int len = AVAPIs.avRecvIOCtrl(channel, type, buf, buf.length, 1000);
            if (len >= 0) {
                // Trimmed to len because buf is reused; a reply with no body gives an empty array.
                listener.onIoCtrlReceived(channel, type[0], Arrays.copyOf(buf, len));
            } else if (len == AVAPIs.AV_ER_SESSION_CLOSE_BY_REMOTE) {
                // The error code itself is passed as the offline reason.
                listener.onDeviceOffline(len);
                break;
            } else if (len == AVAPIs.AV_ER_INVALID_SID) {
                break; // closed on this side
            } else if (len != AVAPIs.AV_ER_TIMEOUT) {
                // a reply too long for the buffer is dropped; the next one is read
                listener.onError(channel, len);
            }
        }
        Log.i(getName(), "stopped");
    }
}
