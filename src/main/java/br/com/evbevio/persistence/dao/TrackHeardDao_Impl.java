/*
 * Records in the TrackHeardEntity table whether each track has been heard, using Room on the
 * RoomDatabase given to the constructor. Writes go through an insertion adapter, a deletion
 * adapter or a shared delete statement, and each write runs in its own transaction on that
 * database. Reads bind their arguments to a RoomSQLiteQuery, walk the Cursor and map each row to a
 * TrackHeardEntity. The heard flag is stored as the integer 1 or 0 and read back as true for any
 * nonzero value.
 */
package br.com.evbevio.persistence.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import br.com.evbevio.persistence.entity.TrackHeardEntity;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public final class TrackHeardDao_Impl implements TrackHeardDao {
    /**
     * Every transaction, query and statement in this class runs on this one database.
     */
    private final RoomDatabase __db;

    /**
     * Binds an entity's three columns into the INSERT below, in the order of its placeholders.
     */
    private final EntityInsertionAdapter __insertionAdapterOfTrackHeardEntity;

    private final EntityDeletionOrUpdateAdapter __deletionAdapterOfTrackHeardEntity;

    /**
     * Deletes by track id. deleteByTrackId acquires this statement and releases it after each call
     * so it can be reused.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteByTrackId;

    public TrackHeardDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfTrackHeardEntity = new EntityInsertionAdapter<TrackHeardEntity>(__db) {
            @Override
            public String createQuery() {
                // When an insert would break a uniqueness constraint of the table, SQLite deletes
                // the clashing row and inserts this one instead of failing.
                return "INSERT OR REPLACE INTO `TrackHeardEntity`(`track_id`,`album_id`,`heard`) VALUES (?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, TrackHeardEntity value) {
                // Placeholder 1 is track_id, 2 is album_id and 3 is heard, matching the column
                // list in the query.
                stmt.bindLong(1, value.getTrack_id());
                stmt.bindLong(2, value.getAlbum_id());
                final int _tmp;
                // SQLite has no boolean column value, so true is stored as 1 and false as 0; the
                // readers turn any nonzero value back into true.
                _tmp = value.getHeard() ? 1 : 0;
                stmt.bindLong(3, _tmp);
            }
        };
        this.__deletionAdapterOfTrackHeardEntity = new EntityDeletionOrUpdateAdapter<TrackHeardEntity>(__db) {
            @Override
            public String createQuery() {
                // Only track_id is compared, so the passed entity's album_id and heard values play
                // no part in which row is deleted.
                return "DELETE FROM `TrackHeardEntity` WHERE `track_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, TrackHeardEntity value) {
                stmt.bindLong(1, value.getTrack_id());
            }
        };
        this.__preparedStmtOfDeleteByTrackId = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM TrackHeardEntity WHERE track_id = ?";
                return _query;
            }
        };
    }

    /**
     * All the given entities are inserted in one transaction. If one insert throws,
     * setTransactionSuccessful is skipped and endTransaction rolls back the whole batch. An empty
     * array commits an empty transaction.
     */
    @Override
    public void insert(TrackHeardEntity... sectionEntity) {
        __db.beginTransaction();
        try {
            __insertionAdapterOfTrackHeardEntity.insert(sectionEntity);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void delete(TrackHeardEntity trackHeardEntity) {
        __db.beginTransaction();
        try {
            // Deletes the row whose track_id equals the entity's. When no row matches, nothing is
            // removed and no error is raised.
            __deletionAdapterOfTrackHeardEntity.handle(trackHeardEntity);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteByTrackId(int track_id) {
        // The table has no trackId column: the track is matched on track_id, its key.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByTrackId.acquire();
        __db.beginTransaction();
        try {
            int _argIndex = 1;
            _stmt.bindLong(_argIndex, track_id);
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            // Runs after endTransaction, inside finally, so the statement goes back for reuse even
            // when binding or executing throws.
            __preparedStmtOfDeleteByTrackId.release(_stmt);
        }
    }

    /**
     * Returns every row in the table in the order SQLite yields them, with no ORDER BY; an empty
     * table gives an empty list. getColumnIndexOrThrow fails if one of the three columns is
     * missing from the result.
     */
    @Override
    public List<TrackHeardEntity> getAll() {
        final String _sql = "SELECT * FROM TrackHeardEntity";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfTrackId = _cursor.getColumnIndexOrThrow("track_id");
            final int _cursorIndexOfAlbumId = _cursor.getColumnIndexOrThrow("album_id");
            final int _cursorIndexOfHeard = _cursor.getColumnIndexOrThrow("heard");
            // Sized to the cursor's row count, so the list never has to grow while rows are added.
            final List<TrackHeardEntity> _result = new ArrayList<TrackHeardEntity>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final TrackHeardEntity _item;
                final int _tmpTrack_id;
                _tmpTrack_id = _cursor.getInt(_cursorIndexOfTrackId);
                final int _tmpAlbum_id;
                _tmpAlbum_id = _cursor.getInt(_cursorIndexOfAlbumId);
                final boolean _tmpHeard;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfHeard);
                _tmpHeard = _tmp != 0;
                _item = new TrackHeardEntity(_tmpTrack_id,_tmpAlbum_id,_tmpHeard);
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor and the query are released in finally, so they are freed even when a row
            // fails to map.
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Gives a list of at most one element because of LIMIT 1, or an empty list when the id is not
     * stored.
     */
    @Override
    public List<TrackHeardEntity> getByTrackId(int trackId) {
        // The table has no trackId or id column. track_id is the key, so at most one row matches
        // and no ordering is needed.
        final String _sql = "SELECT * FROM TrackHeardEntity where track_id = ? LIMIT 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, trackId);
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfTrackId = _cursor.getColumnIndexOrThrow("track_id");
            final int _cursorIndexOfAlbumId = _cursor.getColumnIndexOrThrow("album_id");
            final int _cursorIndexOfHeard = _cursor.getColumnIndexOrThrow("heard");
            final List<TrackHeardEntity> _result = new ArrayList<TrackHeardEntity>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final TrackHeardEntity _item;
                final int _tmpTrack_id;
                _tmpTrack_id = _cursor.getInt(_cursorIndexOfTrackId);
                final int _tmpAlbum_id;
                _tmpAlbum_id = _cursor.getInt(_cursorIndexOfAlbumId);
                final boolean _tmpHeard;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfHeard);
                _tmpHeard = _tmp != 0;
                _item = new TrackHeardEntity(_tmpTrack_id,_tmpAlbum_id,_tmpHeard);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
