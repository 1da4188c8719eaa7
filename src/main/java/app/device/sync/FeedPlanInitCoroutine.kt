/*
 * Waits half a second, then reports the feed-plan adapter's current item count to the activity on
 * the main thread.
 */
package app.device.sync

import cn.welsania.puppycam.FeedPlanActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

class FeedPlanInitCoroutine(private val activity: FeedPlanActivity) {
    suspend fun run() {
        delay(500L)

        withContext(Dispatchers.Main) {
            activity.onItemCountChanged(activity.adapter.itemCount)
        }
    }
}
