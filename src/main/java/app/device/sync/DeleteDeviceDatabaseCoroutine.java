/*
 * A suspend block that removes one device record from the Room database. It returns Boolean.TRUE
 * only when a row with the device's deviceId existed and the delete ran. create copies the device
 * into a fresh instance bound to the given scope, and invoke runs invokeSuspend on it at once.
 * invokeSuspend does all the work synchronously, with no suspension points.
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

@DebugMetadata(c = "cn.welsania.puppycam.MainListActivity$deleteDeviceDatabase$2", f = "MainListActivity.kt", l = {}, m = "invokeSuspend")
public final class DeleteDeviceDatabaseCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public CoroutineScope scope;
    public final PuppycamDevice device;

    public DeleteDeviceDatabaseCoroutine(PuppycamDevice puppycamDevice, Continuation completion) {
        super(2, completion);
        this.device = puppycamDevice;
    }

    @Override
    public final Continuation<Unit> create(Object value, Continuation<?> completion) {
        DeleteDeviceDatabaseCoroutine deleteDeviceDatabaseCoroutine = new DeleteDeviceDatabaseCoroutine(this.device, completion);
        deleteDeviceDatabaseCoroutine.scope = (CoroutineScope) value;
        return (Continuation<Unit>) (Continuation) deleteDeviceDatabaseCoroutine;
    }

    @Override
    public final Object invoke(Object value, Object completion) {
        return ((DeleteDeviceDatabaseCoroutine) (Continuation) create(value, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        DeviceDao deviceDao;
        // Rethrows if the resume value carries a failure; on a normal start the value is Unit.
        ResultKt.throwOnFailure(obj);
        PuppycamDatabase database = DatabaseHolder.database;
        boolean deleted = false;
        // If DatabaseHolder.database is unset or its DAO is null, all work is skipped and the
        // result is false.
        if (database != null && (deviceDao = database.getDeviceDao()) != null) {
            String deviceId = this.device.deviceId;
            PuppycamDeviceDao puppycamDeviceDao = (PuppycamDeviceDao) deviceDao;
            // The lookup by deviceId guards the delete, so asking to delete an absent device
            // returns false.
            if (puppycamDeviceDao.findByDeviceId(deviceId) != null) {
                PuppycamDevice[] devices = {this.device};
                // Room checks here that no suspending transaction is open before this blocking
                // transaction begins.
                puppycamDeviceDao.__db.assertNotSuspendingTransaction();
                // The delete runs inside a transaction; setTransactionSuccessful() before
                // endTransaction() is what lets it commit, and an exception skips it so
                // endTransaction() ends it without committing.
                puppycamDeviceDao.__db.beginTransaction();
                try {
                    puppycamDeviceDao.__deletionAdapterOfPuppycamDevice.handleMultiple(devices);
                    puppycamDeviceDao.__db.setTransactionSuccessful();
                } finally {
                    puppycamDeviceDao.__db.endTransaction();
                }
                // deleted is set only after the transaction ends without an exception; if the
                // delete throws, the exception leaves invokeSuspend instead.
                deleted = true;
            }
        }
        return Boolean.valueOf(deleted);
    }
}
