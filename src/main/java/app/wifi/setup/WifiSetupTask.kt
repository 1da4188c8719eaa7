package app.wifi.setup

import android.util.Log
import cn.welsania.tklive.p2p.bean.SWifiAp
import cn.welsania.tklive.p2p.bean.SetWifiReqData
import com.tutk.IOTC.AVAPIs
import app.p2p.camera.session.RequestingSession
import java.util.concurrent.TimeUnit

/**
 * Sends the chosen Wi-Fi to the device over the AV channel. It posts 5 on acknowledgement and 41
 * in every other case, including a null password or one longer than the request's 32-byte slot.
 */
class WifiSetupTask(private val session: RequestingSession, private val presenter: ApConnectPresenter, private val wifiAp: SWifiAp) : Runnable {
  override fun run() {
    var verify = false;
    val channelId = session.channelId;
    val setWifiReqData = SetWifiReqData();
    val password = wifiAp.password?.trim()?.toByteArray()
    // 发送设置WiFi请求并等待应答
    if (password != null && password.size <= 32) {
      val data = setWifiReqData.pack(
          wifiAp.ssidByte, password,
          wifiAp.enctype, wifiAp.mode);
      Log.d(session.tag, ">> :834")
      val send = AVAPIs.avSendIOCtrl(channelId, 834, data, data.size);
      if (send >= 0) {
        val ioType = IntArray(1)
        val buffer = ByteArray(10)
        // Up to four reads, each waiting up to 1000 ms, so about four seconds at most for type
        // 835.
        for (i in 0..3) {
          AVAPIs.avRecvIOCtrl(channelId, ioType, buffer, 10, 1000)
          if (ioType[0] == 835) {
            Log.d(session.tag, "<< :835")
            verify = true;
            break
          }
        }
      } else {
        Log.e(session.tag, ">> :834 Err: $send")
      }
    }
    val messageWhat: Int;
    if (verify) {
      // 睡眠两秒钟，待密码改变生效
      TimeUnit.SECONDS.sleep(2)
      messageWhat = 5
    } else {
      messageWhat = 41;
    }
    presenter.postMessage(messageWhat, null);
  }
}
