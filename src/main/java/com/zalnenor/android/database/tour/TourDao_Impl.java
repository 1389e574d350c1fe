/*
 * Implements the tour DAO on a RoomDatabase. An insertion adapter binds a Tour to a prepared
 * INSERT OR REPLACE, a shared statement clears the table, and a pooled query maps each row back to
 * a Tour. Writes run in a transaction that is ended in finally, so a failing statement rolls back
 * and never leaves the transaction open.
 */
package com.zalnenor.android.database.tour;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

/**
 * Room implementation of TourDao. Every method runs synchronously on the calling thread.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class TourDao_Impl implements TourDao {
  private final RoomDatabase __db;

  // Holds the compiled insert so repeated inserts reuse it.
  private final EntityInsertionAdapter<Tour> __insertionAdapterOfTour;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllTours;

  public TourDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTour = new EntityInsertionAdapter<Tour>(__db) {
      @Override
      public String createQuery() {
        // A tour with an existing id replaces the stored row.
        return "INSERT OR REPLACE INTO `tours` (`id`,`tourName`,`tourStartDate`,`tourLink`,`appStartPage`,`defaultZoomDetail`,`tourExpiryDate`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Tour value) {
        // Bind indexes 1 to 7 follow the column order of the insert query; Tour(3, null, ...)
        // binds 3 as the id and NULL for tourName.
        stmt.bindLong(1, value.getId());
        bindText(stmt, 2, value.getTourName());
        bindText(stmt, 3, value.getTourStartDate());
        bindText(stmt, 4, value.getTourLink());
        bindText(stmt, 5, value.getAppStartPage());
        bindText(stmt, 6, value.getDefaultZoomDetail());
        bindText(stmt, 7, value.getTourExpiryDate());
      }
    };
    this.__preparedStmtOfDeleteAllTours = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM tours";
        return _query;
      }
    };
  }

  // bindString needs a non-null string, so a missing text field is bound as SQL NULL.
  private static void bindText(SupportSQLiteStatement stmt, int index, String value) {
    if (value == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindString(index, value);
    }
  }

  @Override
  public void insertTour(final Tour tour) {
    // Rejects a blocking call made under a suspending transaction's coroutine context from outside
    // that transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfTour.insert(tour);
      // Without this mark, endTransaction rolls the insert back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAllTours() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllTours.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // The statement is released only after the transaction ends, so the compiled DELETE can
      // serve the next call.
      __preparedStmtOfDeleteAllTours.release(_stmt);
    }
  }

  @Override
  public List<Tour> getAllTours() {
    final String _sql = "SELECT * FROM tours ORDER BY id ASC";
    // A pooled query with no bind arguments; the release in finally returns it to the pool.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // false asks for the live cursor rather than an in-memory copy, and null means there is no
    // cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are looked up by name and throw if a column is missing, so the mapping does
      // not depend on the table's column order.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTourName = CursorUtil.getColumnIndexOrThrow(_cursor, "tourName");
      final int _cursorIndexOfTourStartDate = CursorUtil.getColumnIndexOrThrow(_cursor, "tourStartDate");
      final int _cursorIndexOfTourLink = CursorUtil.getColumnIndexOrThrow(_cursor, "tourLink");
      final int _cursorIndexOfAppStartPage = CursorUtil.getColumnIndexOrThrow(_cursor, "appStartPage");
      final int _cursorIndexOfDefaultZoomDetail = CursorUtil.getColumnIndexOrThrow(_cursor, "defaultZoomDetail");
      final int _cursorIndexOfTourExpiryDate = CursorUtil.getColumnIndexOrThrow(_cursor, "tourExpiryDate");
      // An empty table gives an empty list, never null; rows arrive in ascending id order.
      final List<Tour> _result = new ArrayList<Tour>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Tour _item;
        _item = new Tour(_cursor.getInt(_cursorIndexOfId),
            _cursor.getString(_cursorIndexOfTourName),
            _cursor.getString(_cursorIndexOfTourStartDate),
            _cursor.getString(_cursorIndexOfTourLink),
            _cursor.getString(_cursorIndexOfAppStartPage),
            _cursor.getString(_cursorIndexOfDefaultZoomDetail),
            _cursor.getString(_cursorIndexOfTourExpiryDate));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
