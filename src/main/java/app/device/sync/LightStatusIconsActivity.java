package app.device.sync;

import app.core.BaseActivity;

/**
 * An activity base whose status bar sync turns light status bar icons off.
 */
public class LightStatusIconsActivity extends BaseActivity {
    @Override
    public void syncStatusBarTheme() {
        setLightStatusBars(false);
    }
}
