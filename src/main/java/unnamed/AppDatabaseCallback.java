/*
 * Room open-helper delegate for a version-1 schema with a single filters table. It creates and
 * drops that table, writes the schema identity hash into room_master_table, and on validation
 * compares the table on disk with the expected columns. Room's open helper calls createAllTables
 * on a fresh database, onPreMigrate before migrations, onValidateSchema to check the schema, and
 * onOpen once the connection is ready. In onOpen the connection is handed to the database object.
 */
package unnamed;

import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;

import java.util.HashMap;
import java.util.HashSet;

import site.zallavo.smartcamera.database.filter.AppDatabase_Impl;

public final class AppDatabaseCallback extends RoomOpenHelper.Delegate {

    public final AppDatabase_Impl appDatabase;

    public AppDatabaseCallback(AppDatabase_Impl appDatabase) {
        // The 1 passed to the superclass is the schema version that the open helper compares
        // against the version stored in the database file.
        super(1);
        this.appDatabase = appDatabase;
    }

    @Override
    public final void createAllTables(SupportSQLiteDatabase _db) {
        // id is the TEXT primary key and every INTEGER column is NOT NULL, while name, filePath
        // and remoteUrl may hold null; IF NOT EXISTS keeps a repeated create from failing.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `filters` (`id` TEXT NOT NULL, `name` TEXT, `version` INTEGER NOT NULL, `isDownloaded` INTEGER NOT NULL, `filePath` TEXT, `remoteUrl` TEXT, `isPremium` INTEGER NOT NULL, `lastUpdated` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on the fixed row 42 keeps exactly one identity row, overwritten on
        // every create; the open helper later compares this stored hash to detect schema changes.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'b0c6070e2399d7f729b741db2f0ed865')");
    }

    @Override
    public final void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `filters`");
        AppDatabase_Impl db = this.appDatabase;
        if(AppDatabase_Impl.getCallbacks(db) != null && AppDatabase_Impl.getCallbackList(db).size() > 0) {
            // a registered callback is not of the expected type
            AppDatabase_Impl.getCallbackQueue(db).get(0).getClass();
            throw new ClassCastException();
        }
    }

    @Override
    public final void onCreate(SupportSQLiteDatabase _db) {
        AppDatabase_Impl db = this.appDatabase;
        if(AppDatabase_Impl.getCallbackHolder(db) != null && AppDatabase_Impl.getCallbackItems(db).size() > 0) {
            AppDatabase_Impl.getCallbackStore(db).get(0).getClass();
            throw new ClassCastException();
        }
    }

    @Override
    public final void onOpen(SupportSQLiteDatabase _db) {
        AppDatabase_Impl db = this.appDatabase;
        // Stores the open connection on the database object first, then sets up its invalidation
        // tracker on that same connection.
        AppDatabase_Impl.setDatabase(db, _db);
        db.internalInitInvalidationTracker(_db);
        if(AppDatabase_Impl.getCallbackRegistry(db) != null && AppDatabase_Impl.getCallbackEntries(db).size() > 0) {
            AppDatabase_Impl.getCallbackSnapshot(db).get(0).getClass();
            throw new ClassCastException();
        }
    }

    @Override
    public final void onPostMigrate(SupportSQLiteDatabase _db) {
    }

    @Override
    public final void onPreMigrate(SupportSQLiteDatabase _db) {
        // Removes full-text-search sync triggers before any migration step runs.
        DBUtil.dropFtsSyncTriggers(_db);
    }

    @Override
    public final RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Builds the expected filters shape: each Column gets name, type affinity, not-null flag,
        // primary-key position (1 for id, 0 for the rest), no default value and an origin flag of
        // 1.
        HashMap<String, TableInfo.Column> _columnsFilters = new HashMap<>(8);
        _columnsFilters.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, 1));
        _columnsFilters.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, 1));
        _columnsFilters.put("version", new TableInfo.Column("version", "INTEGER", true, 0, null, 1));
        _columnsFilters.put("isDownloaded", new TableInfo.Column("isDownloaded", "INTEGER", true, 0, null, 1));
        _columnsFilters.put("filePath", new TableInfo.Column("filePath", "TEXT", false, 0, null, 1));
        _columnsFilters.put("remoteUrl", new TableInfo.Column("remoteUrl", "TEXT", false, 0, null, 1));
        _columnsFilters.put("isPremium", new TableInfo.Column("isPremium", "INTEGER", true, 0, null, 1));
        _columnsFilters.put("lastUpdated", new TableInfo.Column("lastUpdated", "INTEGER", true, 0, null, 1));
        HashSet<TableInfo.ForeignKey> _foreignKeysFilters = new HashSet<>(0);
        HashSet<TableInfo.Index> _indicesFilters = new HashSet<>(0);
        TableInfo _infoFilters = new TableInfo("filters", _columnsFilters, _foreignKeysFilters, _indicesFilters);
        // Reads the live table's columns, foreign keys and indices; equals compares all of them
        // with the expected set, so an added, missing or retyped column fails validation.
        TableInfo _existingFilters = TableInfo.read(_db, "filters");
        if(!_infoFilters.equals(_existingFilters)) {
            // The failure message carries both the expected and the found table descriptions so
            // the two can be compared field by field.
            return new RoomOpenHelper.ValidationResult(false, "filters(site.zallavo.smartcamera.database.filter.Filter).\n Expected:\n" + _infoFilters + "\n Found:\n" + _existingFilters);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
    }
}
