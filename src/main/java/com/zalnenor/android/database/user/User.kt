/*
 * Room entity for the users table, one row per userId primary key; every column, including the
 * redeem count and tour distance, is stored as a non-null String.
 */
package com.zalnenor.android.database.user

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "users")
data class User(
    @PrimaryKey @ColumnInfo(name = "userId") val userId: String,
    @ColumnInfo(name = "userPassword") val userPassword: String,
    @ColumnInfo(name = "userName") val userName: String,
    @ColumnInfo(name = "passwordRedeemCount") val passwordRedeemCount: String,
    @ColumnInfo(name = "userPdfLink") val userPdfLink: String,
    @ColumnInfo(name = "userTourDistance") val userTourDistance: String,
    @ColumnInfo(name = "userAppKey") val userAppKey: String
)
