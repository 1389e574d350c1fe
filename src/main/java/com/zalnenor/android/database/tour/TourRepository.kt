package com.zalnenor.android.database.tour

/**
 * Tour storage; every call runs synchronously on the caller's thread.
 */
class TourRepository(private val tourDao: TourDao) {

    fun getAllTours(): List<Tour> = tourDao.getAllTours()

    fun insertTour(tour: Tour) {
        tourDao.insertTour(tour)
    }

    fun deleteAllTours() {
        tourDao.deleteAllTours()
    }
}
