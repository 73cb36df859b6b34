package unnamed;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

/**
 * Shared Room write statements chosen by kind: 0 deletes one favorite (userId, postId), 1 deletes
 * one favorite photo (imageId), 2 deletes every favorite photo, any other value deletes one filter
 * (id).
 */
public final class DeleteStatement extends SharedSQLiteStatement {
    public final int kind;

    public DeleteStatement(RoomDatabase database, int kind) {
        super(database);
        this.kind = kind;
    }

    @Override
    public final String createQuery() {
        switch (kind) {
            case 0:
                return "DELETE FROM favorites WHERE userId = ? AND postId = ?";
            case 1:
                return "DELETE FROM favorite_photos WHERE imageId = ?";
            case 2:
                return "DELETE FROM favorite_photos";
            default:
                return "DELETE FROM filters WHERE id = ?";
        }
    }
}
