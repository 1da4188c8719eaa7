/*
 * Base for settings rows: both constructors inflate the subclass's layout into this view, then
 * pass the SettingItemView attributes, a title, a content text and whether to show it, to the
 * subclass's setters.
 */
package cn.welsania.tklive.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import cn.welsania.puppycam.R;

public abstract class SettingInfoItemView extends LinearLayout {
    public abstract int getLayoutId();

    public abstract void setContent(boolean visibility, String content);

    public abstract void setTvTitle(String title);

    public SettingInfoItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(context, attrs);
    }

    public SettingInfoItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(context, attrs);
    }

    /**
     * Runs inside the constructor, before a subclass's field initializers, so getLayoutId,
     * setContent and setTvTitle must not rely on subclass fields.
     */
    public final void initAttrs(Context context, AttributeSet attrs) {
        View.inflate(context, getLayoutId(), this);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SettingItemView);
        String title = typedArray.getString(R.styleable.SettingItemView_itemTitleText);
        // itemShowContent defaults to false; missing strings arrive as null.
        setContent(typedArray.getBoolean(R.styleable.SettingItemView_itemShowContent, false), typedArray.getString(R.styleable.SettingItemView_itemContentText));
        setTvTitle(title);
        typedArray.recycle();
    }
}
