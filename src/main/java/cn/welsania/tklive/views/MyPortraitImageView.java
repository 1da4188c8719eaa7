/*
 * Hidden with GONE only in landscape and visible in any other orientation or with a null
 * configuration, applied once in the constructor and again on each configuration change.
 */
package cn.welsania.tklive.views;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public final class MyPortraitImageView extends AppCompatImageView {
    public MyPortraitImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Resources resources = context.getResources();
        onConfigurationChanged(resources.getConfiguration());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setVisibility(newConfig != null && newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ? GONE : VISIBLE);
    }
}
