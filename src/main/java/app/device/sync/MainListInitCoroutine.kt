/*
 * Loads all saved devices on the IO dispatcher and builds the activity's list adapter from them.
 * It then attaches the adapter to the RecyclerView and reports the item count to the activity.
 */
package app.device.sync

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.device.ui.DeviceListAdapter
import cn.welsania.puppycam.MainListActivity
import cn.welsania.puppycam.R
import cn.welsania.puppycam.database.PuppycamDevice
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class MainListInitCoroutine(
    private val activity: MainListActivity
) {
    suspend fun run() {
        val deviceList = withContext(Dispatchers.IO) {
            GetAllDevicesCoroutine(null).invokeSuspend(Unit) as ArrayList<PuppycamDevice>?
        } ?: ArrayList()

        activity.deviceAdapter = DeviceListAdapter(activity, deviceList)
        activity.deviceAdapter!!.countListener = activity

        // 设置 RecyclerView
        val recyclerView = activity.findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.adapter = activity.deviceAdapter
        recyclerView.layoutManager = LinearLayoutManager(activity)

        activity.onItemCountChanged(deviceList.size)
    }
}
