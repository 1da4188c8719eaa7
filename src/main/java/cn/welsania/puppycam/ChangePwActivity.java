/*
 * Lets the user change the device password. okBtnClick validates the three fields, shows a shared
 * wait dialog and starts a password-change coroutine on the IO dispatcher. Result codes reach the
 * main thread as handler messages, and postResult is one way in. The handler closes the wait
 * dialog, then either reports an error or stores the new password on the device, broadcasts the
 * updated device and finishes. The device comes from the launching intent, and without it the
 * screen closes at once.
 */
package cn.welsania.puppycam;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.device.sync.LightStatusIconsActivity;
import app.device.sync.ChangePasswordCoroutine;
import app.dialog.SharedDialogHolder;

import cn.welsania.puppycam.database.PuppycamDevice;

import java.util.HashMap;
import java.util.Objects;

import kotlin.jvm.internal.Intrinsics;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.GlobalScope;

public final class ChangePwActivity extends LightStatusIconsActivity {
    public final String tag = ChangePwActivity.class.getSimpleName();
    /**
     * The handler is built while the activity is constructed on the main thread, so this callback
     * runs there and may touch views and dialogs. Codes -1 and 0 show an error toast and keep the
     * screen open, code 1 applies the new password, and any other code is ignored. Every branch
     * returns false.
     */
    public final Handler handler = new Handler(new Handler.Callback() {
        @Override
        public final boolean handleMessage(Message message) {
            Intrinsics.checkNotNullParameter(message, "it");
            // The wait dialog is dismissed and the shared slot cleared before any branch runs, so
            // the next OK click builds a fresh dialog.
            AlertDialog dialog = SharedDialogHolder.dialog;
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            SharedDialogHolder.dialog = null;
            int i = message.what;
            ChangePwActivity activity;
            String str;
            if (i != -1) {
                if (i != 0) {
                    if (i != 1) {
                        return false;
                    }
                    // Code 1 needs message.obj to carry the new password. Its toString() replaces
                    // the password of the device held by this screen, if there is one.
                    PuppycamDevice puppycamDevice = ChangePwActivity.this.device;
                    if (puppycamDevice != null) {
                        String newPassword = message.obj.toString();
                        Intrinsics.checkNotNullParameter(newPassword, "<set-?>");
                        puppycamDevice.password = newPassword;
                    }
                    ChangePwActivity changePwActivity = ChangePwActivity.this;
                    Objects.requireNonNull(changePwActivity);
                    // This local broadcast carries the updated device, so receivers registered for
                    // this action inside the app get the new password.
                    Intent intent = new Intent();
                    intent.setAction("action.update.password");
                    intent.putExtra("device", changePwActivity.device);
                    LocalBroadcastManager.getInstance(changePwActivity).sendBroadcast(intent);
                    ChangePwActivity changePwActivity1 = ChangePwActivity.this;
                    Intrinsics.checkNotNullParameter("\u5bc6\u7801\u5df2\u66f4\u65b0", "msg");
                    Toast toast = Toast.makeText(changePwActivity1, null, Toast.LENGTH_SHORT);
                    toast.setText("\u5bc6\u7801\u5df2\u66f4\u65b0");
                    toast.show();
                    ChangePwActivity.this.finish();
                    return false;
                }
                // Code 0 selects the old-password error and -1 the device-connection error. Both
                // use the toast below.
                activity = ChangePwActivity.this;
                str = "旧密码不正确";
            } else {
                activity = ChangePwActivity.this;
                str = "设备连接错误";
            }
            Intrinsics.checkNotNullParameter(str, "msg");
            Toast toast = Toast.makeText(activity, null, Toast.LENGTH_SHORT);
            toast.setText(str);
            toast.show();
            return false;
        }
    });
    /**
     * The device is read from the launching intent in onCreate, and a missing extra finishes the
     * activity.
     */
    public PuppycamDevice device;
    public HashMap viewCache;

    /* Hands a change-password result code (-1, 0 or 1) to the UI handler. */
    public static final void postResult(ChangePwActivity activity, int what) {
        Handler handler = activity.handler;
        // Message.obtain may reuse a pooled message. Only what is set here, so obj is left empty.
        Message message = Message.obtain();
        message.what = what;
        handler.sendMessage(message);
    }

    /**
     * Returns the view for id i from a lazily created map and calls findViewById only on a miss. A
     * null lookup is cached as null, so it is repeated on the next call.
     */
    public View findCachedViewById(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(i));
        if (view != null) {
            return view;
        }
        View findViewById = findViewById(i);
        this.viewCache.put(Integer.valueOf(i), findViewById);
        return findViewById;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_change_pw);
        ConstraintLayout constraintLayout = (ConstraintLayout) findCachedViewById(R.id.container);
        Intrinsics.checkNotNullExpressionValue(constraintLayout, "container");
        createControllerInsets(constraintLayout);
        setupToolbar("修改密码");
        // The device arrives as a Parcelable extra under "device". Without it the screen logs,
        // toasts and finishes before any input is accepted.
        this.device = (PuppycamDevice) getIntent().getParcelableExtra("device");
        if (this.device == null) {
            Log.e(this.tag, "get device is null");
            Intrinsics.checkNotNullParameter("\u7a0b\u5e8f\u53d1\u751f\u672a\u77e5\u9519\u8bef\uff0c\u4e3b\u52a8\u9000\u51fa", "msg");
            Toast toast = Toast.makeText(this, null, Toast.LENGTH_SHORT);
            toast.setText("\u7a0b\u5e8f\u53d1\u751f\u672a\u77e5\u9519\u8bef\uff0c\u4e3b\u52a8\u9000\u51fa");
            toast.show();
            finish();
            return;
        }
    }

    /**
     * Handles the OK button. Checks run in order and stop at the first failure with a toast: old
     * password empty, old password outside 8 to 32 characters, new or confirm field empty, the two
     * new entries differ, new password longer than 32. For example, an old password of 7
     * characters fails the second check, while one of 8 moves on.
     */
    public final void okBtnClick(View view) {
        Intrinsics.checkNotNullParameter(view, "view");
        EditText editText = (EditText) findCachedViewById(R.id.editOld);
        Intrinsics.checkNotNullExpressionValue(editText, "editOld");
        String oldPassword = editText.getText().toString();
        if (TextUtils.isEmpty(oldPassword)) {
            Intrinsics.checkNotNullParameter("\u65e7\u5bc6\u7801\u4e0d\u80fd\u4e3a\u7a7a", "msg");
            Toast toast = Toast.makeText(this, null, Toast.LENGTH_SHORT);
            toast.setText("\u65e7\u5bc6\u7801\u4e0d\u80fd\u4e3a\u7a7a");
            toast.show();
        } else if (oldPassword.length() < 8 || oldPassword.length() > 32) {
            String string = getString(R.string.password_lenght_limit);
            Intrinsics.checkNotNullExpressionValue(string, "getString(R.string.password_lenght_limit)");
            Intrinsics.checkNotNullParameter(string, "msg");
            Toast makeText = Toast.makeText(this, null, Toast.LENGTH_SHORT);
            makeText.setText(string);
            makeText.show();
        } else {
            EditText editText2 = (EditText) findCachedViewById(R.id.editPasswd);
            Intrinsics.checkNotNullExpressionValue(editText2, "editPasswd");
            String newPassword = editText2.getText().toString();
            EditText editText3 = (EditText) findCachedViewById(R.id.editPasswd2);
            Intrinsics.checkNotNullExpressionValue(editText3, "editPasswd2");
            String confirmPassword = editText3.getText().toString();
            if (TextUtils.isEmpty(newPassword) || TextUtils.isEmpty(confirmPassword)) {
                Intrinsics.checkNotNullParameter("\u65b0\u5bc6\u7801\u4e0d\u80fd\u4e3a\u7a7a", "msg");
                Toast toast = Toast.makeText(this, null, Toast.LENGTH_SHORT);
                toast.setText("\u65b0\u5bc6\u7801\u4e0d\u80fd\u4e3a\u7a7a");
                toast.show();
            } else if (!Intrinsics.areEqual(newPassword, confirmPassword)) {
                Intrinsics.checkNotNullParameter("\u65b0\u5bc6\u7801\u4e24\u6b21\u8f93\u5165\u4e0d\u4e00\u81f4", "msg");
                Toast toast = Toast.makeText(this, null, Toast.LENGTH_SHORT);
                toast.setText("\u65b0\u5bc6\u7801\u4e24\u6b21\u8f93\u5165\u4e0d\u4e00\u81f4");
                toast.show();
            } else if (newPassword.length() > 32) {
                Intrinsics.checkNotNullParameter("\u65b0\u5bc6\u7801\u8f93\u5165\u592a\u957f", "msg");
                Toast toast = Toast.makeText(this, null, Toast.LENGTH_SHORT);
                toast.setText("\u65b0\u5bc6\u7801\u8f93\u5165\u592a\u957f");
                toast.show();
            } else {
                // The wait dialog lives in a static holder and is created only while that slot is
                // empty. The user cannot cancel it, so it stays up until the handler dismisses it.
                if (SharedDialogHolder.dialog == null) {
                    View inflate = LayoutInflater.from(this).inflate(R.layout.dialog_wait, null);
                    ((ImageView) inflate.findViewById(R.id.gradient)).startAnimation(AnimationUtils.loadAnimation(this, R.anim.anim_rotate_repeat));
                    AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogTransNoTitle);
                    builder.setView(inflate);
                    builder.setCancelable(false);
                    builder.setCancelable(false);
                    SharedDialogHolder.dialog = builder.create();
                }
                Dialog dialog3 = SharedDialogHolder.dialog;
                if (dialog3 != null && !dialog3.isShowing()) {
                    dialog3.show();
                }
                // The change runs in GlobalScope on the IO dispatcher, off the main thread, with
                // the old and new passwords captured at click time.
                BuildersKt.launch(GlobalScope.INSTANCE, Dispatchers.getIO(), CoroutineStart.DEFAULT, (scope, cont) -> new ChangePasswordCoroutine(this, oldPassword, newPassword).run(cont));
            }
        }
    }
}
