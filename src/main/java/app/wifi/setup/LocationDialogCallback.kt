/*
 * Answers the location-services prompt: OK opens the system location settings, and cancel finishes
 * the screen, which requires the presenter's context to be an Activity.
 */
package app.wifi.setup

import android.app.Activity
import android.content.Intent
import android.provider.Settings
import app.dialog.DialogHelper

class LocationDialogCallback(private val presenter: ApConnectPresenter) : DialogHelper.OkCancelCallback {
  
  override fun onOk() {
    presenter.context.startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
  }
  
  override fun onCancel() {
    (presenter.context as Activity).finish()
  }
  
}
