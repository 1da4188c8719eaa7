package app.device.sync;

import cn.welsania.puppycam.database.PuppycamDatabase;
import cn.welsania.puppycam.database.PuppycamDevice;

import app.device.dao.DatabaseHolder;
import app.device.dao.DeviceDao;
import app.device.dao.PuppycamDeviceDao;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

/* compiled from: MainListActivity.kt */
@DebugMetadata(c = "cn.welsania.puppycam.MainListActivity$insertDeviceDatabase$2", f = "MainListActivity.kt", l = {}, m = "invokeSuspend")
public final class InsertDeviceCoroutine extends SuspendLambda implements Function2 {
    public CoroutineScope scope;
    public final PuppycamDevice device;

    public InsertDeviceCoroutine(PuppycamDevice puppycamDevice, Continuation completion) {
        super(2, completion);
        this.device = puppycamDevice;
    }

    @Override
    public final Continuation<Unit> create(Object value, Continuation<?> completion) {
        InsertDeviceCoroutine insertDeviceCoroutine = new InsertDeviceCoroutine(this.device, completion);
        insertDeviceCoroutine.scope = (CoroutineScope) value;
        return (Continuation<Unit>) (Continuation) insertDeviceCoroutine;
    }

    @Override
    public final Object invoke(Object value, Object completion) {
        return ((InsertDeviceCoroutine) (Continuation) create(value, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    // Returns TRUE only when no row with this deviceId existed and the insert transaction
    // completed; an existing device is left untouched and gives FALSE.
    @Override
    public final Object invokeSuspend(Object obj) {
        DeviceDao deviceDao;
        l.b.c.y.a.j_2.X(obj);
        PuppycamDatabase database = DatabaseHolder.database;
        boolean inserted = false;
        if (database != null && (deviceDao = database.getDeviceDao()) != null) {
            String deviceId = this.device.deviceId;
            PuppycamDeviceDao puppycamDeviceDao = (PuppycamDeviceDao) deviceDao;
            if (puppycamDeviceDao.findByDeviceId(deviceId) == null) {
                PuppycamDevice[] devices = {this.device};
                puppycamDeviceDao.db.b();
                puppycamDeviceDao.db.c();
                try {
                    k.s.c<PuppycamDevice> adapter = puppycamDeviceDao.insertionAdapter;
                    // One compiled statement is acquired and reused for every device in the array.
                    k.u.a.f.f statement = adapter.a();
                    int index = 0;
                    // Binds each device to the shared statement and inserts it
                    while (index < devices.length) {
                        try {
                            adapter.e(statement, devices[index]);
                            statement.f.executeInsert();
                            index++;
                        } catch (Throwable th) {
                            // The statement is handed back before rethrowing so a failed bind or
                            // insert does not keep it held; the transaction then ends without
                            // commit.
                            adapter.d(statement);
                            throw th;
                        }
                    }
                    // Released on the normal path too, before the commit mark, so each path
                    // releases it exactly once.
                    adapter.d(statement);
                    puppycamDeviceDao.db.j();
                } finally {
                    puppycamDeviceDao.db.f();
                }
                inserted = true;
            }
        }
        return Boolean.valueOf(inserted);
    }
}
