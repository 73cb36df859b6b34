/*
 * Performs one Room write on favorite_photos through the DAO set held in owner.payload. Mode 0
 * inserts a PhotoRecord built from the photo inside a transaction. Other modes bind
 * photo.updateTime into the shared delete statement and run it in its own transaction, then return
 * the statement.
 */
package unnamed;

import android.database.sqlite.SQLiteConstraintException;

import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import site.zallavo.smartcamera.javabean.MyPagePhoto;

/**
 * Mode 0 stores the photo in favorite_photos; any other mode deletes the row with its imageId
 * (updateTime). owner.payload must be a FavDaoSet.
 */
public final class PhotoDaoRunnable implements Runnable {
    public final int mode;
    public final ChatTaskHandler owner;
    public final MyPagePhoto photo;

    public PhotoDaoRunnable(ChatTaskHandler owner, MyPagePhoto photo, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.photo = photo;
    }

    @Override
    public void run() {
        FavDaoSet dao = (FavDaoSet) owner.payload;
        RoomDatabase database = dao.database;
        // Room throws here when called inside a suspending transaction, before any transaction is
        // opened.
        database.assertNotSuspendingTransaction();
        switch (mode) {
            case 0:
                database.beginTransaction();
                try {
                    try {
                        dao.insertFavoritePhotoAdapter.insert(new PhotoRecord(photo));
                    } catch (SQLiteConstraintException alreadyStored) {
                        // the photo's row is there already: favorite_photos keeps one per imageId
                    }
                    // This is reached even after a swallowed constraint failure, so endTransaction
                    // commits instead of rolling back.
                    database.setTransactionSuccessful();
                } finally {
                    database.endTransaction();
                }
                break;
            default:
                // The statement comes from a shared pool and is bound before the transaction. The
                // finally block returns it even when the delete throws.
                SupportSQLiteStatement statement = dao.deleteFavoritePhotoStatement.acquire();
                statement.bindLong(1, photo.updateTime);
                database.beginTransaction();
                try {
                    statement.executeUpdateDelete();
                    database.setTransactionSuccessful();
                } finally {
                    database.endTransaction();
                    dao.deleteFavoritePhotoStatement.release(statement);
                }
        }
    }
}
