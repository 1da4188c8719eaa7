/*
 * Tests sharing a device as a QR code and adding devices from scanned codes. shareCode opens the
 * info screen's share dialog and decodes the QR bitmap shown there with ZXing. mainList and scan
 * drive the main list, whose scan menu item starts ZXing's capture screen; scan hands a scanner
 * result straight back through Robolectric. The tests check the code's JSON content, that a
 * scanned code adds the device to both list and database, and that invalid or already stored codes
 * add nothing.
 */
package cn.welsania.puppycam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.welsania.puppycam.database.PuppycamDevice;
import cn.welsania.puppycam.views.PuppycamViewfinderView;

import com.google.gson.JsonParser;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.client.android.Intents;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.journeyapps.barcodescanner.CaptureActivity;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Issue 11: sharing a device by QR code and adding a shared device by scanning it. */
public class ShareDeviceTest extends AppTestBase {

    /** Opens the device's share dialog and decodes its QR image; the dialog stays open. */
    private static Result shareCode(PuppycamDevice device) throws Exception {
        Activity info = launch(PuppycamInfoActivity.class, withDevice(PuppycamInfoActivity.class, device)).get();
        info.findViewById(R.id.itemShare).performClick();
        Dialog dialog = latestDialog();
        assertTrue(dialog.isShowing());
        // The QR image must be exactly 800 by 800 pixels, the size the pixel reads below assume.
        Bitmap qr = ((BitmapDrawable) ((ImageView) dialog.findViewById(R.id.imageQR)).getDrawable()).getBitmap();
        assertEquals(800, qr.getWidth());
        assertEquals(800, qr.getHeight());
        int[] pixels = new int[800 * 800];
        // Reads every pixel, row by row with a stride of 800, into the int array that
        // RGBLuminanceSource takes.
        qr.getPixels(pixels, 0, 800, 0, 0, 800, 800);
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(800, 800, pixels)));
        // PURE_BARCODE tells the reader that the image holds only an unrotated code, so it reads
        // the code directly without searching for finder patterns.
        return new QRCodeReader().decode(image, Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE));
    }

    private static MainListActivity mainList() {
        acceptPrivacyTerm();
        MainListActivity main = launch(MainListActivity.class, new Intent(context(), MainListActivity.class)).get();
        // The adapter is null until the list has loaded, and the tests read its item count.
        waitUntil("list loaded", () -> main.deviceAdapter != null);
        return main;
    }

    /** Picks "scan" in the list's menu and hands the scanner's result for the text back. */
    private static Intent scan(MainListActivity main, String text) {
        shadowOf(main).clickMenuItem(R.id.action_scan);
        Intent scanner = shadowOf(main).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), scanner.getComponent().getClassName());
        assertEquals("QR_CODE", scanner.getStringExtra(Intents.Scan.FORMATS));
        // Builds the reply with ZXing's own result keys, in the form the capture screen returns.
        Intent data = new Intent().putExtra(Intents.Scan.RESULT, text).putExtra(Intents.Scan.RESULT_FORMAT, "QR_CODE");
        shadowOf(main).receiveResult(scanner, Activity.RESULT_OK, data);
        // Returned so that a test can build the capture screen from the same intent.
        return scanner;
    }

    private static String shownTitle(MainListActivity main, int position) {
        RecyclerView list = main.findViewById(R.id.recyclerView);
        laidOut(list);
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.textName))
                .getText().toString();
    }

    @Test
    public void shareShowsQrCodeOfDevice() throws Exception {
        PuppycamDevice device = store("Kitchen", FEEDER1, "123456");
        Result code = shareCode(device);
        // Compared as parsed JSON, so key order and spacing in the code do not matter.
        assertEquals(JsonParser.parseString("{\"name\":\"Kitchen\",\"id\":\"" + FEEDER1 + "\",\"pw\":\"123456\"}"),
                JsonParser.parseString(code.getText()));
        assertEquals("H", code.getResultMetadata().get(ResultMetadataType.ERROR_CORRECTION_LEVEL));
        Dialog dialog = latestDialog();
        clickInDialog(R.id.btnOK);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void scannedShareCodeAddsDevice() throws Exception {
        PuppycamDevice shared = store("Kitchen", FEEDER1, "123456");
        String code = shareCode(shared).getText();
        // Removes the device again so that the scan must add it from the code alone; it runs off
        // the main thread because Room rejects database work on the main thread by default.
        offMain(() -> dao().__deletionAdapterOfPuppycamDevice.handle(shared));
        assertNull(stored(FEEDER1));

        MainListActivity main = mainList();
        Intent scanner = scan(main, code);

        waitUntil("device listed", () -> main.deviceAdapter.getItemCount() == 1);
        assertEquals("Kitchen", shownTitle(main, 0));
        PuppycamDevice added = stored(FEEDER1);
        assertEquals("Kitchen", added.title);
        assertEquals("123456", added.password);
        // The capture screen built from the scanner's intent must use the app's viewfinder view.
        Activity capture = Robolectric.buildActivity(CaptureActivity.class, scanner).create().get();
        assertTrue(capture.findViewById(R.id.zxing_viewfinder_view) instanceof PuppycamViewfinderView);
    }

    @Test
    public void badOrKnownCodesAddNothing() {
        store("Kitchen", FEEDER1, "123456");
        MainListActivity main = mainList();
        assertEquals(1, main.deviceAdapter.getItemCount());

        scan(main, "https://example.com/feeder");
        waitForToast("无效的二维码");
        // The first two codes give the same toast text; clearing the toasts lets the second wait
        // see only the new one.
        ShadowToast.reset();
        scan(main, "{\"name\":\"Kitchen\"}");
        waitForToast("无效的二维码");
        // A valid code for the stored FEEDER1 under another name must be refused, and the stored
        // title must stay unchanged.
        scan(main, "{\"name\":\"Other\",\"id\":\"" + FEEDER1 + "\",\"pw\":\"123456\"}");
        waitForToast("设备已存在");
        // Waits 300 ms so that a late insert would show in the count below.
        settle(300);
        assertEquals(1, main.deviceAdapter.getItemCount());
        assertEquals("Kitchen", stored(FEEDER1).title);
    }
}
