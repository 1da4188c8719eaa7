/*
 * After a one-second delay, this connects a RequestingSession to the activity's device using the
 * old password, and the nested callback reports the result. Once connected, it sends one change
 * request and posts 1 or 0 through the activity's handler. A failed connection or an offline
 * device posts -1, and a failed login posts 0. Every callback path closes the session's IO thread
 * afterwards.
 */
package app.device.sync

import android.os.Message
import android.util.Log
import app.p2p.camera.session.CameraSession
import app.p2p.camera.session.RequestingSession
import cn.welsania.puppycam.ChangePwActivity
import cn.welsania.tklive.p2p.bean.ChangePasswordData
import kotlinx.coroutines.delay

class ChangePasswordCoroutine(
    private val activity: ChangePwActivity,
    private val oldPassword: String,
    private val newPassword: String
) {
    suspend fun run() {
        delay(1000L)

        // With no device it returns quietly, and no result is posted.
        val device = activity.device ?: return
        Log.d(activity.tag, "changePasswordIO start.")

        val session = RequestingSession(device.deviceId)
        session.connect(oldPassword, ChangePasswordCallback(session, this))
    }

    class ChangePasswordCallback(
        private val session: RequestingSession,
        private val outer: ChangePasswordCoroutine
    ) : CameraSession.SessionCallback {
        override fun onConnected() {
            // The bean's static Companion field (the bare name in Kotlin is the nested class)
            val changePasswordData: ChangePasswordData.Companion = ChangePasswordData.Companion
            var result = 0
            // A password longer than 32 characters skips the request, and the result stays 0, the
            // same as a rejected change.
            if (outer.oldPassword.length <= 32 && outer.newPassword.length <= 32) {
                val changePasswordCommand = changePasswordData.getRequest(outer.oldPassword, outer.newPassword)
                if (changePasswordCommand != null) {
                    val changePasswordResponse = session.sendRequestForResponse(
                            session.channelId,
                            818,
                            changePasswordCommand,
                            changePasswordCommand.size,
                            819,
                            1000
                    )
                    // A null response leaves the result at 0. An accepted response gives the
                    // message a what of 1, with the new password in obj.
                    if (changePasswordResponse != null) {
                        result = if (changePasswordData.parseRespSuccess(changePasswordResponse)) 1 else 0
                    }
                }
            }
            Log.d(outer.activity.tag, "onIPCamConnSuccess changePasswordBlockIO ${result != 0}")

            val msg = Message.obtain()
            msg.what = result
            msg.obj = outer.newPassword
            outer.activity.handler.sendMessage(msg)
            session.closeIoThread()
        }

        override fun onConnectFailed(code: Int) {
            ChangePwActivity.postResult(outer.activity, -1)
            session.closeIoThread()
        }

        /**
         * A wrong old password reports 0, like a failed change, while connection-level failures
         * report -1.
         */
        override fun onAuthFailed() {
            ChangePwActivity.postResult(outer.activity, 0)
            session.closeIoThread()
        }

        override fun onOffline() {
            ChangePwActivity.postResult(outer.activity, -1)
            session.closeIoThread()
        }
    }
}
