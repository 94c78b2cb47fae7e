/*
 * Maps TeacherEntity objects to and from the TeacherEntity table through a RoomDatabase passed in
 * by the caller. Rows are picked out by id, albumId and trackId together: the delete adapter
 * matches all three, while the bulk deletes and reads filter by albumId alone or by albumId
 * together with trackId. Every write runs in its own transaction that commits only if
 * setTransactionSuccessful is reached, and the three shared delete statements are acquired before
 * and released after that transaction. Reads fill a list from a pooled query and close the cursor
 * and release the query in finally blocks.
 */
package br.com.evbevio.persistence.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import br.com.evbevio.persistence.entity.TeacherEntity;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public final class TeacherDao_Impl implements TeacherDao {
    private final RoomDatabase __db;

    private final EntityInsertionAdapter __insertionAdapterOfTeacherEntity;

    private final EntityDeletionOrUpdateAdapter __deletionAdapterOfTeacherEntity;

    /**
     * These three shared statements are each compiled once and handed out by acquire and returned
     * by release: delete every row, delete by albumId, and delete by trackId and albumId together.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    private final SharedSQLiteStatement __preparedStmtOfDeleteAllByAlbumId;

    private final SharedSQLiteStatement __preparedStmtOfDeleteAllByAlbumSectionId;

    public TeacherDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfTeacherEntity = new EntityInsertionAdapter<TeacherEntity>(__db) {
            @Override
            public String createQuery() {
                // The key is (id, albumId, trackId) with no autoincrement, so id is stored as given and
                // a row with the same triple is replaced.
                return "INSERT OR REPLACE INTO `TeacherEntity`(`id`,`name`,`albumId`,`trackId`) VALUES (?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, TeacherEntity value) {
                // Indexes follow the column list of the insert query; only name is checked for
                // null and goes in as SQL NULL, the three numbers are bound without a check.
                stmt.bindLong(1, value.getId());
                if (value.getName() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getName());
                }
                stmt.bindLong(3, value.getAlbumId());
                stmt.bindLong(4, value.getTrackId());
            }
        };
        this.__deletionAdapterOfTeacherEntity = new EntityDeletionOrUpdateAdapter<TeacherEntity>(__db) {
            @Override
            public String createQuery() {
                // Every part must match, so a teacher with the same id but another albumId or
                // trackId is kept. Example: deleting (id 3, album 1, track 9) leaves the row (3,
                // 1, 8).
                return "DELETE FROM `TeacherEntity` WHERE `id` = ? AND `albumId` = ? AND `trackId` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, TeacherEntity value) {
                // Bind order must follow the WHERE clause: id, then albumId, then trackId.
                stmt.bindLong(1, value.getId());
                stmt.bindLong(2, value.getAlbumId());
                stmt.bindLong(3, value.getTrackId());
            }
        };
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM TeacherEntity";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteAllByAlbumId = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM TeacherEntity WHERE albumId = ?";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteAllByAlbumSectionId = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM TeacherEntity WHERE trackId = ? AND albumId = ?";
                return _query;
            }
        };
    }

    @Override
    public void insert(TeacherEntity... teachersEntity) {
        // One transaction for the whole varargs array, so a failure part way through leaves none
        // of the rows written.
        __db.beginTransaction();
        try {
            __insertionAdapterOfTeacherEntity.insert(teachersEntity);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void delete(TeacherEntity user) {
        __db.beginTransaction();
        try {
            // A missing row is not an error, and the number of deleted rows is not returned.
            __deletionAdapterOfTeacherEntity.handle(user);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteAll() {
        // No placeholders to bind; the whole table is emptied inside a transaction, and the shared
        // statement is released after the transaction ends.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteAll.release(_stmt);
        }
    }

    @Override
    public void deleteAllByAlbumId(int albumId) {
        // Removes each teacher of one album across all tracks; with rows written as (id, albumId,
        // trackId), albumId 4 removes both (1, 4, 2) and (5, 4, 9).
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllByAlbumId.acquire();
        __db.beginTransaction();
        try {
            int _argIndex = 1;
            _stmt.bindLong(_argIndex, albumId);
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteAllByAlbumId.release(_stmt);
        }
    }

    @Override
    public void deleteAllByAlbumSectionId(int trackId, int albumId) {
        // Parameters are bound in SQL order, trackId at index 1 and albumId at index 2; swapping
        // them would delete the rows of a different track and album.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllByAlbumSectionId.acquire();
        __db.beginTransaction();
        try {
            int _argIndex = 1;
            _stmt.bindLong(_argIndex, trackId);
            _argIndex = 2;
            _stmt.bindLong(_argIndex, albumId);
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            // endTransaction runs before release, so the statement is handed back only after the
            // transaction has committed or rolled back.
            __db.endTransaction();
            __preparedStmtOfDeleteAllByAlbumSectionId.release(_stmt);
        }
    }

    @Override
    public List<TeacherEntity> getAll() {
        final String _sql = "SELECT * FROM TeacherEntity";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // The query runs here, and the cursor holds its result until it is closed in finally.
        final Cursor _cursor = __db.query(_statement);
        try {
            // Columns are found by name once, so the order of columns in the table does not
            // matter; a missing column throws instead of reading the wrong field.
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
            final int _cursorIndexOfAlbumId = _cursor.getColumnIndexOrThrow("albumId");
            final int _cursorIndexOfTrackId = _cursor.getColumnIndexOrThrow("trackId");
            // Presized from the row count; no rows gives an empty list.
            final List<TeacherEntity> _result = new ArrayList<TeacherEntity>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final TeacherEntity _item;
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                final String _tmpName;
                _tmpName = _cursor.getString(_cursorIndexOfName);
                final int _tmpAlbumId;
                _tmpAlbumId = _cursor.getInt(_cursorIndexOfAlbumId);
                final int _tmpTrackId;
                _tmpTrackId = _cursor.getInt(_cursorIndexOfTrackId);
                // Argument order is id, name, albumId, trackId, the same order the insert adapter
                // binds them.
                _item = new TeacherEntity(_tmpId,_tmpName,_tmpAlbumId,_tmpTrackId);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<TeacherEntity> getByAlbumId(int albumId) {
        final String _sql = "SELECT * FROM TeacherEntity WHERE albumId = ?";
        // One placeholder, bound to albumId; the result covers teachers of every track of that
        // album.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, albumId);
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
            final int _cursorIndexOfAlbumId = _cursor.getColumnIndexOrThrow("albumId");
            final int _cursorIndexOfTrackId = _cursor.getColumnIndexOrThrow("trackId");
            final List<TeacherEntity> _result = new ArrayList<TeacherEntity>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final TeacherEntity _item;
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                final String _tmpName;
                _tmpName = _cursor.getString(_cursorIndexOfName);
                final int _tmpAlbumId;
                _tmpAlbumId = _cursor.getInt(_cursorIndexOfAlbumId);
                final int _tmpTrackId;
                _tmpTrackId = _cursor.getInt(_cursorIndexOfTrackId);
                _item = new TeacherEntity(_tmpId,_tmpName,_tmpAlbumId,_tmpTrackId);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<TeacherEntity> getByTrackId(int albumId, int trackId) {
        // Both filters must hold; with the rows (1, 4, 2) and (5, 4, 9), albumId 4 and trackId 9
        // returns only the second.
        final String _sql = "SELECT * FROM TeacherEntity where albumId = ? AND trackId = ?";
        // Two placeholders, bound below in SQL order: albumId first and trackId second, the same
        // order as the method's parameters.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, albumId);
        _argIndex = 2;
        _statement.bindLong(_argIndex, trackId);
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
            final int _cursorIndexOfAlbumId = _cursor.getColumnIndexOrThrow("albumId");
            final int _cursorIndexOfTrackId = _cursor.getColumnIndexOrThrow("trackId");
            final List<TeacherEntity> _result = new ArrayList<TeacherEntity>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final TeacherEntity _item;
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                final String _tmpName;
                _tmpName = _cursor.getString(_cursorIndexOfName);
                final int _tmpAlbumId;
                _tmpAlbumId = _cursor.getInt(_cursorIndexOfAlbumId);
                final int _tmpTrackId;
                _tmpTrackId = _cursor.getInt(_cursorIndexOfTrackId);
                _item = new TeacherEntity(_tmpId,_tmpName,_tmpAlbumId,_tmpTrackId);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
