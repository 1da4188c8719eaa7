/*
 * Renames the activity's device and saves it on the IO dispatcher. It then broadcasts the device
 * locally under action.update.info and shows a success toast.
 */
package app.device.sync

import android.content.Intent
import android.util.Log
import android.widget.Toast
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import cn.welsania.puppycam.PuppycamInfoActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PuppycamUpdateCoroutine(
    private val activity: PuppycamInfoActivity,
    private val newName: String
) {
    suspend fun run() {
        val device = activity.device
        // Without a device, nothing is saved, broadcast or shown.
        if (device == null) {
            Log.e(activity.tag, "updateDevice() device is null")
            return
        }

        // The title changes on the activity's own device object before the save, so the broadcast
        // below carries the new name.
        device.title = newName

        // 子线程执行数据库更新
        withContext(Dispatchers.IO) {
            DeviceDatabaseUpdateTask(device, null).invokeSuspend(Unit)
        }

        // 发送广播
        val updateIntent = Intent()
        updateIntent.action = "action.update.info"
        updateIntent.putExtra("device", activity.device)
        LocalBroadcastManager.getInstance(activity).sendBroadcast(updateIntent)

        // Toast提示
        val toast = Toast.makeText(activity, null, Toast.LENGTH_SHORT)
        toast.setText("更新成功")
        toast.show()
    }
}
