/*
 * Runs a three-step access-point network setup in one activity, showing one of three stacked
 * layouts at a time: step 1 at launch, step 2 once the permission result with code 902 is granted
 * or the link drops, and step 3 when the presenter reports the access point connected. The granted
 * permission also creates the ApConnectPresenter, and this activity then takes its Listener
 * callbacks. A connected device goes back to the caller as a "device" extra with RESULT_OK, while
 * step 2's LAN button returns result code 118. onDestroy stops the presenter's timer, session
 * thread and executor.
 */
package cn.welsania.puppycam

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import app.device.sync.ApSwitchListener
import app.device.sync.LightStatusIconsActivity
import app.device.sync.LocationPermissionClickListener
import app.wifi.setup.ApConnectPresenter
import cn.welsania.puppycam.database.PuppycamDevice
import cn.welsania.tklive.p2p.bean.SWifiAp
import unnamed.NetConfigApClickListener
import unnamed.NetConfigIndicatorClickListener

class NetConfigAPActivity : LightStatusIconsActivity(), ApConnectPresenter.Listener {

    companion object {
        /**
         * Inside onRequestPermissionsResult the parameter of the same name shadows this constant,
         * so the check there compares the incoming code with 902.
         */
        const val requestCode = 0x00
    }

    /**
     * Both fields are assigned only in onApConnected, so reaching them earlier, for example
     * through onWifiApSelected before step 3, throws UninitializedPropertyAccessException.
     */
    lateinit var ssidEdit: EditText
    lateinit var passwdEdit: EditText

    @JvmField var wifi: SWifiAp? = null
    @JvmField var device: PuppycamDevice? = null
    /**
     * Stays null until the permission with code 902 is granted, which is why every use goes
     * through a safe call.
     */
    @JvmField var netConfigHelper: ApConnectPresenter? = null

    lateinit var layoutStep1: ConstraintLayout
    lateinit var layoutStep2: ConstraintLayout
    lateinit var layoutStep3: ConstraintLayout

    lateinit var buttonNext1: Button
    lateinit var buttonNext1Disable: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_netconfig_ap)
        val contentLayout = findViewById<LinearLayout>(R.id.container)
        createControllerInsets(contentLayout)

        // Lets content draw behind the status and navigation bars and hides navigation, which a
        // swipe brings back only for a moment.
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY

        setupToolbar("配置网络")

        layoutStep1 = findViewById(R.id.layoutStep1)
        layoutStep2 = findViewById(R.id.layoutStep2)
        layoutStep3 = findViewById(R.id.layoutStep3)

        // Each step method sets all three visibilities, so exactly one step layout shows at a
        // time.
        layoutStep1.visibility = View.VISIBLE
        layoutStep2.visibility = View.GONE
        layoutStep3.visibility = View.GONE

        (layoutStep1.findViewById<ImageView>(R.id.imageDevice).background as AnimationDrawable).start()

        buttonNext1 = layoutStep1.findViewById(R.id.buttonNext1)
        buttonNext1Disable = layoutStep1.findViewById(R.id.buttonNext1Disable)
        buttonNext1.setOnClickListener(LocationPermissionClickListener(this))
        buttonNext1Disable.setOnClickListener(NetConfigIndicatorClickListener(0, this))

        layoutStep1.findViewById<View>(R.id.buttonLan)
            .setOnClickListener(NetConfigIndicatorClickListener(1, this))

        layoutStep1.findViewById<CheckBox>(R.id.checkbox)
            .setOnCheckedChangeListener(ApSwitchListener(this))
    }

    override fun onDestroy() {
        super.onDestroy()

        // Cancels the presenter's timer, closes its session I/O thread and ends its search thread
        // so none outlives the activity; timer is nulled so it is not cancelled twice.
        netConfigHelper?.run {
            timer?.cancel()
            timer = null
            session?.closeIoThread()
            getExecutor().shutdownNow()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // A cancelled permission dialog delivers empty arrays, so the size check keeps that case
        // out and the activity stays on step 1.
        if (requestCode == 902 && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            showStep2()
            // This activity is passed both as the presenter's context and as its listener, along
            // with the "AKIPC_" string.
            netConfigHelper = ApConnectPresenter(this, "AKIPC_", this)
            showStep2()
        }
    }

    override fun onDeviceConnected(device: PuppycamDevice) {
        Toast.makeText(this, null, Toast.LENGTH_SHORT)
            .apply { setText("设备正在连网，请稍等") }.show()

        // Turns Wi-Fi off and then on again through the presenter's manager before the result is
        // returned.
        netConfigHelper?.run {
            wifiManager?.setWifiEnabled(false)
            wifiManager?.setWifiEnabled(true)
        }

        Log.d("onSendWiFiFinish", "uid=" + device.title)
        val data = Intent()
        // The device goes out under the "device" key, which the caller must read with that same
        // key.
        data.putExtra("device", device)
        setResult(Activity.RESULT_OK, data)
        finish()
    }

    override fun onPasswordError() {
        Toast.makeText(this, null, Toast.LENGTH_SHORT)
            .apply { setText("配网失败！请重新再试") }.show()
    }

    override fun onCancelled() {
        Toast.makeText(this, null, Toast.LENGTH_SHORT)
            .apply { setText("取消配网") }.show()
        finish()
    }

    /**
     * Switches to step 3 and binds its four controls to listener indexes 0 to 3, then binds the
     * SSID and password fields.
     */
    override fun onApConnected() {
        layoutStep1.visibility = View.GONE
        layoutStep2.visibility = View.GONE
        layoutStep3.visibility = View.VISIBLE

        layoutStep3.findViewById<View>(R.id.tvChangeNetwork)
            .setOnClickListener(NetConfigApClickListener(0, this))
        layoutStep3.findViewById<View>(R.id.passwdShowIcon)
            .setOnClickListener(NetConfigApClickListener(1, this))
        layoutStep3.findViewById<View>(R.id.btnSkip)
            .setOnClickListener(NetConfigApClickListener(2, this))
        layoutStep3.findViewById<View>(R.id.btnSendWiFi)
            .setOnClickListener(NetConfigApClickListener(3, this))

        ssidEdit = layoutStep3.findViewById(R.id.editSSID)
        passwdEdit = layoutStep3.findViewById(R.id.editPasswd)
    }

    /**
     * Rebinds the step 2 listeners on each call, so repeated calls, such as one from each
     * disconnect, only replace them.
     */
    fun showStep2() {
        layoutStep1.visibility = View.GONE
        layoutStep2.visibility = View.VISIBLE
        layoutStep3.visibility = View.GONE

        layoutStep2.findViewById<View>(R.id.imageView2)
            .setOnClickListener(StepClickListener(0, this))
        layoutStep2.findViewById<View>(R.id.buttonLan)
            .setOnClickListener(StepClickListener(1, this))
    }

    override fun onDisconnected() {
        showStep2()
    }

    override fun onDeviceSelected(device: PuppycamDevice) {
        this.device = device
    }

    override fun onWifiApSelected(wifi: SWifiAp) {
        ssidEdit.setText(wifi.ssid)
        this.wifi = wifi
    }

    /**
     * Index 0 opens the system Wi-Fi settings screen and index 1 returns result code 118 with an
     * empty intent and closes the activity. Any other index throws NullPointerException on click.
     */
    class StepClickListener(
        private val index: Int, private val host: NetConfigAPActivity
    ) : View.OnClickListener {
        override fun onClick(view: View?) {
            when (index) {
                0 -> host.apply {
                    startActivity(Intent("android.settings.WIFI_SETTINGS"))
                }
                1 -> host.apply {
                    setResult(118, Intent())
                    finish()
                }
                else -> throw NullPointerException()
            }
        }
    }
}
