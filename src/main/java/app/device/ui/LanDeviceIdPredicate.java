package app.device.ui;

import cn.welsania.tklive.data.LanSearchDevice;

import java.util.function.Predicate;

/**
 * Matches LAN devices by deviceId alone, and null ids compare as equal.
 */
public final class LanDeviceIdPredicate<T> implements Predicate<LanSearchDevice> {

    public final LanSearchDevice device;

    @Override
    public boolean test(LanSearchDevice lanSearchDevice) {
        return m.m.c.g.a(lanSearchDevice.getDeviceId(), device.getDeviceId());
    }

    public LanDeviceIdPredicate(LanSearchDevice lanSearchDevice) {
        this.device = lanSearchDevice;
    }
}
