/*
 * Matches devices whose deviceId equals that of the device given at construction;
 * Intrinsics.areEqual counts two null ids as equal.
 */
package app.device.ui;

import cn.welsania.puppycam.database.PuppycamDevice;

import java.util.function.Predicate;

import kotlin.jvm.internal.Intrinsics;

public final class DeviceIdPredicate<T> implements Predicate<PuppycamDevice> {
    public final PuppycamDevice device;

    @Override
    public boolean test(PuppycamDevice puppycamDevice) {
        return Intrinsics.areEqual(puppycamDevice.deviceId, device.deviceId);
    }

    public DeviceIdPredicate(PuppycamDevice puppycamDevice) {
        this.device = puppycamDevice;
    }
}
