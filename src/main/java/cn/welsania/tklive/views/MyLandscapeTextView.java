package cn.welsania.tklive.views;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public final class MyLandscapeTextView extends AppCompatTextView {
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Visible only in landscape; the constructor applies the initial state, as the image view
        // does.
        setVisibility(newConfig != null && newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ? VISIBLE : GONE);
    }

    /**
     * The layout inflater's constructor; the current orientation is applied at once.
     */
    public MyLandscapeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        onConfigurationChanged(context.getResources().getConfiguration());
    }
}
