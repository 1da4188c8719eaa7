/*
 * Shows a camera's live stream in a FrameLayout that stacks a TextureView, a placeholder image,
 * debug and status text and a spinner. connectCamera builds a CameraSession that calls back into
 * this view, and each callback posts a message code to a Handler backed by IpcamMessageHandler.
 * Once connected, a VideoReceiver thread delivers frames: video goes to the decoder's queue, audio
 * to the player, and both to the recorder when dispatchPackets is set. Decoding runs only while
 * the texture's surface exists, and stream statistics are kept in fields and announced with
 * MSG_WHAT_TELL_DEBUG_INFO.
 */
package cn.welsania.tklive.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.welsania.puppycam.R;
import cn.welsania.tklive.p2p.bean.FramePacket;
import cn.welsania.tklive.p2p.bean.VideoQualityLevel;

import app.core.media.AudioPlayer;
import app.core.media.FrameCallback;
import app.core.media.VideoDecoder;
import app.p2p.camera.session.CameraSession;
import app.p2p.camera.session.DeviceInfoRequestTask;
import app.p2p.camera.session.VideoQualityCheckTask;
import app.p2p.camera.session.VideoQualitySetTask;
import app.camera.stream.Mp4Recorder;
import app.camera.stream.VideoReceiver;
import h.ui.ipcam.IpcamMessageHandler;
import app.core.live.ui.listeners.CustomIOResponseListener;
import app.core.live.ui.listeners.DataReceiver;
import app.core.live.ui.listeners.FeedPlanDataListener;
import app.core.live.ui.listeners.PasswdListener;
import app.core.live.ui.listeners.SettingsListener;
import app.core.live.ui.listeners.VideoQualityListener;

import kotlin.jvm.internal.ClassReference;
import kotlin.jvm.internal.Reflection;

import java.nio.ByteBuffer;
import java.util.Date;

/**
 * 摄像头视频图像显示
 */
public final class IPCamView extends FrameLayout implements TextureView.SurfaceTextureListener, DataReceiver, CameraSession.SessionCallback, FrameCallback, VideoDecoder.FpsListener {
    /**
     * Log tag: the class's simple name, read through Kotlin reflection.
     */
    public final String tag = ((ClassReference) Reflection.getOrCreateKotlinClass(IPCamView.class)).getSimpleName();

    /**
     * Codes put in Message.what and posted to the handler; the status codes come from the session
     * callbacks, the others from first-image and statistics events.
     */
    public static final int MSG_WHAT_STATUS_VIDEO = 200;
    public static final int MSG_WHAT_ERROR = 404;
    public static final int MSG_WHAT_LOST = 405;
    public static final int MSG_WHAT_OFFLINE = 406;

    public static final int MSG_WHAT_IMAGE_FLAG_SHOWN = 500;
    public static final int MSG_WHAT_TELL_DEBUG_INFO = 600;

    /**
     * Both are read from dimension resources in the constructor; margin is the pixel offset
     * truncated to an int, and text sizes are applied in raw pixels.
     */
    public final float textSize;
    public final int margin;
    /**
     * When true, every audio and video packet is also queued to recorder, if one is set.
     */
    public boolean dispatchPackets;

    public PasswdListener passwdListener;
    public SettingsListener settingListener;

    /**
     * One decoder for the view's lifetime; its codec and decode thread are set up each time a
     * texture surface becomes available.
     */
    public final VideoDecoder decoder = new VideoDecoder();
    /**
     * Null before the first connectCamera; quality requests are skipped while it is null.
     */
    public CameraSession connection;
    public Mp4Recorder recorder;
    public AudioPlayer audioPlayer;
    public VideoQualityListener videoQualityListener;
    public FeedPlanDataListener feedPlanDataListener;
    public CustomIOResponseListener customIOResponseListener;

    /**
     * Set the first time a frame, or a key frame, arrives while debugInfo is on; nothing here
     * clears them, so each first-frame log line appears once per view.
     */
    public boolean firstFrameReceived;
    public boolean firstKeyFrameReceived;
    /**
     * Wall-clock milliseconds when onConnected ran; the base for the first-frame and first-image
     * delays.
     */
    public long startTime;

    /**
     * imageDrawn is cleared on connect and on auth failure and set by the next texture update,
     * whose delay from startTime goes into imageShowDelay.
     */
    public boolean imageDrawn;
    public long imageShowDelay;

    /**
     * 显示摄像头实时图像的渲染容器
     */
    public TextureView textureView;
    /** The decoder's output Surface on the current texture; released with the texture. */
    private Surface outputSurface;
    public ImageView imagePreview;
    public TextView tvDebugInfo;
    public TextView tvStatus;
    public ProgressBar progressBar;

    /**
     * -1 means not reported yet; onlineNum, frameNum, fps and kbps come from the stream's packets,
     * decoderFps from the decoder.
     */
    public int onlineNum = -1;
    public int decoderFps = -1;
    public int frameNum;
    public int fps = -1;
    public long kbps = -1;
    /**
     * Byte value of the last level set here, starting as UNKNOWN; only an exact match with MAX
     * makes the next toggle choose MIN.
     */
    public byte qualityLevel = VideoQualityLevel.UNKNOWN.getValue();

    public final Handler handler;
    public boolean debugInfo = true;

    public IPCamView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.textSize = this.getContext().getResources().getDimension(R.dimen.default_text_size);
        this.margin = this.getContext().getResources().getDimensionPixelOffset(R.dimen.default_padding_margin);
        // Handler(Callback) binds to the Looper of the current thread, so messages posted from
        // other threads are handled on the thread that built the view.
        handler = new Handler(new IpcamMessageHandler(this));

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.IPCamView);
        // 0 means no placeholder image was given.
        int placeholder = typedArray.getResourceId(R.styleable.IPCamView_ipcamPlaceholder, 0);
        // The TypedArray is recycled right after the id is read and must not be used afterwards.
        typedArray.recycle();
        setBackgroundColor(Color.BLACK);

        // Children are added bottom to top: texture, preview image, debug text, status text,
        // spinner; a FrameLayout draws later children over earlier ones, so the preview covers the
        // video until it is hidden.
        textureView = new TextureView(context);
        textureView.setSurfaceTextureListener(this);
        FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        fl.gravity = Gravity.CENTER;
        textureView.setLayoutParams(fl);
        addView(textureView);

        this.imagePreview = new ImageView(getContext());
        imagePreview.setImageResource(placeholder);
        imagePreview.setScaleType(ImageView.ScaleType.FIT_XY);
        FrameLayout.LayoutParams imgParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(imagePreview, imgParams);

        this.tvDebugInfo = new TextView(getContext());
        FrameLayout.LayoutParams infoParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        infoParams.gravity = Gravity.END;
        // Debug text sits at the top end corner and the status text mirrors it at the top start
        // corner, both inset by margin plus 10 px.
        infoParams.setMarginEnd(margin + 10);
        infoParams.topMargin = margin;
        tvDebugInfo.setLayoutParams(infoParams);
        tvDebugInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        tvDebugInfo.setTextColor(Color.WHITE);
        // Alpha 0x80, about half transparent, so the video stays visible behind the text.
        tvDebugInfo.setBackgroundColor(Color.parseColor("#80CCCCCC"));
        addView(tvDebugInfo);

        this.tvStatus = new TextView(getContext());
        FrameLayout.LayoutParams tvParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tvParams.gravity = Gravity.START;
        tvParams.setMarginStart(margin + 10);
        tvParams.topMargin = margin;
        tvStatus.setLayoutParams(tvParams);
        tvStatus.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        addView(tvStatus);

        this.progressBar = new ProgressBar(getContext());
        // White tint; SRC_ATOP keeps the spinner's shape and replaces its colour.
        this.progressBar.setIndeterminateTintList(ColorStateList.valueOf(Color.WHITE));
        progressBar.setIndeterminate(true);
        progressBar.setIndeterminateTintMode(PorterDuff.Mode.SRC_ATOP);
        FrameLayout.LayoutParams pbParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        pbParams.gravity = Gravity.CENTER;
        addView(progressBar, pbParams);
    }

    /**
     * Reads the payload that onDataReceived stored under "bytes"; the view argument is not used,
     * and a message without that key gives null.
     */
    public static final byte[] extractBytes(IPCamView view, Message msg) {
        return msg.getData().getByteArray("bytes");
    }

    /**
     * Shows a short toast in the view's context, with the text set after creation.
     */
    public static final void showToast(IPCamView view, String message) {
        Toast toast = Toast.makeText(view.getContext(), null, Toast.LENGTH_SHORT);
        toast.setText(message);
        toast.show();
    }

    public static final TextView getStatusView(IPCamView view) {
        return view.tvStatus;
    }

    /**
     * Each call builds a new session; an earlier one is closed first.
     */
    public final void connectCamera(String uid, String passwd) {
        Log.d(tag, "start connect camera " + uid);
        // The earlier session's IO thread is closed before the field is replaced, since after that
        // nothing here keeps a reference to it.
        if (this.connection != null) {
            this.connection.closeIoThread();
        }
        // The view is passed as the session's callback; the overrides below are what it calls.
        this.connection = new CameraSession(uid, this);
        this.connection.connect(passwd, this);
    }

    /**
     * MAX gives MIN, and any other stored value, MIN or the initial UNKNOWN, gives MAX.
     */
    public final VideoQualityLevel toggleVideoQuality() {
        VideoQualityLevel level;
        if (qualityLevel == VideoQualityLevel.MAX.getValue()) {
            level = VideoQualityLevel.MIN;
        } else {
            VideoQualityLevel.MIN.getValue();
            level = VideoQualityLevel.MAX;
        }
        setVideoQuality(level);
        return level;
    }

    /**
     * Queues a quality query on the session; does nothing before connectCamera.
     */
    public final void requestVideoQuality() {
        if (this.connection != null) {
            this.connection.submitTask(new VideoQualityCheckTask(this.connection));
        }
    }

    /**
     * The level is stored even without a session, so the next toggle is based on it; the set
     * request is queued only when a session exists.
     */
    private void setVideoQuality(VideoQualityLevel level) {
        this.qualityLevel = level.getValue();
        if (this.connection != null) {
            connection.submitTask(new VideoQualitySetTask(connection, level));
        }
    }

    @Override
    public void onDataReceived(int msgWhat, byte[] data) {
        // Packs the payload under the "bytes" key that extractBytes reads and posts it with
        // msgWhat, so it is handled on the handler's thread, not the caller's.
        Bundle bundle = new Bundle();
        bundle.putByteArray("bytes", data);
        Message msg = Message.obtain();
        msg.what = msgWhat;
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    @Override
    public void onConnected() {   // 视频流开启
        // Cleared so the next texture update is timed as this connection's first image.
        imageDrawn = false;
        sendMessageWhat(MSG_WHAT_STATUS_VIDEO);
        CameraSession session = this.connection;
        session.audioSource = this;
        // Threads and requests start only if the session reports itself connected; startTime is
        // set either way.
        if (session.isConnected()) {
            // The receiver reads the session's channel with this view as its frame callback; its
            // thread is stored on the session.
            session.videoReceiver = new VideoReceiver(session.channelId, this);
            Thread thread = new Thread(session.videoReceiver, "VideoInput Thread");
            session.videoThread = thread;
            thread.start();
            // Asks the feeder to stream, to describe itself and to report its video quality.
            session.submitTask(session::startVideo);
            session.submitTask(new DeviceInfoRequestTask(session));
            requestVideoQuality();
        }
        startTime = new Date().getTime();
    }

    @Override
    public void onAuthFailed() {       // 设备错误
        // Cleared so an image after a later successful connect is timed again.
        imageDrawn = false;
        sendMessageWhat(MSG_WHAT_ERROR);
    }

    @Override
    public void onConnectFailed(int errorCode) {   //设备连接中断
        // The error code is not passed on; every failure posts the same MSG_WHAT_LOST.
        sendMessageWhat(MSG_WHAT_LOST);
    }

    @Override
    public void onOffline() {
        sendMessageWhat(MSG_WHAT_OFFLINE);
    }

    /**
     * 帧数通知
     */
    @Override
    public void onFps(int fps) {
        // The decoder's rate; fps keeps the rate the stream's frames report.
        this.decoderFps = fps;
        sendMessageWhat(MSG_WHAT_TELL_DEBUG_INFO);
    }

    /***
     * 解码1帧图像包
     */
    @Override
    public void onVideoFrame(FramePacket packet) {
        try {
            // If add throws, the packet is only logged and skipped for decoding, but it still goes
            // to recording below.
            decoder.queue.add(packet);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (this.dispatchPackets) {
            this.queueForRecording(packet);
        }

        // Everything below is logging and statistics; with debugInfo off, frameNum, fps, kbps and
        // onlineNum stop updating and no debug message is posted here.
        if (!this.debugInfo) return;

        // Example: startTime 10000 ms and the first frame at 10350 ms logs 350 ms.
        if (!this.firstFrameReceived) {
            Log.i(tag, "收到第一个帧(" + packet.getFrameNum() + ")耗时: " + (new Date().getTime() - this.startTime) + " ms");
            this.firstFrameReceived = true;
        }

        // Flag 1 marks a key frame, 2 a motion event and 3 an alarm input event, as the log text
        // says; other values only update the statistics.
        switch (packet.getInfo().getFlags()) {
            case 0x01:  // 关键帧
                if (!this.firstKeyFrameReceived) {
                    Log.i(tag, "收到第一个关键帧(" + packet.getFrameNum() + ")耗时: " + (new Date().getTime() - this.startTime) + " ms");
                    this.firstKeyFrameReceived = true;
                }
                break;
            case 0x02:
                Log.w(tag, "移动侦测(" + packet.getFrameNum() + ")");
                break;
            case 0x03:
                Log.w(tag, "报警IO侦测(" + packet.getFrameNum() + ")");
                break;
        }

        this.frameNum = packet.getFrameNum();
        this.kbps = packet.getKbps();
        this.fps = packet.getFps();
        this.onlineNum = packet.getInfo().getOnlineNum();

        // debug info
        sendMessageWhat(MSG_WHAT_TELL_DEBUG_INFO);
    }

    @Override
    public void onAudioFrame(FramePacket packet) {
        // Audio is written from the caller's thread; without a player it is dropped, though it can
        // still be recorded.
        if (this.audioPlayer != null) {
            this.audioPlayer.write(packet.getData(), 0, packet.getDataSize());
        }
        if (this.dispatchPackets) {
            this.queueForRecording(packet);
        }
    }

    /**
     * A null recorder means no recording, and the packet is silently skipped.
     */
    public final void queueForRecording(FramePacket packet) {
        // As with decoding, a failing add is logged and the packet skipped.
        if (this.recorder != null) {
            try {
                this.recorder.packetQueue.add(packet);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 图像输出Surface建立
     */
    @Override
    public void onSurfaceTextureAvailable(@NonNull SurfaceTexture surface, int width, int height) {
        Log.d(tag, "onSurfaceTextureAvailable: " + width + " * " + height);
        // Kept in a field so onSurfaceTextureDestroyed can release it along with the texture.
        Surface outputSurface = new Surface(surface);
        this.outputSurface = outputSurface;
        // 固定的 H.264 SPS / PPS 参数
        byte[] sps = {
                0x00, 0x00, 0x00, 0x01, 0x27, 0x4D, 0x00, 0x28, (byte) 0xE7, 0x40, 0x3C, 0x01, 0x13, (byte) 0xF2,
                (byte) 0xE0, 0x29, 0x41, 0x41, 0x41, 0x7C, 0x00, 0x00, 0x03, 0x00, 0x04, 0x00, 0x00, 0x03, 0x00,
                0x7A, (byte) 0xC9, 0x00, 0x06, 0x1A, (byte) 0x80, 0x02, 0x49, (byte) 0xFF, (byte) 0xFF, (byte) 0xF0, 0x28
        };
        // SPS and PPS, each with a start code, go into the format as csd-0 and csd-1, so the
        // decoder is set up before any stream data arrives.
        byte[] pps = {0x00, 0x00, 0x00, 0x01, 0x28, (byte) 0xEE, 0x3C, (byte) 0x80};
        try {
            // A codec is created only when the decoder has none; an existing one is configured
            // again on this surface.
            if (decoder.codec == null) {
                decoder.codec = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
            }
            if (decoder.codec != null) {
                // Fixed 1280 x 720 format; the size the texture reports is only logged.
                MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1280, 720);
                format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible);
                format.setByteBuffer("csd-0", ByteBuffer.wrap(sps));
                format.setByteBuffer("csd-1", ByteBuffer.wrap(pps));
                // The Surface is the output, so decoded frames render straight into the
                // TextureView.
                decoder.codec.configure(format, outputSurface, null, 0);
            }
        } catch (Exception e) {
            // If creation or configure fails, the codec is not started and no frame is decoded.
            e.printStackTrace();
            return;
        }
        decoder.listener = IPCamView.this;
        MediaCodec codec = decoder.codec;
        if (codec != null) {
            // start must follow configure, and the input buffers are read only after start.
            codec.start();
            decoder.inputBuffers = decoder.codec.getInputBuffers();
            // stopped is cleared before the thread starts so its loop runs.
            decoder.stopped = false;
            Thread thread = new Thread(decoder.new DecodeLoop(), "解码线程");
            decoder.worker = thread;
            thread.start();
        }
    }

    /**
     * 尺寸有变化
     */
    @Override
    public void onSurfaceTextureSizeChanged(@NonNull SurfaceTexture surface, int width, int height) {
        // Size changes are only logged; the codec keeps its fixed format.
        Log.d(tag, "onSurfaceTextureSizeChanged: " + width + " * " + height);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(@NonNull SurfaceTexture surface) {
        Log.d(tag, "onSurfaceTextureDestroyed.");
        // Released in order: texture, decoder, then the Surface built on the texture.
        surface.release();
        decoder.release();
        if (outputSurface != null) {
            outputSurface.release();
        }
        return false;       // 返回false，SurfaceTexture由本地代码负责释放
    }

    /**
     * 图像更新，
     */
    @Override
    public void onSurfaceTextureUpdated(@NonNull SurfaceTexture surface) {
        // Only the first update after a connect counts: startTime 10000 and an update at 10800
        // give imageShowDelay 800 ms.
        if (!imageDrawn) {
            imageDrawn = true;
            imageShowDelay = new Date().getTime() - startTime;
            Log.d(tag, "onSurfaceTextureUpdated-> 已出图像 ，耗时:" + imageShowDelay + " (ms) ,已收到第" + this.frameNum + " 帧");
            sendMessageWhat(MSG_WHAT_IMAGE_FLAG_SHOWN);
        }
    }

    public final void sendMessageWhat(int what) {
        Message msg = Message.obtain();
        msg.what = what;
        handler.sendMessage(msg);
    }

    public final void setVideoQualityListener(VideoQualityListener videoQualityListener) {
        this.videoQualityListener = videoQualityListener;
    }

    public final VideoQualityListener getVideoQualityListener() {
        return this.videoQualityListener;
    }

    public final void setPasswdListener(PasswdListener passwdListener) {
        this.passwdListener = passwdListener;
    }

    public final PasswdListener getPasswdListener() {
        return this.passwdListener;
    }

    public final void setSettingListener(SettingsListener settingListener) {
        this.settingListener = settingListener;
    }

    public final SettingsListener getSettingListener() {
        return this.settingListener;
    }

    public final FeedPlanDataListener getFeedPlanDataListener() {
        return this.feedPlanDataListener;
    }

    public final void setFeedPlanDataListener(FeedPlanDataListener feedPlanDataListener) {
        this.feedPlanDataListener = feedPlanDataListener;
    }

    /**
     * False turns off the first-frame logs and the statistics updates in onVideoFrame.
     */
    public final void setDebugInfo(boolean debugInfo) {
        this.debugInfo = debugInfo;
    }

    public final float getTextSize() {
        return this.textSize;
    }

    public final int getMargin() {
        return this.margin;
    }

    public final CustomIOResponseListener getCustomIOResponseListener() {
        return this.customIOResponseListener;
    }

    public final void setCustomIOResponseListener(CustomIOResponseListener customIOResponseListener) {
        this.customIOResponseListener = customIOResponseListener;
    }

    public final void setImagePreview(int imagePreviewId) {
        this.imagePreview.setImageResource(imagePreviewId);
    }
}
