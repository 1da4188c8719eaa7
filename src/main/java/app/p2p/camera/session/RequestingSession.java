/*
 * Adds a blocking request and response call for a session that has no data receiver. connect
 * therefore starts no IoReceiveThread for it, and replies are read directly with avRecvIOCtrl on
 * the calling thread.
 */
package app.p2p.camera.session;

import android.util.Log;

import com.tutk.IOTC.AVAPIs;

public final class RequestingSession extends CameraSession {

    public RequestingSession(String uid) {
        super(uid, null);
    }

    /** 接收反馈 IO命令 反馈
     * data 为 0/null ，则认为请求数据没有回应！
     *
     * 注意，因为发反馈 会收到 其它的 IO命令反馈；必须循环接收！
     * 注意，因为收到的包长未知，若接收缓冲区过小，接收出错！
     */
    public final byte[] sendRequestForResponse(int channelId, int sendIoCMDType, byte[] sendData, int sendDataLen, int recvIoCMDType, int timeout) {
        // Stays null when the send fails or no matching reply arrives, so callers get null in both
        // cases.
        byte[] recvData = null;

        Log.d(tag,">> :"+sendIoCMDType);
        int sendRet = sendIOCtrl(channelId,  sendIoCMDType,  sendData,  sendDataLen);

        if (sendRet >= 0) {
            int[] outIOType = new int[1];
            byte[] recvBuff  = new byte[2048];

            // 收到的包长未知，这里循环接收！注意，因为收到的包长未知，若接收缓冲区过小，接收出错！
            int recvCount = 3;// 一共4次机会
            // The post-decrement from 3 lets the loop run for 3, 2, 1 and 0: four receive calls,
            // each waiting up to timeout; replies of other types or with non-positive lengths use
            // up a try and are dropped.
            while (recvCount-- >= 0) {
                int recvLen = AVAPIs.avRecvIOCtrl(channelId, outIOType, recvBuff, recvBuff.length, timeout);
                if (recvLen > 0) {
                    if (outIOType[0] == recvIoCMDType) {
                        Log.d(tag,"<< :"+recvIoCMDType);
                        // 本次数据 有效！
                        recvData = new byte[recvLen];
                        // Copies only the received length out of the 2048-byte buffer that every
                        // try reuses.
                        System.arraycopy(recvBuff,0,recvData,0,recvLen);
                        break;
                    }
                }
            }


        } else {
            Log.e(tag,">> :"+sendIoCMDType+" Err: "+sendRet);
        }

        return recvData;
    }


}
