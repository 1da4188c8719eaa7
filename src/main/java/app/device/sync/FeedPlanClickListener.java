/*
 * Forwards a click to the feed plan screen's onstartAddPlan and passes the clicked view along.
 */
package app.device.sync;

import android.view.View;

import cn.welsania.puppycam.FeedPlanActivity;

public final class FeedPlanClickListener implements View.OnClickListener {
    public final FeedPlanActivity activity;

    public FeedPlanClickListener(FeedPlanActivity feedPlanActivity) {
        this.activity = feedPlanActivity;
    }

    @Override
    public final void onClick(View view) {
        FeedPlanActivity feedPlanActivity = this.activity;
        feedPlanActivity.onstartAddPlan(view);
    }
}
