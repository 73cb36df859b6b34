/*
 * Runs one favourites write on whatever thread executes it. Mode 0 inserts a TagEntry for the
 * owner's user id and value, stamped with the current time. Any other mode deletes the row
 * matching that user id and value. Both modes read the user id from owner.target and the DAO set
 * from owner.payload. Both wrap the write in a Room transaction, so it commits only if
 * setTransactionSuccessful is reached.
 */
package unnamed;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class DatabaseRunnable implements Runnable{
    public final int mode;
    public final ChatTaskHandler owner;
    public final String value;

    public DatabaseRunnable(ChatTaskHandler owner, String value, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.value = value;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0:
                var tagEntity = new TagEntry(((String) owner.target), System.currentTimeMillis(), value);
                FavDaoSet tagDao = ((FavDaoSet) owner.payload);
                RoomDatabase database = tagDao.database;
                database.assertNotSuspendingTransaction();
                database.beginTransaction();
                try {
                    tagDao.insertFavoriteAdapter.insert(tagEntity);
                    database.setTransactionSuccessful();
                } finally {
                    database.endTransaction();
                }
                break;
            default:
                FavDaoSet dao = ((FavDaoSet) owner.payload);
                String userId = (String) owner.target;
                String postId = value;
                RoomDatabase db = dao.database;
                db.assertNotSuspendingTransaction();
                SharedSQLiteStatement sharedStatement = dao.deleteFavoriteStatement;
                // The compiled delete statement is shared, so it is acquired here and handed back
                // in the finally block even if the delete throws.
                SupportSQLiteStatement statement = sharedStatement.acquire();
                // Index 1 takes the user id and index 2 the value. A null binds SQL NULL instead
                // of a string.
                if (userId == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, userId);
                }

                if (postId == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, postId);
                }

                db.beginTransaction();
                try {
                    statement.executeUpdateDelete();
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                    sharedStatement.release(statement);
                }
        }
    }
}
