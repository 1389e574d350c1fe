package com.zalnenor.android.ui.navigation.model;

import androidx.room.Database;
import androidx.room.RoomDatabase;

/**
 * Room database of the route points (implemented by WayPointDatabase_Impl).
 */
@Database(entities = {WayPoint.class}, version = 1, exportSchema = false)
public abstract class WayPointDatabase extends RoomDatabase {

    public abstract WayPointDao wayPointDao();
}
