package site.zallavo.smartcamera.database.fav;

import androidx.annotation.NonNull;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import unnamed.FavDaoSet;

/**
 * Local favorites, file favorites.db (built once by ChatTaskHandler). Version 2 added the
 * favorite_photos table; the tables and the schema check are in DatabaseCallback.
 */
public abstract class AppDatabase extends RoomDatabase {
    public static volatile AppDatabase instance;

    public static final Migration MIGRATION_1_2 = new Migration(1, 2) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase db) {
            db.execSQL("CREATE TABLE IF NOT EXISTS `favorite_photos` (`image` TEXT, `templateId` INTEGER NOT NULL, `imageId` INTEGER NOT NULL, PRIMARY KEY(`imageId`))");
        }
    };

    public abstract FavDaoSet favoriteDao();
}
