package app.device.sync;

import cn.welsania.puppycam.database.PuppycamDatabase;
import cn.welsania.puppycam.database.PuppycamDevice;

import app.device.dao.DatabaseHolder;
import app.device.dao.DeviceDao;
import app.device.dao.PuppycamDeviceDao;

import i.a.y;

/**
 * 执行设备列表更新数据库
 */
@m.k.j.a.e(c = "cn.welsania.puppycam.PuppycamInfoActivity$updateDeviceDatabase$2", f = "PuppycamInfoActivity.kt", l = {}, m = "invokeSuspend")
public final class DeviceDatabaseUpdateTask extends m.k.j.a.h_2 implements m.m.b.p<y, m.k.d<? super m.h_2>, Object> {
    // Receives the coroutine scope handed to a(); f() never reads it.
    public y scope;
    public final PuppycamDevice $device;

    @Override
    public final Object f(Object result) {
        // Rethrows a failure carried in the resumed result before any database work is done.
        l.b.c.y.a.j_2.X(result);
        PuppycamDatabase database = DatabaseHolder.database;
        // With no database or DAO yet, the update is dropped silently and null is returned instead
        // of the unit value.
        if (database == null) {
            return null;
        }
        DeviceDao deviceDao = database.getDeviceDao();
        if (deviceDao == null) {
            return null;
        }
        ((PuppycamDeviceDao) deviceDao).updateDevices(new PuppycamDevice[]{this.$device});
        return m.h_2.a;
    }

    public DeviceDatabaseUpdateTask(PuppycamDevice device, m.k.d completion) {
        super(2, completion);
        this.$device = device;
    }

    // Builds a fresh task per invocation, so one instance is never resumed twice.
    @Override
    public final m.k.d<m.h_2> a(Object obj, m.k.d<?> dVar) {
        DeviceDatabaseUpdateTask deviceDatabaseUpdateTask = new DeviceDatabaseUpdateTask(this.$device, dVar);
        deviceDatabaseUpdateTask.scope = (y) obj;
        return (m.k.d<m.h_2>) (m.k.d) deviceDatabaseUpdateTask;
    }

    @Override
    public final Object c(y yVar, m.k.d<? super m.h_2> dVar) {
        // There is no suspension point, so the whole update runs synchronously within this call.
        return ((DeviceDatabaseUpdateTask) a(yVar, dVar)).f(m.h_2.a);
    }
}
