/*
 * Maps PuppycamDevice objects to rows of the puppycam_device table through Room statement adapters
 * and a cursor query. The constructor builds three adapters, each pairing an SQL statement with a
 * bind method that copies entity fields into positional parameters. updateDevices drives the
 * update adapter inside a transaction, while findByDeviceId builds a pooled query, reads one row
 * and rebuilds the entity. Field tag is stored in column info and summary in config, so both
 * directions must keep that pairing in step. Every null String field is bound as SQL NULL.
 */
package app.device.dao;

import android.database.Cursor;

import cn.welsania.puppycam.database.PuppycamDevice;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class PuppycamDeviceDao implements DeviceDao {

    /**
     * Database passed to each adapter and used for the transactions and queries below.
     */
    public final RoomDatabase __db;

    public final EntityInsertionAdapter<PuppycamDevice> __insertionAdapterOfPuppycamDevice;

    public final EntityDeletionOrUpdateAdapter<PuppycamDevice> __deletionAdapterOfPuppycamDevice;

    public final EntityDeletionOrUpdateAdapter<PuppycamDevice> __updateAdapterOfPuppycamDevice;

    public PuppycamDeviceDao(RoomDatabase __db) {
        this.__db = __db;
        // Parameter order 1 to 5 in bind must match the column list in createQuery: tag to info,
        // summary to config, then title, deviceId and password. OR ABORT makes a constraint
        // conflict fail the statement instead of replacing the existing row.
        this.__insertionAdapterOfPuppycamDevice = new EntityInsertionAdapter<PuppycamDevice>(__db)  {
            @Override
            public String createQuery() {
                return "INSERT OR ABORT INTO `puppycam_device` (`info`,`config`,`title`,`deviceId`,`password`) VALUES (?,?,?,?,?)";
            }

            @Override
            public void bind(final SupportSQLiteStatement statement,
                    final PuppycamDevice entity) {
                if (entity.tag == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, entity.tag);
                }
                if (entity.summary == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entity.summary);
                }
                if (entity.title == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, entity.title);
                }
                if (entity.deviceId == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, entity.deviceId);
                }
                if (entity.password == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, entity.password);
                }
            }
        };
        // Rows are matched by deviceId alone, so only that field of the entity matters; a null
        // deviceId binds NULL, and = NULL matches no row in SQL.
        this.__deletionAdapterOfPuppycamDevice = new EntityDeletionOrUpdateAdapter<PuppycamDevice>(__db)  {
            @Override
            public String createQuery() {
                return "DELETE FROM `puppycam_device` WHERE `deviceId` = ?";
            }

            @Override
            public void bind(final SupportSQLiteStatement statement,
                    final PuppycamDevice entity) {
                if (entity.deviceId == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, entity.deviceId);
                }
            }
        };
        // deviceId is bound twice, as the new value (4) and as the WHERE key (6), so an update
        // only rewrites the row that already has that deviceId and cannot change a device's id.
        this.__updateAdapterOfPuppycamDevice = new EntityDeletionOrUpdateAdapter<PuppycamDevice>(__db)  {
            @Override
            public String createQuery() {
                return "UPDATE OR ABORT `puppycam_device` SET `info` = ?,`config` = ?,`title` = ?,`deviceId` = ?,`password` = ? WHERE `deviceId` = ?";
            }

            @Override
            public void bind(final SupportSQLiteStatement statement,
                    final PuppycamDevice entity) {
                if (entity.tag == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, entity.tag);
                }
                if (entity.summary == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entity.summary);
                }
                if (entity.title == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, entity.title);
                }
                if (entity.deviceId == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, entity.deviceId);
                }
                if (entity.password == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, entity.password);
                }
                if (entity.deviceId == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, entity.deviceId);
                }
            }
        };
    }

    /**
     * Updates every given device in one transaction: if any row update throws,
     * setTransactionSuccessful is skipped and endTransaction rolls back all of them.
     */
    public void updateDevices(final PuppycamDevice... devices) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __updateAdapterOfPuppycamDevice.handleMultiple(devices);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Returns the first row whose deviceId matches under SQL LIKE, or null when none does. LIKE
     * treats % and _ in the argument as wildcards and, in SQLite, compares ASCII letters
     * case-insensitively, so "abc" also matches a stored "ABC". A null argument binds NULL, which
     * matches nothing.
     */
    public PuppycamDevice findByDeviceId(final String deviceId) {
        final String _sql = "SELECT * FROM puppycam_device WHERE deviceId LIKE ? LIMIT 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (deviceId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, deviceId);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Column indexes are looked up before the cursor moves, so a table missing any of
            // these columns throws even when it has no rows.
            final int _cursorIndexOfTag = CursorUtil.getColumnIndexOrThrow(_cursor, "info");
            final int _cursorIndexOfSummary = CursorUtil.getColumnIndexOrThrow(_cursor, "config");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceId");
            final int _cursorIndexOfPassword = CursorUtil.getColumnIndexOrThrow(_cursor, "password");
            final PuppycamDevice _result;
            if(_cursor.moveToFirst()) {
                final String _tmpTitle;
                _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                final String _tmpDeviceId;
                _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
                final String _tmpPassword;
                _tmpPassword = _cursor.getString(_cursorIndexOfPassword);
                // The constructor takes only title, deviceId and password; tag and summary are
                // filled in afterwards from info and config.
                _result = new PuppycamDevice(_tmpTitle,_tmpDeviceId,_tmpPassword);
                final String _tmpTag;
                _tmpTag = _cursor.getString(_cursorIndexOfTag);
                _result.tag = _tmpTag;
                final String _tmpSummary;
                _tmpSummary = _cursor.getString(_cursorIndexOfSummary);
                _result.summary = _tmpSummary;
            } else {
                _result = null;
            }
            return _result;
        } finally {
            // Runs on both the return and the exception path, so the cursor is closed and the
            // pooled statement is handed back for reuse.
            _cursor.close();
            _statement.release();
        }
    }
}
