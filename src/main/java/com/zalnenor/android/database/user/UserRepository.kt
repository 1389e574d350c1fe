/*
 * Thin layer over UserDao: inserts and deletes go straight to the DAO, so allUsers does not
 * reflect them after construction.
 */
package com.zalnenor.android.database.user

class UserRepository(private val userDao: UserDao) {

    // Loaded once when the repository is created.
    val allUsers: List<User> = userDao.getUsers()

    fun insertUser(user: User) {
        userDao.insertUser(user)
    }

    fun deleteUserWithName(name: String) {
        userDao.deleteUserWithName(name)
    }

    fun deleteAllUsers() {
        userDao.deleteAllUsers()
    }
}
