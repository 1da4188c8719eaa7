/*
 * Forwards a tap on a feeding-plan row to the adapter's item listener, if one is set, with the
 * plan at the bound position.
 */
package app.device.ui;

import android.view.View;

import cn.welsania.tklive.p2p.bean.FeedPlanData;

public final class ItemClickListener implements View.OnClickListener {

    public final int position;
    public final FeedPlanAdapter adapter;

    /**
     * Only the adapter and the position are kept; the plan is looked up when the tap happens.
     */
    public ItemClickListener(FeedPlanData feedPlanData, FeedPlanAdapter feedPlanAdapter, FeedPlanViewHolder holder, int i) {
        this.adapter = feedPlanAdapter;
        this.position = i;
    }

    public final void onClick(View view) {
        ItemActionListener<FeedPlanData> listener = adapter.listener;
        if (listener != null) {
            int i = position;
            FeedPlanData feedPlanData1 = adapter.feedPlans.get(i);
            listener.onItemClick(i, feedPlanData1);
        }
    }

}
