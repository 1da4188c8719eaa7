/*
 * Forwards a long press on a feeding-plan row to the adapter's item listener with the plan at the
 * bound position.
 */
package app.device.ui;

import android.view.View;

import cn.welsania.tklive.p2p.bean.FeedPlanData;

public final class ItemLongClickListener implements View.OnLongClickListener {
    public final FeedPlanAdapter adapter;
    public final int position;

    public ItemLongClickListener(FeedPlanData feedPlanData, FeedPlanAdapter feedPlanAdapter, FeedPlanViewHolder feedPlanViewHolder, int i) {
        this.adapter = feedPlanAdapter;
        this.position = i;
    }

    public final boolean onLongClick(View view) {
        ItemActionListener<FeedPlanData> listener = adapter.listener;
        // The press is consumed even when no listener is set, so a long press never falls through
        // to the click handler.
        if (listener == null) {
            return true;
        }
        int i = position;
        FeedPlanData feedPlanData = adapter.feedPlans.get(i);
        listener.onItemLongClick(i, feedPlanData);
        return true;
    }
}
