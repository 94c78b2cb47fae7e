/*
 * Maps TrackEntity objects, including five boolean flags, to and from the TrackEntity table
 * through a RoomDatabase passed in by the caller. Flags are written as 1 or 0 and read back as
 * true for any non-zero value, and every read turns cursor rows into entities through
 * readTrackEntity. Rows are picked out by id, sectionId and albumId together: delete and update
 * match all three, while the reads filter by mixes of section, album, id, title and the downloaded
 * flag. Each write runs in one transaction that rolls back unless setTransactionSuccessful is
 * reached, and every read closes its cursor and releases its pooled query in finally.
 */
package br.com.evbevio.persistence.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import br.com.evbevio.persistence.entity.TrackEntity;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public final class TrackDao_Impl implements TrackDao {
    private final RoomDatabase __db;

    private final EntityInsertionAdapter __insertionAdapterOfTrackEntity;

    private final EntityDeletionOrUpdateAdapter __deletionAdapterOfTrackEntity;

    /**
     * Rewrites every column of the row that matches the entity's full key.
     */
    private final EntityDeletionOrUpdateAdapter __updateAdapterOfTrackEntity;

    private final SharedSQLiteStatement __preparedStmtOfDeleteAllByAlbumSectionId;

    public TrackDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfTrackEntity = new EntityInsertionAdapter<TrackEntity>(__db) {
            @Override
            public String createQuery() {
                // Thirteen placeholders in this column order, which the bind below must follow. OR
                // REPLACE overwrites a row that clashes on a key or unique constraint instead of
                // failing.
                return "INSERT OR REPLACE INTO `TrackEntity`(`id`,`title`,`duration`,`media`,`description`,`selected`,`downloaded`,`media_url`,`playable`,`favorite`,`heard`,`sectionId`,`albumId`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, TrackEntity value) {
                stmt.bindLong(1, value.getId());
                if (value.getTitle() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getTitle());
                }
                // duration is bound as a number with no null check, while title, media,
                // description and media_url are each checked and go in as SQL NULL when null.
                stmt.bindLong(3, value.getDuration());
                if (value.getMedia() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getMedia());
                }
                if (value.getDescription() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getDescription());
                }
                final int _tmp;
                // Each flag is stored as 1 for true and 0 for false; the downloaded = 1 filters in
                // the queries below depend on this.
                _tmp = value.getSelected() ? 1 : 0;
                stmt.bindLong(6, _tmp);
                final int _tmp_1;
                _tmp_1 = value.getDownloaded() ? 1 : 0;
                stmt.bindLong(7, _tmp_1);
                if (value.getMedia_url() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getMedia_url());
                }
                final int _tmp_2;
                _tmp_2 = value.getPlayable() ? 1 : 0;
                stmt.bindLong(9, _tmp_2);
                final int _tmp_3;
                _tmp_3 = value.getFavorite() ? 1 : 0;
                stmt.bindLong(10, _tmp_3);
                final int _tmp_4;
                _tmp_4 = value.getHeard() ? 1 : 0;
                stmt.bindLong(11, _tmp_4);
                stmt.bindLong(12, value.getSectionId());
                stmt.bindLong(13, value.getAlbumId());
            }
        };
        this.__deletionAdapterOfTrackEntity = new EntityDeletionOrUpdateAdapter<TrackEntity>(__db) {
            @Override
            public String createQuery() {
                // All three parts must match, so the same id in another section or album is kept.
                // Example: deleting (id 2, section 5, album 1) leaves (2, 6, 1).
                return "DELETE FROM `TrackEntity` WHERE `id` = ? AND `sectionId` = ? AND `albumId` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, TrackEntity value) {
                stmt.bindLong(1, value.getId());
                stmt.bindLong(2, value.getSectionId());
                stmt.bindLong(3, value.getAlbumId());
            }
        };
        this.__updateAdapterOfTrackEntity = new EntityDeletionOrUpdateAdapter<TrackEntity>(__db) {
            @Override
            public String createQuery() {
                // Rows are matched on the whole key (id, sectionId, albumId), bound again at 14 to 16.
                // An entity with no stored row updates nothing and is not inserted.
                return "UPDATE OR REPLACE `TrackEntity` SET `id` = ?,`title` = ?,`duration` = ?,`media` = ?,`description` = ?,`selected` = ?,`downloaded` = ?,`media_url` = ?,`playable` = ?,`favorite` = ?,`heard` = ?,`sectionId` = ?,`albumId` = ? WHERE `id` = ? AND `sectionId` = ? AND `albumId` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, TrackEntity value) {
                // Indexes 1 to 13 fill the SET list in the same order as the insert, and 14 to 16
                // repeat id, sectionId and albumId for the WHERE clause. Since the key values in
                // SET equal those in WHERE, the row's key never changes; only the other ten
                // columns take new values.
                stmt.bindLong(1, value.getId());
                if (value.getTitle() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getTitle());
                }
                stmt.bindLong(3, value.getDuration());
                if (value.getMedia() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getMedia());
                }
                if (value.getDescription() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getDescription());
                }
                final int _tmp;
                _tmp = value.getSelected() ? 1 : 0;
                stmt.bindLong(6, _tmp);
                final int _tmp_1;
                _tmp_1 = value.getDownloaded() ? 1 : 0;
                stmt.bindLong(7, _tmp_1);
                if (value.getMedia_url() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getMedia_url());
                }
                final int _tmp_2;
                _tmp_2 = value.getPlayable() ? 1 : 0;
                stmt.bindLong(9, _tmp_2);
                final int _tmp_3;
                _tmp_3 = value.getFavorite() ? 1 : 0;
                stmt.bindLong(10, _tmp_3);
                final int _tmp_4;
                _tmp_4 = value.getHeard() ? 1 : 0;
                stmt.bindLong(11, _tmp_4);
                stmt.bindLong(12, value.getSectionId());
                stmt.bindLong(13, value.getAlbumId());
                stmt.bindLong(14, value.getId());
                stmt.bindLong(15, value.getSectionId());
                stmt.bindLong(16, value.getAlbumId());
            }
        };
        this.__preparedStmtOfDeleteAllByAlbumSectionId = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM TrackEntity WHERE albumId = ? AND sectionId = ?";
                return _query;
            }
        };
    }

    @Override
    public void insert(TrackEntity... trackEntity) {
        __db.beginTransaction();
        try {
            // The whole array goes in one transaction: all rows are written or none are.
            __insertionAdapterOfTrackEntity.insert(trackEntity);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void delete(TrackEntity user) {
        __db.beginTransaction();
        try {
            // The count of removed rows is dropped; a missing row is not an error.
            __deletionAdapterOfTrackEntity.handle(user);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void updateTrack(TrackEntity... track) {
        __db.beginTransaction();
        try {
            // handleMultiple runs the update once per entity, all inside this transaction; an
            // entity with no matching row updates nothing and raises no error.
            __updateAdapterOfTrackEntity.handleMultiple(track);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteAllByAlbumSectionId(int sectionId, int albumId) {
        // Bound by name: index 1 is albumId and index 2 is sectionId, as the SQL orders them.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllByAlbumSectionId.acquire();
        __db.beginTransaction();
        try {
            int _argIndex = 1;
            _stmt.bindLong(_argIndex, albumId);
            _argIndex = 2;
            _stmt.bindLong(_argIndex, sectionId);
            // Example: sectionId 3 and albumId 1 removes every track of section 3 within album 1
            // and keeps section 3 of other albums.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            // The transaction ends first, then the shared statement is handed back, even when the
            // delete threw.
            __db.endTransaction();
            __preparedStmtOfDeleteAllByAlbumSectionId.release(_stmt);
        }
    }

    @Override
    public List<TrackEntity> getAll() {
        final String _sql = "SELECT * FROM TrackEntity";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = __db.query(_statement);
        try {
            // Presized from the row count; an empty table gives an empty list, never null.
            final List<TrackEntity> _result = new ArrayList<TrackEntity>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                // readTrackEntity reads the row the cursor currently points at, so it is called
                // only after moveToNext has returned true.
                _result.add(readTrackEntity(_cursor));
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<TrackEntity> getBySectionAndAlbumId(int sectionId, int albumId) {
        // Placeholder 1 is sectionId and 2 is albumId, the same order as the parameters, while
        // deleteAllByAlbumSectionId binds albumId first to match its own SQL.
        final String _sql = "SELECT * FROM TrackEntity WHERE sectionId = ? AND albumId = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, sectionId);
        _argIndex = 2;
        _statement.bindLong(_argIndex, albumId);
        final Cursor _cursor = __db.query(_statement);
        try {
            final List<TrackEntity> _result = new ArrayList<TrackEntity>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                _result.add(readTrackEntity(_cursor));
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<TrackEntity> getTrackDownloaded(int sectionId, int albumId) {
        // Only rows whose downloaded flag was written as true, stored as 1, come back; a track of
        // the same section and album with the flag false is left out.
        final String _sql = "SELECT * FROM TrackEntity WHERE sectionId = ? AND albumId = ? and downloaded = 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, sectionId);
        _argIndex = 2;
        _statement.bindLong(_argIndex, albumId);
        final Cursor _cursor = __db.query(_statement);
        try {
            final List<TrackEntity> _result = new ArrayList<TrackEntity>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                _result.add(readTrackEntity(_cursor));
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<TrackEntity> getByAlbumId(int albumId) {
        // Every track of the album, across all of its sections.
        final String _sql = "SELECT * FROM TrackEntity WHERE albumId = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, albumId);
        final Cursor _cursor = __db.query(_statement);
        try {
            final List<TrackEntity> _result = new ArrayList<TrackEntity>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                _result.add(readTrackEntity(_cursor));
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public TrackEntity getById(int id) {
        // Only the first matching row is returned. Null means no row has this id.
        final String _sql = "SELECT * FROM TrackEntity WHERE id = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, id);
        final Cursor _cursor = __db.query(_statement);
        try {
            return _cursor.moveToFirst() ? readTrackEntity(_cursor) : null;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public TrackEntity getTrackById(int sectionId, Integer albumId, int id) {
        // A null albumId is bound as NULL and matches no row, so the result is null.
        final String _sql = "SELECT * FROM TrackEntity WHERE sectionId = ? and albumId = ? and id = ?";
        // Three placeholders, bound below in SQL order: sectionId, albumId, id.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, sectionId);
        _argIndex = 2;
        if (albumId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindLong(_argIndex, albumId);
        }
        _argIndex = 3;
        _statement.bindLong(_argIndex, id);
        final Cursor _cursor = __db.query(_statement);
        try {
            // Example: (section 5, album 1, id 2) returns the row with that full key if one is
            // stored, otherwise null.
            return _cursor.moveToFirst() ? readTrackEntity(_cursor) : null;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<TrackEntity> getBySectionId(int sectionId) {
        // LIMIT 1 caps the result, so the list holds at most one track even when the section has
        // several; with no ORDER BY, which one comes back is not fixed.
        final String _sql = "SELECT * FROM TrackEntity where sectionId = ? LIMIT 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, sectionId);
        final Cursor _cursor = __db.query(_statement);
        try {
            final List<TrackEntity> _result = new ArrayList<TrackEntity>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                _result.add(readTrackEntity(_cursor));
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public TrackEntity findByTitle(String title) {
        // Substring match: SQLite wraps the bound title in %, so 'intro' finds a title such as
        // 'Lesson Intro', since SQLite LIKE ignores case for ASCII letters; a % or _ inside title
        // also acts as a wildcard. A null title makes the whole pattern NULL, nothing matches, and
        // null is returned. With several matches, the row picked is not fixed, as there is no
        // ORDER BY.
        final String _sql = "SELECT * FROM TrackEntity where title LIKE '%' || ? || '%' LIMIT 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (title == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, title);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
            return _cursor.moveToFirst() ? readTrackEntity(_cursor) : null;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<TrackEntity> getAllDownloaded() {
        // Downloaded tracks from every section and album, found through the 1 stored for true.
        final String _sql = "SELECT * FROM TrackEntity where downloaded = 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = __db.query(_statement);
        try {
            final List<TrackEntity> _result = new ArrayList<TrackEntity>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                _result.add(readTrackEntity(_cursor));
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /** One row of TrackEntity, read by column name. */
    private static TrackEntity readTrackEntity(Cursor _cursor) {
        // All thirteen column indexes are looked up again on each call, so reading n rows costs
        // thirteen lookups per row. Any non-zero flag value reads as true, and duration is read as
        // a long.
        return new TrackEntity(_cursor.getInt(_cursor.getColumnIndexOrThrow("id")),
                _cursor.getString(_cursor.getColumnIndexOrThrow("title")),
                _cursor.getLong(_cursor.getColumnIndexOrThrow("duration")),
                _cursor.getString(_cursor.getColumnIndexOrThrow("media")),
                _cursor.getString(_cursor.getColumnIndexOrThrow("description")),
                _cursor.getInt(_cursor.getColumnIndexOrThrow("selected")) != 0,
                _cursor.getInt(_cursor.getColumnIndexOrThrow("downloaded")) != 0,
                _cursor.getString(_cursor.getColumnIndexOrThrow("media_url")),
                _cursor.getInt(_cursor.getColumnIndexOrThrow("playable")) != 0,
                _cursor.getInt(_cursor.getColumnIndexOrThrow("favorite")) != 0,
                _cursor.getInt(_cursor.getColumnIndexOrThrow("heard")) != 0,
                _cursor.getInt(_cursor.getColumnIndexOrThrow("sectionId")),
                _cursor.getInt(_cursor.getColumnIndexOrThrow("albumId")));
    }
}
