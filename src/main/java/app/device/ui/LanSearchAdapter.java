/*
 * Lists devices found by a LAN search and shows each title using the device row layout and
 * DeviceViewHolder. The list starts empty, and rows are read from it by position. Taps go through
 * LanSearchClickListener to the LanDeviceClickListener given at construction. There is no
 * long-press handling and no count reporting.
 */
package app.device.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.welsania.puppycam.R;
import cn.welsania.tklive.data.LanSearchDevice;

import java.util.ArrayList;

public final class LanSearchAdapter extends RecyclerView.Adapter<DeviceViewHolder> {

    /**
     * The reference is final, so the contents can change but the list object cannot be swapped; a
     * change only shows after a matching notify call.
     */
    public final ArrayList<LanSearchDevice> devices;
    public final LanDeviceClickListener listener;

    /**
     * Receives the tapped position and the search result at that position.
     */
    public interface LanDeviceClickListener {
        void onDeviceClick(int i, LanSearchDevice lanSearchDevice);
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public int getItemCount() {
        // Unlike the other adapters, this one informs no count listener.
        return devices.size();
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public void onBindViewHolder(DeviceViewHolder deviceViewHolder, final int position) {
        TextView nameText = deviceViewHolder.nameText;
        nameText.setText(devices.get(position).getTitle());
        // Only taps are wired, and the listener keeps the position from bind time.
        deviceViewHolder.itemView.setOnClickListener(new LanSearchClickListener(this, position));
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public DeviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.puppycam_list_item, parent, false);
        return new DeviceViewHolder(view);
    }

    public LanSearchAdapter(LanDeviceClickListener onClickListener) {
        this.listener = onClickListener;
        devices = new ArrayList<>();
    }
}
