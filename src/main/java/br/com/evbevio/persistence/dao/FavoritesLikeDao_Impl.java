/*
 * Keeps a per-track favorite flag in the FavoritesLikeEntity table, along with the track's album
 * id. The constructor prepares an insert-or-replace adapter, a delete adapter keyed on track_id,
 * and a reusable delete-by-track-id statement. Every write runs inside its own transaction that
 * commits only on success. The reads map cursor rows into FavoritesLikeEntity objects and close
 * the cursor and release the query in finally.
 */
package br.com.evbevio.persistence.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import br.com.evbevio.persistence.entity.FavoritesLikeEntity;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public final class FavoritesLikeDao_Impl implements FavoritesLikeDao {
    private final RoomDatabase __db;

    private final EntityInsertionAdapter __insertionAdapterOfFavoritesLikeEntity;

    private final EntityDeletionOrUpdateAdapter __deletionAdapterOfFavoritesLikeEntity;

    /**
     * This single prepared statement is shared by every call; each acquire has to be matched by a
     * release so it can be reused.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteByTrackId;

    public FavoritesLikeDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfFavoritesLikeEntity = new EntityInsertionAdapter<FavoritesLikeEntity>(__db) {
            @Override
            public String createQuery() {
                // On a uniqueness conflict the old row is replaced, so saving a track again
                // overwrites its flag instead of failing.
                return "INSERT OR REPLACE INTO `FavoritesLikeEntity`(`track_id`,`album_id`,`favorite`) VALUES (?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, FavoritesLikeEntity value) {
                stmt.bindLong(1, value.getTrack_id());
                stmt.bindLong(2, value.getAlbum_id());
                final int _tmp;
                // The flag is stored as 1 or 0; reads treat any nonzero value as true.
                _tmp = value.getFavorite() ? 1 : 0;
                stmt.bindLong(3, _tmp);
            }
        };
        this.__deletionAdapterOfFavoritesLikeEntity = new EntityDeletionOrUpdateAdapter<FavoritesLikeEntity>(__db) {
            @Override
            public String createQuery() {
                // Only track_id is matched; album_id and favorite on the entity passed in play no
                // part in the delete.
                return "DELETE FROM `FavoritesLikeEntity` WHERE `track_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, FavoritesLikeEntity value) {
                stmt.bindLong(1, value.getTrack_id());
            }
        };
        this.__preparedStmtOfDeleteByTrackId = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM FavoritesLikeEntity WHERE track_id IN (?)";
                return _query;
            }
        };
    }

    @Override
    public void insert(FavoritesLikeEntity... items) {
        __db.beginTransaction();
        try {
            __insertionAdapterOfFavoritesLikeEntity.insert(items);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void delete(FavoritesLikeEntity item) {
        __db.beginTransaction();
        try {
            __deletionAdapterOfFavoritesLikeEntity.handle(item);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * The shared statement is acquired before the transaction and released after endTransaction,
     * in finally, so it is returned even when execution throws. The row count from
     * executeUpdateDelete is dropped; an id with no row deletes nothing.
     */
    @Override
    public void deleteByTrackId(int id) {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByTrackId.acquire();
        __db.beginTransaction();
        try {
            int _argIndex = 1;
            _stmt.bindLong(_argIndex, id);
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteByTrackId.release(_stmt);
        }
    }

    /**
     * Returns every stored row in no guaranteed order; an empty table gives an empty list.
     */
    @Override
    public List<FavoritesLikeEntity> getAll() {
        final String _sql = "SELECT * FROM FavoritesLikeEntity";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfTrackId = _cursor.getColumnIndexOrThrow("track_id");
            final int _cursorIndexOfAlbumId = _cursor.getColumnIndexOrThrow("album_id");
            final int _cursorIndexOfFavorite = _cursor.getColumnIndexOrThrow("favorite");
            final List<FavoritesLikeEntity> _result = new ArrayList<FavoritesLikeEntity>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final FavoritesLikeEntity _item;
                final int _tmpTrack_id;
                _tmpTrack_id = _cursor.getInt(_cursorIndexOfTrackId);
                final int _tmpAlbum_id;
                _tmpAlbum_id = _cursor.getInt(_cursorIndexOfAlbumId);
                final boolean _tmpFavorite;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfFavorite);
                _tmpFavorite = _tmp != 0;
                _item = new FavoritesLikeEntity(_tmpTrack_id,_tmpAlbum_id,_tmpFavorite);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public FavoritesLikeEntity getByTrackId(int id) {
        // IN with one bound value behaves as track_id = id.
        final String _sql = "SELECT * FROM FavoritesLikeEntity WHERE track_id IN (?)";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, id);
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfTrackId = _cursor.getColumnIndexOrThrow("track_id");
            final int _cursorIndexOfAlbumId = _cursor.getColumnIndexOrThrow("album_id");
            final int _cursorIndexOfFavorite = _cursor.getColumnIndexOrThrow("favorite");
            final FavoritesLikeEntity _result;
            // With no matching row the method returns null. With several matches only the first is
            // mapped.
            if(_cursor.moveToFirst()) {
                final int _tmpTrack_id;
                _tmpTrack_id = _cursor.getInt(_cursorIndexOfTrackId);
                final int _tmpAlbum_id;
                _tmpAlbum_id = _cursor.getInt(_cursorIndexOfAlbumId);
                final boolean _tmpFavorite;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfFavorite);
                _tmpFavorite = _tmp != 0;
                _result = new FavoritesLikeEntity(_tmpTrack_id,_tmpAlbum_id,_tmpFavorite);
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
