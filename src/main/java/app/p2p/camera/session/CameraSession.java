/*
 * Drives one camera connection. connect runs on a three-thread executor: it obtains an IOTC
 * session id, connects to the device by uid, and starts an AV client whose channel id then carries
 * every IO control send. It then starts a net-mode monitor and, when a data receiver is given, an
 * IO receive thread. Incoming IO controls come back through onIoCtrlReceived, where listed types
 * are logged or acted on and the rest go to the data receiver. Start tasks in sibling classes
 * store audio and speak threads on public fields that the stop methods interrupt, and
 * closeIoThread tears everything down, after which the shared executor accepts no more tasks.
 */
package app.p2p.camera.session;

import android.util.Log;

import app.core.media.FrameCallback;
import app.camera.stream.IoReceiveThread;
import app.camera.stream.NetModeMonitor;
import app.camera.stream.VideoReceiver;
import app.core.live.ui.listeners.DataReceiver;
import cn.welsania.tklive.p2p.bean.NetMode;
import cn.welsania.tklive.p2p.bean.VideoQualityData;
import cn.welsania.tklive.views.IPCamView;

import com.tutk.IOTC.AVAPIs;
import com.tutk.IOTC.IOTCAPIs;
import com.tutk.IOTC.St_AVClientStartInConfig;
import com.tutk.IOTC.St_AVClientStartOutConfig;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.MutablePropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.properties.Delegates;
import kotlin.properties.ReadWriteProperty;
import kotlin.reflect.KProperty;

@SuppressWarnings("unused")
public class CameraSession implements IoReceiveThread.IoReceiveListener {

    /**
     * Property handle that sessionIdProperty needs for its get and set calls; index 0 stands for
     * sessionId.
     */
    public static final KProperty[] PROPERTIES = new KProperty[]{
            Reflection.mutableProperty1(new MutablePropertyReference1Impl(CameraSession.class, "sessionId", "getSessionId()I", 0))
    };

    public SessionCallback callback;
    public IoReceiveThread ioReceiver;
    public VideoReceiver   videoReceiver;
    public FrameCallback   audioSource;

    /**
     * audioThread and speakThread are set by the start tasks and cleared by stopAudio and
     * stopSpeak; netModeThread is set in connect and cleared in closeIoThread.
     */
    public Thread audioThread, videoThread, speakThread, netModeThread;

    public final String uid;
    public final DataReceiver dataReceiver;
    public final String tag               = CameraSession.class.getSimpleName();
    public final String logTag            = Reflection.getOrCreateKotlinClass(IPCamView.class).getSimpleName() + " onReceive";
    public final int    invalidChannel    = -1;
    /**
     * Stays -1 until Step 3 of connect; a failed avClientStartEx also leaves its negative error
     * code here.
     */
    public       int    channelId         = -1;

    /**
     * Delegates.notNull: reading the session id before Step 1 of connect assigns it throws
     * IllegalStateException.
     */
    public final ReadWriteProperty<Object, Integer> sessionIdProperty = Delegates.INSTANCE.notNull();

    /**
     * The pool is built on first use and kept for the session's lifetime, so once closeIoThread
     * shuts it down, later submissions are rejected.
     */
    public final Lazy<ExecutorService> executorLazy = LazyKt.lazy(ExecutorFactory.INSTANCE);

    /**
     * Written by NetModeForwarder from the monitor thread.
     */
    public NetMode netMode = NetMode.UNKNOWN;

    /**
     * Each connect attempt calls exactly one of these from an executor thread; onOffline can also
     * come later from onDeviceOffline.
     */
    public interface SessionCallback {

        void onConnected();
        void onConnectFailed(int errorCode);
        void onAuthFailed();
        void onOffline();

    }

    /** True while the AV client holds a valid channel. */
    public final boolean isConnected() { return channelId >= 0 && channelId != invalidChannel; }

    public final int getSessionId() { return sessionIdProperty.getValue(this, PROPERTIES[0]).intValue(); }

    public CameraSession(String uid, DataReceiver _dataReceiver) {
        this.uid =uid;
        // 外部接口数据接收器
        this.dataReceiver = _dataReceiver;
    }

    /**
     * Stops the AV client before closing the IOTC session it runs on. Does nothing while channelId
     * is -1; a connect that fails before the AV client starts closes its session id itself.
     */
    public static void closeSession(CameraSession session) {
        int channel = session.channelId;
        if (channel != session.invalidChannel) {
            AVAPIs.avClientStop(channel);
            Log.i(session.tag, "avClientStop OK");
            // getSessionId can be read here because channelId only leaves -1 after connect has
            // stored a session id.
            IOTCAPIs.IOTC_Session_Close(session.getSessionId());
            Log.i(session.tag, "IOTC_Session_Close OK");
        }
    }

    /**
     * Calling this creates the pool if no task has been submitted yet.
     */
    public static ExecutorService getExecutor(CameraSession session) {
        return session.executorLazy.getValue();
    }

    public static boolean requestVideoQuality(CameraSession session) {
        Log.i(session.tag, "requestGetVideoQuality channelId:" + session.channelId);
        byte[] request = VideoQualityData.Companion.getRequest(session.channelId);
        int sendIOResult = session.sendIOCtrl(session.channelId, 802, request, request.length);
        // Only a negative send result counts as failure; no reply is awaited here.
        if (sendIOResult < 0) {
            Log.e(session.tag, "requestGetVideoQuality Err:" + sendIOResult);
            return false;
        }
        return true;
    }

    public static void stopIoReceiver(CameraSession session) {
        IoReceiveThread receiver = session.ioReceiver;
        if (receiver != null) {
            receiver.interrupt();
        }
        // Cleared even when already null, so repeated calls just interrupt nothing.
        session.ioReceiver = null;
    }

    public final void closeIoThread() {
        // The monitor is stopped at once; the rest of the teardown waits on the executor.
        if (netModeThread != null) netModeThread.interrupt();
        netModeThread = null;
        submitTask(new Runnable() {
            @Override
            public void run() {
                try {
                    // A 50 ms pause before the AV client and IOTC session are closed.
                    TimeUnit.MILLISECONDS.sleep(50L);
                } catch (InterruptedException e) {
                    // an interrupted wait still releases everything below
                } finally {
                    // Order matters: stop the AV client and session first, then the pool, then the
                    // IO receiver.
                    closeSession(CameraSession.this);
                    // shutdownNow also sets this worker's interrupt flag; the lines after it still
                    // run.
                    getExecutor(CameraSession.this).shutdownNow();
                    Log.i(tag, "IO线程池已释放");
                    stopIoReceiver(CameraSession.this);
                }
            }
        });
    }

    public final void submitTask(Runnable runnable) {
        try {
            // A shut-down pool throws RejectedExecutionException, which is only printed, so the
            // task is dropped.
            executorLazy.getValue().submit(runnable);
        } catch (RejectedExecutionException e) {
            e.printStackTrace();
        }
    }

    // region ==================================================连接设备======================================================================


    public final void connect(final String password, final SessionCallback callback) {
        String s = password;
        submitTask(() -> {
            // region Step 1: get SessionId
            this.callback = callback;
            int mSid = IOTCAPIs.IOTC_Get_SessionID();
            sessionIdProperty.setValue(this, CameraSession.PROPERTIES[0], mSid);
            Log.d(tag, "Step 1: get sessionId =" + getSessionId());
            if (getSessionId() < 0) {
                Log.e(tag, "Step 1: sessionId err:" + getSessionId());
                callback.onConnectFailed(-1);
                return;
            }
            // endregion

            // region Step 2: connect UID
            int connResult = IOTCAPIs.IOTC_Connect_ByUID_Parallel(uid, getSessionId());
            if (connResult < 0) {
                Log.e(tag, "Step 2: connect err:" + connResult);
                // No AV client exists yet and channelId is still -1, so closeSession would skip
                // this; the session id is closed here instead.
                IOTCAPIs.IOTC_Session_Close(getSessionId());
                // IOTC_ER_DEVICE_OFFLINE maps to onOffline; any other negative result goes to
                // onConnectFailed with that code.
                if (connResult == IOTCAPIs.IOTC_ER_DEVICE_OFFLINE) {
                    callback.onOffline();
                } else {
                    callback.onConnectFailed(connResult);
                }
                return;
            }
            // endregion

            // region Step 3: client start
            St_AVClientStartInConfig avInConfig = new St_AVClientStartInConfig();
            St_AVClientStartOutConfig avOutConfig = new St_AVClientStartOutConfig();
            avInConfig.iotc_session_id = getSessionId();
            // The AV client uses IOTC channel 0, waits up to 20 seconds and signs in as admin with
            // the given password.
            avInConfig.iotc_channel_id = 0;
            avInConfig.timeout_sec = 20;
            avInConfig.account_or_identity = "admin";
            avInConfig.password_or_token = s;
            avInConfig.resend = 1;
            avInConfig.security_mode = 0;
            avInConfig.auth_type = 0;
            Log.d(tag, "Step 3: start av client");
            // The result is stored even when negative, which is why isConnected also requires
            // channelId >= 0.
            channelId = AVAPIs.avClientStartEx(avInConfig, avOutConfig);

            Log.i(tag, "Step 3: av client channel = " + channelId);

            if (channelId > -1) {
                callback.onConnected();
            } else {
                Log.e(tag, "Step 3: 错误码 = " + channelId);
                // A wrong account or password reports onAuthFailed instead of passing on the raw
                // code.
                if (channelId == AVAPIs.AV_ER_WRONG_VIEWACCorPWD) {
                    callback.onAuthFailed();
                } else {
                    callback.onConnectFailed(channelId);
                }
                return;
            }
            // endregion

            // region 开始接收IO命令
            //Step 4: receive IO cmd
            // A close that ran while connecting found no channel yet; the session is closed here
            // and no monitor or receiver is started for it.
            if (getExecutor(this).isShutdown()) {
                closeSession(this);
                return;
            }
            // The monitor is bound to the IOTC session id, while the IO receiver is bound to the
            // AV channel.
            int netModeThreadSid = getSessionId();
            netModeThread = new Thread(new NetModeMonitor(netModeThreadSid, new NetModeForwarder(this)), "CheckNetModeTask");
            netModeThread.start();//用完 interrupt()
            // Without a data receiver no IO receive thread is started, so replies must be read
            // some other way, as RequestingSession does.
            if (dataReceiver != null) {
                ioReceiver = new IoReceiveThread(channelId, this);
                ioReceiver.start();
            } else {
                Log.w(tag, "不启用接收响应数据");
            }
            // endregion
        });

    }

    @Override
    public void onIoCtrlReceived(int channelId, int ioCtrlType, byte[] data) {
        Log.d(tag, "IOReceive :" + channelId + " ,ioCtrl=" + Integer.toString(ioCtrlType, 16) + " ,data size = " + data.length);
        switch (ioCtrlType) {
            case 511:
                Log.i(logTag, "视频开始播放");
                break;
            case 767:// stopVideo 停止视频时，收到 0x02FF =767
                Log.i(logTag, "视频停止");
                break;
            case 768:// startAudio 开始音频时，收到 0x0300 =768 开始音频ok
                Log.i(logTag, "音频开始播放");
                break;
            case 769:// stopAudio 停止音频时，收到 0x0301 =769

                Log.i(logTag, "音频停止");
                break;
            case 801:// setVideoQuality()命令 成功，收到 0x0321 =801
                Log.i(logTag, "设置视频质量OK ");

                // Type 801 restarts the stream: stop then start, both sent from the receiver
                // thread with their results ignored.
                stopVideo();
                startVideo();
                break;
            case 849:// stopSpeak() 停止讲话
                Log.i(logTag, "停止讲话");
                break;
            case 848:// startSpeak()
                Log.i(logTag, "开始讲话(录音)" );
                break;
            default:
                // Every type not listed above is passed with its payload to dataReceiver.
                if (dataReceiver != null) {
                    dataReceiver.onDataReceived(ioCtrlType, data);
                }
                break;
        }
    }

    @Override
    public void onError(int channelId, int errorCode) {
        Log.e(tag, "onIOCtrlError " + errorCode);
    }

    @Override
    public void onDeviceOffline(int reason) {
        // callback is null until the connect task has run.
        if (callback != null) callback.onOffline();
    }

    public final int sendIOCtrl(int channelId, int ioCtrlType, byte[] data, int size) {
        return AVAPIs.avSendIOCtrl(channelId, ioCtrlType, data, size);
    }

    // endregion

    // region ==================================================发送请求命令======================================================================

    public final boolean startVideo() {
        // Eight zero bytes are sent as the payload; success only means the send returned a
        // non-negative result.
        byte[] data = new byte[8];
        int sendIOResult = sendIOCtrl(channelId, 511, data, data.length);
        if (sendIOResult < 0) {
            Log.e(tag, "startVideo Err: " + sendIOResult);
            return false;
        }
        return true;
    }

    public final boolean stopVideo() {
        byte[] data = new byte[8];
        int sendIOResult = sendIOCtrl(channelId, 767, data, data.length);
        if (sendIOResult < 0) {
            Log.e(tag, "停止接收视频指令发送失败！" + sendIOResult);
            return false;
        }
        Log.i(tag, "停止接收视频指令发送成功！");
        return true;
    }

    public final void stopAudio() {
        // Nothing is sent when no audio thread was started.
        if (audioThread != null) {
            // The stop command is queued on the executor while the thread is interrupted right
            // away, without waiting for the send.
            submitTask(new Runnable() {
                @Override
                public void run() {
                    byte[] bytes = new byte[8];
                    int num = sendIOCtrl(channelId, 769, bytes, bytes.length);
                    if (num < 0) {
                        Log.e(tag, "stopAudio Err");
                        Log.e(tag, "停止接收音频指令发送失败！:" + num);

                    } else
                        Log.i(tag, "停止接收音频指令发送成功！");
                }
            });
            try {
                if (audioThread != null)
                    audioThread.interrupt();
                audioThread = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public final void stopSpeak() {
        // As in stopAudio, type 849 is queued and the speak thread is interrupted without waiting
        // for the send.
        if (speakThread != null) {
            submitTask(new Runnable() {
                @Override
                public void run() {
                    byte[] bytes = new byte[8];
                    int num = sendIOCtrl(channelId, 849, bytes, bytes.length);
                    if (num < 0) {
                        Log.e(tag, "停止讲话指令发送失败！:" + num);
                    } else
                        Log.i(tag, "停止讲话指令发送成功！");
                }
            });
            try {
                if (speakThread != null)
                    speakThread.interrupt();
                speakThread = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // endregion

}
