package cn.welsania.tklive.views;

import android.content.res.Configuration;

import androidx.appcompat.widget.AppCompatTextView;

public final class MyLandscapeTextView extends AppCompatTextView {
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Visible only in landscape; unlike the image view, nothing sets the initial state at
        // construction.
        setVisibility(newConfig != null && newConfig.orientation == 2 ? 0 : 8);
    }

    /**
     * Null context and attributes; usable only as a placeholder, not for inflation.
     */
    protected MyLandscapeTextView() {
        super(null, null);
    }
}
