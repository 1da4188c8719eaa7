/*
 * A suspend block that adds one device record to the Room database unless a record with the same
 * deviceId is already stored. It returns Boolean.TRUE only when the insert ran, and FALSE when
 * there is no database or DAO. Each run gets a fresh instance from create, and invoke then runs
 * invokeSuspend synchronously.
 */
package app.device.sync;

import cn.welsania.puppycam.database.PuppycamDatabase;
import cn.welsania.puppycam.database.PuppycamDevice;

import app.device.dao.DatabaseHolder;
import app.device.dao.DeviceDao;
import app.device.dao.PuppycamDeviceDao;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

@DebugMetadata(c = "cn.welsania.puppycam.MainListActivity$insertDeviceDatabase$2", f = "MainListActivity.kt", l = {}, m = "invokeSuspend")
public final class InsertDeviceCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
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

    @Override
    public final Object invokeSuspend(Object obj) {
        DeviceDao deviceDao;
        ResultKt.throwOnFailure(obj);
        PuppycamDatabase database = DatabaseHolder.database;
        boolean inserted = false;
        if (database != null && (deviceDao = database.getDeviceDao()) != null) {
            String deviceId = this.device.deviceId;
            PuppycamDeviceDao puppycamDeviceDao = (PuppycamDeviceDao) deviceDao;
            // Inserting only when the lookup finds nothing keeps deviceId unique on this path; a
            // duplicate returns false and leaves the stored row unchanged.
            if (puppycamDeviceDao.findByDeviceId(deviceId) == null) {
                PuppycamDevice[] devices = {this.device};
                // Room checks here that this blocking transaction is not opened inside a
                // suspending one.
                puppycamDeviceDao.__db.assertNotSuspendingTransaction();
                puppycamDeviceDao.__db.beginTransaction();
                try {
                    // One compiled statement is acquired, bound and inserted for every device in
                    // the array, and handed back even when an insert fails; the transaction then
                    // ends without commit.
                    puppycamDeviceDao.__insertionAdapterOfPuppycamDevice.insert(devices);
                    puppycamDeviceDao.__db.setTransactionSuccessful();
                } finally {
                    puppycamDeviceDao.__db.endTransaction();
                }
                // inserted is set only after the transaction ends normally; a failed insert throws
                // out of invokeSuspend instead of returning false.
                inserted = true;
            }
        }
        return Boolean.valueOf(inserted);
    }
}
