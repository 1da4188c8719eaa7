/*
 * Shows feeding plans in a RecyclerView, each row with its time, serving count and enable switch.
 * Binding attaches three listeners to each row. A click on the switch copies the switch state into
 * the plan and notifies switchListener, while a tap or long press on the row goes to the item
 * listener. All three hooks are optional and null-checked. getItemCount reports size changes to
 * the count listener, and sortByTime reorders the list in place by hour and then minute before
 * refreshing every row.
 */
package app.device.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import cn.welsania.puppycam.R;
import cn.welsania.tklive.p2p.bean.FeedPlanData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import kotlin.comparisons.ComparisonsKt;
import kotlin.text.CharsKt;

/**
 * 喂食时间列表 适配器
 */
public final class FeedPlanAdapter extends RecyclerView.Adapter<FeedPlanViewHolder> {

    public final String tag = FeedPlanAdapter.class.getSimpleName();
    /**
     * Starts as an empty list; rows are read from it by position.
     */
    public List<FeedPlanData> feedPlans = new ArrayList<>();
    /**
     * Last size seen by getItemCount; any size different from it triggers the count listener.
     */
    public int itemCount;
    public ItemActionListener<FeedPlanData> listener;
    public ItemCountListener countListener;
    public SwitchListener switchListener;

    @Override
    public int getItemCount() {
        if (feedPlans.size() != itemCount) {
            itemCount = feedPlans.size();
            if (countListener != null) {
                countListener.onItemCountChanged(itemCount);
            }
        }
        return feedPlans.size();
    }

    @Override
    public void onBindViewHolder(final FeedPlanViewHolder holder, final int position) {
        FeedPlanData data = feedPlans.get(position);
        TextView time = holder.timeText;
        time.setText(data.getTime());
        TextView num = holder.numText;
        // The serving size is a byte formatted in base 10, so 3 shows as "3份".
        byte i = data.getServingSize();
        StringBuilder sb = new StringBuilder();
        // checkRadix only validates that 10 is a legal radix; it throws for any value outside
        // 2..36.
        CharsKt.checkRadix(10);
        CharsKt.checkRadix(10);
        String num2 = Integer.toString(i, 10);
        sb.append(num2);
        sb.append("份");
        num.setText(sb.toString());
        SwitchCompat swt = holder.switchButton;
        swt.setChecked(data.isEnable());

        // The holder is passed twice; the listener keeps the first one and reads the switch from
        // it at click time.
        holder.switchButton.setOnClickListener(new FeedSwitchClickListener(holder, data, this, holder, position));
        // Both item listeners look the plan up again by position when they fire.
        holder.itemView.setOnClickListener(new ItemClickListener(data, this, holder, position));
        holder.itemView.setOnLongClickListener(new ItemLongClickListener(data, this, holder, position));
    }

    @Override
    public FeedPlanViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.plan_list_item, parent, false);
        return new FeedPlanViewHolder(view);
    }

    public final void sortByTime() {
        // The getItemCount call here also syncs the count listener; an empty list gets no sort and
        // no refresh.
        if (getItemCount() > 0) {
            List<FeedPlanData> list = feedPlans;
            FeedPlanKeySelector feedPlanKeySelector = FeedPlanKeySelector.hourSelector;
            FeedPlanKeySelector feedPlanKeySelector2 = FeedPlanKeySelector.minuteSelector;
            // Plans compare by hour first and break ties by minute, so 8:30, 8:05 and 7:45 sort to
            // 7:45, 8:05, 8:30.
            Comparator<FeedPlanData> comparator = ComparisonsKt.compareBy(feedPlanKeySelector, feedPlanKeySelector2);
            // Collections.sort is stable, so plans with equal times keep their relative order.
            if (list.size() > 1) {
                Collections.sort(list, comparator);
            }
            // The whole list is refreshed because any row may have moved.
            notifyDataSetChanged();
        }
    }
}
