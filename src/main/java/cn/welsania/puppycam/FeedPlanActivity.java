/*
 * Shows and edits the feeding plans of one device. Plans move through local broadcasts: onCreate
 * registers a receiver and requests the plans, the receiver loads the reply into the adapter, and
 * sendPlans sends the adapter's full list after an add, edit, delete or switch toggle. Adding and
 * editing happen in FeedPlanEditActivity, started with request code 666 for a new plan or 777 for
 * an existing one, and onActivityResult applies its results to the adapter. The adapter calls back
 * into this activity for clicks, switches and item counts.
 */
package cn.welsania.puppycam;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.device.sync.LightStatusIconsActivity;
import app.device.sync.FeedPlanClickListener;
import app.device.sync.FeedPlanInitCoroutine;
import app.device.ui.FeedPlanAdapter;
import app.device.ui.ItemActionListener;
import app.device.ui.ItemCountListener;
import app.device.ui.SwitchListener;

import cn.welsania.puppycam.database.PuppycamDevice;
import cn.welsania.tklive.p2p.bean.FeedPlanData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.Intrinsics;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.GlobalScope;

public final class FeedPlanActivity extends LightStatusIconsActivity implements ItemActionListener<FeedPlanData>, SwitchListener, ItemCountListener {
    public final String tag = FeedPlanActivity.class.getSimpleName();
    /**
     * The adapter holds the plan list shown in the RecyclerView, and that list is what sendPlans
     * sends.
     */
    public final FeedPlanAdapter adapter = new FeedPlanAdapter();
    public PuppycamDevice device;
    /**
     * The receiver is registered in onCreate and unregistered in onDestroy.
     */
    public PlanResponseReceiver receiver = new PlanResponseReceiver();
    public HashMap viewCache;

    public final class PlanResponseReceiver extends BroadcastReceiver {
        public PlanResponseReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String str;
            if (intent != null) {
                str = intent.getAction();
            } else {
                str = null;
            }
            // Only the get-plan reply is handled, and only when it carries plan bytes.
            if (str != null && str.equals("action.feed.plan.get.response")) {
                byte[] byteArrayExtra = intent.getByteArrayExtra("plan_byte");
                if (byteArrayExtra != null) {
                    FeedPlanData.CREATOR companion = FeedPlanData.CREATOR;
                    Intrinsics.checkNotNullExpressionValue(byteArrayExtra, "it");
                    // A decoded list replaces the adapter contents. A non-empty list is added and
                    // sorted by time. An empty one leaves the adapter cleared and reports a count
                    // of 0, so the empty view appears. If decoding yields null, the adapter is
                    // left as it was and the empty view is refreshed from its current count.
                    List<FeedPlanData> dataToList = companion.dataToList(byteArrayExtra);
                    if (dataToList != null) {
                        FeedPlanAdapter feedPlanAdapter = FeedPlanActivity.this.adapter;
                        Objects.requireNonNull(feedPlanAdapter);
                        Intrinsics.checkNotNullParameter(dataToList, "list");
                        feedPlanAdapter.feedPlans.clear();
                        if (dataToList.size() > 0) {
                            feedPlanAdapter.feedPlans.addAll(dataToList);
                            feedPlanAdapter.sortByTime();
                            return;
                        }
                        ItemCountListener itemCountListener = feedPlanAdapter.countListener;
                        if (itemCountListener != null) {
                            itemCountListener.onItemCountChanged(0);
                            return;
                        }
                        return;
                    }
                    FeedPlanActivity feedPlanActivity = FeedPlanActivity.this;
                    feedPlanActivity.onItemCountChanged(feedPlanActivity.adapter.getItemCount());
                }
            }
        }
    }

    /* Sends every plan of the adapter to the device. */
    public final void sendPlans() {
        // Copies the adapter's plans into a new list and encodes it with getRequestSetPlan. An
        // empty adapter still broadcasts an encoded empty list.
        FeedPlanData.CREATOR companion = FeedPlanData.CREATOR;
        FeedPlanAdapter feedPlanAdapter = this.adapter;
        Objects.requireNonNull(feedPlanAdapter);
        ArrayList<FeedPlanData> list = new ArrayList<>();
        if (feedPlanAdapter.getItemCount() > 0) {
            list.addAll(feedPlanAdapter.feedPlans);
        }
        byte[] requestSetPlan = companion.getRequestSetPlan(0, list);
        Intent intent = new Intent();
        intent.setAction("action.feed.plan.set.request");
        intent.putExtra("plan_byte", requestSetPlan);
        // This activity only broadcasts the set request. Any receiver registered for the action
        // handles it from there.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public void onItemLongClick(int i, FeedPlanData feedPlanData) {
        FeedPlanData feedPlanData2 = feedPlanData;
        Intrinsics.checkNotNullParameter(feedPlanData2, "t");
    }

    /**
     * Returns the view for id i from a lazily created map and calls findViewById only on a miss. A
     * missing view is cached as null and looked up again next time.
     */
    public View findCachedViewById(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(i));
        if (view != null) {
            return view;
        }
        View findViewById = findViewById(i);
        this.viewCache.put(Integer.valueOf(i), findViewById);
        return findViewById;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_feed_plan);
        ConstraintLayout constraintLayout = (ConstraintLayout) findCachedViewById(R.id.container);
        Intrinsics.checkNotNullExpressionValue(constraintLayout, "container");
        createControllerInsets(constraintLayout);
        setupToolbar("喂食计划");
        // The receiver is registered before the get request is broadcast at the end of onCreate.
        // It stays registered even when a missing device finishes the screen, and onDestroy
        // removes it.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action.feed.plan.get.response");
        LocalBroadcastManager.getInstance(this).registerReceiver(this.receiver, intentFilter);
        // Without a device extra the screen logs, toasts and finishes before the list is set up.
        this.device = (PuppycamDevice) getIntent().getParcelableExtra("device");
        if (this.device == null) {
            Log.e(this.tag, "get device is null");
            Intrinsics.checkNotNullParameter("\u7a0b\u5e8f\u53d1\u751f\u672a\u77e5\u9519\u8bef\uff0c\u4e3b\u52a8\u9000\u51fa", "msg");
            Toast toast = Toast.makeText(this, null, Toast.LENGTH_SHORT);
            toast.setText("\u7a0b\u5e8f\u53d1\u751f\u672a\u77e5\u9519\u8bef\uff0c\u4e3b\u52a8\u9000\u51fa");
            toast.show();
            finish();
            return;
        }
        RecyclerView recyclerView = (RecyclerView) findCachedViewById(R.id.recyclerView);
        Intrinsics.checkNotNullExpressionValue(recyclerView, "recyclerView");
        recyclerView.setAdapter(this.adapter);
        // The adapter reports item clicks, switch changes and item counts back to this activity.
        FeedPlanAdapter feedPlanAdapter = this.adapter;
        feedPlanAdapter.listener = this;
        feedPlanAdapter.switchListener = this;
        feedPlanAdapter.countListener = this;
        RecyclerView recyclerView2 = (RecyclerView) findCachedViewById(R.id.recyclerView);
        Intrinsics.checkNotNullExpressionValue(recyclerView2, "recyclerView");
        // A vertical list, not reversed.
        recyclerView2.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        findCachedViewById(R.id.emptyView).setOnClickListener(new FeedPlanClickListener(this));
        // FeedPlanInitCoroutine runs in GlobalScope with an empty context, so it uses the default
        // dispatcher.
        BuildersKt.launch(GlobalScope.INSTANCE, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, cont) -> new FeedPlanInitCoroutine(this).run(cont));
        // This asks for the current plans, and the reply is handled by PlanResponseReceiver.
        Intent intent = new Intent();
        intent.setAction("action.feed.plan.get.request");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver that onCreate always registers, even when the screen finished
        // early for a missing device.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.receiver);
    }

    @Override
    public void onItemClick(int i, FeedPlanData feedPlanData) {
        FeedPlanData feedPlanData2 = feedPlanData;
        Intrinsics.checkNotNullParameter(feedPlanData2, "t");
        // Opens the editor on an existing plan, passing its position and the plan itself. The
        // result comes back under request code 777.
        Intent intent = new Intent(this, FeedPlanEditActivity.class);
        intent.putExtra("pos", i);
        intent.putExtra("plan_parce", feedPlanData2);
        startActivityForResult(intent, 777);
    }

    @Override
    public void onItemCountChanged(int count) {
        boolean hasItems = true;
        if (count <= 0) {
            hasItems = false;
        }
        View findCachedViewById = findCachedViewById(R.id.emptyView);
        Intrinsics.checkNotNullExpressionValue(findCachedViewById, "emptyView");
        // The empty view shows only when the count is 0 or less.
        findCachedViewById.setVisibility(hasItems ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public void onSwitchChanged(int i) {
        // Any switch toggle resends the whole plan list, and the position i is not used.
        sendPlans();
    }

    public final void onstartAddPlan(View view) {
        Intrinsics.checkNotNullParameter(view, "view");
        // At most 6 plans are allowed. With 6 already listed a toast appears and no editor opens;
        // with 5 the editor starts for a new plan under request code 666.
        if (this.adapter.getItemCount() >= 6) {
            Intrinsics.checkNotNullParameter("\u5df2\u8fbe\u5230\u6700\u5927\u9650\u5236\uff0c\u4e0d\u80fd\u518d\u6dfb\u52a0\u8ba1\u5212", "msg");
            Toast toast = Toast.makeText(this, null, Toast.LENGTH_SHORT);
            toast.setText("\u5df2\u8fbe\u5230\u6700\u5927\u9650\u5236\uff0c\u4e0d\u80fd\u518d\u6dfb\u52a0\u8ba1\u5212");
            toast.show();
        } else {
            startActivityForResult(new Intent(this, FeedPlanEditActivity.class), 666);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // After an edit (777), RESULT_OK replaces the plan at pos, and 400 deletes it. A
        // missing or out-of-range pos changes nothing, but the plan list is still sent to the
        // device.
        if (requestCode != 666) {
            if (requestCode != 777) {
                return;
            }
            // Only RESULT_OK and the result 400 are acted on. Any other result returns before
            // sendPlans, so nothing is sent.
            if (resultCode != RESULT_OK) {
                if (resultCode != 400 || intent == null) {
                    return;
                }
                int intExtra = intent.getIntExtra("pos", -1);
                Log.d(this.tag, "remove pos = " + intExtra);
                FeedPlanAdapter feedPlanAdapter = this.adapter;
                int count = feedPlanAdapter.getItemCount();
                if (intExtra >= 0 && count > intExtra) {
                    // Rows after the removed position shift up. With 5 plans and pos 1, that is 3
                    // rows to rebind.
                    int changedCount = feedPlanAdapter.getItemCount() - intExtra - 1;
                    feedPlanAdapter.feedPlans.remove(intExtra);
                    feedPlanAdapter.notifyItemRangeRemoved(intExtra, 1);
                    feedPlanAdapter.notifyItemRangeChanged(intExtra, changedCount);
                }
            } else {
                if (intent == null) {
                    return;
                }
                // An update needs the edited plan in the result. Without it nothing changes and
                // nothing is sent.
                FeedPlanData feedPlanData = (FeedPlanData) intent.getParcelableExtra("plan_parce");
                if (feedPlanData == null) {
                    return;
                }
                int intExtra2 = intent.getIntExtra("pos", -1);
                Log.d(this.tag, "update pos = " + intExtra2);
                FeedPlanAdapter feedPlanAdapter2 = this.adapter;
                int count = feedPlanAdapter2.getItemCount();
                if (intExtra2 >= 0 && count > intExtra2) {
                    // The edited plan replaces the one at pos in place, and the list is not sorted
                    // again.
                    feedPlanAdapter2.feedPlans.set(intExtra2, feedPlanData);
                    feedPlanAdapter2.notifyItemRangeChanged(intExtra2, 1);
                    Log.i(feedPlanAdapter2.tag, "已更新 pos=" + intExtra2 + ' ' + feedPlanData);
                } else {
                    Log.w(feedPlanAdapter2.tag, "不符合条件，不更新");
                }
            }
        } else {
            // A new plan is accepted only with RESULT_OK and a plan extra. A cancelled editor
            // returns without sending.
            if (intent == null) {
                return;
            }
            FeedPlanData feedPlanData2 = (FeedPlanData) intent.getParcelableExtra("plan_parce");
            if (feedPlanData2 == null || resultCode != RESULT_OK) {
                return;
            }
            Log.d(this.tag, new StringBuilder().append("servingSize = ").append(feedPlanData2.getServingSize()).toString());
            FeedPlanAdapter feedPlanAdapter3 = this.adapter;
            Intrinsics.checkNotNullExpressionValue(feedPlanData2, "it");
            Objects.requireNonNull(feedPlanAdapter3);
            Intrinsics.checkNotNullParameter(feedPlanData2, "plan");
            // Duplicates are found with the list's contains, which uses FeedPlanData equality. A
            // duplicate is refused with a toast, and nothing is sent.
            if (feedPlanAdapter3.feedPlans.contains(feedPlanData2)) {
                Intrinsics.checkNotNullParameter("\u5df2\u5b58\u5728\u91cd\u590d\u7684\u8ba1\u5212", "msg");
                Toast toast = Toast.makeText(this, null, Toast.LENGTH_SHORT);
                toast.setText("\u5df2\u5b58\u5728\u91cd\u590d\u7684\u8ba1\u5212");
                toast.show();
                return;
            }
            FeedPlanAdapter feedPlanAdapter4 = this.adapter;
            Objects.requireNonNull(feedPlanAdapter4);
            // The new plan is appended and the list sorted by time before the whole list is sent.
            feedPlanAdapter4.feedPlans.add(feedPlanData2);
            feedPlanAdapter4.sortByTime();
        }
        // Reached after an add, an update attempt or a delete attempt. The early returns above
        // skip it.
        sendPlans();
    }
}
