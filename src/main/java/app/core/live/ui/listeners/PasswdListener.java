package app.core.live.ui.listeners;

/**
 * Asked for a new password when the feeder rejects the stored one.
 */
public interface PasswdListener {
    /**
     * Carries no reason or code; the listener only knows a password is needed.
     */
    void onPasswordRequested();
}
