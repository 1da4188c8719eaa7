/*
 * Handles a dialog button click by action code: 0 calls the listener's onOk, 1 its onCancel, and
 * each then dismisses the AlertDialog; any other code throws a NullPointerException.
 */
package unnamed;

import android.view.View;

import app.dialog.DialogHelper;

import androidx.appcompat.app.AlertDialog;

public final class DialogPairActionClickListener implements View.OnClickListener {
	public final int action;
	public final Object dialog;
	public final Object listener;
	public final Object payload1;
	public final Object payload2;
	public final Object payload3;

	/**
	 * The listener is passed last but is the only argument onClick reads besides action and
	 * dialog; it must be an OkCancelCallback or null.
	 */
	public DialogPairActionClickListener(int action, Object dialog, Object payload1, Object payload2, Object payload3, Object listener) {
		this.action = action;
		this.dialog = dialog;
		this.listener = listener;
		this.payload1 = payload1;
		this.payload2 = payload2;
		this.payload3 = payload3;
	}

	@Override
	public final void onClick(View view) {
		switch (action) {
			case 0:
				// The callback runs before dismiss, so if it throws the dialog stays open.
				DialogHelper.OkCancelCallback callback = (DialogHelper.OkCancelCallback) listener;
				if (callback != null) {
					callback.onOk();
				}
				((AlertDialog) dialog).dismiss();
				break;
			case 1:
				callback = (DialogHelper.OkCancelCallback) listener;
				if (callback != null) {
					callback.onCancel();
				}
				((AlertDialog) dialog).dismiss();
				break;
			default:
				throw null;
		}
	}
}
