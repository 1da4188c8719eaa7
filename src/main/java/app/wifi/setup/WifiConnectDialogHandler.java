/*
 * Runs a password-prompted connection to a device found on the LAN and reports the outcome in the
 * UI. The constructor shows the password prompt. onPasswordEntered stores the password, shows a
 * wait dialog kept in the static SharedDialogHolder.dialog and connects with this object as the
 * session callback. Session callbacks post codes 6, 40 or 42 to a Handler, which dismisses the
 * wait dialog and then returns the device to the activity, asks for the password again, or shows
 * an error toast.
 */
package app.wifi.setup;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import cn.welsania.puppycam.LanDeviceConfigDialog;
import cn.welsania.puppycam.R;
import cn.welsania.puppycam.database.PuppycamDevice;
import cn.welsania.tklive.data.LanSearchDevice;

import app.dialog.DialogHelper;
import app.dialog.SharedDialogHolder;
import app.p2p.camera.session.CameraSession;
import app.p2p.camera.session.RequestingSession;

import kotlin.jvm.internal.Intrinsics;

public abstract class WifiConnectDialogHandler implements DialogHelper.PasswordCallback, CameraSession.SessionCallback {

    public final LanSearchDevice lanDevice;
    public final Context context;

    public final String tag;
    public final RequestingSession connector;
    public final Handler handler;

    public WifiConnectDialogHandler(final LanSearchDevice lanDevice, final Context context) {
        this.lanDevice = lanDevice;
        this.context = context;
        // Log tag is the runtime subclass's class name.
        this.tag = getClass().getName();
        this.connector = new RequestingSession(lanDevice.getDeviceId());

        // Runs before handler is assigned; sendMessage needs handler, so nothing on this path may
        // post a message.
        showPasswordDialog();

        // Handler(Callback) binds to the constructing thread's Looper, so the constructor must run
        // on a thread that has one, and the cases below run on that thread, where dialogs and
        // toasts can be touched.
        this.handler = new Handler(new Handler.Callback() {
            @Override
            public final boolean handleMessage(final Message it) {
                switch (it.what) {
                    case 6: {
                        WifiConnectDialogHandler.dismissDialog(WifiConnectDialogHandler.this);
                        final WifiConnectDialogHandler dialogHandler = WifiConnectDialogHandler.this;
                        final LanSearchDevice lanDevice = dialogHandler.lanDevice;
                        // Message 6 assumes this object is a LanDeviceConfigDialog; any other
                        // subclass throws here.
                        final LanDeviceConfigDialog wrapper = (LanDeviceConfigDialog) dialogHandler;

                        final Activity activity = wrapper.listener.activity;
                        // Without a password nothing is returned and the activity stays open, with
                        // the wait dialog already dismissed.
                        if (lanDevice.getPassword() != null) {
                            final Intent intent = new Intent();

                            final String title = lanDevice.getTitle();
                            final String deviceId = lanDevice.getDeviceId();
                            final String password = lanDevice.getPassword();
                            Intrinsics.checkNotNull(password);
                            intent.putExtra("device", new PuppycamDevice(title, deviceId, password));

                            // The result is RESULT_OK, and the intent carries the new
                            // device under the key "device".
                            activity.setResult(Activity.RESULT_OK, intent);
                            activity.finish();
                        }
                        break;
                    }
                    case 40: {
                        WifiConnectDialogHandler.dismissDialog(WifiConnectDialogHandler.this);
                        final Toast toast = Toast.makeText(WifiConnectDialogHandler.this.context, null, Toast.LENGTH_SHORT);
                        toast.setText("密码错误");
                        toast.show();
                        // After a wrong password the prompt is shown again, so the user can retry
                        // with the same device and connector.
                        WifiConnectDialogHandler.this.showPasswordDialog();
                        break;
                    }
                    case 42: {
                        WifiConnectDialogHandler.dismissDialog(WifiConnectDialogHandler.this);
                        final Toast toast = Toast.makeText(WifiConnectDialogHandler.this.context, null, Toast.LENGTH_SHORT);
                        toast.setText("发生未知错误，请重新再试");
                        toast.show();
                        break;
                    }
                }
                // Returning false lets the Handler also run its own handleMessage, which does
                // nothing for a plain Handler.
                return false;
            }
        });
    }

    /**
     * Queues the code on the handler's Looper thread, where the switch above acts on it;
     * message.obj is always null.
     */
    public final void sendMessage(final int what, final Object obj) {
        final Message message = Message.obtain();
        message.what = what;
        message.obj = null;
        handler.sendMessage(message);
    }

    @Override
    public void onPasswordEntered(final String password) {
        // A null or empty password reopens the prompt instead of connecting.
        if (!TextUtils.isEmpty(password)) {
            lanDevice.setPassword(password);
            // A wait dialog is built only when none is held yet, and an existing one is reused; a
            // null context leaves the holder null, so no dialog is shown.
            if (SharedDialogHolder.dialog == null) {
                AlertDialog.Builder builder = null;
                final Context context = this.context;
                if (context != null) {
                    final View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_wait, null);
                    ImageView gradientView = ((ImageView) dialogView.findViewById(R.id.gradient));
                    gradientView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.anim_rotate_repeat));
                    builder = new AlertDialog.Builder(context, R.style.DialogTransNoTitle);
                    builder.setView(dialogView);
                    builder.setCancelable(false);
                }

                AlertDialog dialog = null;
                if (builder != null) {
                    builder.setCancelable(false);
                    dialog = builder.create();
                }
                SharedDialogHolder.dialog = dialog;
            }
            final Dialog sharedDialog = SharedDialogHolder.dialog;
            // Shows the dialog only when it is not already visible.
            if ((sharedDialog != null) && (!sharedDialog.isShowing())) {
                sharedDialog.show();
            }
            Log.d(tag, "connect ap device");
            // Connects with the entered password; the outcome comes back through the
            // SessionCallback methods below.
            connector.connect(password, this);
        } else {
            showPasswordDialog();
        }
    }

    /**
     * Dismisses the shared wait dialog if it is visible and always clears the holder, so the next
     * onPasswordEntered builds a new one.
     */
    public static final void dismissDialog(final WifiConnectDialogHandler dialogHandler) {
        final AlertDialog dialog = SharedDialogHolder.dialog;
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        SharedDialogHolder.dialog = null;
    }

    public final void showPasswordDialog() {
        Log.d(tag, "show Password Dialog");
        DialogHelper.showPasswordDialog(context, this);
    }

    @Override
    public void onCancel() {
        // Cancelling the password prompt does nothing, and no connection is started.
        return;
    }

    @Override
    public void onConnectFailed(final int reason) {
        connector.closeIoThread();
        sendMessage(42, null);
    }

    @Override
    public void onConnected() {
        // Success posts 6 before closing the IO thread, the reverse of the order on the failure
        // paths.
        sendMessage(6, null);
        connector.closeIoThread();
    }

    @Override
    public void onAuthFailed() {
        Log.e(tag, "密码错误！");
        sendMessage(40, null);
    }

    @Override
    public void onOffline() {
        connector.closeIoThread();
        sendMessage(42, null);
    }
}
