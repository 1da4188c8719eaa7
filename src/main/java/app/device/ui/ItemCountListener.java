/*
 * Receives the new row count whenever an adapter's getItemCount sees the size change.
 */
package app.device.ui;

public interface ItemCountListener {
    void onItemCountChanged(int count);
}
