/*
 * Deletes the device record on the IO dispatcher and then shows a toast either way. Only when the
 * deletion returned true is the device also removed from the list adapter.
 */
package app.device.sync

import h.util.bytes.ToastUtils
import cn.welsania.puppycam.MainListActivity
import cn.welsania.puppycam.database.PuppycamDevice
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class DeleteDeviceCoroutine(
    private val activity: MainListActivity,
    private val device: PuppycamDevice
) {
    suspend fun run() {
        val deleted = withContext(Dispatchers.IO) {
            DeleteDeviceDatabaseCoroutine(device, null).invokeSuspend(Unit) as Boolean
        }

        val message = if (deleted) {
            activity.deviceAdapter?.removeDevice(device)
            "删除成功"
        } else {
            "不存在或已被删除"
        }

        ToastUtils.showToast(activity, message)
    }
}
