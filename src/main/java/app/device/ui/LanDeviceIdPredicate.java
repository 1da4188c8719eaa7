/*
 * Matches LAN search results whose device id equals that of the result given at construction;
 * Intrinsics.areEqual counts two null ids as equal.
 */
package app.device.ui;

import cn.welsania.tklive.data.LanSearchDevice;

import java.util.function.Predicate;

import kotlin.jvm.internal.Intrinsics;

public final class LanDeviceIdPredicate<T> implements Predicate<LanSearchDevice> {

    public final LanSearchDevice device;

    @Override
    public boolean test(LanSearchDevice lanSearchDevice) {
        return Intrinsics.areEqual(lanSearchDevice.getDeviceId(), device.getDeviceId());
    }

    public LanDeviceIdPredicate(LanSearchDevice lanSearchDevice) {
        this.device = lanSearchDevice;
    }
}
