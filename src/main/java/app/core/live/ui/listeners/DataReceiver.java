package app.core.live.ui.listeners;

/**
 * Receives the IO control replies of a camera session: what is the reply type, data its body.
 */
public interface DataReceiver {
    /**
     * Called once per reply; the receiver parses data itself.
     */
    void onDataReceived(int what, byte[] data);
}
