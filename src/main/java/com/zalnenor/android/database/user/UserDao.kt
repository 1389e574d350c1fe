/*
 * Declares Room queries over the users table: insertUser replaces a conflicting row rather than
 * failing, and deleteUserWithName removes every row whose userName equals the argument.
 */
package com.zalnenor.android.database.user

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

/**
 * Access to the users table (implemented by UserDao_Impl).
 */
@Dao
interface UserDao {

    @Query("SELECT * FROM users")
    fun getUsers(): List<User>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertUser(user: User)

    @Query("DELETE FROM users WHERE userName = :name")
    fun deleteUserWithName(name: String)

    @Query("DELETE FROM users")
    fun deleteAllUsers()
}
