/*
 * Binds a FilterItem to Room's update statement for the filters table, writing every column and
 * matching the row by its id. Room takes the SQL from createQuery and calls bind once for each
 * entity it updates.
 */
package unnamed;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class FilterUpdateAdapter extends EntityDeletionOrUpdateAdapter {
    public FilterUpdateAdapter(RoomDatabase database) {
        super(database);
    }

    @Override  // androidx.room.EntityDeletionOrUpdateAdapter
    public void bind(SupportSQLiteStatement statement, Object item) {
        FilterItem filter = (FilterItem) item;
        if(filter.filterId == null) {
            statement.bindNull(1);
        }
        else {
            statement.bindString(1, filter.filterId);
        }

        if(filter.filterName == null) {
            statement.bindNull(2);
        }
        else {
            statement.bindString(2, filter.filterName);
        }

        statement.bindLong(3, filter.version);
        statement.bindLong(4, (filter.downloaded ? 1 : 0));
        if(filter.filePath == null) {
            statement.bindNull(5);
        }
        else {
            statement.bindString(5, filter.filePath);
        }

        if(filter.remoteUrl == null) {
            statement.bindNull(6);
        }
        else {
            statement.bindString(6, filter.remoteUrl);
        }

        statement.bindLong(7, (filter.premium ? 1 : 0));
        statement.bindLong(8, filter.lastUpdated);
        // Parameter 9 fills WHERE `id` = ? with the same filterId as parameter 1, so the row is
        // found by its id and keeps it.
        if(filter.filterId == null) {
            statement.bindNull(9);
        }
        else {
            statement.bindString(9, filter.filterId);
        }
    }

    @Override  // androidx.room.EntityDeletionOrUpdateAdapter
    public String createQuery() {
        // OR ABORT makes a constraint violation stop this statement and undo its changes.
        return "UPDATE OR ABORT `filters` SET `id` = ?,`name` = ?,`version` = ?,`isDownloaded` = ?,`filePath` = ?,`remoteUrl` = ?,`isPremium` = ?,`lastUpdated` = ? WHERE `id` = ?";
    }
}
