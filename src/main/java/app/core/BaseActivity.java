/*
 * Base activity that ties status-bar icon colour to the system night mode and gives a toolbar an
 * up button that closes the activity. createControllerInsets stores an insets controller found for
 * a given view, and every onResume then reads the night-mode bits and picks light or dark
 * status-bar icons to match. Until createControllerInsets has run, or if it stored null, the
 * status-bar calls do nothing. setupToolbar needs the layout to contain toolbar and toolbarTitle
 * views.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowInsetsController;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import cn.welsania.puppycam.R;

import kotlin.jvm.internal.Intrinsics;

public class BaseActivity extends AppCompatActivity {

    /**
     * Shared by syncStatusBarTheme and setLightStatusBars; null means status-bar appearance
     * changes are skipped.
     */
    public WindowInsetsControllerCompat insetsController;

    @Override
    public void onResume() {
        super.onResume();
        // Runs on each resume, so a theme switch made while the activity was in the background is
        // applied on return.
        syncStatusBarTheme();
    }


    // 根据系统主题自动反转
    public void syncStatusBarTheme() {
        Resources resources = getResources();
        Intrinsics.checkNotNullExpressionValue(resources, "this.resources");
        // uiMode packs several fields, and the mask keeps only the night bits, so an undefined
        // night mode counts as day.
        boolean isDark = (resources.getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
        if (isDark) {
            // Light status bars draw dark icons, so the dark theme turns them off to keep the
            // icons readable.
            setLightStatusBars(false);
        } else {
            setLightStatusBars(true);
        }
    }

    public final void setLightStatusBars(boolean enable) {
        WindowInsetsControllerCompat controller = this.insetsController;
        if (controller != null) {
            controller.setAppearanceLightStatusBars(enable);
        }
    }

    public final void setupToolbar(String title) {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        View view = findViewById(R.id.toolbarTitle);
        // Throws if the layout has no toolbarTitle view.
        Intrinsics.checkNotNullExpressionValue(view, "findViewById<TextView>(R.id.toolbarTitle)");
        ((TextView)view).setText(title);

        ActionBar actionBar = getSupportActionBar();
        // Throws NullPointerException if no support action bar exists, for example when the layout
        // has no toolbar and the theme supplies none.
        Intrinsics.checkNotNull(actionBar);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    public final void createControllerInsets(View view) {
        Intrinsics.checkNotNullParameter(view, "view");

        WindowInsetsControllerCompat controller = null;
        int sdkVers = Build.VERSION.SDK_INT;
        // From R on, the controller comes from ViewCompat for the view and may be null.
        if (sdkVers >= Build.VERSION_CODES.R) {
            controller = ViewCompat.getWindowInsetsController(view);
        } else {
            // Below R the controller is built from the view's window, so the view's context must
            // be the Activity itself; any other context leaves null.
            Context context = view.getContext();
            if (context instanceof Activity) {
                Window window = ((Activity) context).getWindow();
                if (window != null) {
                    if (sdkVers < Build.VERSION_CODES.R) {
                        controller = new WindowInsetsControllerCompat(window, view);
                    } else {
                        WindowInsetsController windowInsetsController = window.getInsetsController();
                        if (windowInsetsController != null) {
                            controller = WindowInsetsControllerCompat.toWindowInsetsControllerCompat(windowInsetsController);
                        } else {
                            controller = null;
                        }
                    }
                } else {
                    controller = null;
                }
            } else {
                controller = null;
            }
        }

        // Stored even when null, replacing any controller found by an earlier call.
        this.insetsController = controller;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intrinsics.checkNotNullParameter(item, "item");
        // The up arrow enabled in setupToolbar reports android.R.id.home, and it simply finishes
        // this activity.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
