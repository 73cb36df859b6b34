package unnamed;

import androidx.arch.core.util.Function;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteDatabase;

/**
 * Mode 0 passes the open database to RoomDatabase.a; any other mode passes it to RoomDatabase.b.
 * The input must be a SupportSQLiteDatabase.
 */
public final class RoomQueryFunction implements Function {

    public final int mode;
    public final RoomDatabase database;

    public RoomQueryFunction(RoomDatabase roomDatabase, int i) {
        this.mode = i;
        this.database = roomDatabase;
    }

    @Override
    public final Object apply(Object obj) {
        switch (this.mode) {
            case 0: {
                SupportSQLiteDatabase supportSQLiteDatabase = (SupportSQLiteDatabase) obj;
                return RoomDatabase.a(this.database, supportSQLiteDatabase);
            }
            default: {
                SupportSQLiteDatabase supportSQLiteDatabase = (SupportSQLiteDatabase) obj;
                return RoomDatabase.b(this.database, supportSQLiteDatabase);
            }
        }
    }
}
