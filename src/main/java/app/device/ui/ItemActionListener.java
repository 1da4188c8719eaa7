/*
 * Callback for taps and long presses on list rows; it receives the row position and its item.
 */
package app.device.ui;

public interface ItemActionListener<T> {
    void onItemClick(int position, T item);
    void onItemLongClick(int position, T item);
}
