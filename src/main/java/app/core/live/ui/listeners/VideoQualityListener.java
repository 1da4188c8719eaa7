package app.core.live.ui.listeners;

/**
 * Told the stream quality the feeder reports (reply 803).
 */
public interface VideoQualityListener {
    /**
     * quality arrives as a single raw byte.
     */
    void onVideoQualityChanged(byte quality);
}
