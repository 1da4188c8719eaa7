package app.core.live.ui.listeners;

import cn.welsania.tklive.p2p.bean.DeviceInfo;

/**
 * Device information, configuration and setting changes coming from the feeder.
 */
public interface SettingsListener {
    void onDeviceInfoReceived(DeviceInfo info);

    void onConfigReceived(String config);

    /**
     * Carries only the new on or off value, not which setting changed.
     */
    void onSettingChanged(boolean value);

    void onStreamClosed();
}
