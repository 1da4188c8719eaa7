/*
 * Confirm button for a picker-wheel dialog: it reads the wheel's current value at tap time, passes
 * it to ValueCallback.onValueSelected and then dismisses the dialog.
 */
package app.dialog;

import android.content.Context;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import cn.welsania.puppycam.views.PickerWheelView;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

public final class WheelConfirmListener implements View.OnClickListener {
    public final PickerWheelView wheel;
    public final AlertDialog dialog;
    public final DialogHelper.ValueCallback callback;

    public WheelConfirmListener(PickerWheelView wheel, AlertDialog dialog, Context context, ArrayList items, String title, String message, DialogHelper.ValueCallback callback) {
        this.wheel = wheel;
        this.dialog = dialog;
        this.callback = callback;
    }

    @Override
    public final void onClick(View view) {
        DialogHelper.ValueCallback write = callback;
        PickerWheelView wheel1 = wheel;
        Intrinsics.checkNotNullExpressionValue(wheel1, "wheel");
        String currentSelectedValue = wheel1.getCurrentSelectedValue();
        // A null value throws here, before the callback runs, and the dialog stays open.
        Intrinsics.checkNotNullExpressionValue(currentSelectedValue, "wheel.currentSelectedValue");
        write.onValueSelected(currentSelectedValue);
        // Dismissal comes after the callback, so the dialog is still showing while the callback
        // runs.
        dialog.dismiss();
    }
}
