/*
 * Handles the privacy terms dialog on the main list. OK records acceptance as the boolean
 * "PrivacyTerm" in the private preferences file "live.player". Neutral opens the terms through
 * MainListActivity.openPrivacyTerm, and cancel closes the activity.
 */
package app.device.sync;

import android.content.Context;
import android.content.SharedPreferences;

import cn.welsania.puppycam.MainListActivity;

import app.dialog.DialogHelper;

public final class PrivacyTermCallback implements DialogHelper.ConfirmCallback {
    public final MainListActivity activity;

    public PrivacyTermCallback(MainListActivity mainListActivity) {
        this.activity = mainListActivity;
    }

    @Override
    public void onOk() {
        Context context = this.activity;
        SharedPreferences sharedPreferences = context.getSharedPreferences("live.player", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putBoolean("PrivacyTerm", true);
        // apply updates the in-memory preferences at once and writes them to disk in the
        // background.
        edit.apply();
    }

    @Override
    public void onNeutral() {
        MainListActivity.openPrivacyTerm(this.activity);
    }

    @Override
    public void onCancel() {
        this.activity.finish();
    }
}
