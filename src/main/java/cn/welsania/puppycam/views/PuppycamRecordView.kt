/*
 * Shows the elapsed recording time as minutes and seconds in a ConstraintLayout and changes
 * padding and text size between portrait and landscape. It starts in the portrait layout and
 * follows later configuration changes. Its Handler takes message what 1, with the seconds as a
 * Long, to redraw the time, and message what 0 to call onRecordFinished on the Callback.
 */
package cn.welsania.puppycam.views

import android.content.Context
import android.content.res.Configuration
import android.os.Handler
import android.os.Message
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import cn.welsania.puppycam.R
import java.util.Timer

class PuppycamRecordView : ConstraintLayout {

    companion object {
        const val ZERO_VALUE = 0
    }

    interface Callback {
        fun onRecordFinished()
    }

    @JvmField val handler: Handler

    @JvmField var timer: Timer? = null
    @JvmField var recordSeconds = 0L

    var maxTimeMinute = 60
    var callback: Callback? = null

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        View.inflate(context, R.layout.view_record, this)
        applyOrientation(Configuration.ORIENTATION_PORTRAIT)

        // what 0: recording finished, what 1: elapsed seconds update
        handler = Handler(object : Handler.Callback {
            override fun handleMessage(msg: Message): Boolean {
                when (msg.what) {
                    0 -> {
                        callback?.onRecordFinished()
                    }
                    1 -> {
                        updateTime(msg.obj as Long)
                    }
                }
                return false
            }
        })
    }

    fun applyOrientation(orientation: Int) {
        when (orientation) {
            Configuration.ORIENTATION_PORTRAIT -> {
                // Converts dp to pixels with rounding, so at density 2.0 the 16 dp padding is 16 ×
                // 2 + 0.5 = 32.5, truncated to 32 px.
                setPadding(
                    0,
                    (16 * context.resources.displayMetrics.density + 0.5f).toInt(),
                    (16 * context.resources.displayMetrics.density + 0.5f).toInt(),
                    0
                )
                findViewById<TextView>(R.id.tvRecord).textSize = 24.0f
            }
            Configuration.ORIENTATION_LANDSCAPE -> {
                setPadding(
                    0,
                    (46 * context.resources.displayMetrics.density + 0.5f).toInt(),
                    (26 * context.resources.displayMetrics.density + 0.5f).toInt(),
                    0
                )
                findViewById<TextView>(R.id.tvRecord).textSize = 34.0f
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        // Orientations other than portrait or landscape leave the padding and text size unchanged.
        newConfig?.run { applyOrientation(newConfig.orientation) }
    }

    fun updateTime(seconds: Long) {
        // For 125 seconds the minute is 2 and the second is 5, so the label reads "02:05". Past 99
        // minutes the minute part grows to three digits.
        val minute = seconds / 60
        val second = seconds % 60
        val retString1 = if (minute > 9) "$minute" else "0$minute"
        val retString2 = if (second > 9) "$second" else "0$second"
        findViewById<TextView>(R.id.tvRecord).text = "$retString1:$retString2"
    }
}
