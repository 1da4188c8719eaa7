/*
 * Opens a rename dialog for the device on the info screen. It inflates a custom input layout and
 * wires OK, cancel, back-cancel and dismiss to the shared input listeners. It then widens the
 * window and focuses the text field after a short delay. The entered text reaches onInput, which
 * launches PuppycamUpdateCoroutine on the main dispatcher with the activity and the new name.
 */
package app.device.sync;

import android.content.res.Resources;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import cn.welsania.puppycam.PuppycamInfoActivity;
import cn.welsania.puppycam.R;

import app.dialog.CancelInputListener;
import app.dialog.ClearInputListener;
import app.dialog.DialogHelper;
import app.dialog.InputConfirmListener;
import app.dialog.SubmitPromptListener;

import app.util.EditTextFocusRunnable;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.GlobalScope;

public final class RenameDeviceClickListener implements View.OnClickListener {
    public final PuppycamInfoActivity activity;

    public RenameDeviceClickListener(PuppycamInfoActivity puppycamInfoActivity) {
        this.activity = puppycamInfoActivity;
    }

    @Override
    public final void onClick(View view) {
        PuppycamInfoActivity context = this.activity;
        // onConfirm is empty, so only onInput acts; the listeners below are given this callback
        // and call it.
        DialogHelper.InputCallback callback = new DialogHelper.InputCallback() {
            @Override
            public void onConfirm() {
            }

            @Override
            public void onInput(String text) {
                PuppycamInfoActivity activity = RenameDeviceClickListener.this.activity;
                GlobalScope scope = GlobalScope.INSTANCE;
                CoroutineDispatcher dispatcher = Dispatchers.getDefault();
                // GlobalScope ties the update to the process rather than the activity, so it keeps
                // running if the screen closes.
                BuildersKt.launch(scope, Dispatchers.getMain(), CoroutineStart.DEFAULT, (s, cont) -> new PuppycamUpdateCoroutine(activity, text).run(cont));
            }
        };
        String title = "修改名称";
        String hint = "请输入新的设备名称";
        // A null context skips the dialog entirely, so nothing is shown.
        if (context != null) {
            View inflate = LayoutInflater.from(context).inflate(R.layout.dialog_input_text, null);
            TextView textView = (TextView) inflate.findViewById(R.id.tvTitle);
            textView.setText(title);
            Button okButton = (Button) inflate.findViewById(R.id.btnOK);
            Button cancelButton = (Button) inflate.findViewById(R.id.btnCancel);
            EditText editText = (EditText) inflate.findViewById(R.id.editText);
            editText.setHint(hint);
            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.DialogTransNoTitle);
            builder.setView(inflate);
            builder.setOnCancelListener(new CancelInputListener(context, title, hint, false, null, callback));
            builder.setOnDismissListener(new ClearInputListener(editText));
            AlertDialog dialog = builder.create();
            okButton.setOnClickListener(new SubmitPromptListener(editText, dialog, context, title, hint, false, null, callback));
            cancelButton.setOnClickListener(new InputConfirmListener(dialog, context, title, hint, false, null, callback));
            // The width and padding changes below are applied after show(), to the window that is
            // now showing.
            dialog.show();
            Resources resources = context.getResources();
            // 40dp horizontal padding converted to pixels
            int padding = (int) ((40 * resources.getDisplayMetrics().density) + 0.5f);
            Window window = dialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams attributes = window.getAttributes();
                // MATCH_PARENT, so the dialog spans the screen width less the padding on
                // each side.
                attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
                window.setAttributes(attributes);
                window.getDecorView().setPadding(padding, 0, padding, 0);
            }
            // The 200 ms delay lets the dialog finish showing before the field takes focus; new
            // Handler() uses the calling thread's looper, here the UI thread.
            new Handler().postDelayed(new EditTextFocusRunnable(editText), 200);
        }
    }
}
