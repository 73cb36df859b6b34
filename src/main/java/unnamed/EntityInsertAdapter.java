/*
 * Binds entity fields to the positional parameters of one of three Room INSERT statements, chosen
 * by kind. kind 0 writes TagEntry values into `favorites`, kind 1 writes PhotoRecord values into
 * `favorite_photos`, and any other kind writes FilterItem values into `filters`. Room calls
 * createQuery to get the SQL and calls bind for each entity. Both methods switch on the same kind,
 * so the bind order in each branch must match that branch's column list.
 */
package unnamed;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class EntityInsertAdapter extends EntityInsertionAdapter {
    public final int kind;

    public EntityInsertAdapter(RoomDatabase database, int kind) {
        super(database);
        this.kind = kind;
    }

    /**
     * Parameter indexes start at 1 and follow the column order of the matching createQuery string.
     * Null string fields are bound as SQL NULL, and booleans are stored as 1 or 0.
     */
    @Override
    public final void bind(SupportSQLiteStatement statement, Object entity) {
        switch (kind) {
            case 0:
                TagEntry entry = (TagEntry) entity;
                // getClass on a null entity throws NullPointerException before any parameter is
                // bound.
                entry.getClass();
                // The id is always bound as 0, and the statement's nullif(?, 0) turns it into
                // NULL, so no explicit id value is inserted.
                statement.bindLong(1, 0);
                if (entry.name == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entry.name);
                }

                if (entry.value == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, entry.value);
                }

                // The fields map in order: name to userId, value to postId and timestamp to
                // createdAt.
                statement.bindLong(4, entry.timestamp);
                return;
            case 1:
                PhotoRecord photoRecord = (PhotoRecord) entity;
                // imagePath goes to image, templateId to templateId, and imageId to imageId.
                if (photoRecord.imagePath == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, photoRecord.imagePath);
                }

                // templateId and imageId are bound as longs, so they can never be NULL, unlike
                // image.
                statement.bindLong(2, photoRecord.templateId);
                statement.bindLong(3, photoRecord.imageId);
                return;
            // Every kind other than 0 and 1 lands here and casts the entity to FilterItem, so a
            // mismatched entity type throws ClassCastException.
            default:
                FilterItem filterItem = (FilterItem) entity;
                if (filterItem.filterId == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, filterItem.filterId);
                }

                if (filterItem.filterName == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, filterItem.filterName);
                }

                statement.bindLong(3, filterItem.version);
                // downloaded and premium become 1 or 0 in isDownloaded and isPremium.
                statement.bindLong(4, filterItem.downloaded ? 1 : 0);
                if (filterItem.filePath == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, filterItem.filePath);
                }

                if (filterItem.remoteUrl == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, filterItem.remoteUrl);
                }

                statement.bindLong(7, filterItem.premium ? 1 : 0);
                statement.bindLong(8, filterItem.lastUpdated);
        }

    }

    @Override
    public final String createQuery() {
        switch (kind) {
            case 0:
                // OR IGNORE makes SQLite skip a row that breaks a uniqueness or other constraint,
                // without raising an error.
                return "INSERT OR IGNORE INTO `favorites` (`id`,`userId`,`postId`,`createdAt`) VALUES (nullif(?, 0),?,?,?)";
            case 1:
                // OR ABORT makes a constraint violation fail the statement, which surfaces as an
                // exception from the insert.
                return "INSERT OR ABORT INTO `favorite_photos` (`image`,`templateId`,`imageId`) VALUES (?,?,?)";
            default:
                return "INSERT OR ABORT INTO `filters` (`id`,`name`,`version`,`isDownloaded`,`filePath`,`remoteUrl`,`isPremium`,`lastUpdated`) VALUES (?,?,?,?,?,?,?,?)";
        }
    }
}
