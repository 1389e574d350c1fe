package com.zalnenor.android.database.tour

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One tour of the logged-in user (ids 1..n in reply order); dates are stored as given (yyyy-MM-dd).
 */
@Entity(tableName = "tours")
data class Tour(
    @PrimaryKey @ColumnInfo(name = "id") val id: Int,
    @ColumnInfo(name = "tourName") val tourName: String?,
    @ColumnInfo(name = "tourStartDate") val tourStartDate: String?,
    @ColumnInfo(name = "tourLink") val tourLink: String?,
    @ColumnInfo(name = "appStartPage") val appStartPage: String?,
    @ColumnInfo(name = "defaultZoomDetail") val defaultZoomDetail: String?,
    @ColumnInfo(name = "tourExpiryDate") val tourExpiryDate: String?
)
