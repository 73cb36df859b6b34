/*
 * Runnable that performs one Room write on the favorites tables, chosen by code. Code 0 inserts a
 * TagEntry per post id, 1 maps the ids through PhotoMapper and inserts them as favorite photos,
 * and any other code deletes the user's favorites whose postId is in the list. The ChatTaskHandler
 * supplies the FavDaoSet as payload and the user id as target. Each branch calls
 * assertNotSuspendingTransaction and wraps its write in begin, setTransactionSuccessful and end,
 * so a batch commits or rolls back as a unit.
 */
package unnamed;

import androidx.room.RoomDatabase;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

public final class FavoriteDbTask implements Runnable {
    public final int code;
    public final ChatTaskHandler repository;
    /**
     * Post id strings in codes 0 and the delete path; in code 1 each element is passed to
     * PhotoMapper instead.
     */
    public final ArrayList ids;

    public FavoriteDbTask(ChatTaskHandler chatTaskHandler, ArrayList ids, int code) {
        this.code = code;
        this.repository = chatTaskHandler;
        this.ids = ids;
    }

    @Override
    public final void run() {
        switch (this.code) {
            case 0:
                ArrayList entries = new ArrayList();
                // One timestamp is taken before the loop, so every entry in the batch carries the
                // same time.
                long currentTimeMillis = System.currentTimeMillis();
                for (Object id : this.ids) {
                    String postId = (String) id;
                    // Each entry pairs the handler's target as user with the shared time and one
                    // post id.
                    entries.add(new TagEntry((String) this.repository.target, currentTimeMillis, postId));
                }
                FavDaoSet favDaoSet = (FavDaoSet) this.repository.payload;
                RoomDatabase roomDatabase = favDaoSet.database;
                roomDatabase.assertNotSuspendingTransaction();
                roomDatabase.beginTransaction();
                // If insert throws, setTransactionSuccessful is never reached and endTransaction
                // in finally rolls the batch back.
                try {
                    favDaoSet.insertFavoriteAdapter.insert(entries);
                    roomDatabase.setTransactionSuccessful();
                    // Returning inside try still runs the finally block, which closes the
                    // transaction.
                    return;
                } finally {
                    roomDatabase.endTransaction();
                }
            case 1:
                ChatTaskHandler insertHandler = this.repository;
                insertHandler.getClass();
                // Ids are mapped into a new list, so the handler's own ids stay untouched.
                List favorites = (List) this.ids.stream().map(new PhotoMapper(0)).collect(Collectors.toList());
                FavDaoSet insertDaos = (FavDaoSet) insertHandler.payload;
                RoomDatabase insertDatabase = insertDaos.database;
                insertDatabase.assertNotSuspendingTransaction();
                insertDatabase.beginTransaction();
                try {
                    insertDaos.insertFavoritePhotoAdapter.insert(favorites);
                    insertDatabase.setTransactionSuccessful();
                    return;
                } finally {
                    insertDatabase.endTransaction();
                }
            default:
                ChatTaskHandler deleteHandler = this.repository;
                FavDaoSet deleteDaos = (FavDaoSet) deleteHandler.payload;
                String userId = (String) deleteHandler.target;
                RoomDatabase deleteDatabase = deleteDaos.database;
                deleteDatabase.assertNotSuspendingTransaction();
                // One placeholder for the user id and one per post id: two ids give "DELETE FROM
                // favorites WHERE userId = ? AND postId IN (?,?)".
                StringBuilder sqlBuilder = StringUtil.newStringBuilder();
                sqlBuilder.append("DELETE FROM favorites WHERE userId = ");
                sqlBuilder.append("?");
                sqlBuilder.append(" AND postId IN (");
                StringUtil.appendPlaceholders(sqlBuilder, this.ids.size());
                sqlBuilder.append(")");
                SupportSQLiteStatement statement = deleteDatabase.compileStatement(sqlBuilder.toString());
                // A null user id is bound as SQL NULL rather than as a string.
                if (userId == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, userId);
                }
                // Post ids are bound after the user id, starting at index 2
                Iterator it = this.ids.iterator();
                // Index 1 already holds the user id, so post ids fill 2 onward: ids [a, b] bind a
                // at 2 and b at 3.
                int index = 2;
                while (it.hasNext()) {
                    String postId = (String) it.next();
                    if (postId == null) {
                        statement.bindNull(index);
                    } else {
                        statement.bindString(index, postId);
                    }
                    index++;
                }
                // Binding happens before the transaction opens; only the statement's execution
                // runs inside it.
                deleteDatabase.beginTransaction();
                try {
                    statement.executeUpdateDelete();
                    deleteDatabase.setTransactionSuccessful();
                    return;
                } finally {
                    deleteDatabase.endTransaction();
                }
        }
    }
}
