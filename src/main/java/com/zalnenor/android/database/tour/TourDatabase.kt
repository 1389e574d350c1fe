package com.zalnenor.android.database.tour

import android.app.Application
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.zalnenor.android.database.user.User
import com.zalnenor.android.database.user.UserDao

/**
 * Room database of the logged-in user and their tours (implemented by TourDatabase_Impl).
 */
@Database(entities = [Tour::class, User::class], version = 1, exportSchema = false)
abstract class TourDatabase : RoomDatabase() {

    abstract fun tourDao(): TourDao

    abstract fun userDao(): UserDao

    companion object {
        private const val DB_NAME = "tour_database"

        @Volatile
        private var INSTANCE: TourDatabase? = null

        // Main-thread queries are allowed: the user is read synchronously on the UI thread.
        fun getTourDatabase(application: Application): TourDatabase {
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: Room.databaseBuilder(application, TourDatabase::class.java, DB_NAME)
                    .allowMainThreadQueries()
                    .build()
                    .also { INSTANCE = it }
            }
        }
    }
}
