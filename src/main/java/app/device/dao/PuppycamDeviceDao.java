package app.device.dao;

import android.database.Cursor;

import cn.welsania.puppycam.database.PuppycamDevice;

import k.h.b.d;
import k.s.g;
import k.s.i_2;
import k.u.a.f.f;

/**
 * Maps PuppycamDevice rows in the puppycam_device table, where the fields tag and summary are
 * stored in the columns info and config.
 */
public final class PuppycamDeviceDao implements DeviceDao {

    public final g __db;

    public final k.s.c<PuppycamDevice> __insertionAdapterOfPuppycamDevice;

    public final k.s.b<PuppycamDevice> __deletionAdapterOfPuppycamDevice;

    public final k.s.b<PuppycamDevice> __updateAdapterOfPuppycamDevice;

    /**
     * All three adapters are built against the same database handle, so their statements run on
     * that connection.
     */
    public PuppycamDeviceDao(g __db) {
        this.__db = __db;
        this.__insertionAdapterOfPuppycamDevice = new k.s.c<PuppycamDevice>(__db)  {
            @Override
            public String c() {
                // Placeholder order is info, config, title, deviceId, password, and the binds
                // below must follow it; OR ABORT makes a conflicting row fail the statement rather
                // than replace the stored one.
                return "INSERT OR ABORT INTO `puppycam_device` (`info`,`config`,`title`,`deviceId`,`password`) VALUES (?,?,?,?,?)";
            }

            // Each nullable field binds SQL NULL instead of a string, so a missing value is stored
            // as NULL rather than failing the bind.
            @Override
            public void e(final f statement,
                    final PuppycamDevice entity) {
                if (entity.tag == null) {
                    statement.e.bindNull(1);
                } else {
                    statement.e.bindString(1, entity.tag);
                }
                if (entity.summary == null) {
                    statement.e.bindNull(2);
                } else {
                    statement.e.bindString(2, entity.summary);
                }
                if (entity.title == null) {
                    statement.e.bindNull(3);
                } else {
                    statement.e.bindString(3, entity.title);
                }
                if (entity.deviceId == null) {
                    statement.e.bindNull(4);
                } else {
                    statement.e.bindString(4, entity.deviceId);
                }
                if (entity.password == null) {
                    statement.e.bindNull(5);
                } else {
                    statement.e.bindString(5, entity.password);
                }
            }
        };
        this.__deletionAdapterOfPuppycamDevice = new k.s.b<PuppycamDevice>(__db)  {
            @Override
            public String c() {
                // Rows are matched by deviceId alone, so the other fields of the entity do not
                // affect which row is removed.
                return "DELETE FROM `puppycam_device` WHERE `deviceId` = ?";
            }

            @Override
            public void e(final f statement,
                    final PuppycamDevice entity) {
                if (entity.deviceId == null) {
                    statement.e.bindNull(1);
                } else {
                    statement.e.bindString(1, entity.deviceId);
                }
            }
        };
        this.__updateAdapterOfPuppycamDevice = new k.s.b<PuppycamDevice>(__db)  {
            @Override
            public String c() {
                // The sixth placeholder is the WHERE key; deviceId is bound both as the new value
                // and as the match, so an update never moves a row to another id.
                return "UPDATE OR ABORT `puppycam_device` SET `info` = ?,`config` = ?,`title` = ?,`deviceId` = ?,`password` = ? WHERE `deviceId` = ?";
            }

            @Override
            public void e(final f statement,
                    final PuppycamDevice entity) {
                if (entity.tag == null) {
                    statement.e.bindNull(1);
                } else {
                    statement.e.bindString(1, entity.tag);
                }
                if (entity.summary == null) {
                    statement.e.bindNull(2);
                } else {
                    statement.e.bindString(2, entity.summary);
                }
                if (entity.title == null) {
                    statement.e.bindNull(3);
                } else {
                    statement.e.bindString(3, entity.title);
                }
                if (entity.deviceId == null) {
                    statement.e.bindNull(4);
                } else {
                    statement.e.bindString(4, entity.deviceId);
                }
                if (entity.password == null) {
                    statement.e.bindNull(5);
                } else {
                    statement.e.bindString(5, entity.password);
                }
                // Binding the same deviceId at 6 means a device with a null id matches no row,
                // since NULL never equals NULL in SQL.
                if (entity.deviceId == null) {
                    statement.e.bindNull(6);
                } else {
                    statement.e.bindString(6, entity.deviceId);
                }
            }
        };
    }

    /**
     * Runs every update inside one transaction; the success mark comes only after all rows
     * succeed, and the finally always ends the transaction, so one failing row rolls back the
     * whole batch.
     */
    public void updateDevices(final PuppycamDevice... devices) {
        __db.b();
        __db.c();
        try {
            __updateAdapterOfPuppycamDevice.f(devices);
            __db.j();
        } finally {
            __db.f();
        }
    }

    public PuppycamDevice findByDeviceId(final String deviceId) {
        // LIKE treats % and _ in the id as wildcards and, in SQLite, matches ASCII letters
        // case-insensitively; LIMIT 1 returns only the first matching row.
        final String _sql = "SELECT * FROM puppycam_device WHERE deviceId LIKE ? LIMIT 1";
        final i_2 _statement = i_2.c(_sql, 1);
        int _argIndex = 1;
        if (deviceId == null) {
            _statement.d(_argIndex);
        } else {
            _statement.e(_argIndex, deviceId);
        }
        __db.b();
        // The column indexes are looked up by name, so the query stays correct if the table's
        // column order changes.
        final Cursor _cursor = k.s.m.b.a(__db, _statement, false, null);
        try {
            final int _cursorIndexOfTag = d.n(_cursor, "info");
            final int _cursorIndexOfSummary = d.n(_cursor, "config");
            final int _cursorIndexOfTitle = d.n(_cursor, "title");
            final int _cursorIndexOfDeviceId = d.n(_cursor, "deviceId");
            final int _cursorIndexOfPassword = d.n(_cursor, "password");
            final PuppycamDevice _result;
            if(_cursor.moveToFirst()) {
                final String _tmpTitle;
                _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                final String _tmpDeviceId;
                _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
                final String _tmpPassword;
                _tmpPassword = _cursor.getString(_cursorIndexOfPassword);
                // The constructor takes only title, deviceId and password; tag and summary are set
                // afterwards from the info and config columns.
                _result = new PuppycamDevice(_tmpTitle,_tmpDeviceId,_tmpPassword);
                final String _tmpTag;
                _tmpTag = _cursor.getString(_cursorIndexOfTag);
                _result.tag = _tmpTag;
                final String _tmpSummary;
                _tmpSummary = _cursor.getString(_cursorIndexOfSummary);
                _result.summary = _tmpSummary;
            } else {
                // Returns null when no row matches.
                _result = null;
            }
            return _result;
        } finally {
            // Both the cursor and the statement are released even if reading a row throws.
            _cursor.close();
            _statement.f();
        }
    }
}
