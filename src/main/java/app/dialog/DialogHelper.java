/*
 * Builds and shows the app's custom dialogs: a password prompt, a permission notice, an OK/Cancel
 * message and a list of Wi-Fi access points. Each show method inflates a layout and wraps it in an
 * AlertDialog with the DialogTransNoTitle style. It then wires listener objects to the buttons,
 * shows the dialog, and widens its window to full width with a density-scaled side padding. A null
 * Context makes each method return without showing anything. The nested interfaces are the
 * callbacks those listeners report to, and WifiListAdapter with WifiViewHolder fills the Wi-Fi
 * list.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.EditTextFocusRunnable;
import cn.welsania.puppycam.R;
import cn.welsania.tklive.p2p.bean.SWifiAp;
import kotlin.jvm.internal.Intrinsics;
import unnamed.DialogActionClickListener;
import unnamed.DialogPairActionClickListener;

import java.util.ArrayList;

public final class DialogHelper {

    /**
     * cb must be non-null even when context is null. The OK button goes to ConfirmPromptListener,
     * while the Cancel button, a back press and an outside touch all end in cb.onCancel(). Every
     * dismissal then runs ClearInputListener on the field.
     */
    public static final void showPasswordDialog(Context context, PasswordCallback cb) {
        Intrinsics.checkNotNullParameter(cb, "cb");
        if (context != null) {
            View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_input_password, null);
            View findViewById = dialogView.findViewById(R.id.editPasswd);
            Intrinsics.checkNotNullExpressionValue(findViewById, "dialogView.findViewById(R.id.editPasswd)");
            EditText editText = (EditText) findViewById;
            Intrinsics.checkNotNullExpressionValue(dialogView, "dialogView");
            // Both buttons are cast and used without a null check, so the layout must contain
            // btnOK and btnCancel.
            Button button = (Button) dialogView.findViewById(R.id.btnOK);
            Button button2 = (Button) dialogView.findViewById(R.id.btnCancel);
            // editPasswd is looked up again, so editText and editText1 are the same view that
            // findViewById returns for that id.
            EditText editText1 = (EditText) dialogView.findViewById(R.id.editPasswd);
            View showIcon = dialogView.findViewById(R.id.passwdShowIcon);
            // Tapping the icon flips the field between masked and plain text through
            // PasswordVisibilityListener.
            showIcon.setOnClickListener(new PasswordVisibilityListener(editText1));
            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.DialogTransNoTitle);
            builder.setView(dialogView);
            // Back press and outside touch go through cancel() and land here; the Cancel button
            // calls dismiss() and reports onCancel itself.
            builder.setOnCancelListener(new CallbackCancelListener(dialogView, context, cb));
            builder.setOnDismissListener(new ClearInputListener(editText1));
            AlertDialog create = builder.create();
            Intrinsics.checkNotNullExpressionValue(create, "AlertDialog.Builder(cont\u2026                .create()");
            // Both button listeners hold the created dialog, so they are attached after create()
            // and before show().
            button.setOnClickListener(new ConfirmPromptListener(editText1, create, dialogView, context, cb));
            button2.setOnClickListener(new CancelButtonListener(create, dialogView, context, cb));
            create.show();
            Intrinsics.checkNotNullParameter(context, "context");
            // Rounding example: at density 2.0 the padding is (int)(80 + 0.5) = 80 px; the +0.5
            // rounds to the nearest pixel before truncation.
            Resources resources = context.getResources();
            Intrinsics.checkNotNullExpressionValue(resources, "context.resources");
            // 40dp converted to pixels
            int padding = (int) (40 * resources.getDisplayMetrics().density + 0.5f);
            // getWindow() can return null, and in that case the dialog keeps its default size and
            // padding.
            Window window = create.getWindow();
            if (window != null) {
                WindowManager.LayoutParams attributes = window.getAttributes();
                Intrinsics.checkNotNullExpressionValue(attributes, "it.attributes");
                // Full width minus the decor padding leaves a fixed margin on
                // each side.
                attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
                window.setAttributes(attributes);
                View decorView = window.getDecorView();
                decorView.setPadding(padding, 0, padding, 0);
            }
            // Runs EditTextFocusRunnable on the password field 200 ms later, on a Handler bound to
            // the calling thread's Looper, so it runs after show() has returned.
            new Handler().postDelayed(new EditTextFocusRunnable(editText), 200);
        }
    }

    /**
     * message must be non-null; callback is passed to the listeners unchecked.
     */
    public static final void showPermissionDialog(Context context, String message, OkCancelCallback callback) {
        Intrinsics.checkNotNullParameter(message, "message");
        if (context != null) {
            View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_permission, null);
            TextView tvMsg = (TextView) dialogView.findViewById(R.id.tvMessage);
            Intrinsics.checkNotNullExpressionValue(tvMsg, "tvMessage");
            tvMsg.setText(message);
            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.DialogTransNoTitle);
            // Back press and outside touch are ignored. The OK and Cancel buttons are then the
            // only inputs the dialog reacts to, and their listeners differ only in the leading 0
            // (OK) or 1 (Cancel).
            builder.setCancelable(false);
            builder.setView(dialogView);
            Dialog create = builder.create();
            Intrinsics.checkNotNullExpressionValue(create, "AlertDialog.Builder(cont\u2026                .create()");
            ((Button) dialogView.findViewById(R.id.btnOK)).setOnClickListener(new DialogActionClickListener(0, create, context, message, callback));
            ((Button) dialogView.findViewById(R.id.btnCancel)).setOnClickListener(new DialogActionClickListener(1, create, context, message, callback));
            create.show();
            Intrinsics.checkNotNullParameter(context, "context");
            Resources resources = context.getResources();
            Intrinsics.checkNotNullExpressionValue(resources, "context.resources");
            // 32 dp here: at density 3.0 this gives (int)(96 + 0.5) = 96 px on each side.
            int padding = (int) (32 * resources.getDisplayMetrics().density + 0.5f);
            Window window = create.getWindow();
            if (window != null) {
                WindowManager.LayoutParams attributes = window.getAttributes();
                Intrinsics.checkNotNullExpressionValue(attributes, "it.attributes");
                attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
                window.setAttributes(attributes);
                View decorView = window.getDecorView();
                decorView.setPadding(padding, 0, padding, 0);
            }
        }
    }

    /**
     * Has the same shape as the permission dialog, with a title added and the dialog left
     * cancelable. No cancel listener is set, so a back press or an outside touch closes it without
     * calling callback.
     */
    public static final void showOkDialog(Context context, String title, String message, OkCancelCallback callback) {
        Intrinsics.checkNotNullParameter(title, "title");
        Intrinsics.checkNotNullParameter(message, "message");
        if (context != null) {
            View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_ok, null);
            TextView tvTitle = (TextView) dialogView.findViewById(R.id.tvTitle);
            Intrinsics.checkNotNullExpressionValue(tvTitle, "tvTitle");
            tvTitle.setText(title);
            TextView tvMsg = (TextView) dialogView.findViewById(R.id.tvMessage);
            Intrinsics.checkNotNullExpressionValue(tvMsg, "tvMessage");
            tvMsg.setText(message);
            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.DialogTransNoTitle);
            builder.setView(dialogView);
            // The two DialogPairActionClickListener instances below differ only in the leading 0
            // (OK) or 1 (Cancel).
            Dialog create = builder.create();
            Intrinsics.checkNotNullExpressionValue(create, "AlertDialog.Builder(cont\u2026                .create()");
            ((Button) dialogView.findViewById(R.id.btnOK)).setOnClickListener(new DialogPairActionClickListener(0, create, context, title, message, callback));
            ((Button) dialogView.findViewById(R.id.btnCancel)).setOnClickListener(new DialogPairActionClickListener(1, create, context, title, message, callback));
            create.show();
            Intrinsics.checkNotNullParameter(context, "context");
            Resources resources = context.getResources();
            Intrinsics.checkNotNullExpressionValue(resources, "context.resources");
            // At density 1.5 this is (int)(48 + 0.5) = 48 px per side.
            int padding = (int) (32 * resources.getDisplayMetrics().density + 0.5f);
            Window window = create.getWindow();
            if (window != null) {
                WindowManager.LayoutParams attributes = window.getAttributes();
                Intrinsics.checkNotNullExpressionValue(attributes, "it.attributes");
                attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
                window.setAttributes(attributes);
                View decorView = window.getDecorView();
                decorView.setPadding(padding, 0, padding, 0);
            }
        }
    }

    /**
     * Lists the networks the feeder sees; tapping one closes the dialog and reports it.
     */
    public static final void showWifiApListDialog(Context context, ArrayList<SWifiAp> list, WifiItemSelectCallback listener) {
        // A null list or listener fails the Intrinsics checks in the WifiListAdapter constructor,
        // after the layout is inflated but before the dialog is shown.
        if (context != null) {
            View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_wifi_list, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.DialogTransNoTitle);
            builder.setView(dialogView);
            AlertDialog dialog = builder.create();
            RecyclerView recyclerView = dialogView.findViewById(R.id.recyclerView);
            // Vertical and not reversed, so access points appear top to bottom in list order.
            recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
            // The adapter holds the dialog so a tapped row can dismiss it before reporting the
            // choice.
            recyclerView.setAdapter(new WifiListAdapter(list, listener, dialog));
            // Cancel only dismisses, and listener is not called; a back press likewise reports
            // nothing.
            dialogView.findViewById(R.id.btnCancel).setOnClickListener(new DismissButtonListener(dialog));
            dialog.show();
            int padding = (int) (32 * context.getResources().getDisplayMetrics().density + 0.5f);
            Window window = dialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams attributes = window.getAttributes();
                attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
                window.setAttributes(attributes);
                window.getDecorView().setPadding(padding, 0, padding, 0);
            }
        }
    }

    /**
     * Password prompt callbacks; onCancel is reached both from the Cancel button and from a cancel
     * of the dialog.
     */
    public interface PasswordCallback {
        public void onCancel();

        public void onPasswordEntered(String str);
    }

    /**
     * InputConfirmListener and CancelInputListener both report through onConfirm.
     */
    public interface InputCallback {
        public void onConfirm();

        public void onInput(String str);
    }

    /**
     * Receives the picker wheel's selected string from WheelConfirmListener.
     */
    public interface ValueCallback {
        void onValueSelected(String str);
    }

    /**
     * Gets the tapped row's index and its SWifiAp, called after the list dialog has been
     * dismissed.
     */
    public interface WifiItemSelectCallback {
        public void onItemSelected(int position, SWifiAp ap);
    }

    public interface OkCancelCallback {
        public void onCancel();

        public void onOk();
    }

    /**
     * Adds a third choice; OptionalActionListener calls onNeutral and dismisses nothing.
     */
    public interface ConfirmCallback extends OkCancelCallback {
        void onNeutral();
    }

    /**
     * Caches the row's textName TextView so that binding does not search the row's views each
     * time.
     */
    public static final class WifiViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;

        public WifiViewHolder(View itemView) {
            super(itemView);
            Intrinsics.checkNotNullParameter(itemView, "itemView");
            View findViewById = itemView.findViewById(R.id.textName);
            Intrinsics.checkNotNullExpressionValue(findViewById, "itemView.findViewById(R.id.textName)");
            this.nameView = (TextView) findViewById;
        }
    }

    /**
     * Extends the raw Adapter type, so onBindViewHolder receives a plain ViewHolder and casts it.
     * The cast holds because onCreateViewHolder creates only WifiViewHolder instances.
     */
    public static final class WifiListAdapter extends RecyclerView.Adapter {
        public final Dialog dialog;
        public final ArrayList<SWifiAp> items;
        public final WifiItemSelectCallback listener;

        public WifiListAdapter(ArrayList<SWifiAp> data, WifiItemSelectCallback listener, Dialog dialog) {
            Intrinsics.checkNotNullParameter(data, "data");
            Intrinsics.checkNotNullParameter(listener, "listener");
            Intrinsics.checkNotNullParameter(dialog, "dialog");
            // Stores the caller's list reference, not a copy; the item count and row taps read the
            // list as it is at that moment.
            this.items = data;
            this.listener = listener;
            this.dialog = dialog;
        }

        @Override
        public int getItemCount() {
            return this.items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            WifiViewHolder holder = (WifiViewHolder) viewHolder;
            Intrinsics.checkNotNullParameter(holder, "holder");
            // The row text is the access point's SSID.
            holder.nameView.setText(this.items.get(position).getSsid());
            // A new listener is made on every bind, replacing the one a recycled row carried, and
            // it captures the position from this bind.
            holder.itemView.setOnClickListener(new WifiItemClickListener(this, position));
        }

        @Override
        public WifiViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Intrinsics.checkNotNullParameter(parent, "parent");
            // attachToRoot is false: parent supplies the layout params, and RecyclerView adds the
            // row itself.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.wifi_list_item, parent, false);
            Intrinsics.checkNotNullExpressionValue(v, "LayoutInflater.from(pare\u2026i_list_item,parent,false)");
            return new WifiViewHolder(v);
        }
    }
}
