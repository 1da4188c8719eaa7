package app.core.live.ui.listeners;

/**
 * Receives the IO replies that no other listener handles: type is the reply type.
 */
public interface CustomIOResponseListener {
    /**
     * Called once per unhandled reply; data is that reply's raw body.
     */
    void onCustomIOResponse(int type, byte[] data);
}
