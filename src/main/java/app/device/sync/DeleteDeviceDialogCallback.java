/*
 * Confirmation callback for deleting a device from the main list. OK hands the captured activity
 * and device to MainListActivity.deleteDevice, and cancel does nothing.
 */
package app.device.sync;

import cn.welsania.puppycam.MainListActivity;
import cn.welsania.puppycam.database.PuppycamDevice;

import app.dialog.DialogHelper;

public final class DeleteDeviceDialogCallback implements DialogHelper.OkCancelCallback {
    public final MainListActivity activity;
    public final PuppycamDevice device;

    @Override
    public void onCancel() {
    }

    public DeleteDeviceDialogCallback(MainListActivity mainListActivity, PuppycamDevice puppycamDevice) {
        this.activity = mainListActivity;
        this.device = puppycamDevice;
    }

    @Override
    public void onOk() {
        MainListActivity.deleteDevice(this.activity, this.device);
    }
}
