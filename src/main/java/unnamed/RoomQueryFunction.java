/*
 * Wraps RoomDatabase's transaction begin and end in a Function, so one class can serve either
 * step.
 */
package unnamed;

import androidx.arch.core.util.Function;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteDatabase;

/**
 * Mode 0 begins a transaction on the database; any other mode ends it. The input must be a
 * SupportSQLiteDatabase.
 */
public final class RoomQueryFunction implements Function {

    public final int mode;
    public final RoomDatabase database;

    public RoomQueryFunction(RoomDatabase database, int mode) {
        this.mode = mode;
        this.database = database;
    }

    @Override
    public final Object apply(Object obj) {
        switch (this.mode) {
            case 0: {
                // The cast still runs, so an input of another type throws ClassCastException
                // before the transaction starts.
                SupportSQLiteDatabase supportSQLiteDatabase = (SupportSQLiteDatabase) obj;
                this.database.beginTransaction();
                return null;
            }
            default: {
                SupportSQLiteDatabase supportSQLiteDatabase = (SupportSQLiteDatabase) obj;
                // Each mode-0 call needs a matching later call in another mode on the same
                // database, or the transaction stays open.
                this.database.endTransaction();
                return null;
            }
        }
    }
}
