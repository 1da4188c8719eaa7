/*
 * Shows devices in a RecyclerView, one row per device with its title, and routes each row's tap
 * and long press to the item listener through DeviceClickListener and DeviceLongClickListener. The
 * adapter stores the given list itself. removeDevice and updateDevice locate entries by deviceId
 * through indexOfDevice, then change the list and notify the view. getItemCount also detects size
 * changes: whenever the size differs from the last value it saw, it records the new size and
 * informs the count listener.
 */
package app.device.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.welsania.puppycam.R;
import cn.welsania.puppycam.database.PuppycamDevice;

import java.util.List;

import kotlin.collections.CollectionsKt;

import kotlin.jvm.internal.Intrinsics;

/**
 * 设备列表适配器
 */
public final class DeviceListAdapter extends RecyclerView.Adapter<DeviceViewHolder> {

    public final ItemActionListener<PuppycamDevice> listener;
    public List<PuppycamDevice> devices;
    /**
     * Last size seen by getItemCount. It starts at 0, so an empty list does not fire the count
     * listener until its size changes.
     */
    public int itemCount;
    public ItemCountListener countListener;

    public DeviceListAdapter(ItemActionListener<PuppycamDevice> onClickListener, List<PuppycamDevice> list) {
        this.listener = onClickListener;
        this.devices = list;
    }

    @Override
    public void onBindViewHolder(DeviceViewHolder holder, final int position) {
        TextView textName = holder.nameText;
        textName.setText(devices.get(position).title);
        // Both listeners capture the position at bind time, so a row keeps its old position until
        // it is rebound.
        holder.itemView.setOnClickListener(new DeviceClickListener(this, position));
        holder.itemView.setOnLongClickListener(new DeviceLongClickListener(this, position));
    }

    @Override
    public DeviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.puppycam_list_item, parent, false);
        return new DeviceViewHolder(view);
    }

    @Override
    public int getItemCount() {
        if (devices.size() != itemCount) {
            itemCount = devices.size();
            if (countListener != null) {
                countListener.onItemCountChanged(itemCount);
            }
        }
        return devices.size();
    }

    /**
     * 寻找指定设备在设备列表中的位置.
     *
     * @return 未找到返回-1
     */
    public final int indexOfDevice(final String deviceId) {
        int index = -1;
        int i = 0;
        for (PuppycamDevice device : devices) {
            // i becomes negative only after an int overflow, which the Kotlin helper reports by
            // throwing.
            if (i < 0) {
                CollectionsKt.throwIndexOverflow();
                throw null;
            }
            // Example: ids [a, b, c] searched for "c" give 2; an id that is absent leaves -1.
            if (Intrinsics.areEqual(device.deviceId, deviceId)) {
                index = i;
                break;
            }
            i++;
        }
        return index;
    }

    public final void removeDevice(PuppycamDevice device) {
        int indexOfDevice = indexOfDevice(device.deviceId);
        if (indexOfDevice > -1) {
            devices.remove(indexOfDevice);
            // After index 1 is removed from five devices, the rows from 1 onward are refreshed so
            // that their listeners rebind with the shifted positions. The getItemCount call may
            // also fire the count listener.
            notifyItemRangeRemoved(indexOfDevice, 1);
            notifyItemRangeChanged(indexOfDevice, getItemCount());
        }
    }

    public final void updateDevice(PuppycamDevice newDevice) {
        int indexOfDevice = indexOfDevice(newDevice.deviceId);
        if (indexOfDevice > -1) {
            // Replacing the entry in place keeps the size unchanged, so only that row is rebound.
            devices.set(indexOfDevice, newDevice);
            notifyItemRangeChanged(indexOfDevice, 1);
        }
    }
}
