/*
 * All database work runs in coroutines on one MainScope: the writes switch to Dispatchers.IO, and
 * the adapter is then changed back on the main thread. deviceAdapter stays null until
 * MainListInitCoroutine sets it, so a change made before that reaches the database but not the
 * list. New feeders come from the network-setup screens through onActivityResult, or from a
 * scanned QR code, and both paths end in addDevice. The receiver and the scope are set up in
 * onCreate and torn down in onDestroy.
 */
package cn.welsania.puppycam

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.webkit.WebView
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.core.BaseActivity
import app.device.sync.DeleteDeviceCoroutine
import app.device.sync.DeleteDeviceDialogCallback
import app.device.sync.InsertDeviceCoroutine
import app.device.sync.MainListInitCoroutine
import app.device.sync.PrivacyTermCallback
import app.device.sync.UpdateDeviceCoroutine
import app.device.ui.DeviceListAdapter
import app.device.ui.ItemActionListener
import app.device.ui.ItemCountListener
import app.dialog.DialogHelper
import app.dialog.OptionalActionListener
import cn.welsania.puppycam.database.PuppycamDevice
import cn.welsania.tklive.data.QRCodeShareDevice
import com.google.gson.Gson
import com.journeyapps.barcodescanner.ScanContract
import com.journeyapps.barcodescanner.ScanOptions
import h.util.bytes.ToastUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.DialogOptionClickListener

/**
 * The launcher: lists the saved feeders, adds new ones (network setup or a shared QR code) and
 * keeps the rows in step with the local broadcasts of the other screens.
 */
class MainListActivity : BaseActivity(), ItemActionListener<PuppycamDevice>, ItemCountListener {

    companion object {
        @JvmStatic
        fun deleteDevice(activity: MainListActivity, device: PuppycamDevice) {
            // The deletion runs in the activity's own scope, so it is cancelled with the activity
            // if it hasn't finished.
            activity.scope.launch { DeleteDeviceCoroutine(activity, device).run() }
        }

        /** Shows the bundled privacy terms page in a WebView dialog. */
        @JvmStatic
        fun openPrivacyTerm(activity: Activity) {
            val webView = WebView(activity)
            webView.loadUrl("file:///android_asset/privacy_term.html")
            // A positive button with a null listener just dismisses the dialog.
            AlertDialog.Builder(activity).setView(webView).setPositiveButton("关闭", null).show()
        }
    }

    /** Set by MainListInitCoroutine once the saved devices are loaded. */
    @JvmField
    var deviceAdapter: DeviceListAdapter? = null

    /**
     * MainScope dispatches on the main thread; cancelling it in onDestroy stops any coroutine
     * still pending.
     */
    private val scope = MainScope()

    /**
     * Registered as a property initializer, so the launcher exists before the activity starts, as
     * registerForActivityResult requires. A cancelled scan has null contents and adds nothing.
     */
    private val scanLauncher = registerForActivityResult(ScanContract()) { result ->
        result.contents?.let { addShareDevice(it) }
    }

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // A broadcast without a "device" extra is ignored whatever its action.
            val device = intent?.getParcelableExtra<PuppycamDevice>("device") ?: return
            when (intent.action) {
                "action.update.info" -> deviceAdapter?.updateDevice(device)
                "action.update.password" -> scope.launch {
                    // The stored row is rewritten off the main thread first; the list row changes
                    // only after the write returns.
                    withContext(Dispatchers.IO) { UpdateDeviceCoroutine(device, null).invokeSuspend(Unit) }
                    deviceAdapter?.updateDevice(device)
                }
                "action.delete.device" -> deleteDevice(this@MainListActivity, device)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_list)
        createControllerInsets(findViewById<ConstraintLayout>(R.id.container))
        setupToolbar(getString(R.string.app_name))
        // As the launcher screen, it has no parent to go up to.
        supportActionBar?.setDisplayHomeAsUpEnabled(false)

        scope.launch { MainListInitCoroutine(this@MainListActivity).run() }

        val filter = IntentFilter()
        filter.addAction("action.update.info")
        filter.addAction("action.update.password")
        filter.addAction("action.delete.device")
        // Local broadcasts reach only receivers in this process, which the other screens use to
        // report edits and deletions.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter)

        // The dialog shows on each launch until the "PrivacyTerm" flag in the "live.player"
        // preferences is true.
        if (!getSharedPreferences("live.player", MODE_PRIVATE).getBoolean("PrivacyTerm", false)) {
            showPrivacyTerm()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver)
        scope.cancel()
    }

    /** OK stores the acceptance, cancel closes the app; the neutral button opens the terms. */
    private fun showPrivacyTerm() {
        val view = LayoutInflater.from(this).inflate(R.layout.dialog_privacy_term, null)
        // A dialog that can't be cancelled ignores the back key and touches outside, so one of its
        // buttons has to be pressed.
        val dialog = AlertDialog.Builder(this, R.style.DialogTransNoTitle).setView(view).setCancelable(false).create()
        val callback = PrivacyTermCallback(this)
        // Index 0 is OK and 1 is cancel; both buttons share one PrivacyTermCallback.
        view.findViewById<View>(R.id.btnOK)!!.setOnClickListener(DialogOptionClickListener(0, dialog, this, callback))
        view.findViewById<View>(R.id.btnCancel)!!.setOnClickListener(DialogOptionClickListener(1, dialog, this, callback))
        view.findViewById<View>(R.id.btnNeutral)!!.setOnClickListener(OptionalActionListener(this, callback))
        dialog.show()
        // Full width less 32dp on each side, as the other custom dialogs.
        val padding = (32 * resources.displayMetrics.density + 0.5f).toInt()
        // The width is set after show, once the window exists. Example: at density 3, the padding
        // is 32 × 3 + 0.5 = 96.5, which truncates to 96 px per side.
        dialog.window?.let {
            // The attributes are assigned back because changing the returned copy's fields alone
            // doesn't update the window.
            it.attributes = it.attributes.apply { width = WindowManager.LayoutParams.MATCH_PARENT }
            it.decorView.setPadding(padding, 0, padding, 0)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_main_list, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_add_device ->
                startActivityForResult(Intent(this, NetConfigAPActivity::class.java), NetConfigAPActivity.requestCode)
            R.id.action_scan ->
                scanLauncher.launch(ScanOptions().setDesiredBarcodeFormats(ScanOptions.QR_CODE))
            R.id.action_about -> startActivity(Intent(this, AboutActivity::class.java))
            else -> return super.onOptionsItemSelected(item)
        }
        // Returning true marks the item as handled; unknown items go to the superclass instead.
        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results from any other request code are ignored. If the LAN screen itself returns 118,
        // it is started again.
        if (requestCode != NetConfigAPActivity.requestCode && requestCode != NetConfigLanActivity.DEFAULT_CODE) return
        // 118: the user chose the LAN search instead of the AP setup.
        if (resultCode == 118) {
            startActivityForResult(Intent(this, NetConfigLanActivity::class.java), NetConfigLanActivity.DEFAULT_CODE)
        } else if (resultCode == RESULT_OK) {
            // A RESULT_OK without a "device" extra adds nothing.
            data?.getParcelableExtra<PuppycamDevice>("device")?.let { addDevice(it) }
        }
    }

    /** The QR code holds the JSON of a QRCodeShareDevice; anything else adds nothing. */
    private fun addShareDevice(contents: String) {
        // Malformed JSON, or JSON that yields no object, throws inside the block and becomes null.
        val device = try {
            val share = Gson().fromJson(contents, QRCodeShareDevice::class.java)
            PuppycamDevice(share.name, share.id, share.pw)
        } catch (e: Exception) {
            null
        }
        // The id is checked for null as well, because JSON can leave it unset even though the
        // field is declared @NonNull.
        if (device == null || device.deviceId.isNullOrEmpty()) {
            ToastUtils.showToast(this, "无效的二维码")
        } else {
            addDevice(device)
        }
    }

    private fun addDevice(device: PuppycamDevice) {
        scope.launch {
            // The insert runs on IO. Its Boolean result decides the branch: false shows a toast
            // and leaves the list as it is.
            val inserted = withContext(Dispatchers.IO) { InsertDeviceCoroutine(device, null).invokeSuspend(Unit) as Boolean }
            if (!inserted) {
                ToastUtils.showToast(this@MainListActivity, "设备已存在")
                return@launch
            }
            deviceAdapter?.let {
                it.devices.add(device)
                // The device is appended at the end: with 3 rows, the list grows to 4 and position
                // 3 is reported.
                it.notifyItemInserted(it.devices.size - 1)
            }
        }
    }

    override fun onItemClick(position: Int, item: PuppycamDevice) {
        val intent = Intent(this, PuppycamLiveVideoActivity::class.java)
        // The device goes to the live screen as a Parcelable extra.
        intent.putExtra("device", item)
        startActivity(intent)
    }

    override fun onItemLongClick(position: Int, item: PuppycamDevice) {
        DialogHelper.showOkDialog(this, "删除设备", "确定删除【" + item.title + "】 吗？", DeleteDeviceDialogCallback(this, item))
    }

    override fun onItemCountChanged(count: Int) {
        // INVISIBLE hides the list's placeholder but keeps its layout space.
        findViewById<View>(R.id.emptyView)!!.visibility = if (count > 0) View.INVISIBLE else View.VISIBLE
    }
}
