package app.core.live.ui.listeners;

/**
 * Receives the feed plans the feeder returns (reply 32835), as raw bytes.
 */
public interface FeedPlanDataListener {
    /**
     * data is the unparsed reply body; the listener decodes the plans.
     */
    void onFeedPlanReceived(byte[] data);
}
