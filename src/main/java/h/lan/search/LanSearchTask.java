package h.lan.search;

import android.util.Log;

import com.tutk.IOTC.IOTCAPIs;
import com.tutk.IOTC.st_LanSearchInfo;

/**
 * Asks the SDK for the feeders on the LAN, waiting up to timeoutMs, and hands the result (possibly
 * empty) to the callback on the calling thread.
 */
public final class LanSearchTask implements Runnable {

    public interface SearchResultCallback {
        void onSearchResult(st_LanSearchInfo[] result) throws InterruptedException;
    }

    public final SearchResultCallback callback;
    public final int timeoutMs;

    public LanSearchTask(SearchResultCallback callback, int timeoutMs) {
        this.callback = callback;
        this.timeoutMs = timeoutMs;
    }

    @Override
    public void run() {
        // A null from the SDK is logged as 0 and replaced by an empty array, so the callback never
        // receives null.
        st_LanSearchInfo[] result = IOTCAPIs.IOTC_Lan_Search(timeoutMs);
        Log.d(LanSearchTask.class.getSimpleName(), "LAN search found " + (result == null ? 0 : result.length));
        try {
            callback.onSearchResult(result != null ? result : new st_LanSearchInfo[0]);
        } catch (InterruptedException e) {
            // run() cannot rethrow the interruption, so the interrupt flag is set again for the
            // thread's owner to see.
            Thread.currentThread().interrupt();
        }
    }
}
