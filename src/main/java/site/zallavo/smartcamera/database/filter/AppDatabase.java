/*
 * Keeps one Room database over filters.db per process. getDatabase builds it lazily, using
 * double-checked locking on the class, and filterDao hands out its DownloadCallback DAO.
 */
package site.zallavo.smartcamera.database.filter;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import unnamed.DownloadCallback;

/**
 * Downloaded filter packs (table filters, see AppDatabaseCallback). One instance per process.
 */
public abstract class AppDatabase extends RoomDatabase {
    private static volatile AppDatabase instance;

    public abstract DownloadCallback filterDao();

    public static AppDatabase getDatabase(Context context) {
        if (instance == null) {
            synchronized (AppDatabase.class) {
                if (instance == null) {
                    // The application context is used so that the process-wide instance does not
                    // keep the calling activity alive.
                    instance = Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, "filters.db")
                            .build();
                }
            }
        }
        return instance;
    }
}
