/*
 * Keeps the AP setup's next step tied to a switch. When checked, it enables and shows the active
 * next button and hides its disabled twin. When unchecked, it does the reverse, so only one of the
 * two is visible at a time.
 */
package app.device.sync;

import android.view.View;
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
            this.activity.buttonNext1.setVisibility(View.VISIBLE);
            this.activity.buttonNext1Disable.setVisibility(View.GONE);
        } else if (!checked) {
            this.activity.buttonNext1.setVisibility(View.GONE);
            this.activity.buttonNext1Disable.setVisibility(View.VISIBLE);
        }
    }
}
