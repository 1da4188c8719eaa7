/*
 * Each message updates the debug overlay's visibility first, then switches on what. Connection
 * status codes set the status text and spinner. IO types 803, 817, 32835 and 32801 are decoded for
 * their own listener or toast. Any other what goes raw to customIOResponseListener. Every branch
 * returns true, so the handler never passes a message on.
 */
package h.ui.ipcam;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import app.p2p.camera.session.CameraSession;
import cn.welsania.tklive.p2p.bean.DeviceInfo;
import cn.welsania.tklive.p2p.bean.FeedData;
import cn.welsania.tklive.p2p.bean.VideoQualityData;
import cn.welsania.tklive.views.IPCamView;

/**
 * Runs IPCamView's messages on the main thread: the status codes update the overlays, and IO
 * responses (what = their IO type) go to the view's listeners.
 */
public final class IpcamMessageHandler implements Handler.Callback {

    public final IPCamView view;

    public IpcamMessageHandler(IPCamView view) {
        this.view = view;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // The overlay's visibility is re-read on each message, so turning debugInfo on or off
        // shows up with the next message.
        view.tvDebugInfo.setVisibility(view.debugInfo ? View.VISIBLE : View.GONE);
        switch (msg.what) {
            case IPCamView.MSG_WHAT_STATUS_VIDEO:
                showStatus("连接成功，正在加载视频…", true);
                break;
            case IPCamView.MSG_WHAT_ERROR:
                showStatus("密码错误", false);
                // The listener is optional; without one, only the status text changes.
                if (view.passwdListener != null) view.passwdListener.onPasswordRequested();
                break;
            case IPCamView.MSG_WHAT_LOST:
                showStatus("连接失败", false);
                break;
            case IPCamView.MSG_WHAT_OFFLINE:
                showStatus("设备离线", false);
                break;
            case IPCamView.MSG_WHAT_IMAGE_FLAG_SHOWN:
                // Once the first image is shown, the status text is cleared, the spinner is
                // hidden, and the preview gives way to the video.
                showStatus("", false);
                view.imagePreview.setVisibility(View.GONE);
                break;
            case IPCamView.MSG_WHAT_TELL_DEBUG_INFO:
                CameraSession session = view.connection;
                // With no session, the network field is left blank while the counters are still
                // shown.
                view.tvDebugInfo.setText("网络: " + (session != null ? session.netMode : "") + "  在线: " + view.onlineNum
                        + "\n帧: " + view.frameNum + "  " + view.fps + " fps  " + view.kbps + " kbps"
                        + "\n解码: " + view.decoderFps + " fps  出图: " + view.imageShowDelay + " ms");
                break;
            case 803: {
                byte quality = new VideoQualityData(IPCamView.extractBytes(view, msg)).getQuality();
                // The level is stored on the view before the listener is told, so the listener can
                // read it back.
                view.qualityLevel = quality;
                if (view.videoQualityListener != null) view.videoQualityListener.onVideoQualityChanged(quality);
                break;
            }
            case 817:
                if (view.settingListener != null)
                    view.settingListener.onDeviceInfoReceived(DeviceInfo.CREATOR.of(IPCamView.extractBytes(view, msg)));
                break;
            case 32835:
                if (view.feedPlanDataListener != null)
                    view.feedPlanDataListener.onFeedPlanReceived(IPCamView.extractBytes(view, msg));
                break;
            case 32801:
                // The toast text depends only on whether the reply parses as success.
                IPCamView.showToast(view, FeedData.Companion.parseRespSuccess(IPCamView.extractBytes(view, msg)) ? "喂食成功" : "喂食失败");
                break;
            default:
                // This default also catches any status code not listed above, not only IO replies.
                if (view.customIOResponseListener != null)
                    view.customIOResponseListener.onCustomIOResponse(msg.what, IPCamView.extractBytes(view, msg));
                break;
        }
        return true;
    }

    /** Status text on top; the spinner shows only while the video is still loading. */
    private void showStatus(String text, boolean loading) {
        IPCamView.getStatusView(view).setText(text);
        view.progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
    }
}
