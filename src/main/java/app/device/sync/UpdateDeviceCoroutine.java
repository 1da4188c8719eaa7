/*
 * A suspend block that writes one device record's changes to the Room database by passing it to
 * the DAO's updateDevices as a one-element array. It returns Unit in every case and does nothing
 * when DatabaseHolder.database or its DAO is unset, so the caller cannot tell whether a row
 * changed. Each run gets a fresh instance from create that holds the same device, and invoke then
 * runs invokeSuspend synchronously.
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

@DebugMetadata(c = "cn.welsania.puppycam.MainListActivity$updateDeviceDatabase$2", f = "MainListActivity.kt", l = {}, m = "invokeSuspend")
public final class UpdateDeviceCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public CoroutineScope scope;
    public final PuppycamDevice device;

    public UpdateDeviceCoroutine(PuppycamDevice puppycamDevice, Continuation completion) {
        super(2, completion);
        this.device = puppycamDevice;
    }

    @Override
    public final Continuation<Unit> create(Object value, Continuation<?> completion) {
        UpdateDeviceCoroutine updateDeviceCoroutine = new UpdateDeviceCoroutine(this.device, completion);
        updateDeviceCoroutine.scope = (CoroutineScope) value;
        return (Continuation<Unit>) (Continuation) updateDeviceCoroutine;
    }

    @Override
    public final Object invoke(Object value, Object completion) {
        return ((UpdateDeviceCoroutine) (Continuation) create(value, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        DeviceDao deviceDao;
        // Rethrows a failure passed in as the resume value.
        ResultKt.throwOnFailure(obj);
        PuppycamDatabase database = DatabaseHolder.database;
        if (database != null && (deviceDao = database.getDeviceDao()) != null) {
            PuppycamDevice[] devices = {this.device};
            ((PuppycamDeviceDao) deviceDao).updateDevices(devices);
        }
        return Unit.INSTANCE;
    }
}
