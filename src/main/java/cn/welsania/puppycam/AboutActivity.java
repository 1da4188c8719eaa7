/*
 * Shows the about screen. It inflates the layout, applies controller insets to the container, sets
 * the toolbar title and fills the version label from the package manager. Views are looked up
 * through a cache held by each activity and keyed by view id.
 */
package cn.welsania.puppycam;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.device.sync.LightStatusIconsActivity;

import java.util.HashMap;

import kotlin.jvm.internal.Intrinsics;

/**
 * Screen that shows the app version, with the light status bar icons of LightStatusIconsActivity.
 */
public final class AboutActivity extends LightStatusIconsActivity {
    public HashMap viewCache;

    /**
     * Returns the view for id i and calls findViewById only on a cache miss. A null result is
     * stored too, but get still yields null, so a missing id is looked up again on every call.
     */
    public View findCachedViewById(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(i));
        if (view != null) {
            return view;
        }
        View findViewById = findViewById(i);
        this.viewCache.put(Integer.valueOf(i), findViewById);
        return findViewById;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_about);
        ConstraintLayout constraintLayout = (ConstraintLayout) findCachedViewById(R.id.container);
        Intrinsics.checkNotNullExpressionValue(constraintLayout, "container");
        createControllerInsets(constraintLayout);
        setupToolbar("关于我们");
        TextView textView = (TextView) findCachedViewById(R.id.tvVersion);
        Intrinsics.checkNotNullExpressionValue(textView, "tvVersion");
        // This fallback label stays when the package lookup throws. Otherwise it becomes the
        // version name, then the version code after "build".
        String versionText = "V0.0";
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_CONFIGURATIONS);
            versionText = "版本 V" + packageInfo.versionName + " build " + packageInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        textView.setText(versionText);
    }
}
