package app.device.ui;

public interface SwitchListener {
    /**
     * Switch的状态修改后回调
     * @param position 当前项所在位置
     */
    void onSwitchChanged(int position);
}
