/*
 * Routes clicks on an access-point network setup screen, using the action code to pick one of four
 * behaviours against the NetConfigAPActivity passed as host. Code 0 submits a WifiSearchTask, 1
 * toggles whether the password field shows its text, 2 closes the screen, and 3 copies the typed
 * password onto the selected access point and submits a WifiSetupTask. Both tasks go through the
 * activity's ApConnectPresenter: its wait dialog is shown first, then the task runs on its
 * executor.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import app.p2p.camera.session.RequestingSession;
import app.wifi.setup.ApConnectPresenter;
import app.wifi.setup.WifiSearchTask;
import app.wifi.setup.WifiSetupTask;

import cn.welsania.puppycam.NetConfigAPActivity;
import cn.welsania.puppycam.database.PuppycamDevice;
import cn.welsania.tklive.p2p.bean.SWifiAp;

import kotlin.jvm.internal.Intrinsics;

public final class NetConfigApClickListener implements View.OnClickListener {
	final public int action;
	final public Object host;

	public NetConfigApClickListener(int action, Object host) {
		this.action = action;
		this.host = host;
	}

	@Override public final void onClick(View v) {
		switch (action) {
			case 0:
				ApConnectPresenter helper = ((NetConfigAPActivity) this.host).netConfigHelper;
				// With no presenter the click does nothing.
				if (helper != null) {
					helper.showWaitDialog();

					helper.getExecutor().submit(new WifiSearchTask(helper));
				}
				break;
			case 1:
				Intrinsics.checkNotNullExpressionValue(v, "it");
				// The view's selected flag holds the visibility state: selected shows plain text
				// via HideReturnsTransformationMethod, and unselected masks it again.
				v.setSelected(!v.isSelected());
				EditText passwordEdit = ((NetConfigAPActivity) host).passwdEdit;
				if (passwordEdit != null) {
					passwordEdit.setTransformationMethod(v.isSelected() ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
				} else {
					// An unset password field raises Kotlin's uninitialized-property exception, so
					// the following throw is never reached.
					Intrinsics.throwUninitializedPropertyAccessException("editPasswd");
					throw null;
				}
				break;
			case 2:
				PuppycamDevice device = ((NetConfigAPActivity) host).device;
				if (device != null) {
					// RESULT_OK carries the device back to the caller; with no device the
					// activity closes without setting a result.
					Intent data = new Intent();
					data.putExtra("device", device);
					((NetConfigAPActivity) host).setResult(Activity.RESULT_OK, data);
					((NetConfigAPActivity) host).finish();
				} else {
					((NetConfigAPActivity) host).finish();
				}
				break;
			case 3:
				NetConfigAPActivity activity = (NetConfigAPActivity) host;
				// With no selected access point the click does nothing, not even the
				// empty-password toast.
				SWifiAp wifi = activity.wifi;
				if (wifi != null) {
					EditText passwordInput = activity.passwdEdit;
					if (passwordInput != null) {
						wifi.setPassword(passwordInput.getText().toString());
					} else {
						Intrinsics.throwUninitializedPropertyAccessException("editPasswd");
						throw null;
					}
					// The password is stored on the access point before this check, so an empty
					// entry still overwrites any earlier value.
					if (!TextUtils.isEmpty(wifi.getPassword())) {
						ApConnectPresenter wifiHelper2 = ((NetConfigAPActivity) this.host).netConfigHelper;
						if (wifiHelper2 != null) {
							Intrinsics.checkNotNullParameter(wifi, "wifi");
							wifiHelper2.showWaitDialog();
							// WifiSetupTask is submitted only when the presenter has a session; it
							// receives the session, the presenter and the access point.
							RequestingSession session = wifiHelper2.session;
							if (session != null) {
								wifiHelper2.getExecutor().submit(new WifiSetupTask(session, wifiHelper2, wifi));
							}
						}
					} else {
						String msg = "请输入WiFi密码";
						NetConfigAPActivity toastHost = (NetConfigAPActivity) host;
						Intrinsics.checkNotNullParameter(msg, "msg");
						// The toast is created with null text and then given msg through setText.
						Toast toast = Toast.makeText(toastHost, null, Toast.LENGTH_SHORT);
						toast.setText(msg);
						toast.show();
					}
				}
				break;
			default:
				throw null;
		}
	}
}
