/*
 * Keeps a cached list of tours loaded from TourRepository and runs inserts, deletes and reloads as
 * GlobalScope coroutines. Writes return their Job so callers can wait on them. Reads return
 * whatever the cache holds and start a fresh load in the background.
 */
package com.zalnenor.android.ui.tour.selection.model

import android.app.Application
import com.belritix.smartmansions.utils.FileLog
import com.zalnenor.android.database.tour.Tour
import com.zalnenor.android.database.tour.TourDatabase
import com.zalnenor.android.database.tour.TourRepository
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class TourModel(val application: Application) {
    private val repository: TourRepository
    /**
     * Volatile so a list written by a background load is seen by the thread calling getTours.
     */
    @Volatile
    private var allTours: List<Tour>?

    init {
        val tourDatabase =
            TourDatabase.getTourDatabase(
                application
            )
        val tourDao = tourDatabase.tourDao()
        repository = TourRepository(tourDao)
        allTours = null
        // The first load runs in the background, and allTours stays null until it finishes. Loads
        // run one at a time, so the last one stored read the newest table.
        GlobalScope.launch {
            synchronized(this@TourModel) { allTours = repository.getAllTours() }
        }
    }

    fun deleteAllTours(): Job {
        return GlobalScope.launch {
            FileLog.d(LOG_TAG, "delete all tours called")
            repository.deleteAllTours()
        }
    }

    /**
     * Returns the cache before the new load finishes, so the first call may get null, and a call
     * may see the result of an earlier load. A tour inserted just now may only show up on a later
     * call.
     */
    fun getTours(): List<Tour>? {
        GlobalScope.launch {
            synchronized(this@TourModel) { allTours = repository.getAllTours() }
        }
        return allTours
    }

    /**
     * The cache is not refreshed here; the next getTours call starts that.
     */
    fun insert(tour: Tour): Job {
        return GlobalScope.launch {
            FileLog.d(
                LOG_TAG,
                "insert tour called for tour $tour"
            )
            repository.insertTour(tour)
        }
    }

    companion object {
        private val LOG_TAG: String = TourModel::class.java.simpleName
    }
}
