/*
 * Edits one feeding plan. The launching intent supplies a list position and an optional plan. A
 * time picker and a serving wheel of 1 to 6 edit the plan, and the result goes back to the caller.
 * Save writes the pickers into the plan and replies RESULT_OK with the position and the plan.
 * Delete replies with code 400 and the position. Both replies reuse the launching intent, so its
 * other extras travel back as well.
 */
package cn.welsania.puppycam;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TimePicker;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.device.sync.LightStatusIconsActivity;
import cn.welsania.puppycam.views.PickerWheelView;
import cn.welsania.tklive.p2p.bean.FeedPlanData;

import java.util.ArrayList;

public final class FeedPlanEditActivity extends LightStatusIconsActivity {

    public final String tag = FeedPlanEditActivity.class.getSimpleName();

    public int position;

    public FeedPlanData planData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_plan_edit);
        ConstraintLayout container = findViewById(R.id.container);
        createControllerInsets(container);
        setupToolbar("编辑喂食计划");
        // -1 marks a new plan with no list position, and that value is returned unchanged on save
        // or delete.
        position = getIntent().getIntExtra("pos",-1);

        planData = getIntent().getParcelableExtra("plan_parce");

        ArrayList<String> data = new ArrayList<>();
        for (int i = 1; i <= 6; i++) {
            data.add(""+i);
        }
        PickerWheelView pickerWheelView = findViewById(R.id.pickerWheelView);
        // Keeps the plan's serving size in step with the wheel by parsing the selected text, so
        // "3" becomes a serving size of 3. It does nothing while the plan is still null.
        pickerWheelView.setOnSelectListener(new PickerWheelView.OnSelectListener() {
            @Override
            public void onItemSelected(String it) {
                if(planData != null){
                    planData.setServingSize((byte)Integer.parseInt(it));
                }
                Log.d(tag,"OnSelectListener "+it);
            }
        });
        pickerWheelView.setData(data);
        // A missing plan gets a fresh instance, so the pickers keep their layout defaults and save
        // always has a plan to fill.
        if (planData == null){
            planData = FeedPlanData.CREATOR.newInstance();
        } else {
            TimePicker timePicker = findViewById(R.id.timePicker);
            timePicker.setHour(planData.getHour());
            timePicker.setMinute(planData.getMinute());
            pickerWheelView.setSelected(String.valueOf(planData.getServingSize()));
        }
    }

    public final void onButtonDelete(View view) {
        getIntent().putExtra("pos",position);
        setResult(400,getIntent());
        finish();
    }

    public final void onButtonSave(View view) {
        if(planData != null){
            TimePicker timePicker = findViewById(R.id.timePicker);
            PickerWheelView pickerWheelView = findViewById(R.id.pickerWheelView);
            // Hours 0 to 23 and minutes 0 to 59 fit in a byte without loss.
            planData.setHour((byte)timePicker.getHour());
            planData.setMinute((byte)timePicker.getMinute());
            planData.setServingSize((byte)Integer.parseInt(pickerWheelView.getCurrentSelectedValue()));
            // Saving always enables the plan, whatever state it arrived in.
            planData.setEnable(true);
            Log.d(tag,"save plan "+planData);
        }
        getIntent().putExtra("pos",position);
        getIntent().putExtra("plan_parce",planData);
        setResult(RESULT_OK,getIntent());
        finish();
    }

}
