/*
 * Stores and reads album rows in the AlbumEntity table through one RoomDatabase handle. The
 * constructor builds three statement adapters once: insert-or-replace, delete by id, and update by
 * id. Each write method runs its adapter inside a transaction that commits only if
 * setTransactionSuccessful is reached before endTransaction. Each read method acquires a
 * RoomSQLiteQuery, runs it, maps every cursor row into an AlbumEntity by resolving column indexes
 * by name, and closes the cursor and releases the statement in a finally block. getAll2 instead
 * hands its query to RxRoom, which re-runs it and emits a fresh list each time the table changes.
 */
package br.com.evbevio.persistence.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.sqlite.db.SupportSQLiteStatement;

import br.com.evbevio.persistence.entity.AlbumEntity;

import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings("unchecked")
public final class AlbumDao_Impl implements AlbumDao {
    /**
     * The one database handle shared by the adapters, the transactions and every query. The
     * adapters are built against this same instance, so their statements run on the connection
     * whose transaction the methods open.
     */
    private final RoomDatabase __db;

    private final EntityInsertionAdapter __insertionAdapterOfAlbumEntity;

    private final EntityDeletionOrUpdateAdapter __deletionAdapterOfAlbumEntity;

    private final EntityDeletionOrUpdateAdapter __updateAdapterOfAlbumEntity;

    public AlbumDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        // With INSERT OR REPLACE, a row that conflicts with an existing row on a uniqueness
        // constraint removes the old row and writes the new one instead of raising an error, so
        // re-inserting an album overwrites it.
        this.__insertionAdapterOfAlbumEntity = new EntityInsertionAdapter<AlbumEntity>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `AlbumEntity`(`id`,`created_at`,`description`,`image`,`is_published`,`published_at`,`title`,`updated_at`,`liked`,`downloaded`) VALUES (?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, AlbumEntity value) {
                // Bind positions 1 to 10 must follow the column order in the INSERT list above;
                // moving a column in one place without the other would write values into the wrong
                // columns.
                stmt.bindLong(1, value.getId());
                // Each nullable string is bound as NULL explicitly because Android's bindString
                // rejects a null argument.
                if (value.getCreated_at() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getCreated_at());
                }
                if (value.getDescription() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getDescription());
                }
                if (value.getImage_url() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getImage_url());
                }
                final int _tmp;
                // SQLite has no boolean type, so flags are stored as 1 or 0; the read paths turn
                // any nonzero value back into true.
                _tmp = value.is_published() ? 1 : 0;
                stmt.bindLong(5, _tmp);
                if (value.getPublished_at() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getPublished_at());
                }
                if (value.getTitle() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getTitle());
                }
                if (value.getUpdated_at() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getUpdated_at());
                }
                final int _tmp_1;
                _tmp_1 = value.getLiked() ? 1 : 0;
                stmt.bindLong(9, _tmp_1);
                final int _tmp_2;
                _tmp_2 = value.getDownloaded() ? 1 : 0;
                stmt.bindLong(10, _tmp_2);
            }
        };
        // Only the id is bound, so the other fields of the entity passed in are ignored; if no row
        // has that id, the delete changes nothing and raises no error.
        this.__deletionAdapterOfAlbumEntity = new EntityDeletionOrUpdateAdapter<AlbumEntity>(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `AlbumEntity` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, AlbumEntity value) {
                stmt.bindLong(1, value.getId());
            }
        };
        // With OR ABORT, a constraint violation undoes this statement and throws; in updateAlbum
        // that skips setTransactionSuccessful, so the whole batch is rolled back.
        this.__updateAdapterOfAlbumEntity = new EntityDeletionOrUpdateAdapter<AlbumEntity>(__db) {
            @Override
            public String createQuery() {
                return "UPDATE OR ABORT `AlbumEntity` SET `id` = ?,`created_at` = ?,`description` = ?,`image` = ?,`is_published` = ?,`published_at` = ?,`title` = ?,`updated_at` = ?,`liked` = ?,`downloaded` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, AlbumEntity value) {
                // Position 1 sets id to the entity's own id, and position 11 matches the row by
                // that same id. In effect, an update rewrites the other columns of an existing
                // row, and an entity whose id is not stored updates nothing.
                stmt.bindLong(1, value.getId());
                if (value.getCreated_at() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getCreated_at());
                }
                if (value.getDescription() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getDescription());
                }
                if (value.getImage_url() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getImage_url());
                }
                final int _tmp;
                _tmp = value.is_published() ? 1 : 0;
                stmt.bindLong(5, _tmp);
                if (value.getPublished_at() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getPublished_at());
                }
                if (value.getTitle() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getTitle());
                }
                if (value.getUpdated_at() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getUpdated_at());
                }
                final int _tmp_1;
                _tmp_1 = value.getLiked() ? 1 : 0;
                stmt.bindLong(9, _tmp_1);
                final int _tmp_2;
                _tmp_2 = value.getDownloaded() ? 1 : 0;
                stmt.bindLong(10, _tmp_2);
                // The eleventh parameter is the WHERE id; it has to be bound separately even
                // though it repeats position 1.
                stmt.bindLong(11, value.getId());
            }
        };
    }

    /**
     * All items are inserted in one transaction. If any insert throws, setTransactionSuccessful is
     * skipped and endTransaction rolls back the items already written, so a batch is stored in
     * full or not at all. An empty array opens and commits an empty transaction.
     */
    @Override
    public void insertAll(AlbumEntity... items) {
        __db.beginTransaction();
        try {
            __insertionAdapterOfAlbumEntity.insert(items);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * A single delete is still wrapped in a transaction so the write commits as one unit and is
     * undone if the adapter throws.
     */
    @Override
    public void delete(AlbumEntity item) {
        __db.beginTransaction();
        try {
            __deletionAdapterOfAlbumEntity.handle(item);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * handleMultiple runs the update once per item inside this transaction; its count of changed
     * rows is dropped, so callers cannot tell whether any row matched.
     */
    @Override
    public void updateAlbum(AlbumEntity... items) {
        __db.beginTransaction();
        try {
            __updateAdapterOfAlbumEntity.handleMultiple(items);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Returns albums that have at least one track with downloaded = 1. DISTINCT is needed because
     * the join yields one row per matching track: for an album with three downloaded tracks the
     * join gives three identical album rows, which collapse to one. Albums with no downloaded
     * track are left out. An empty result gives an empty list, not null.
     */
    @Override
    public List<AlbumEntity> getAlbumWithTrackOffline() {
        final String _sql = "SELECT DISTINCT AlbumEntity.* FROM AlbumEntity INNER JOIN TrackEntity on TrackEntity.albumId = AlbumEntity.id where TrackEntity.downloaded = 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = __db.query(_statement);
        try {
            // Column indexes are resolved once, before the loop, rather than per row.
            // getColumnIndexOrThrow throws IllegalArgumentException if a column is missing from
            // the result, so renaming a column in the schema breaks this mapping right away.
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfCreatedAt = _cursor.getColumnIndexOrThrow("created_at");
            final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description");
            final int _cursorIndexOfImageUrl = _cursor.getColumnIndexOrThrow("image");
            final int _cursorIndexOfIsPublished = _cursor.getColumnIndexOrThrow("is_published");
            final int _cursorIndexOfPublishedAt = _cursor.getColumnIndexOrThrow("published_at");
            final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
            final int _cursorIndexOfUpdatedAt = _cursor.getColumnIndexOrThrow("updated_at");
            final int _cursorIndexOfLiked = _cursor.getColumnIndexOrThrow("liked");
            final int _cursorIndexOfDownloaded = _cursor.getColumnIndexOrThrow("downloaded");
            // The list is presized to the cursor's row count, so adding the rows does not force it
            // to grow.
            final List<AlbumEntity> _result = new ArrayList<AlbumEntity>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final AlbumEntity _item;
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                final String _tmpCreated_at;
                // getString returns null for a NULL column, so text fields bound as NULL on write
                // come back as null.
                _tmpCreated_at = _cursor.getString(_cursorIndexOfCreatedAt);
                final String _tmpDescription;
                _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
                final String _tmpImage_url;
                _tmpImage_url = _cursor.getString(_cursorIndexOfImageUrl);
                final boolean _tmpIs_published;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfIsPublished);
                // Any nonzero integer reads as true, matching the 1/0 encoding used when binding.
                _tmpIs_published = _tmp != 0;
                final String _tmpPublished_at;
                _tmpPublished_at = _cursor.getString(_cursorIndexOfPublishedAt);
                final String _tmpTitle;
                _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                final String _tmpUpdated_at;
                _tmpUpdated_at = _cursor.getString(_cursorIndexOfUpdatedAt);
                final boolean _tmpLiked;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfLiked);
                _tmpLiked = _tmp_1 != 0;
                final boolean _tmpDownloaded;
                final int _tmp_2;
                _tmp_2 = _cursor.getInt(_cursorIndexOfDownloaded);
                _tmpDownloaded = _tmp_2 != 0;
                _item = new AlbumEntity(_tmpId,_tmpCreated_at,_tmpDescription,_tmpImage_url,_tmpIs_published,_tmpPublished_at,_tmpTitle,_tmpUpdated_at,_tmpLiked,_tmpDownloaded);
                _result.add(_item);
            }
            return _result;
        } finally {
            // The finally block closes the cursor and returns the statement to RoomSQLiteQuery's
            // shared pool even if mapping throws. Releasing it before the cursor is closed, or
            // skipping the release, would break that reuse.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<AlbumEntity> getAll() {
        // Reads every row with no ORDER BY, so the order of the list is whatever SQLite returns.
        // An empty table gives an empty list.
        final String _sql = "SELECT * FROM AlbumEntity";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfCreatedAt = _cursor.getColumnIndexOrThrow("created_at");
            final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description");
            final int _cursorIndexOfImageUrl = _cursor.getColumnIndexOrThrow("image");
            final int _cursorIndexOfIsPublished = _cursor.getColumnIndexOrThrow("is_published");
            final int _cursorIndexOfPublishedAt = _cursor.getColumnIndexOrThrow("published_at");
            final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
            final int _cursorIndexOfUpdatedAt = _cursor.getColumnIndexOrThrow("updated_at");
            final int _cursorIndexOfLiked = _cursor.getColumnIndexOrThrow("liked");
            final int _cursorIndexOfDownloaded = _cursor.getColumnIndexOrThrow("downloaded");
            final List<AlbumEntity> _result = new ArrayList<AlbumEntity>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final AlbumEntity _item;
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                final String _tmpCreated_at;
                _tmpCreated_at = _cursor.getString(_cursorIndexOfCreatedAt);
                final String _tmpDescription;
                _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
                final String _tmpImage_url;
                _tmpImage_url = _cursor.getString(_cursorIndexOfImageUrl);
                final boolean _tmpIs_published;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfIsPublished);
                _tmpIs_published = _tmp != 0;
                final String _tmpPublished_at;
                _tmpPublished_at = _cursor.getString(_cursorIndexOfPublishedAt);
                final String _tmpTitle;
                _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                final String _tmpUpdated_at;
                _tmpUpdated_at = _cursor.getString(_cursorIndexOfUpdatedAt);
                final boolean _tmpLiked;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfLiked);
                _tmpLiked = _tmp_1 != 0;
                final boolean _tmpDownloaded;
                final int _tmp_2;
                _tmp_2 = _cursor.getInt(_cursorIndexOfDownloaded);
                _tmpDownloaded = _tmp_2 != 0;
                _item = new AlbumEntity(_tmpId,_tmpCreated_at,_tmpDescription,_tmpImage_url,_tmpIs_published,_tmpPublished_at,_tmpTitle,_tmpUpdated_at,_tmpLiked,_tmpDownloaded);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public Flowable<List<AlbumEntity>> getAll2() {
        final String _sql = "SELECT * FROM AlbumEntity";
        // The statement is acquired once and reused for every re-run of the callable below, so
        // call does not release it; release is left to finalize.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // The query runs again each time the AlbumEntity table is invalidated, and each run emits
        // every row it reads.
        return RxRoom.createFlowable(__db, new String[]{"AlbumEntity"}, new Callable<List<AlbumEntity>>() {
            @Override
            protected void finalize() {
                _statement.release();
            }

            @Override
            public List<AlbumEntity> call() throws Exception {
                // Runs on every emission, reading the whole table again each time.
                final Cursor _cursor = __db.query(_statement);
                try {
                    final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
                    final int _cursorIndexOfCreatedAt = _cursor.getColumnIndexOrThrow("created_at");
                    final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description");
                    final int _cursorIndexOfImageUrl = _cursor.getColumnIndexOrThrow("image");
                    final int _cursorIndexOfIsPublished = _cursor.getColumnIndexOrThrow("is_published");
                    final int _cursorIndexOfPublishedAt = _cursor.getColumnIndexOrThrow("published_at");
                    final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
                    final int _cursorIndexOfUpdatedAt = _cursor.getColumnIndexOrThrow("updated_at");
                    final int _cursorIndexOfLiked = _cursor.getColumnIndexOrThrow("liked");
                    final int _cursorIndexOfDownloaded = _cursor.getColumnIndexOrThrow("downloaded");
                    final List<AlbumEntity> _result = new ArrayList<AlbumEntity>(_cursor.getCount());
                    while(_cursor.moveToNext()) {
                        final AlbumEntity _item;
                        final int _tmpId;
                        _tmpId = _cursor.getInt(_cursorIndexOfId);
                        final String _tmpCreated_at;
                        _tmpCreated_at = _cursor.getString(_cursorIndexOfCreatedAt);
                        final String _tmpDescription;
                        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
                        final String _tmpImage_url;
                        _tmpImage_url = _cursor.getString(_cursorIndexOfImageUrl);
                        final boolean _tmpIs_published;
                        final int _tmp;
                        _tmp = _cursor.getInt(_cursorIndexOfIsPublished);
                        _tmpIs_published = _tmp != 0;
                        final String _tmpPublished_at;
                        _tmpPublished_at = _cursor.getString(_cursorIndexOfPublishedAt);
                        final String _tmpTitle;
                        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                        final String _tmpUpdated_at;
                        _tmpUpdated_at = _cursor.getString(_cursorIndexOfUpdatedAt);
                        final boolean _tmpLiked;
                        final int _tmp_1;
                        _tmp_1 = _cursor.getInt(_cursorIndexOfLiked);
                        _tmpLiked = _tmp_1 != 0;
                        final boolean _tmpDownloaded;
                        final int _tmp_2;
                        _tmp_2 = _cursor.getInt(_cursorIndexOfDownloaded);
                        _tmpDownloaded = _tmp_2 != 0;
                        _item = new AlbumEntity(_tmpId,_tmpCreated_at,_tmpDescription,_tmpImage_url,_tmpIs_published,_tmpPublished_at,_tmpTitle,_tmpUpdated_at,_tmpLiked,_tmpDownloaded);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    // Only the cursor is closed here; releasing the statement would break the next
                    // run.
                    _cursor.close();
                }
            }
        });
    }

    @Override
    public AlbumEntity getById(int id) {
        // IN with one bound value acts as an equality test on id.
        final String _sql = "SELECT * FROM AlbumEntity WHERE id IN (?)";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // Query arguments are numbered from 1, so the single id goes into position 1.
        _statement.bindLong(_argIndex, id);
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfCreatedAt = _cursor.getColumnIndexOrThrow("created_at");
            final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description");
            final int _cursorIndexOfImageUrl = _cursor.getColumnIndexOrThrow("image");
            final int _cursorIndexOfIsPublished = _cursor.getColumnIndexOrThrow("is_published");
            final int _cursorIndexOfPublishedAt = _cursor.getColumnIndexOrThrow("published_at");
            final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
            final int _cursorIndexOfUpdatedAt = _cursor.getColumnIndexOrThrow("updated_at");
            final int _cursorIndexOfLiked = _cursor.getColumnIndexOrThrow("liked");
            final int _cursorIndexOfDownloaded = _cursor.getColumnIndexOrThrow("downloaded");
            final AlbumEntity _result;
            // Only the first row is mapped; if several rows matched, the rest are ignored. With no
            // match, moveToFirst returns false and the method returns null, so callers must check
            // for null.
            if(_cursor.moveToFirst()) {
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                final String _tmpCreated_at;
                _tmpCreated_at = _cursor.getString(_cursorIndexOfCreatedAt);
                final String _tmpDescription;
                _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
                final String _tmpImage_url;
                _tmpImage_url = _cursor.getString(_cursorIndexOfImageUrl);
                final boolean _tmpIs_published;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfIsPublished);
                _tmpIs_published = _tmp != 0;
                final String _tmpPublished_at;
                _tmpPublished_at = _cursor.getString(_cursorIndexOfPublishedAt);
                final String _tmpTitle;
                _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                final String _tmpUpdated_at;
                _tmpUpdated_at = _cursor.getString(_cursorIndexOfUpdatedAt);
                final boolean _tmpLiked;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfLiked);
                _tmpLiked = _tmp_1 != 0;
                final boolean _tmpDownloaded;
                final int _tmp_2;
                _tmp_2 = _cursor.getInt(_cursorIndexOfDownloaded);
                _tmpDownloaded = _tmp_2 != 0;
                _result = new AlbumEntity(_tmpId,_tmpCreated_at,_tmpDescription,_tmpImage_url,_tmpIs_published,_tmpPublished_at,_tmpTitle,_tmpUpdated_at,_tmpLiked,_tmpDownloaded);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
