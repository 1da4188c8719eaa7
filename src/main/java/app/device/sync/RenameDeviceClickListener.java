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

import androidx.appcompat.app.AlertController;

import cn.welsania.puppycam.PuppycamInfoActivity;
import cn.welsania.puppycam.R;

import app.dialog.CancelInputListener;
import app.dialog.ClearInputListener;
import app.dialog.DialogHelper;
import app.dialog.InputConfirmListener;
import app.dialog.SubmitPromptListener;

import app.util.bytes.ShowKeyboardRunnable;

public final class RenameDeviceClickListener implements View.OnClickListener {
    public final PuppycamInfoActivity activity;

    public RenameDeviceClickListener(PuppycamInfoActivity puppycamInfoActivity) {
        this.activity = puppycamInfoActivity;
    }

    @Override
    public final void onClick(View view) {
        PuppycamInfoActivity context = this.activity;
        DialogHelper.InputCallback callback = new DialogHelper.InputCallback() {
            @Override
            public void onConfirm() {
            }

            // The rename runs as a coroutine launched with the new text; onConfirm does nothing,
            // so all work happens here.
            @Override
            public void onInput(String text) {
                PuppycamInfoActivity activity = RenameDeviceClickListener.this.activity;
                i.a.p0 scope = i.a.p0.e;
                i.a.w dispatcher = i.a.f0.a;
                l.b.c.y.a.j_2.F(scope, i.a.a.l_2.b, 0, new RenameDeviceCoroutine(activity, text, null), 2, null);
            }
        };
        String title = "修改名称";
        String hint = "请输入新的设备名称";
        // With no activity, no dialog is built and the click does nothing.
        if (context != null) {
            View inflate = LayoutInflater.from(context).inflate(R.layout.dialog_input_text, null);
            TextView textView = (TextView) inflate.findViewById(R.id.tvTitle);
            textView.setText(title);
            Button okButton = (Button) inflate.findViewById(R.id.btnOK);
            Button cancelButton = (Button) inflate.findViewById(R.id.btnCancel);
            EditText editText = (EditText) inflate.findViewById(R.id.editText);
            editText.setHint(hint);
            k.b.c.f.a builder = new k.b.c.f.a(context, R.style.DialogTransNoTitle);
            AlertController.b params = builder.a;
            // The inflated layout replaces the stock dialog body; OK and Cancel are the layout's
            // own buttons, wired after the dialog exists because their listeners need it.
            params.l = inflate;
            params.g = new CancelInputListener(context, title, hint, false, null, callback);
            params.h = new ClearInputListener(editText);
            k.b.c.f dialog = builder.a();
            okButton.setOnClickListener(new SubmitPromptListener(editText, dialog, context, title, hint, false, null, callback));
            cancelButton.setOnClickListener(new InputConfirmListener(dialog, context, title, hint, false, null, callback));
            dialog.show();
            Resources resources = context.getResources();
            // 40dp horizontal padding converted to pixels
            int padding = (int) ((40 * resources.getDisplayMetrics().density) + 0.5f);
            Window window = dialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams attributes = window.getAttributes();
                // -1 is MATCH_PARENT, so the dialog spans the screen width less the padding on
                // each side.
                attributes.width = -1;
                window.setAttributes(attributes);
                window.getDecorView().setPadding(padding, 0, padding, 0);
            }
            // The 200 ms delay gives the dialog time to show before the keyboard is requested for
            // the text field.
            new Handler().postDelayed(new ShowKeyboardRunnable(editText), 200);
        }
    }
}
