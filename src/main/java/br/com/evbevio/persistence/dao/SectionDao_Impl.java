/*
 * Maps SectionEntity objects to and from the SectionEntity table through a RoomDatabase passed in
 * by the caller. The constructor builds three reusable pieces once: an insert adapter that
 * replaces conflicting rows, a delete adapter that matches on id, and a shared statement that
 * removes every section of one album. Each write runs in a transaction that commits only if
 * setTransactionSuccessful is reached, so an exception rolls the write back. The two reads run a
 * pooled query, copy each cursor row into a new SectionEntity, and close the cursor and release
 * the query in finally blocks.
 */
package br.com.evbevio.persistence.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import br.com.evbevio.persistence.entity.SectionEntity;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public final class SectionDao_Impl implements SectionDao {
    private final RoomDatabase __db;

    private final EntityInsertionAdapter __insertionAdapterOfSectionEntity;

    private final EntityDeletionOrUpdateAdapter __deletionAdapterOfSectionEntity;

    private final SharedSQLiteStatement __preparedStmtOfDeleteAllByAlbumId;

    public SectionDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfSectionEntity = new EntityInsertionAdapter<SectionEntity>(__db) {
            @Override
            public String createQuery() {
                // OR REPLACE means that when a new row clashes with a stored one on a key or
                // unique constraint, SQLite deletes the old row before inserting, so the insert
                // overwrites it instead of failing.
                return "INSERT OR REPLACE INTO `SectionEntity`(`id`,`title`,`description`,`albumId`) VALUES (?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, SectionEntity value) {
                // Placeholder indexes start at 1 and follow the column list of the query above.
                // Title and description may be null and go in as SQL NULL, while id and albumId
                // are bound as numbers with no null check.
                stmt.bindLong(1, value.getId());
                if (value.getTitle() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getTitle());
                }
                if (value.getDescription() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getDescription());
                }
                stmt.bindLong(4, value.getAlbumId());
            }
        };
        this.__deletionAdapterOfSectionEntity = new EntityDeletionOrUpdateAdapter<SectionEntity>(__db) {
            @Override
            public String createQuery() {
                // Matches on id alone, so no other field of the entity passed in affects which row
                // is removed.
                return "DELETE FROM `SectionEntity` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, SectionEntity value) {
                stmt.bindLong(1, value.getId());
            }
        };
        // Compiled once and shared: acquire hands out the statement, and release must follow so
        // later calls can reuse it.
        this.__preparedStmtOfDeleteAllByAlbumId = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM SectionEntity WHERE albumId = ?";
                return _query;
            }
        };
    }

    @Override
    public void insert(SectionEntity... sectionEntity) {
        // Every entity of the varargs call is inserted in this one transaction, so if any insert
        // throws, none of the rows are kept.
        __db.beginTransaction();
        try {
            __insertionAdapterOfSectionEntity.insert(sectionEntity);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void delete(SectionEntity user) {
        __db.beginTransaction();
        try {
            // Deleting an entity with no matching row changes nothing and raises no error; the row
            // count from handle is dropped.
            __deletionAdapterOfSectionEntity.handle(user);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteAllByAlbumId(int albumId) {
        // Acquired before the transaction and released in finally after it ends, so the shared
        // statement is returned even when the delete throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllByAlbumId.acquire();
        __db.beginTransaction();
        try {
            int _argIndex = 1;
            _stmt.bindLong(_argIndex, albumId);
            // Example: albumId 7 deletes every section whose albumId is 7; zero matching rows is
            // not an error.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteAllByAlbumId.release(_stmt);
        }
    }

    @Override
    public List<SectionEntity> getAll() {
        final String _sql = "SELECT * FROM SectionEntity";
        // The second argument is the placeholder count, zero here; the pooled query goes back to
        // the pool through release in finally.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = __db.query(_statement);
        try {
            // Column positions are looked up by name once, before the loop; a missing column
            // throws IllegalArgumentException instead of reading the wrong field.
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
            final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description");
            final int _cursorIndexOfAlbumId = _cursor.getColumnIndexOrThrow("albumId");
            // Presized from the row count, so an empty table gives an empty list, never null.
            final List<SectionEntity> _result = new ArrayList<SectionEntity>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final SectionEntity _item;
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                final String _tmpTitle;
                _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                final String _tmpDescription;
                _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
                final int _tmpAlbumId;
                _tmpAlbumId = _cursor.getInt(_cursorIndexOfAlbumId);
                // Argument order is id, title, description, albumId, the same order the insert
                // adapter binds them.
                _item = new SectionEntity(_tmpId,_tmpTitle,_tmpDescription,_tmpAlbumId);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<SectionEntity> getByAlbumId(int albumId) {
        final String _sql = "SELECT * FROM SectionEntity WHERE albumId = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, albumId);
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
            final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description");
            final int _cursorIndexOfAlbumId = _cursor.getColumnIndexOrThrow("albumId");
            final List<SectionEntity> _result = new ArrayList<SectionEntity>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final SectionEntity _item;
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                final String _tmpTitle;
                _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                final String _tmpDescription;
                _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
                final int _tmpAlbumId;
                _tmpAlbumId = _cursor.getInt(_cursorIndexOfAlbumId);
                _item = new SectionEntity(_tmpId,_tmpTitle,_tmpDescription,_tmpAlbumId);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
