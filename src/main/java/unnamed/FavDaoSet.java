package unnamed;

import androidx.room.RoomDatabase;

import site.zallavo.smartcamera.database.fav.AppDatabase;

/**
 * Holds one database and its statement adapters; the integer argument tells apart instances built
 * from the same adapter class.
 */
public final class FavDaoSet {

    public final RoomDatabase database;
    public final EntityInsertAdapter insertFilterAdapter;
    public final EntityInsertAdapter insertFavAdapter;
    public final DeleteStatement deleteFilterAdapter;
    public final DeleteStatement deleteFavAdapter;
    public final DeleteStatement updateFavAdapter;

    public FavDaoSet(AppDatabase appDatabase) {
        this.database = appDatabase;
        this.insertFilterAdapter = new EntityInsertAdapter(appDatabase, 0);
        this.insertFavAdapter = new EntityInsertAdapter(appDatabase, 1);
        this.deleteFilterAdapter = new DeleteStatement(appDatabase, 0);
        this.deleteFavAdapter = new DeleteStatement(appDatabase, 1);
        this.updateFavAdapter = new DeleteStatement(appDatabase, 2);
    }
}
