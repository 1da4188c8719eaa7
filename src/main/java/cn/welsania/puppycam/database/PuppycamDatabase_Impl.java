/*
 * Supplies PuppycamDatabase's open helper, invalidation tracker and DAO. The open helper's
 * delegate creates the single puppycam_device table and checks on each open that the table's
 * actual columns match the entity. On open, it also wires the database into the invalidation
 * tracker. The DAO is created on first use under a lock and is then shared.
 */
package cn.welsania.puppycam.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.device.dao.DeviceDao;
import app.device.dao.PuppycamDeviceDao;

import java.util.HashMap;
import java.util.HashSet;

/**
 * What Room's annotation processor would generate for PuppycamDatabase (Room.databaseBuilder finds
 * it by name); the DAO is the hand-kept PuppycamDeviceDao.
 */
public final class PuppycamDatabase_Impl extends PuppycamDatabase {

    /**
     * The same value is passed as both the identity hash and the legacy hash; RoomOpenHelper
     * compares it with the one stored in the database when it opens.
     */
    private static final String IDENTITY_HASH = "8f3c2a6d0b1e4f5a9c7d2e1b3a4f6c8d";

    /**
     * Volatile, so the unlocked read in getDeviceDao sees a fully built DAO.
     */
    private volatile PuppycamDeviceDao deviceDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        // Version 1 matches the @Database version, so no migration is looked up.
        RoomOpenHelper callback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase db) {
                // deviceId is the only NOT NULL column and the primary key, so inserting a second
                // row with the same id violates the key.
                db.execSQL("CREATE TABLE IF NOT EXISTS `puppycam_device` (`info` TEXT, `config` TEXT, `title` TEXT, `deviceId` TEXT NOT NULL, `password` TEXT, PRIMARY KEY(`deviceId`))");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase db) {
                db.execSQL("DROP TABLE IF EXISTS `puppycam_device`");
            }

            @Override
            public void onCreate(SupportSQLiteDatabase db) {
            }

            @Override
            public void onOpen(SupportSQLiteDatabase db) {
                // The database is stored before the tracker starts, because the tracker works
                // through it.
                mDatabase = db;
                internalInitInvalidationTracker(db);
            }

            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
                HashMap<String, TableInfo.Column> columns = new HashMap<>(5);
                columns.put("info", new TableInfo.Column("info", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columns.put("config", new TableInfo.Column("config", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columns.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                // The arguments are name, SQL type, not-null and primary-key position. Only
                // deviceId is not-null, at key position 1.
                columns.put("deviceId", new TableInfo.Column("deviceId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                columns.put("password", new TableInfo.Column("password", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                // The two empty sets are the expected foreign keys and indices: none.
                TableInfo expected = new TableInfo("puppycam_device", columns, new HashSet<>(0), new HashSet<>(0));
                TableInfo existing = TableInfo.read(db, "puppycam_device");
                // A mismatch returns an invalid result, and RoomOpenHelper then fails the open
                // with this message.
                if (!expected.equals(existing)) {
                    return new RoomOpenHelper.ValidationResult(false, "puppycam_device(cn.welsania.puppycam.database.PuppycamDevice).\n Expected:\n" + expected + "\n Found:\n" + existing);
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, IDENTITY_HASH, IDENTITY_HASH);
        SupportSQLiteOpenHelper.Configuration sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context)
                .name(config.name).callback(callback).build();
        return config.sqliteOpenHelperFactory.create(sqliteConfig);
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Only puppycam_device is tracked; the empty maps mean no shadow tables and no views.
        return new InvalidationTracker(this, new HashMap<>(0), new HashMap<>(0), "puppycam_device");
    }

    @Override
    public void clearAllTables() {
        // Room rejects this call on the main thread.
        assertNotMainThread();
        SupportSQLiteDatabase db = getOpenHelper().getWritableDatabase();
        try {
            beginTransaction();
            db.execSQL("DELETE FROM `puppycam_device`");
            setTransactionSuccessful();
        } finally {
            // endTransaction runs in finally, so a failed delete is rolled back instead of leaving
            // the transaction open.
            endTransaction();
        }
    }

    @Override
    public DeviceDao getDeviceDao() {
        // Double-checked locking: after the first call, the DAO is returned without taking the
        // lock.
        if (deviceDao == null) {
            synchronized (this) {
                if (deviceDao == null) {
                    deviceDao = new PuppycamDeviceDao(this);
                }
            }
        }
        return deviceDao;
    }
}
