/*
 * Handles two clicks on the device info screen. Code 0 writes the host device's title, id and
 * password as JSON, encodes that as an 800 by 800 QR code with high error correction and no
 * margin, and shows it in a full-width dialog that its OK button closes. Code 1 reuses the
 * activity's own Intent to start ChangePwActivity.
 */
package unnamed;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import app.dialog.CloseButtonListener;
import cn.welsania.puppycam.ChangePwActivity;
import cn.welsania.puppycam.PuppycamInfoActivity;
import cn.welsania.puppycam.R;
import cn.welsania.puppycam.database.PuppycamDevice;
import cn.welsania.tklive.data.QRCodeShareDevice;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;
import java.io.StringWriter;
import java.util.HashMap;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.stream.JsonWriter;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import kotlin.jvm.internal.Intrinsics;

public final class PuppycamInfoClickListener implements View.OnClickListener {
	final public int action;
	final public Object host;

	public PuppycamInfoClickListener(int action, Object host) {
		this.action = action;
		this.host = host;
	}

	@Override public final void onClick(View view) {
		Bitmap qrCode;
		Button btnOK;
		AppCompatActivity context;
		switch (action) {
			case 0:
				PuppycamDevice device = ((PuppycamInfoActivity) host).device;
				// With no device the click does nothing.
				if (device != null) {
					Gson gson = new Gson();
					Intrinsics.checkNotNullParameter(device, "device");
					QRCodeShareDevice shareDevice = new QRCodeShareDevice(device.title, device.deviceId, device.password);
					StringWriter writer = new StringWriter();
					try {
						// lets the IOException handler below compile
						if (false) {
							throw (IOException) null;
						}
						JsonWriter jsonWriter = new JsonWriter(writer);
						// Null fields of the share object are left out of the JSON, so the QR
						// payload holds only the values that are set.
						jsonWriter.setSerializeNulls(false);
						gson.toJson(shareDevice, QRCodeShareDevice.class, jsonWriter);
					} catch (IOException ioException) {
						throw new JsonIOException(ioException);
					}
					String json = writer.toString();
					context = (PuppycamInfoActivity) host;
					Intrinsics.checkNotNullExpressionValue(json, "content");
					Intrinsics.checkNotNullParameter(json, "content");
					if (context != null) {
						View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_qrcode, null);
						// Any failure from here on, such as an encoding error or a missing view,
						// is printed and swallowed; if it happens before show(), no dialog
						// appears.
						try {
							final ImageView imageQR = dialogView.findViewById(R.id.imageQR);
							final HashMap hints = new HashMap();
							hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
							hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
							hints.put(EncodeHintType.MARGIN, 0);
							final BitMatrix code;
							try {
								// Exceptions other than WriterException are wrapped in one, so the
								// outer handler sees a single type.
								code = (new MultiFormatWriter()).encode(json, BarcodeFormat.QR_CODE, 800, 800, hints);
							} catch (WriterException writerException) {
								throw writerException;
							} catch (Exception exception) {
								throw new WriterException(exception);
							}
							// The size is read from the matrix rather than assumed to be 800, and
							// each module maps to one pixel.
							final int w = code.getWidth();
							final int h = code.getHeight();
							final int[] pixels = new int[w * h];

							int y;
							for (y = 0; y < h; ++y) {
								for (int x = 0; x < w; ++x) {
									// Pixels are packed row by row: with w = 800, module (3, 2)
									// lands at index 2 * 800 + 3 = 1603.
									pixels[y * w + x] = code.get(x, y) ? Color.BLACK : Color.WHITE;
								}
							}

							qrCode = android.graphics.Bitmap.createBitmap(w, h, android.graphics.Bitmap.Config.ARGB_8888);
							// A stride of w matches the row-by-row packing above.
							qrCode.setPixels(pixels, 0, w, 0, 0, w, h);

							imageQR.setImageBitmap(qrCode);
							AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.DialogTransNoTitle);
							builder.setView(dialogView);
							AlertDialog dialog = builder.create();
							Intrinsics.checkNotNullExpressionValue(dialog, "AlertDialog.Builder(cont\u2026                .create()");
							btnOK = dialogView.findViewById(R.id.btnOK);
							btnOK.setOnClickListener(new CloseButtonListener(dialog));
							dialog.show();
							float margin = 60.0F;
							Intrinsics.checkNotNullParameter(context, "context");
							Resources resources = context.getResources();
							Intrinsics.checkNotNullExpressionValue(resources, "context.resources");
							// Converts 60 dp to pixels with rounding: at density 2.0 this is (int)
							// (120 + 0.5) = 120 px, and at density 1.5 it is 90 px.
							int marginPixels = (int) (margin * (float) resources.getDisplayMetrics().density + 0.5F);
							Window dialogWindow = dialog.getWindow();
							if (dialogWindow != null) {
								WindowManager.LayoutParams lp = dialogWindow.getAttributes();
								Intrinsics.checkNotNullExpressionValue(lp, "it.attributes");
								// MATCH_PARENT, so the dialog spans the screen less
								// the side padding set next.
								lp.width = WindowManager.LayoutParams.MATCH_PARENT;
								dialogWindow.setAttributes(lp);
								// The side padding keeps the full-width dialog 60 dp from each
								// screen edge.
								dialogWindow.getDecorView().setPadding(marginPixels, 0, marginPixels, 0);
							}
						} catch (Exception qrException) {
							qrException.printStackTrace();
						}
					}
				}
				break;
			case 1:
				// setClass changes the activity's own Intent object, so whatever extras it carries
				// go to ChangePwActivity.
				Intent intent = ((PuppycamInfoActivity) this.host).getIntent();
				intent.setClass((PuppycamInfoActivity) host, ChangePwActivity.class);
				((PuppycamInfoActivity) host).startActivity(intent);
				break;
			default:
				// Any other action code throws a NullPointerException.
				throw null;
		}
	}
}
