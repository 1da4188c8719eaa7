/*
 * Supplies the info-row layout to SettingInfoItemView and fills its title and content views,
 * caching view lookups by resource id so repeated updates skip findViewById.
 */
package cn.welsania.puppycam.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.welsania.puppycam.R;
import cn.welsania.tklive.views.SettingInfoItemView;

import java.util.HashMap;

import kotlin.jvm.internal.Intrinsics;

public final class PuppyInfoItemView extends SettingInfoItemView {

    public PuppyInfoItemView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    @Override
    public int getLayoutId() {
        return R.layout.view_puppy_info_item;
    }

    @Override
    public void setTvTitle(String title) {
        TextView tvTitle = (TextView)findCachedView(R.id.tvTitle);
        // checkNotNullExpressionValue throws a NullPointerException naming tvTitle if the lookup
        // returned null.
        Intrinsics.checkNotNullExpressionValue(tvTitle, "tvTitle");
        tvTitle.setText(title);
    }

    @Override
    public void setContent(boolean isEditable, String content) {
        // Editable rows show the content and hide the arrow; otherwise the label is hidden and the
        // content is not displayed.
        if (isEditable) {
            TextView tvLabel = (TextView)findCachedView(R.id.tvLabel);
            Intrinsics.checkNotNullExpressionValue(tvLabel, "tvLabel");
            tvLabel.setText(content);
            ImageView imageViewArrow = (ImageView)findCachedView(R.id.imageViewArrow);
            Intrinsics.checkNotNullExpressionValue(imageViewArrow, "imageViewArrow");
            imageViewArrow.setVisibility(View.GONE);
        } else {
            TextView tvLabel = (TextView)findCachedView(R.id.tvLabel);
            Intrinsics.checkNotNullExpressionValue(tvLabel, "tvLabel");
            tvLabel.setVisibility(View.GONE);
        }

    }

    public HashMap viewCache;

    public View findCachedView(int resId) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }

        // Keys are boxed resource ids; a null lookup result is stored but reads back as null, so
        // it is searched again next time.
        View result = (View)viewCache.get(resId);
        if (result != null) {
            return result;
        } else {
            result = this.findViewById(resId);
            viewCache.put(resId, result);

            return result;
        }
    }

}
