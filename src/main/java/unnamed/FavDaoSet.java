/*
 * Groups the Room statements for favourites: two insert adapters and three delete statements, all
 * built on the same database. Instances of the same class differ only by the integer passed
 * alongside the database.
 */
package unnamed;

import androidx.room.RoomDatabase;

import site.zallavo.smartcamera.database.fav.AppDatabase;

public final class FavDaoSet {

    public final RoomDatabase database;
    public final EntityInsertAdapter insertFavoriteAdapter;
    public final EntityInsertAdapter insertFavoritePhotoAdapter;
    public final DeleteStatement deleteFavoriteStatement;
    public final DeleteStatement deleteFavoritePhotoStatement;
    public final DeleteStatement deleteAllFavoritePhotosStatement;

    public FavDaoSet(AppDatabase appDatabase) {
        this.database = appDatabase;
        this.insertFavoriteAdapter = new EntityInsertAdapter(appDatabase, 0);
        this.insertFavoritePhotoAdapter = new EntityInsertAdapter(appDatabase, 1);
        this.deleteFavoriteStatement = new DeleteStatement(appDatabase, 0);
        this.deleteFavoritePhotoStatement = new DeleteStatement(appDatabase, 1);
        this.deleteAllFavoritePhotosStatement = new DeleteStatement(appDatabase, 2);
    }
}
