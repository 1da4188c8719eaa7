/*
 * A LinearLayout whose click listener goes to its child icon image rather than to itself; the
 * child is looked up by id once and kept in a map.
 */
package cn.welsania.tklive.views;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.welsania.puppycam.R;

import java.util.HashMap;

public final class LabelButtonView extends LinearLayout {
    public HashMap findViewCache;

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        if (this.findViewCache == null) {
            this.findViewCache = new HashMap();
        }
        // On a cache miss the child is found by id and stored for later calls.
        View view = (View) this.findViewCache.get(R.id.imageViewIcon);
        if (view == null) {
            view = findViewById(R.id.imageViewIcon);
            this.findViewCache.put(R.id.imageViewIcon, view);
        }
        ((ImageView) view).setOnClickListener(l);
    }

    protected LabelButtonView() {
        super(null);
    }
}
