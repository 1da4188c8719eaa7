/*
 * Divider view filled with the line colour resource and drawn at 80% opacity, both set once at
 * construction.
 */
package cn.welsania.tklive.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import cn.welsania.puppycam.R;

public final class SettingItemLineView extends View {
    public SettingItemLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(context.getResources().getColor(R.color.line_view_color));
        setAlpha(0.8f);
    }
}
