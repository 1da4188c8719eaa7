/*
 * Keeps a single AlertDialog in a public static, mutable field.
 */
package app.dialog;

import androidx.appcompat.app.AlertDialog;

public final class SharedDialogHolder {
    public static AlertDialog dialog;

    public SharedDialogHolder() {
    }
}
