/*
 * Builds the Room database that holds the single WayPoint table and hands out its DAO.
 * createOpenHelper wires a schema-version-1 delegate. On first open it creates the tables, on
 * later opens it checks that the existing table still has the expected shape, and it passes
 * create, open and destructive-migration events to registered callbacks. The invalidation tracker
 * watches only WayPoint. clearAllTables empties the table and compacts the file, and wayPointDao
 * creates one DAO per database instance the first time it is asked.
 */
package com.zalnenor.android.ui.navigation.model;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class WayPointDatabase_Impl extends WayPointDatabase {
  // Volatile so the unsynchronized first read in wayPointDao sees a DAO that another thread has
  // fully built.
  private volatile WayPointDao _wayPointDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 1 is the schema version; the two strings after the delegate are identity hashes that
    // RoomOpenHelper compares with the one stored in room_master_table.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("CREATE TABLE IF NOT EXISTS `WayPoint` (`wayPointId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `wayPointSequenceNumber` INTEGER NOT NULL, `latitude` TEXT, `longitude` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Stores the schema identity so later opens can tell whether the file matches this schema.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '6fba02c3e77fcad2b1bc82bb9c92f005')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Runs when Room drops the schema during a destructive migration; callbacks are told only
        // after the table is gone.
        _db.execSQL("DROP TABLE IF EXISTS `WayPoint`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The opened connection is stored and the invalidation tracker is set up on it before any
        // user callback receives the database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Any full-text sync triggers are dropped before a migration runs.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Expected columns, each with its type, NOT NULL flag and primary-key position: 1 for
        // wayPointId and 0 for the rest.
        final HashMap<String, TableInfo.Column> _columnsWayPoint = new HashMap<String, TableInfo.Column>(4);
        _columnsWayPoint.put("wayPointId", new TableInfo.Column("wayPointId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWayPoint.put("wayPointSequenceNumber", new TableInfo.Column("wayPointSequenceNumber", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWayPoint.put("latitude", new TableInfo.Column("latitude", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWayPoint.put("longitude", new TableInfo.Column("longitude", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysWayPoint = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesWayPoint = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoWayPoint = new TableInfo("WayPoint", _columnsWayPoint, _foreignKeysWayPoint, _indicesWayPoint);
        final TableInfo _existingWayPoint = TableInfo.read(_db, "WayPoint");
        // Any difference in columns, foreign keys or indices fails validation, and the message
        // carries both the expected and the found shape.
        if (! _infoWayPoint.equals(_existingWayPoint)) {
          return new RoomOpenHelper.ValidationResult(false, "WayPoint(com.zalnenor.android.ui.navigation.model.WayPoint).\n"
                  + " Expected:\n" + _infoWayPoint + "\n"
                  + " Found:\n" + _existingWayPoint);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "6fba02c3e77fcad2b1bc82bb9c92f005", "da235ba2276225d8df48f81375f79926");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The helper factory supplied in the Room configuration builds the SQLite helper from this
    // name and callback.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // There are no shadow or view tables, so changes are tracked only on WayPoint.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "WayPoint");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, even though the repository lets DAO calls run there.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `WayPoint`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the delete commits, a full WAL checkpoint runs. VACUUM then reclaims space, but it
      // is skipped while an outer transaction is still open, because SQLite cannot vacuum inside
      // one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public WayPointDao wayPointDao() {
    // Double-checked locking: the fast path skips the lock once the DAO exists, and the second
    // null check stops two threads from each building one.
    if (_wayPointDao != null) {
      return _wayPointDao;
    } else {
      synchronized(this) {
        if(_wayPointDao == null) {
          _wayPointDao = new WayPointDao_Impl(this);
        }
        return _wayPointDao;
      }
    }
  }
}
