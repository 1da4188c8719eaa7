/*
 * Declares no members; PuppycamDeviceDao implements it as a shared type.
 */
package app.device.dao;

public interface DeviceDao {
}
