/*
 * Hosts the live camera view and its portrait and landscape control buttons, and turns button taps
 * into calls on the IPCamView: mute and unmute, video-quality toggling and orientation switching.
 * Screenshots copy the TextureView's current bitmap to a JPEG and report the result in a toast. On
 * Android Q and later the JPEG goes through MediaStore; before that it is written as a file under
 * recordBasePath. startRecord shows the record overlay, starts its once-a-second timer, and
 * attaches a started Mp4Recorder to the IPCamView before packet dispatch is switched on. The two
 * buttons of each portrait and landscape pair are always updated together, so both layouts show
 * the same state.
 */
package cn.welsania.puppycam.views

import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.ImageView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout

import cn.welsania.puppycam.R
import cn.welsania.tklive.p2p.bean.VideoQualityLevel
import cn.welsania.tklive.views.IPCamView
import cn.welsania.tklive.views.MyLandscapeImageView
import cn.welsania.tklive.views.MyPortraitImageView

import app.core.media.AudioPlayer
import app.p2p.camera.session.AudioStartTask
import app.camera.stream.Mp4Recorder
import app.device.sync.tasks.RecordTimerTask
import app.core.live.ui.listeners.FeedPlanDataListener
import app.core.live.ui.listeners.PasswdListener
import app.core.live.ui.listeners.SettingsListener
import app.core.live.ui.listeners.VideoQualityListener

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Timer

class PuppycamVideoView(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs), View.OnClickListener, VideoQualityListener {

    private val tag = PuppycamVideoView::class.java.name

    /**
     * Set only by startRecord, so reading it before the first recording throws
     * UninitializedPropertyAccessException. On Q and later it points into the app's external cache
     * directory, otherwise into recordBasePath.
     */
    lateinit var recordFile: File

    /**
     * Local-time stamp in yyyyMMdd_HHmmss form, rebuilt on every read, so names made within the
     * same second are identical.
     */
    private val nowDate: String
        get() = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())

    /**
     * Looked up again on each access and asserted non-null, so the layout inflated in init must
     * contain R.id.ipcamView.
     */
    val ipCamView: IPCamView
        get() = findViewById<IPCamView>(R.id.ipcamView)!!

    /**
     * Folder named "1_" plus the app_name_us string at the external storage root, created on read
     * if absent. The mkdirs result is not checked, so a failed create only shows up when a later
     * write throws.
     */
    val recordBasePath: String
        get() {
            val file = File(android.os.Environment.getExternalStorageDirectory(), "/1_${resources.getString(R.string.app_name_us)}")
            if (!file.exists()) {
                file.mkdirs()
            }
            return file.absolutePath
        }

    val isAndroidQOrLater: Boolean
        get() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q

    /**
     * Inflates first, since every findViewById below depends on it. Both mute buttons start
     * unselected, meaning muted, and all six buttons share this onClick.
     */
    init {
        inflate(context, R.layout.view_puppycam_video, this)

        // for debug
        ipCamView.setDebugInfo(false)

        // 静音button
        ipCamView.setVideoQualityListener(this)
        findViewById<MyPortraitImageView>(R.id.btnMute).isSelected = false
        findViewById<MyLandscapeImageView>(R.id.btnMuteLand).isSelected = false
        findViewById<MyLandscapeImageView>(R.id.btnMuteLand).setOnClickListener(this)
        findViewById<MyPortraitImageView>(R.id.btnMute).setOnClickListener(this)
        findViewById<MyPortraitImageView>(R.id.imgButtonQuality).setOnClickListener(this)
        findViewById<MyLandscapeImageView>(R.id.imgButtonQualityLand).setOnClickListener(this)
        findViewById<MyPortraitImageView>(R.id.btnFullscreenPortrait).setOnClickListener(this)
        findViewById<MyLandscapeImageView>(R.id.btnFullscreenLand).setOnClickListener(this)
    }

    /**
     * Maps the reported level to the HD or SD icon on both buttons. Any other value clears both
     * icons and asks the camera for its quality again.
     */
    override fun onVideoQualityChanged(quality: Byte) {
        if (quality == VideoQualityLevel.MAX.value) {
            findViewById<MyPortraitImageView>(R.id.imgButtonQuality).setImageResource(R.mipmap.quality_hd)
            findViewById<MyLandscapeImageView>(R.id.imgButtonQualityLand).setImageResource(R.mipmap.quality_hd)
        } else if (quality == VideoQualityLevel.MIN.value) {
            findViewById<MyPortraitImageView>(R.id.imgButtonQuality).setImageResource(R.mipmap.quality_sd)
            findViewById<MyLandscapeImageView>(R.id.imgButtonQualityLand).setImageResource(R.mipmap.quality_sd)
        } else {
            findViewById<MyPortraitImageView>(R.id.imgButtonQuality).setImageResource(0)
            findViewById<MyLandscapeImageView>(R.id.imgButtonQualityLand).setImageResource(0)
            Log.e(tag, "未知视频质量，重新获取")
            ipCamView.requestVideoQuality()
        }
    }

    /**
     * Dispatches on the view id; a null view or an unlisted id does nothing.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.btnMute, R.id.btnMuteLand -> {
                // Selected means sound is currently on. Clicking releases the player and clears
                // audioPlayer, so the next unmute builds a fresh AudioPlayer.
                if (view!!.isSelected) {
                    findViewById<MyPortraitImageView>(R.id.btnMute).isSelected = false
                    findViewById<MyLandscapeImageView>(R.id.btnMuteLand).isSelected = false
                    ipCamView.apply {
                        audioPlayer?.release()
                        audioPlayer = null
                        // Both local playback and the camera's audio stream are stopped; a null
                        // connection skips the stream stop.
                        connection?.stopAudio()
                    }
                } else {
                    findViewById<MyPortraitImageView>(R.id.btnMute).isSelected = true
                    findViewById<MyLandscapeImageView>(R.id.btnMuteLand).isSelected = true
                    ipCamView.apply {
                        // Reuses an existing sink and only creates one when audioPlayer is null, so
                        // repeated taps never stack players.
                        audioPlayer ?: AudioPlayer().also {
                            audioPlayer = it
                        }
                        // Audio start is submitted only when a connection and its audioSource both
                        // exist; otherwise the buttons show unmuted but no stream is started.
                        connection?.run {
                            audioSource?.let {
                                submitTask(AudioStartTask(it, this))
                            }
                        }
                    }
                }
            }
            R.id.imgButtonQuality, R.id.imgButtonQualityLand -> {
                // The icons are updated right away from the level that toggleVideoQuality returns.
                val toVal = ipCamView.toggleVideoQuality()
                onVideoQualityChanged(toVal.value)
            }
            R.id.btnFullscreenPortrait, R.id.btnFullscreenLand -> toggleFullscreen()
        }
    }

    /**
     * Takes the bitmap on the calling thread and picks the saver by API level. A null bitmap, as
     * when the TextureView has no surface yet, makes either saver return false, so the fail toast
     * is shown.
     */
    fun saveScreenshot() {
        val fileName = nowDate.let {
            "${resources.getString(R.string.app_name_us)}_IMG_$it.jpg"
        }

        Log.d(tag, "screenshot $fileName")

        val ok = ipCamView.textureView.let { textureView ->

            // 截图
            val bitmap = textureView.bitmap
            context.run {
                if (isAndroidQOrLater) {
                    saveImageQ(this@run, bitmap, fileName)
                } else {
                    saveImage(this@run, bitmap, fileName)
                }
            }
        }

        Toast.makeText(context, null, Toast.LENGTH_SHORT).run {
            setText(if (ok) R.string.screenshot_ok else R.string.screenshot_fail)
            show()
        }
    }

    /**
     * Writes a full-quality JPEG into recordBasePath, then broadcasts a media-scanner request so
     * the gallery lists it. Returns false for a null bitmap or when opening or writing the file
     * throws an IOException.
     */
    private fun saveImage(context: Context, bitmap: Bitmap?, fileName: String): Boolean {

        val directoryPath = recordBasePath
        // 将bitmap 保存成文件并放到相册
        return bitmap?.let { bmp ->
            val imageFile = File(directoryPath, fileName)
            try {
                // use closes the stream even when compress or flush throws.
                FileOutputStream(imageFile).use {
                    bmp.compress(Bitmap.CompressFormat.JPEG, 100, it)
                    it.flush()
                }
                val absolutePath = imageFile.absolutePath
                // 更新相册
                context.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(File(absolutePath))))
            } catch (e: IOException) {
                e.printStackTrace()
                return false
            }
            return true
        } ?: false
    }

    /**
     * Inserts a new image row into MediaStore, writes the JPEG to its URI and returns true. A null
     * bitmap or a failed insert yields false.
     */
    private fun saveImageQ(context: Context, bitmap: Bitmap?, fileName: String): Boolean {
        bitmap?.let { bmp ->
            context.contentResolver.insert(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                ContentValues().apply {
                    put(MediaStore.Images.Media.TITLE, fileName)
                    put(MediaStore.Images.Media.DISPLAY_NAME, fileName)
                    put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
                }
            )?.let { contentUri ->
                return try {
                    // openOutputStream may return null. Flush is null-safe here, but a null stream
                    // throws at compress; use closes the stream even when writing throws.
                    context.contentResolver.openOutputStream(contentUri).use {
                        bmp.compress(Bitmap.CompressFormat.JPEG, 100, it)
                        it?.flush()
                    }
                    true
                } catch (e: IOException) {
                    e.printStackTrace()
                    // The row holds no picture, so it is removed rather than left empty.
                    context.contentResolver.delete(contentUri, null, null)
                    false
                }
            }
        }
        // Reached only when the bitmap is null or insert returned null, because every other path
        // returns from inside the let.
        return false
    }

    // 录像
    fun startRecord() {
        // All setup below runs on the record view, so visibility, timer, recordSeconds, updateTime
        // and findViewById refer to it, not to this view.
        findViewById<PuppycamRecordView>(R.id.recordView).run {
            visibility = View.VISIBLE
            // The dot fades from opaque to clear in 400 ms and then back, so one blink takes 800
            // ms and repeats with no end.
            AlphaAnimation(1F, 0F).also {
                it.duration = 400
                it.repeatCount = Animation.INFINITE
                it.repeatMode = Animation.REVERSE
            }.also { alphaAnimation ->
                findViewById<ImageView>(R.id.pointRecord).startAnimation(alphaAnimation)
            }

            // 计时任务
            recordSeconds = 0
            updateTime(0)
            // Non-daemon timer firing immediately and then every 1000 ms. It is kept on the record
            // view so it can be cancelled later; an earlier one is cancelled first.
            this.timer?.cancel()
            Timer("record", false).also { timer ->
                timer.scheduleAtFixedRate(RecordTimerTask(this), 0, 1000)
                this.timer = timer
            }

            // 开启后台线程写入文件
            "${resources.getString(R.string.app_name_us)}_VID_${nowDate}.mp4".also { fileName ->
                val recordFileBasePath = if (isAndroidQOrLater) {
                    context.externalCacheDir?.absolutePath
                } else {
                    recordBasePath
                }
                recordFile = File(recordFileBasePath, fileName)
            }

            // The recorder is assigned to the IPCamView and started before dispatchPackets is set,
            // so it is already in place when packet dispatch turns on.
            with(ipCamView) {
                Log.d(tag, "startRecord ${recordFile.absoluteFile}")
                val mp4Recorder = Mp4Recorder(recordFile)
                this.recorder = mp4Recorder
                mp4Recorder.start()
                dispatchPackets = true
            }
        }
    }

    fun isLandscape(): Boolean {
        return context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    }

    /**
     * Requests the opposite of the current orientation. The cast requires this view's context to
     * be the Activity itself, not a wrapper.
     */
    fun toggleFullscreen() {
        (context as Activity).requestedOrientation =
            if (isLandscape()) ActivityInfo.SCREEN_ORIENTATION_PORTRAIT else ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
    }

    /**
     * This setter and the two after it only forward the listener to the IPCamView.
     */
    fun setFeedPlanDataListener(l: FeedPlanDataListener) {
        ipCamView.setFeedPlanDataListener(l)
    }

    fun setPasswdListener(l: PasswdListener) {
        ipCamView.setPasswdListener(l)
    }

    fun setSettingsListener(l: SettingsListener) {
        ipCamView.setSettingListener(l)
    }

}
