/*
 * Holds the time label, serving-count label and enable switch of one feeding-plan row. They are
 * found by id once, so FeedPlanAdapter only has to fill them in when binding.
 */
package app.device.ui;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import cn.welsania.puppycam.R;

/**
 * 喂食时间列表项
 */
public final class FeedPlanViewHolder extends RecyclerView.ViewHolder {

    public final TextView timeText;
    public final TextView numText;
    public final SwitchCompat switchButton;

    public FeedPlanViewHolder(View view) {
        super(view);
        timeText = view.findViewById(R.id.tvTime);
        numText = view.findViewById(R.id.textNum);
        switchButton = view.findViewById(R.id.switch_button);
    }
}
