/*
 * Handles two clicks on the network setup screen: code 0 shows a short toast prompt, and code 1
 * finishes the host NetConfigAPActivity with result code 118 and an empty Intent.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import cn.welsania.puppycam.NetConfigAPActivity;

import java.util.Objects;

import kotlin.jvm.internal.Intrinsics;

public final class NetConfigIndicatorClickListener implements View.OnClickListener {
	final public int action;
	final public Object host;

	public NetConfigIndicatorClickListener(int action, Object host) {
		this.action = action;
		this.host = host;
	}

	@Override public final void onClick(View v) {
		switch (action) {
			case 0:
				NetConfigAPActivity toastHost = (NetConfigAPActivity) host;
				String msg = "请确认指示灯快闪";
				Intrinsics.checkNotNullParameter(msg, "msg");
				// The toast starts with null text, and setText then supplies the message.
				Toast toast = Toast.makeText(toastHost, null, Toast.LENGTH_SHORT);
				toast.setText(msg);
				toast.show();
				break;
			case 1:
				Activity activity = (NetConfigAPActivity) host;
				int requestCode = NetConfigAPActivity.requestCode;
				Objects.requireNonNull(activity);
				// The result code 118 is what the launching activity receives, and the Intent
				// carries no extras.
				activity.setResult(118, new Intent());
				activity.finish();
				break;
			default:
				// Any other action code throws a NullPointerException.
				throw null;
		}
	}
}
