/*
 * Implements the Room database at schema version 1. Its open helper creates both tables, checks
 * that the stored tables match the expected columns, and passes create, open and
 * destructive-migration events on to registered callbacks. The invalidation tracker watches both
 * tables, and clearAllTables empties them in one transaction.
 */
package com.zalnenor.android.database.tour;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.zalnenor.android.database.user.UserDao;
import com.zalnenor.android.database.user.UserDao_Impl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Room database holding the tours and users tables. The DAOs are created lazily and shared.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class TourDatabase_Impl extends TourDatabase {
  // Volatile so that a DAO published under the lock is seen fully built by threads that read it
  // without locking.
  private volatile TourDao _tourDao;

  private volatile UserDao _userDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 1 given to the delegate is the schema version; the two hash strings at the end let
    // RoomOpenHelper tell whether the stored schema is the one this code expects.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Both tables use IF NOT EXISTS. tours is keyed by an integer id and has nullable text
        // columns; users is keyed by a text userId, with every column NOT NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `tours` (`id` INTEGER NOT NULL, `tourName` TEXT, `tourStartDate` TEXT, `tourLink` TEXT, `appStartPage` TEXT, `defaultZoomDetail` TEXT, `tourExpiryDate` TEXT, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `users` (`userId` TEXT NOT NULL, `userPassword` TEXT NOT NULL, `userName` TEXT NOT NULL, `passwordRedeemCount` TEXT NOT NULL, `userPdfLink` TEXT NOT NULL, `userTourDistance` TEXT NOT NULL, `userAppKey` TEXT NOT NULL, PRIMARY KEY(`userId`))");
        // The master table stores the identity hash that RoomOpenHelper compares on later opens.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'ae430c463990112ded107cce67b01b99')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Dropping both tables loses all stored data; afterwards each registered callback is told
        // of the destructive migration.
        _db.execSQL("DROP TABLE IF EXISTS `tours`");
        _db.execSQL("DROP TABLE IF EXISTS `users`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // Runs after the tables exist, so callbacks can seed them.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The database handle and the invalidation tracker are set before callbacks run, so a
        // callback that queries finds them ready.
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
        // Removes the sync triggers Room keeps for full-text-search tables before a migration
        // changes the schema.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Each expected column gives its name, SQL type, NOT NULL flag, position in the primary
        // key (1 for the key, 0 otherwise) and no default; the map is sized for seven columns.
        final HashMap<String, TableInfo.Column> _columnsTours = new HashMap<String, TableInfo.Column>(7);
        _columnsTours.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTours.put("tourName", new TableInfo.Column("tourName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTours.put("tourStartDate", new TableInfo.Column("tourStartDate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTours.put("tourLink", new TableInfo.Column("tourLink", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTours.put("appStartPage", new TableInfo.Column("appStartPage", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTours.put("defaultZoomDetail", new TableInfo.Column("defaultZoomDetail", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTours.put("tourExpiryDate", new TableInfo.Column("tourExpiryDate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTours = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTours = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTours = new TableInfo("tours", _columnsTours, _foreignKeysTours, _indicesTours);
        // Reads the live table's columns, foreign keys and indices from SQLite for comparison.
        final TableInfo _existingTours = TableInfo.read(_db, "tours");
        // Validation stops at the first table that differs, and its message lists what was
        // expected and what was found; an invalid result makes RoomOpenHelper throw rather than
        // use the database.
        if (! _infoTours.equals(_existingTours)) {
          return new RoomOpenHelper.ValidationResult(false, "tours(com.zalnenor.android.database.tour.Tour).\n"
                  + " Expected:\n" + _infoTours + "\n"
                  + " Found:\n" + _existingTours);
        }
        final HashMap<String, TableInfo.Column> _columnsUsers = new HashMap<String, TableInfo.Column>(7);
        _columnsUsers.put("userId", new TableInfo.Column("userId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUsers.put("userPassword", new TableInfo.Column("userPassword", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUsers.put("userName", new TableInfo.Column("userName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUsers.put("passwordRedeemCount", new TableInfo.Column("passwordRedeemCount", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUsers.put("userPdfLink", new TableInfo.Column("userPdfLink", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUsers.put("userTourDistance", new TableInfo.Column("userTourDistance", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUsers.put("userAppKey", new TableInfo.Column("userAppKey", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUsers = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUsers = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUsers = new TableInfo("users", _columnsUsers, _foreignKeysUsers, _indicesUsers);
        // Same check for users: all seven columns must be NOT NULL TEXT, with userId as the key.
        final TableInfo _existingUsers = TableInfo.read(_db, "users");
        if (! _infoUsers.equals(_existingUsers)) {
          return new RoomOpenHelper.ValidationResult(false, "users(com.zalnenor.android.database.user.User).\n"
                  + " Expected:\n" + _infoUsers + "\n"
                  + " Found:\n" + _existingUsers);
        }
        // Reached only when both tables match exactly.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "ae430c463990112ded107cce67b01b99", "4214905a5ffc3ed158ae017c6475fd75");
    // The helper opens the file named in the configuration, and the callback above handles create,
    // upgrade and open.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // There are no shadow full-text tables and no views, so changes are tracked on the two base
    // tables only.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "tours","users");
  }

  @Override
  public void clearAllTables() {
    // Room throws here on the main thread unless main-thread queries were allowed when the
    // database was built.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Both deletes share one transaction, so a failure leaves both tables as they were.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `tours`");
      _db.execSQL("DELETE FROM `users`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction, a full WAL checkpoint moves the changes into the main file and
      // VACUUM shrinks it. VACUUM is skipped while an outer transaction is still open, because
      // SQLite cannot vacuum inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public TourDao tourDao() {
    // Once the DAO exists, this fast path skips the lock; the second null check inside the lock
    // stops two threads from each creating one.
    if (_tourDao != null) {
      return _tourDao;
    } else {
      synchronized(this) {
        if(_tourDao == null) {
          _tourDao = new TourDao_Impl(this);
        }
        return _tourDao;
      }
    }
  }

  @Override
  public UserDao userDao() {
    // Same double-checked creation for the user DAO.
    if (_userDao != null) {
      return _userDao;
    } else {
      synchronized(this) {
        if(_userDao == null) {
          _userDao = new UserDao_Impl(this);
        }
        return _userDao;
      }
    }
  }
}
