/*
 * Implements data access for the WayPoint table on a Room database, through one insert adapter,
 * one delete-by-id adapter, two shared delete statements and five queries that turn cursor rows
 * back into WayPoint objects. Every write runs inside its own transaction. Shared statements and
 * pooled queries are acquired before use and released in finally blocks, so they go back for reuse
 * even when the SQL throws. Each method first asserts it is not inside a suspending transaction.
 * Lookups select by sequence number or by coordinates, and the list queries return rows in
 * ascending sequence-number order.
 */
package com.zalnenor.android.ui.navigation.model;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class WayPointDao_Impl implements WayPointDao {
  // The adapters and statements built in the constructor all run their SQL through this database.
  private final RoomDatabase __db;

  // Turns a WayPoint into an INSERT; used by insertWayPoint, which returns the new row id.
  private final EntityInsertionAdapter<WayPoint> __insertionAdapterOfWayPoint;

  private final EntityDeletionOrUpdateAdapter<WayPoint> __deletionAdapterOfWayPoint;

  // Deletes rows numbered below a bound, while the statement on the next field deletes every row.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllWayPoints;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllWayPoint;

  public WayPointDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfWayPoint = new EntityInsertionAdapter<WayPoint>(__db) {
      @Override
      public String createQuery() {
        // nullif turns an id of 0 into NULL, so a WayPoint whose id is still 0 gets a fresh
        // AUTOINCREMENT id. A nonzero id is inserted as given, and OR ABORT fails the insert if
        // that id already exists.
        return "INSERT OR ABORT INTO `WayPoint` (`wayPointId`,`wayPointSequenceNumber`,`latitude`,`longitude`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, WayPoint value) {
        stmt.bindLong(1, value.getWayPointId());
        stmt.bindLong(2, value.getWayPointSequenceNumber());
        // Latitude and longitude are nullable TEXT columns, so a null field is bound as SQL NULL
        // instead of being passed to bindString.
        if (value.getLatitude() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getLatitude());
        }
        if (value.getLongitude() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getLongitude());
        }
      }
    };
    this.__deletionAdapterOfWayPoint = new EntityDeletionOrUpdateAdapter<WayPoint>(__db) {
      @Override
      public String createQuery() {
        // Only the primary key selects the row; the other fields of the passed WayPoint are
        // ignored.
        return "DELETE FROM `WayPoint` WHERE `wayPointId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, WayPoint value) {
        stmt.bindLong(1, value.getWayPointId());
      }
    };
    this.__preparedStmtOfDeleteAllWayPoints = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The bound is strict: with 3 bound, rows numbered 0, 1 and 2 are removed and row 3 and
        // later stay.
        final String _query = "DELETE from waypoint WHERE wayPointSequenceNumber <?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAllWayPoint = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE from waypoint";
        return _query;
      }
    };
  }

  @Override
  public Long insertWayPoint(final WayPoint wayPoint) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the new rowid, which for this INTEGER PRIMARY KEY table is the wayPointId. The
      // insert is kept only if setTransactionSuccessful is reached before endTransaction.
      final Long _result = __insertionAdapterOfWayPoint.insertAndReturnId(wayPoint);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteWayPoint(final WayPoint wayPoint) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Deletes by the bound id; an id that matches no row deletes nothing and raises no error.
      __deletionAdapterOfWayPoint.handle(wayPoint);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAllWayPoints(final int wayPointSequenceNumber) {
    __db.assertNotSuspendingTransaction();
    // The shared statement is reused across calls, so its argument is bound again on every call
    // before it runs.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllWayPoints.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, wayPointSequenceNumber);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released after endTransaction so the statement goes back for reuse whether or not the
      // delete threw.
      __preparedStmtOfDeleteAllWayPoints.release(_stmt);
    }
  }

  @Override
  public void deleteAllWayPoint() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllWayPoint.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllWayPoint.release(_stmt);
    }
  }

  @Override
  public List<WayPoint> fetchAllWayPoints() {
    final String _sql = "Select * from WayPoint ORDER BY wayPointSequenceNumber asc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // The cursor is not copied and gets no cancellation signal; this method owns it and closes it
    // in finally.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are looked up once by name; a missing column throws instead of reading the
      // wrong column.
      final int _cursorIndexOfWayPointId = CursorUtil.getColumnIndexOrThrow(_cursor, "wayPointId");
      final int _cursorIndexOfWayPointSequenceNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "wayPointSequenceNumber");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      // An empty table yields an empty list, never null.
      final List<WayPoint> _result = new ArrayList<WayPoint>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final WayPoint _item;
        _item = new WayPoint();
        final int _tmpWayPointId;
        _tmpWayPointId = _cursor.getInt(_cursorIndexOfWayPointId);
        _item.setWayPointId(_tmpWayPointId);
        final int _tmpWayPointSequenceNumber;
        _tmpWayPointSequenceNumber = _cursor.getInt(_cursorIndexOfWayPointSequenceNumber);
        _item.setWayPointSequenceNumber(_tmpWayPointSequenceNumber);
        final String _tmpLatitude;
        // getString returns null for a NULL cell, so a returned WayPoint may carry null
        // coordinates.
        _tmpLatitude = _cursor.getString(_cursorIndexOfLatitude);
        _item.setLatitude(_tmpLatitude);
        final String _tmpLongitude;
        _tmpLongitude = _cursor.getString(_cursorIndexOfLongitude);
        _item.setLongitude(_tmpLongitude);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<WayPoint> fetchAllWayPointsTill(final int wayPointSequenceNumber) {
    // The bound is inclusive: passing 3 returns rows numbered 0 through 3, in ascending order.
    final String _sql = "Select * from WayPoint WHERE wayPointSequenceNumber<=? ORDER BY wayPointSequenceNumber asc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, wayPointSequenceNumber);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfWayPointId = CursorUtil.getColumnIndexOrThrow(_cursor, "wayPointId");
      final int _cursorIndexOfWayPointSequenceNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "wayPointSequenceNumber");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final List<WayPoint> _result = new ArrayList<WayPoint>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final WayPoint _item;
        _item = new WayPoint();
        final int _tmpWayPointId;
        _tmpWayPointId = _cursor.getInt(_cursorIndexOfWayPointId);
        _item.setWayPointId(_tmpWayPointId);
        final int _tmpWayPointSequenceNumber;
        _tmpWayPointSequenceNumber = _cursor.getInt(_cursorIndexOfWayPointSequenceNumber);
        _item.setWayPointSequenceNumber(_tmpWayPointSequenceNumber);
        final String _tmpLatitude;
        _tmpLatitude = _cursor.getString(_cursorIndexOfLatitude);
        _item.setLatitude(_tmpLatitude);
        final String _tmpLongitude;
        _tmpLongitude = _cursor.getString(_cursorIndexOfLongitude);
        _item.setLongitude(_tmpLongitude);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public WayPoint getWayPoint(final int wayPointSequenceNumber) {
    // There is no ORDER BY, so when several rows share the number, the query does not fix which
    // one comes first.
    final String _sql = "Select * from WayPoint WHERE wayPointSequenceNumber=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, wayPointSequenceNumber);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfWayPointId = CursorUtil.getColumnIndexOrThrow(_cursor, "wayPointId");
      final int _cursorIndexOfWayPointSequenceNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "wayPointSequenceNumber");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final WayPoint _result;
      // Only the first row is read, and no match gives null.
      if(_cursor.moveToFirst()) {
        _result = new WayPoint();
        final int _tmpWayPointId;
        _tmpWayPointId = _cursor.getInt(_cursorIndexOfWayPointId);
        _result.setWayPointId(_tmpWayPointId);
        final int _tmpWayPointSequenceNumber;
        _tmpWayPointSequenceNumber = _cursor.getInt(_cursorIndexOfWayPointSequenceNumber);
        _result.setWayPointSequenceNumber(_tmpWayPointSequenceNumber);
        final String _tmpLatitude;
        _tmpLatitude = _cursor.getString(_cursorIndexOfLatitude);
        _result.setLatitude(_tmpLatitude);
        final String _tmpLongitude;
        _tmpLongitude = _cursor.getString(_cursorIndexOfLongitude);
        _result.setLongitude(_tmpLongitude);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public WayPoint getWayPoint(final String latitude, final String longitude) {
    // Coordinates are compared as text, so "12.50" stored in the table does not match "12.5"
    // passed here.
    final String _sql = "Select * from WayPoint WHERE latitude=? AND longitude=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // A null argument binds SQL NULL, and NULL = NULL is never true in SQLite, so a null
    // coordinate finds no row and the method returns null.
    if (latitude == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, latitude);
    }
    _argIndex = 2;
    if (longitude == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, longitude);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfWayPointId = CursorUtil.getColumnIndexOrThrow(_cursor, "wayPointId");
      final int _cursorIndexOfWayPointSequenceNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "wayPointSequenceNumber");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final WayPoint _result;
      if(_cursor.moveToFirst()) {
        _result = new WayPoint();
        final int _tmpWayPointId;
        _tmpWayPointId = _cursor.getInt(_cursorIndexOfWayPointId);
        _result.setWayPointId(_tmpWayPointId);
        final int _tmpWayPointSequenceNumber;
        _tmpWayPointSequenceNumber = _cursor.getInt(_cursorIndexOfWayPointSequenceNumber);
        _result.setWayPointSequenceNumber(_tmpWayPointSequenceNumber);
        final String _tmpLatitude;
        _tmpLatitude = _cursor.getString(_cursorIndexOfLatitude);
        _result.setLatitude(_tmpLatitude);
        final String _tmpLongitude;
        _tmpLongitude = _cursor.getString(_cursorIndexOfLongitude);
        _result.setLongitude(_tmpLongitude);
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
