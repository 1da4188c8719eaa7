/*
 * Joins a device's own Wi-Fi hotspot, then finds and unlocks the device on that network. A timer
 * task reports the current SSID as message 0. The first time that name contains the hotspot
 * prefix, a LAN search runs on a single-thread executor. Its first hit asks for a password, which
 * opens a RequestingSession to that UID. Background work reaches the UI only as numbered messages
 * on the handler, which shows dialogs and toasts, manages one shared wait dialog and forwards
 * outcomes to the Listener.
 */
package app.wifi.setup

import android.annotation.SuppressLint
import android.content.Context
import android.location.LocationManager
import android.net.wifi.WifiManager
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import app.dialog.DialogHelper
import app.dialog.SharedDialogHolder
import app.p2p.camera.session.RequestingSession
import h.lan.search.LanSearchTask
import cn.welsania.puppycam.R
import cn.welsania.puppycam.database.PuppycamDevice
import cn.welsania.tklive.p2p.bean.SWifiAp
import com.tutk.IOTC.st_LanSearchInfo
import java.util.Timer
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class ApConnectPresenter(val context: Context,
                         val prefixApName : String, @JvmField val listener: Listener) : LanSearchTask.SearchResultCallback, DialogHelper.PasswordCallback {
  
  @JvmField val logTag = ApConnectPresenter::class.java.name
  private val executorService by lazy { Executors.newSingleThreadExecutor() }
  @JvmField val wifiManager = context.getSystemService(WifiManager::class.java)
  @JvmField var timer: Timer? = Timer()
  
  /**
   * The handler has no explicit Looper, so it uses the Looper of the thread that constructs the
   * presenter.
   */
  @SuppressLint("HandlerLeak")
  val handler: Handler = Handler(Handler.Callback { msg->
    when(msg.what) {
      // This acts only when the connected flag changes, so repeated polls of the same SSID do
      // nothing. For example, a matching name while disconnected starts one LAN search and calls
      // onApConnected once.
      0 -> {
        // 当前连接的WiFi名称是否属于设备热点
        val content = msg.obj.toString()
        if (content.contains(prefixApName)) {
          if (!connected) {
            connected = true
            searchLanDevice()
            listener.onApConnected()
          }
        } else {
          if (connected) {
            connected = false
            listener.onDisconnected()
          }
        }
      }
      1 -> {
        dismissWaitDialog()
        wifiList?.forEach { Log.d(logTag, it.ssid) }
        wifiList?.let {
          DialogHelper.showWifiApListDialog(context, it, WifiSelectListenerImpl(this))
        }
      }
      2 -> {
        dismissWaitDialog()
        val toast = Toast.makeText(context, null, Toast.LENGTH_SHORT)
        toast.setText("获取WiFi列表失败")
        toast.show()
      }
      3 -> {
        dismissWaitDialog()
        Log.d(logTag, "show Password Dialog")
        DialogHelper.showPasswordDialog(context, this)
      }
      // WifiSetupTask posts 5 after the device acknowledges. The name is a fixed prefix plus the
      // first four UID characters, so UID "ABCD1234" adds "ABCD". Nothing is reported unless a
      // search result and a password are both stored.
      5 -> {
        dismissWaitDialog()
        val searchInfo = lanSearchInfo
        val password = this.password
        if (searchInfo != null && password != null) {
          val uid = String(searchInfo.UID)
          val defaultName = "智能喂食器${uid.substring(0, 4)}"
          listener.onDeviceConnected(PuppycamDevice(defaultName, uid, password))
        }
      }
      // This builds the same device as message 5 but reports it as selected, and it leaves the
      // wait dialog showing.
      6 -> {
        val searchInfo = lanSearchInfo
        val password = this.password
        if (searchInfo != null && password != null) {
          val uid = String(searchInfo.UID)
          val defaultName = "智能喂食器${uid.substring(0, 4)}"
          listener.onDeviceSelected(PuppycamDevice(defaultName, uid, password))
        }
      }
      40 -> {
        dismissWaitDialog()
        val toast = Toast.makeText(context, null, Toast.LENGTH_SHORT)
        toast.setText("密码错误")
        toast.show()
      }
      41 -> {
        dismissWaitDialog()
        listener.onPasswordError()
      }
      // The session is treated as lost, and SSID polling restarts with the first poll after 2 s
      // and then every 3 s.
      42 -> {
        val toast = Toast.makeText(context, null, Toast.LENGTH_SHORT)
        toast.setText("发生未知错误，请重新再试")
        toast.show()
        session?.closeIoThread()
        session = null
        listener.onDisconnected()
        // 开始循环扫描
        timer = Timer()
        timer?.schedule(WifiSsidTask(this), 2000, 3000)
      }
    }
    false
  })
  @JvmField var wifiList : ArrayList<SWifiAp>? = null
  var lanSearchInfo : st_LanSearchInfo? = null;
  var password : String? = null;
  @JvmField var session : RequestingSession? = null
  
  /**
   * Only the message 0 branch changes this flag.
   */
  var connected : Boolean = false
  
  interface Listener {
    fun onCancelled()
    fun onApConnected()
    fun onDeviceSelected(device: PuppycamDevice)
    fun onDeviceConnected(device: PuppycamDevice)
    fun onWifiApSelected(wifi: SWifiAp)
    fun onDisconnected()
    fun onPasswordError()
  }
  
  /**
   * For the SSID to be readable, location services must be on, and either the GPS or the network
   * provider is enough.
   */
  init {
    timer?.schedule(WifiSsidTask(this), 2000, 3000)
    
    val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    var providerEnabled = manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
    providerEnabled = providerEnabled or
      manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
  
    if (!providerEnabled) {
      Log.e(logTag, "没有位置权限，无法获取SSID")
      val msg = context.getString(R.string.location_close_message)
      DialogHelper.showPermissionDialog(context, msg, LocationDialogCallback(this))
    }
  }
  
  fun postMessage(what: Int, data: Any?) {
    val msg = Message.obtain()
    msg.what = what
    msg.obj = data
    handler.sendMessage(msg)
  }
  
  /**
   * An empty entry reopens the dialog. Otherwise the password is kept for messages 5 and 6, and
   * the session result comes back through ConnectCallbackImpl.
   */
  override fun onPasswordEntered(password: String) {
    if (!TextUtils.isEmpty(password)) {
      this.password = password
      showWaitDialog()
      Log.d(logTag, "connect ap device")
      lanSearchInfo?.let {
        session = RequestingSession(String(it.UID))
        session?.connect(password, ConnectCallbackImpl(this, password))
      }
    } else {
      Log.d(logTag, "show Password Dialog")
      DialogHelper.showPasswordDialog(context, this)
    }
  }
  
  override fun onCancel() {
    listener.onCancelled()
  }
  
  /**
   * The search runs on the executor thread, so the password dialog is requested through message 3.
   * An empty result starts another search, and this repeats until a device is found.
   */
  override fun onSearchResult(result: Array<out st_LanSearchInfo>) {
    if (result.isNotEmpty()) {
      lanSearchInfo = result[0]
      Log.i(logTag, "search Lan Device ${String(result[0].UID)}")
      val msg = Message.obtain()
      msg.what = 3
      msg.obj = null
      handler.sendMessage(msg)
    } else {
      searchLanDevice()
    }
  }
  
  /**
   * One non-cancellable wait dialog is shared through SharedDialogHolder and reused while it is
   * held.
   */
  fun showWaitDialog() {
    context?.let {
      if(SharedDialogHolder.dialog == null) {
        val builder = AlertDialog.Builder(it, R.style.DialogTransNoTitle)
        val contentView = LayoutInflater.from(it).inflate(R.layout.dialog_wait, null)
        val layoutGradient = contentView.findViewById<ImageView>(R.id.gradient)
        val rotate = AnimationUtils.loadAnimation(context, R.anim.anim_rotate_repeat)
        layoutGradient.startAnimation(rotate)
        builder.setView(contentView)
        builder.setCancelable(false)
        SharedDialogHolder.dialog = builder.create()
      }
      SharedDialogHolder.dialog?.run { if (!isShowing) show() }
    }
  }
  
  /**
   * Clearing the holder makes the next showWaitDialog inflate a new dialog.
   */
  private fun dismissWaitDialog() {
    SharedDialogHolder.dialog?.run { if (isShowing) dismiss() }
    SharedDialogHolder.dialog = null
  }
  
  fun getExecutor() : ExecutorService {
    return executorService
  }
  
  fun searchLanDevice() {
    showWaitDialog()
    Log.d(logTag, "search Lan Device")
    val task = LanSearchTask(this, 2000);
    getExecutor().submit(task)
  }
}
