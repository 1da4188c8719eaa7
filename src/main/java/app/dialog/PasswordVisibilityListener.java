/*
 * Toggles a password field between masked and visible text on each tap of an icon, using the
 * icon's own selected state as the flag.
 */
package app.dialog;

import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;

import kotlin.jvm.internal.Intrinsics;

public final class PasswordVisibilityListener implements View.OnClickListener {
    public final EditText editText;

    public PasswordVisibilityListener(EditText text) {
        this.editText = text;
    }

    @Override
    public final void onClick(View view) {
        Intrinsics.checkNotNullExpressionValue(view, "it");
        // Selected means visible: starting from an unselected icon, one tap shows the text and a
        // second tap masks it again.
        view.setSelected(!view.isSelected());
        EditText text1 = this.editText;
        Intrinsics.checkNotNullExpressionValue(text1, "edit");
        text1.setTransformationMethod(view.isSelected() ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
    }
}
