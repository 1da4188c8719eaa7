/*
 * A text view shown in every orientation except landscape; the constructor applies the current
 * configuration at once, and each change updates it, with a null configuration counting as
 * visible.
 */
package cn.welsania.tklive.views;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public final class MyPortraitTextView extends AppCompatTextView {
    public MyPortraitTextView(Context context, AttributeSet attrs) {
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
