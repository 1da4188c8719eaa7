/*
 * Receives LAN search results. For each device found, it waits 500 ms and then posts an
 * AddLanDeviceRunnable to the UI thread, so devices appear one at a time. The waits run on the
 * thread that delivers the results.
 */
package app.device.sync;

import cn.welsania.puppycam.NetConfigLanActivity;

import com.tutk.IOTC.st_LanSearchInfo;

import h.lan.search.LanSearchTask;

import java.util.concurrent.TimeUnit;

public final class LanSearchResultListener implements LanSearchTask.SearchResultCallback {
    public final NetConfigLanActivity activity;

    public LanSearchResultListener(NetConfigLanActivity netConfigLanActivity) {
        this.activity = netConfigLanActivity;
    }

    @Override
    public void onSearchResult(st_LanSearchInfo[] result) throws InterruptedException {
        for (st_LanSearchInfo info : result) {
            TimeUnit.MILLISECONDS.sleep(500);
            this.activity.runOnUiThread(new AddLanDeviceRunnable(info, this));
        }
    }
}
