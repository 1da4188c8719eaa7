package app.device.sync;

import android.widget.Button;
import android.widget.CompoundButton;

import cn.welsania.puppycam.NetConfigAPActivity;

public final class ApSwitchListener implements CompoundButton.OnCheckedChangeListener {
    public final NetConfigAPActivity activity;

    public ApSwitchListener(NetConfigAPActivity netConfigAPActivity) {
        this.activity = netConfigAPActivity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        this.activity.buttonNext1.setEnabled(checked);
        if (checked) {
            this.activity.buttonNext1.setVisibility(0);
            Button buttonNext1Disable = this.activity.buttonNext1Disable;
            buttonNext1Disable.setVisibility(8);
        } else if (!checked) {
            this.activity.buttonNext1.setVisibility(8);
            Button buttonNext1Disable2 = this.activity.buttonNext1Disable;
            buttonNext1Disable2.setVisibility(0);
        }
    }
}
