/*
 * Starts AP network setup once both location permissions are granted. It then moves the screen to
 * step two and stores a new ApConnectPresenter on the activity. Without the permissions it shows a
 * dialog: OK requests both permissions, and cancel closes the screen.
 */
package app.device.sync;

import android.app.Activity;
import android.view.View;

import cn.welsania.puppycam.NetConfigAPActivity;
import cn.welsania.puppycam.R;

import app.dialog.DialogHelper;
import app.wifi.setup.ApConnectPresenter;

import androidx.core.content.ContextCompat;

public final class LocationPermissionClickListener implements View.OnClickListener {
    public final NetConfigAPActivity activity;

    public LocationPermissionClickListener(NetConfigAPActivity netConfigAPActivity) {
        this.activity = netConfigAPActivity;
    }

    @Override
    public final void onClick(View view) {
        // checkSelfPermission returns 0 when a permission is granted and -1 when it is denied, so
        // one denied permission sums to -1 and two sum to -2.
        int finePermission = ContextCompat.checkSelfPermission(this.activity, "android.permission.ACCESS_FINE_LOCATION");
        // The sum is 0 only when both location permissions are granted
        int permissionSum = ContextCompat.checkSelfPermission(this.activity, "android.permission.ACCESS_COARSE_LOCATION") + finePermission;
        NetConfigAPActivity netConfigAPActivity = this.activity;
        if (permissionSum != 0) {
            String string = netConfigAPActivity.getString(R.string.location_permission_miss_message);
            DialogHelper.showPermissionDialog(netConfigAPActivity, string, new DialogHelper.OkCancelCallback() {
                @Override
                public void onCancel() {
                    LocationPermissionClickListener.this.activity.finish();
                }

                @Override
                public void onOk() {
                    Activity activity = LocationPermissionClickListener.this.activity;
                    // 902 is the request code that comes back with the answer in the activity's
                    // onRequestPermissionsResult; this listener does not retry on its own.
                    activity.requestPermissions(new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"}, 902);
                }
            });
            // Returning here keeps setup from starting until the permissions are granted.
            return;
        }
        netConfigAPActivity.showStep2();
        netConfigAPActivity.netConfigHelper = new ApConnectPresenter(netConfigAPActivity, "AKIPC_", netConfigAPActivity);
        this.activity.showStep2();
    }
}
