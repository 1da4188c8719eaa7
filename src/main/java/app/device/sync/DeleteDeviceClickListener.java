/*
 * Handles the delete button on the device info screen. It asks for confirmation in an OK/Cancel
 * dialog that names the device. On OK it sends a local broadcast with action
 * "action.delete.device" carrying the device, then finishes the activity; cancel does nothing.
 */
package app.device.sync;

import android.content.Intent;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cn.welsania.puppycam.PuppycamInfoActivity;
import cn.welsania.puppycam.database.PuppycamDevice;

import app.dialog.DialogHelper;

public final class DeleteDeviceClickListener implements View.OnClickListener {
    public final PuppycamInfoActivity activity;

    public DeleteDeviceClickListener(PuppycamInfoActivity puppycamInfoActivity) {
        this.activity = puppycamInfoActivity;
    }

    @Override
    public final void onClick(View view) {
        PuppycamInfoActivity puppycamInfoActivity = this.activity;
        PuppycamDevice device = this.activity.device;
        // With a null device, string concatenation puts the text "null" into the prompt.
        String message = "确定删除【" + (device != null ? device.title : null) + "】 吗？";
        DialogHelper.showOkDialog(puppycamInfoActivity, "删除设备", message, new DialogHelper.OkCancelCallback() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onOk() {
                PuppycamInfoActivity activity = DeleteDeviceClickListener.this.activity;
                Intent intent = new Intent();
                intent.setAction("action.delete.device");
                intent.putExtra("device", activity.device);
                // Only receivers registered through LocalBroadcastManager in this process get this
                // intent.
                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                DeleteDeviceClickListener.this.activity.finish();
            }
        });
    }
}
