/*
 * An image view visible only in landscape: the constructor applies the current configuration, and
 * each later change sets VISIBLE for landscape and GONE for any other orientation or a null
 * configuration.
 */
package cn.welsania.tklive.views;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public final class MyLandscapeImageView extends AppCompatImageView {
    public MyLandscapeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Resources resources = context.getResources();
        onConfigurationChanged(resources.getConfiguration());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setVisibility(newConfig != null && newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ? VISIBLE : GONE);
    }
}
