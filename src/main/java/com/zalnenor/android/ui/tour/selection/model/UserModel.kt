package com.zalnenor.android.ui.tour.selection.model

import android.app.Application
import com.zalnenor.android.database.tour.TourDatabase
import com.zalnenor.android.database.user.User
import com.zalnenor.android.database.user.UserRepository

/**
 * Stored login user; reads are synchronous and may run on the main thread.
 */
class UserModel(application: Application) {
    private val repository = UserRepository(TourDatabase.getTourDatabase(application).userDao())

    fun getUsers(): List<User> = repository.allUsers

    fun insert(user: User) {
        repository.insertUser(user)
    }

    fun deleteUsers() {
        repository.deleteAllUsers()
    }
}
