/*
 * Implements UserDao over a RoomDatabase: the constructor builds one insertion adapter and two
 * shared delete statements, and each write method acquires its statement, runs it inside a
 * transaction and releases it. Wrapping each write in beginTransaction, setTransactionSuccessful
 * and endTransaction means an exception leaves the table unchanged. getUsers reads through a
 * cursor and builds one User per row, finding columns by name.
 */
package com.zalnenor.android.database.user;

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
 * Room implementation of UserDao. Every method runs synchronously on the calling thread.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class UserDao_Impl implements UserDao {
  // Owns the connection and transactions that every method here goes through.
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<User> __insertionAdapterOfUser;

  private final SharedSQLiteStatement __preparedStmtOfDeleteUserWithName;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllUsers;

  public UserDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Binds the seven User fields to parameters 1 to 7, in the order of the INSERT column list.
    this.__insertionAdapterOfUser = new EntityInsertionAdapter<User>(__db) {
      @Override
      public String createQuery() {
        // A user with an existing userId replaces the stored row.
        return "INSERT OR REPLACE INTO `users` (`userId`,`userPassword`,`userName`,`passwordRedeemCount`,`userPdfLink`,`userTourDistance`,`userAppKey`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, User value) {
        // Positions must follow the column order in createQuery; swapping two lines would store
        // each value in the other's column.
        bindText(stmt, 1, value.getUserId());
        bindText(stmt, 2, value.getUserPassword());
        bindText(stmt, 3, value.getUserName());
        bindText(stmt, 4, value.getPasswordRedeemCount());
        bindText(stmt, 5, value.getUserPdfLink());
        bindText(stmt, 6, value.getUserTourDistance());
        bindText(stmt, 7, value.getUserAppKey());
      }
    };
    // Held as a shared statement so repeated deletes reuse one compiled query instead of preparing
    // it on each call.
    this.__preparedStmtOfDeleteUserWithName = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM users WHERE userName = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAllUsers = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM users";
        return _query;
      }
    };
  }

  // bindString does not accept null, so null fields are bound as SQL NULL and a User with unset
  // fields still inserts.
  private static void bindText(SupportSQLiteStatement stmt, int index, String value) {
    if (value == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindString(index, value);
    }
  }

  @Override
  public void insertUser(final User user) {
    // Throws if called inside a suspending transaction, where a blocking call is not allowed.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfUser.insert(user);
      __db.setTransactionSuccessful();
    } finally {
      // endTransaction commits only if setTransactionSuccessful ran; if insert throws, that call
      // is skipped and the insert is rolled back.
      __db.endTransaction();
    }
  }

  @Override
  public void deleteUserWithName(final String name) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteUserWithName.acquire();
    // Bound before the transaction starts; a null name binds NULL, and since userName = NULL is
    // never true in SQL, no row is deleted.
    bindText(_stmt, 1, name);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Runs after endTransaction, even on failure, so the shared statement is handed back and the
      // next call can reuse it.
      __preparedStmtOfDeleteUserWithName.release(_stmt);
    }
  }

  @Override
  public void deleteAllUsers() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllUsers.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllUsers.release(_stmt);
    }
  }

  @Override
  public List<User> getUsers() {
    final String _sql = "SELECT * FROM users";
    // Zero bind arguments, because the query has no placeholders.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Each index is looked up once before the loop, so the table's column order does not matter;
      // a missing column throws here.
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfUserPassword = CursorUtil.getColumnIndexOrThrow(_cursor, "userPassword");
      final int _cursorIndexOfUserName = CursorUtil.getColumnIndexOrThrow(_cursor, "userName");
      final int _cursorIndexOfPasswordRedeemCount = CursorUtil.getColumnIndexOrThrow(_cursor, "passwordRedeemCount");
      final int _cursorIndexOfUserPdfLink = CursorUtil.getColumnIndexOrThrow(_cursor, "userPdfLink");
      final int _cursorIndexOfUserTourDistance = CursorUtil.getColumnIndexOrThrow(_cursor, "userTourDistance");
      final int _cursorIndexOfUserAppKey = CursorUtil.getColumnIndexOrThrow(_cursor, "userAppKey");
      // Sized to the row count; on an empty table the loop never runs and an empty list is
      // returned, not null.
      final List<User> _result = new ArrayList<User>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final User _item;
        _item = new User(_cursor.getString(_cursorIndexOfUserId),
            _cursor.getString(_cursorIndexOfUserPassword),
            _cursor.getString(_cursorIndexOfUserName),
            _cursor.getString(_cursorIndexOfPasswordRedeemCount),
            _cursor.getString(_cursorIndexOfUserPdfLink),
            _cursor.getString(_cursorIndexOfUserTourDistance),
            _cursor.getString(_cursorIndexOfUserAppKey));
        _result.add(_item);
      }
      return _result;
    } finally {
      // In finally, so the cursor is closed and the query released even if reading a row throws.
      _cursor.close();
      _statement.release();
    }
  }
}
