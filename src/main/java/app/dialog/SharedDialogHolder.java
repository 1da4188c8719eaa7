package app.dialog;

/**
 * Process-wide slot for one dialog, shared across callers. Nothing here sets or clears it.
 */
public final class SharedDialogHolder {
    public static k.b.c.f dialog;

    public SharedDialogHolder() {
    }
}
