/*
 * Builds and opens the app's SQLite database through Room. createOpenHelper wires a RoomOpenHelper
 * delegate that creates, drops and checks six tables, then passes the callback to the configured
 * open-helper factory. On open, the delegate stores the connection and starts the invalidation
 * tracker, which watches the six tables named in createInvalidationTracker. Each DAO accessor
 * creates its implementation lazily, once per database object, and passes this database to it.
 * clearAllTables empties every table in one transaction and then checkpoints and compacts the
 * file.
 */
package br.com.evbevio.persistence;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import br.com.evbevio.persistence.dao.AlbumDao;
import br.com.evbevio.persistence.dao.AlbumDao_Impl;
import br.com.evbevio.persistence.dao.FavoritesLikeDao;
import br.com.evbevio.persistence.dao.FavoritesLikeDao_Impl;
import br.com.evbevio.persistence.dao.SectionDao;
import br.com.evbevio.persistence.dao.SectionDao_Impl;
import br.com.evbevio.persistence.dao.TeacherDao;
import br.com.evbevio.persistence.dao.TeacherDao_Impl;
import br.com.evbevio.persistence.dao.TrackDao;
import br.com.evbevio.persistence.dao.TrackDao_Impl;
import br.com.evbevio.persistence.dao.TrackHeardDao;
import br.com.evbevio.persistence.dao.TrackHeardDao_Impl;

import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  // Each DAO field is volatile so that the unsynchronized first check in its accessor sees a fully
  // built object written by another thread. Null means the DAO has not been created yet.
  private volatile AlbumDao _albumDao;

  private volatile TeacherDao _teacherDao;

  private volatile SectionDao _sectionDao;

  private volatile TrackDao _trackDao;

  private volatile TrackHeardDao _trackHeardDao;

  private volatile FavoritesLikeDao _favoritesLikeDao;

  // Returns the helper that Room uses for every connection. The delegate below decides what
  // happens when the file is new (createAllTables, then onCreate) and when it is opened (onOpen).
  // validateMigration compares the tables on disk with the expected schema.
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate receives schema version 14. The first string is the identity hash that
    // createAllTables writes into room_master_table, and Room checks the stored value against it
    // when it opens an existing file. That literal and the one in the INSERT below must stay
    // identical.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(14) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Every CREATE uses IF NOT EXISTS, so running it over a file that already holds some of
        // these tables leaves those tables untouched. Flag columns such as liked and downloaded
        // are INTEGER NOT NULL, while most descriptive TEXT columns allow NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `AlbumEntity` (`id` INTEGER NOT NULL, `created_at` TEXT, `description` TEXT, `image` TEXT, `is_published` INTEGER NOT NULL, `published_at` TEXT, `title` TEXT, `updated_at` TEXT, `liked` INTEGER NOT NULL, `downloaded` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // The composite key lets one teacher id appear once per album and track pair. For example,
        // (7, 2, 30) and (7, 2, 31) are two separate rows, but inserting (7, 2, 30) a second time
        // conflicts.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `TeacherEntity` (`id` INTEGER NOT NULL, `name` TEXT NOT NULL, `albumId` INTEGER NOT NULL, `trackId` INTEGER NOT NULL, PRIMARY KEY(`id`, `albumId`, `trackId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `SectionEntity` (`id` INTEGER NOT NULL, `title` TEXT, `description` TEXT, `albumId` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // The key is (id, sectionId, albumId), so the same track id can be stored again under
        // another section or album without a conflict.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `TrackEntity` (`id` INTEGER NOT NULL, `title` TEXT, `duration` INTEGER NOT NULL, `media` TEXT NOT NULL, `description` TEXT, `selected` INTEGER NOT NULL, `downloaded` INTEGER NOT NULL, `media_url` TEXT, `playable` INTEGER NOT NULL, `favorite` INTEGER NOT NULL, `heard` INTEGER NOT NULL, `sectionId` INTEGER NOT NULL, `albumId` INTEGER NOT NULL, PRIMARY KEY(`id`, `sectionId`, `albumId`))");
        // This table and FavoritesLikeEntity are keyed on track_id alone. Each holds at most one
        // row per track, whatever album_id the row carries.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `TrackHeardEntity` (`track_id` INTEGER NOT NULL, `album_id` INTEGER NOT NULL, `heard` INTEGER NOT NULL, PRIMARY KEY(`track_id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `FavoritesLikeEntity` (`track_id` INTEGER NOT NULL, `album_id` INTEGER NOT NULL, `favorite` INTEGER NOT NULL, PRIMARY KEY(`track_id`))");
        // room_master_table keeps the single identity-hash row. INSERT OR REPLACE overwrites that
        // row instead of failing when createAllTables runs again on a file where the row already
        // exists.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"1805b2342bcac4791f3ba5a99ae70222\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only the six entity tables are dropped. room_master_table survives, and the next
        // createAllTables replaces its hash row.
        _db.execSQL("DROP TABLE IF EXISTS `AlbumEntity`");
        _db.execSQL("DROP TABLE IF EXISTS `TeacherEntity`");
        _db.execSQL("DROP TABLE IF EXISTS `SectionEntity`");
        _db.execSQL("DROP TABLE IF EXISTS `TrackEntity`");
        _db.execSQL("DROP TABLE IF EXISTS `TrackHeardEntity`");
        _db.execSQL("DROP TABLE IF EXISTS `FavoritesLikeEntity`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // Forwards creation to callbacks registered on the builder, in registration order.
        // mCallbacks is null when none were added, hence the check.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The connection is stored and the invalidation tracker is set up on it before any user
        // callback runs. As a result, the database is usable from those callbacks and later writes
        // can be reported to observers.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Builds the expected TableInfo for each table and compares it with what TableInfo.read
        // finds in the file. The first mismatch throws and aborts opening the database. The last
        // Column argument is the primary-key position, where 0 means the column is not part of the
        // key. Each map's capacity equals its column count, here 10.
        final HashMap<String, TableInfo.Column> _columnsAlbumEntity = new HashMap<String, TableInfo.Column>(10);
        _columnsAlbumEntity.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsAlbumEntity.put("created_at", new TableInfo.Column("created_at", "TEXT", false, 0));
        _columnsAlbumEntity.put("description", new TableInfo.Column("description", "TEXT", false, 0));
        _columnsAlbumEntity.put("image", new TableInfo.Column("image", "TEXT", false, 0));
        _columnsAlbumEntity.put("is_published", new TableInfo.Column("is_published", "INTEGER", true, 0));
        _columnsAlbumEntity.put("published_at", new TableInfo.Column("published_at", "TEXT", false, 0));
        _columnsAlbumEntity.put("title", new TableInfo.Column("title", "TEXT", false, 0));
        _columnsAlbumEntity.put("updated_at", new TableInfo.Column("updated_at", "TEXT", false, 0));
        _columnsAlbumEntity.put("liked", new TableInfo.Column("liked", "INTEGER", true, 0));
        _columnsAlbumEntity.put("downloaded", new TableInfo.Column("downloaded", "INTEGER", true, 0));
        // Empty foreign-key and index sets mean the expected table declares neither. Any change to
        // the entity's keys or indices has to appear both here and in createAllTables.
        final HashSet<TableInfo.ForeignKey> _foreignKeysAlbumEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAlbumEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAlbumEntity = new TableInfo("AlbumEntity", _columnsAlbumEntity, _foreignKeysAlbumEntity, _indicesAlbumEntity);
        final TableInfo _existingAlbumEntity = TableInfo.read(_db, "AlbumEntity");
        // The exception text prints both descriptions, so a column with the wrong type or
        // nullability shows up directly in the Expected/Found pair.
        if (! _infoAlbumEntity.equals(_existingAlbumEntity)) {
          throw new IllegalStateException("Migration didn't properly handle AlbumEntity(br.com.evbevio.persistence.entity.AlbumEntity).\n"
                  + " Expected:\n" + _infoAlbumEntity + "\n"
                  + " Found:\n" + _existingAlbumEntity);
        }
        final HashMap<String, TableInfo.Column> _columnsTeacherEntity = new HashMap<String, TableInfo.Column>(4);
        _columnsTeacherEntity.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsTeacherEntity.put("name", new TableInfo.Column("name", "TEXT", true, 0));
        // Positions 1, 2 and 3 on id, albumId and trackId follow the PRIMARY KEY order in
        // createAllTables. Giving two of them different positions describes a different key, and
        // the comparison fails.
        _columnsTeacherEntity.put("albumId", new TableInfo.Column("albumId", "INTEGER", true, 2));
        _columnsTeacherEntity.put("trackId", new TableInfo.Column("trackId", "INTEGER", true, 3));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTeacherEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTeacherEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTeacherEntity = new TableInfo("TeacherEntity", _columnsTeacherEntity, _foreignKeysTeacherEntity, _indicesTeacherEntity);
        final TableInfo _existingTeacherEntity = TableInfo.read(_db, "TeacherEntity");
        if (! _infoTeacherEntity.equals(_existingTeacherEntity)) {
          throw new IllegalStateException("Migration didn't properly handle TeacherEntity(br.com.evbevio.persistence.entity.TeacherEntity).\n"
                  + " Expected:\n" + _infoTeacherEntity + "\n"
                  + " Found:\n" + _existingTeacherEntity);
        }
        final HashMap<String, TableInfo.Column> _columnsSectionEntity = new HashMap<String, TableInfo.Column>(4);
        _columnsSectionEntity.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsSectionEntity.put("title", new TableInfo.Column("title", "TEXT", false, 0));
        _columnsSectionEntity.put("description", new TableInfo.Column("description", "TEXT", false, 0));
        // Here albumId is an ordinary NOT NULL column with position 0, unlike in TeacherEntity and
        // TrackEntity, where it is part of the key.
        _columnsSectionEntity.put("albumId", new TableInfo.Column("albumId", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSectionEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSectionEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSectionEntity = new TableInfo("SectionEntity", _columnsSectionEntity, _foreignKeysSectionEntity, _indicesSectionEntity);
        final TableInfo _existingSectionEntity = TableInfo.read(_db, "SectionEntity");
        if (! _infoSectionEntity.equals(_existingSectionEntity)) {
          throw new IllegalStateException("Migration didn't properly handle SectionEntity(br.com.evbevio.persistence.entity.SectionEntity).\n"
                  + " Expected:\n" + _infoSectionEntity + "\n"
                  + " Found:\n" + _existingSectionEntity);
        }
        // Thirteen columns. The key spans id, sectionId and albumId at positions 1, 2 and 3,
        // matching the CREATE statement for TrackEntity.
        final HashMap<String, TableInfo.Column> _columnsTrackEntity = new HashMap<String, TableInfo.Column>(13);
        _columnsTrackEntity.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsTrackEntity.put("title", new TableInfo.Column("title", "TEXT", false, 0));
        _columnsTrackEntity.put("duration", new TableInfo.Column("duration", "INTEGER", true, 0));
        _columnsTrackEntity.put("media", new TableInfo.Column("media", "TEXT", true, 0));
        _columnsTrackEntity.put("description", new TableInfo.Column("description", "TEXT", false, 0));
        _columnsTrackEntity.put("selected", new TableInfo.Column("selected", "INTEGER", true, 0));
        _columnsTrackEntity.put("downloaded", new TableInfo.Column("downloaded", "INTEGER", true, 0));
        _columnsTrackEntity.put("media_url", new TableInfo.Column("media_url", "TEXT", false, 0));
        _columnsTrackEntity.put("playable", new TableInfo.Column("playable", "INTEGER", true, 0));
        _columnsTrackEntity.put("favorite", new TableInfo.Column("favorite", "INTEGER", true, 0));
        _columnsTrackEntity.put("heard", new TableInfo.Column("heard", "INTEGER", true, 0));
        _columnsTrackEntity.put("sectionId", new TableInfo.Column("sectionId", "INTEGER", true, 2));
        _columnsTrackEntity.put("albumId", new TableInfo.Column("albumId", "INTEGER", true, 3));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTrackEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTrackEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTrackEntity = new TableInfo("TrackEntity", _columnsTrackEntity, _foreignKeysTrackEntity, _indicesTrackEntity);
        final TableInfo _existingTrackEntity = TableInfo.read(_db, "TrackEntity");
        if (! _infoTrackEntity.equals(_existingTrackEntity)) {
          throw new IllegalStateException("Migration didn't properly handle TrackEntity(br.com.evbevio.persistence.entity.TrackEntity).\n"
                  + " Expected:\n" + _infoTrackEntity + "\n"
                  + " Found:\n" + _existingTrackEntity);
        }
        final HashMap<String, TableInfo.Column> _columnsTrackHeardEntity = new HashMap<String, TableInfo.Column>(3);
        // track_id is the only key column (position 1), so album_id and heard are plain NOT NULL
        // integers.
        _columnsTrackHeardEntity.put("track_id", new TableInfo.Column("track_id", "INTEGER", true, 1));
        _columnsTrackHeardEntity.put("album_id", new TableInfo.Column("album_id", "INTEGER", true, 0));
        _columnsTrackHeardEntity.put("heard", new TableInfo.Column("heard", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTrackHeardEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTrackHeardEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTrackHeardEntity = new TableInfo("TrackHeardEntity", _columnsTrackHeardEntity, _foreignKeysTrackHeardEntity, _indicesTrackHeardEntity);
        final TableInfo _existingTrackHeardEntity = TableInfo.read(_db, "TrackHeardEntity");
        if (! _infoTrackHeardEntity.equals(_existingTrackHeardEntity)) {
          throw new IllegalStateException("Migration didn't properly handle TrackHeardEntity(br.com.evbevio.persistence.entity.TrackHeardEntity).\n"
                  + " Expected:\n" + _infoTrackHeardEntity + "\n"
                  + " Found:\n" + _existingTrackHeardEntity);
        }
        final HashMap<String, TableInfo.Column> _columnsFavoritesLikeEntity = new HashMap<String, TableInfo.Column>(3);
        // Same layout as TrackHeardEntity, with favorite in place of heard.
        _columnsFavoritesLikeEntity.put("track_id", new TableInfo.Column("track_id", "INTEGER", true, 1));
        _columnsFavoritesLikeEntity.put("album_id", new TableInfo.Column("album_id", "INTEGER", true, 0));
        _columnsFavoritesLikeEntity.put("favorite", new TableInfo.Column("favorite", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFavoritesLikeEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFavoritesLikeEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFavoritesLikeEntity = new TableInfo("FavoritesLikeEntity", _columnsFavoritesLikeEntity, _foreignKeysFavoritesLikeEntity, _indicesFavoritesLikeEntity);
        final TableInfo _existingFavoritesLikeEntity = TableInfo.read(_db, "FavoritesLikeEntity");
        if (! _infoFavoritesLikeEntity.equals(_existingFavoritesLikeEntity)) {
          throw new IllegalStateException("Migration didn't properly handle FavoritesLikeEntity(br.com.evbevio.persistence.entity.FavoritesLikeEntity).\n"
                  + " Expected:\n" + _infoFavoritesLikeEntity + "\n"
                  + " Found:\n" + _existingFavoritesLikeEntity);
        }
      }
    }, "1805b2342bcac4791f3ba5a99ae70222", "981199939b218c309e9a8d867445e728");
    // Passes the database name from the Room configuration. With SupportSQLiteOpenHelper a null
    // name gives an in-memory database instead of a file.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory comes from the configuration, so the SQLite implementation is chosen by whoever
    // built the database, not by this class.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Observers are notified only for tables listed here. A new entity table left out of this list
    // would never trigger invalidation.
    return new InvalidationTracker(this, "AlbumEntity","TeacherEntity","SectionEntity","TrackEntity","TrackHeardEntity","FavoritesLikeEntity");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, unless main-thread queries were allowed when the
    // database was built.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All six DELETEs commit together. If any of them throws, setTransactionSuccessful is
      // skipped and endTransaction rolls the whole batch back.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `AlbumEntity`");
      _db.execSQL("DELETE FROM `TeacherEntity`");
      _db.execSQL("DELETE FROM `SectionEntity`");
      _db.execSQL("DELETE FROM `TrackEntity`");
      _db.execSQL("DELETE FROM `TrackHeardEntity`");
      _db.execSQL("DELETE FROM `FavoritesLikeEntity`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite rejects VACUUM inside a transaction. If the caller wrapped this call in an outer
      // transaction, compaction is skipped and the rows are still deleted.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public AlbumDao albumDao() {
    // Double-checked locking: the fast path skips the lock once the DAO exists. The second null
    // test inside the lock keeps two threads that both saw null from building two instances.
    if (_albumDao != null) {
      return _albumDao;
    } else {
      synchronized(this) {
        if(_albumDao == null) {
          _albumDao = new AlbumDao_Impl(this);
        }
        return _albumDao;
      }
    }
  }

  @Override
  public TeacherDao teacherDao() {
    // Same lazy, once-per-database creation as albumDao, guarded by the same lock on this object.
    if (_teacherDao != null) {
      return _teacherDao;
    } else {
      synchronized(this) {
        if(_teacherDao == null) {
          _teacherDao = new TeacherDao_Impl(this);
        }
        return _teacherDao;
      }
    }
  }

  @Override
  public SectionDao sectionDao() {
    // Same lazy creation pattern. All accessors synchronize on this database, so only one DAO is
    // being created at a time.
    if (_sectionDao != null) {
      return _sectionDao;
    } else {
      synchronized(this) {
        if(_sectionDao == null) {
          _sectionDao = new SectionDao_Impl(this);
        }
        return _sectionDao;
      }
    }
  }

  @Override
  public TrackDao trackDao() {
    // Same lazy creation pattern. The returned TrackDao_Impl holds this database object.
    if (_trackDao != null) {
      return _trackDao;
    } else {
      synchronized(this) {
        if(_trackDao == null) {
          _trackDao = new TrackDao_Impl(this);
        }
        return _trackDao;
      }
    }
  }

  @Override
  public TrackHeardDao trackHeardDao() {
    // Same lazy creation pattern as the other accessors.
    if (_trackHeardDao != null) {
      return _trackHeardDao;
    } else {
      synchronized(this) {
        if(_trackHeardDao == null) {
          _trackHeardDao = new TrackHeardDao_Impl(this);
        }
        return _trackHeardDao;
      }
    }
  }

  @Override
  public FavoritesLikeDao favoritesLikeDao() {
    // Same lazy creation pattern. This is the last of the six DAO accessors, one for each table in
    // createAllTables.
    if (_favoritesLikeDao != null) {
      return _favoritesLikeDao;
    } else {
      synchronized(this) {
        if(_favoritesLikeDao == null) {
          _favoritesLikeDao = new FavoritesLikeDao_Impl(this);
        }
        return _favoritesLikeDao;
      }
    }
  }
}
