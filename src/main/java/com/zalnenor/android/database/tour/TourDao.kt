/*
 * Declares the three tours queries: every row in ascending id order, an insert that replaces any
 * row with the same id, and a delete of every row.
 */
package com.zalnenor.android.database.tour

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

/**
 * Access to the tours table (implemented by TourDao_Impl).
 */
@Dao
interface TourDao {

    @Query("SELECT * FROM tours ORDER BY id ASC")
    fun getAllTours(): List<Tour>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertTour(tour: Tour)

    @Query("DELETE FROM tours")
    fun deleteAllTours()
}
