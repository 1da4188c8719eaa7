/*
 * Holds the views of one device row and is used by both the device list and the LAN search list.
 */
package app.device.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.welsania.puppycam.R;

/**
 * 设备列表项
 */
public final class DeviceViewHolder extends RecyclerView.ViewHolder {
    public final TextView nameText;

    public DeviceViewHolder(View view) {
        super(view);
        // The label is looked up once per row, so binding only sets its text.
        nameText = view.findViewById(R.id.textName);
        ImageView imageIcon = view.findViewById(R.id.imageIcon);
    }
}
