/*
 * Handles a click on a feeding plan's switch. It logs the new state and position, copies the
 * switch's checked state into the plan bound at that time, then tells the adapter's switchListener
 * which position changed.
 */
package app.device.ui;

import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;

import cn.welsania.tklive.p2p.bean.FeedPlanData;

public final class FeedSwitchClickListener implements View.OnClickListener {

    public final FeedPlanData data;
    public final FeedPlanViewHolder holder;
    public final FeedPlanAdapter adapter;
    public final int position;

    public FeedSwitchClickListener(FeedPlanViewHolder feedPlanViewHolder, FeedPlanData feedPlanData, FeedPlanAdapter feedPlanAdapter, FeedPlanViewHolder holder, int i) {
        this.holder = feedPlanViewHolder;
        this.data = feedPlanData;
        this.adapter = feedPlanAdapter;
        this.position = i;
    }

    public final void onClick(View view) {
        String tag = adapter.tag;
        StringBuilder h = new StringBuilder("switch ");
        CompoundButton swt = holder.switchButton;
        // A CompoundButton toggles before its click listener runs, so isChecked() gives the new
        // state.
        h.append(swt.isChecked());
        h.append(' ');
        h.append(position);
        Log.d(tag, h.toString());
        FeedPlanData feedPlanData = data;
        CompoundButton swt2 = holder.switchButton;
        // Changes the plan object that was in feedPlans at bind time; no notify call is needed
        // because the switch already shows the state.
        feedPlanData.setEnable(swt2.isChecked());

        SwitchListener listener = adapter.switchListener;
        if (listener != null) {
            // Only the position is reported, but the updated flag can be read from feedPlans at
            // that index.
            listener.onSwitchChanged(position);
        }
    }

}
