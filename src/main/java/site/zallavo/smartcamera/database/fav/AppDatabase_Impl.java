/*
 * Supplies the Room plumbing behind the favorites database. createOpenHelper wraps a
 * RoomOpenHelper around a DatabaseCallback and the identity hash, then lets the builder's
 * open-helper factory create the SQLite helper. The invalidation tracker watches the favorites and
 * favorite_photos tables. favoriteDao creates one FavDaoSet per database object on first use.
 * clearAllTables empties both tables in one transaction, then checkpoints the write-ahead log and
 * vacuums the file.
 */
package site.zallavo.smartcamera.database.fav;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import unnamed.DatabaseCallback;
import unnamed.FavDaoSet;

/**
 * Written in the shape Room's annotation processor would generate; Room.databaseBuilder finds it
 * by name. The static accessors hand DatabaseCallback the callbacks and connection fields it
 * cannot reach from its package.
 */
public final class AppDatabase_Impl extends AppDatabase {
    /**
     * Volatile so a thread that reads it without the lock in favoriteDao sees either null or a
     * fully built FavDaoSet.
     */
    private volatile FavDaoSet favDaoSet;

    /**
     * Room calls this once while the database is built; the helper it returns owns the connection
     * that every DAO call uses.
     */
    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        // The identity hash must match the one DatabaseCallback writes into room_master_table.
        SupportSQLiteOpenHelper.Callback callback = new RoomOpenHelper(config, new DatabaseCallback(this),
                "ccd0497c42cc7d58651d22b3386cc86e", "ccd0497c42cc7d58651d22b3386cc86e");
        // Only the file name and the callback go into the helper configuration. The factory from
        // the builder decides which SQLite implementation opens the file.
        SupportSQLiteOpenHelper.Configuration helperConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context)
                .name(config.name)
                .callback(callback)
                .build();
        // Opening is lazy: the file is created or upgraded only when a connection is first
        // requested.
        return config.sqliteOpenHelperFactory.create(helperConfig);
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // The two empty maps mean there are no shadow tables and no views, so only writes to these
        // two named tables invalidate observers.
        return new InvalidationTracker(this, new HashMap<>(0), new HashMap<>(0), "favorites", "favorite_photos");
    }

    @Override
    public void clearAllTables() {
        // Room's check throws when this runs on the main thread, unless the builder allowed
        // main-thread queries.
        super.assertNotMainThread();
        SupportSQLiteDatabase db = super.getOpenHelper().getWritableDatabase();
        try {
            // Both deletes share one transaction, so a failure in either leaves both tables as
            // they were.
            super.beginTransaction();
            db.execSQL("DELETE FROM `favorites`");
            db.execSQL("DELETE FROM `favorite_photos`");
            super.setTransactionSuccessful();
        } finally {
            // Commits only if setTransactionSuccessful was reached; otherwise the deletes roll
            // back.
            super.endTransaction();
            // A full checkpoint moves the WAL contents into the main file before VACUUM rebuilds
            // it. The cursor is closed at once because only the side effect matters.
            db.query("PRAGMA wal_checkpoint(FULL)").close();
            // VACUUM fails inside a transaction, so it is skipped while an outer transaction still
            // holds this connection, for example when this is called from within runInTransaction.
            if (!db.inTransaction()) {
                db.execSQL("VACUUM");
            }
        }
    }

    @Override
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        HashMap<Class<?>, List<Class<?>>> result = new HashMap<>();
        // FavDaoSet needs no type converters, so its list is empty.
        result.put(FavDaoSet.class, Collections.emptyList());
        return result;
    }

    @Override
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        // No auto-migration specs; schema upgrades rely on manual migrations such as
        // MIGRATION_1_2.
        return new HashSet<>();
    }

    @Override
    public List<Migration> getAutoMigrations(Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
        return new ArrayList<>();
    }

    @Override
    public FavDaoSet favoriteDao() {
        // Fast path without locking once the DAO exists.
        if (favDaoSet != null) {
            return favDaoSet;
        }
        // Double-checked locking on this instance: a thread that waited here finds the DAO already
        // built and returns that same object, so every caller shares one FavDaoSet.
        synchronized (this) {
            if (favDaoSet == null) {
                favDaoSet = new FavDaoSet(this);
            }
            return favDaoSet;
        }
    }

    // Widened so DatabaseCallback can start tracking once the connection is open
    @Override
    public void internalInitInvalidationTracker(SupportSQLiteDatabase db) {
        super.internalInitInvalidationTracker(db);
    }

    // The accessors below all read the callbacks registered on the builder (none in this app).
    public static List<? extends Callback> getCallbacks(AppDatabase_Impl database) {
        // Returns the field itself, not a copy, so changes made through the list act on the
        // database's own callback list.
        return database.mCallbacks;
    }

    public static List<? extends Callback> getCallbackList(AppDatabase_Impl database) {
        return database.mCallbacks;
    }

    public static List<? extends Callback> getCallbackQueue(AppDatabase_Impl database) {
        return database.mCallbacks;
    }

    public static List<? extends Callback> getCallbackHolder(AppDatabase_Impl database) {
        return database.mCallbacks;
    }

    public static List<? extends Callback> getCallbackItems(AppDatabase_Impl database) {
        return database.mCallbacks;
    }

    public static List<? extends Callback> getCallbackStore(AppDatabase_Impl database) {
        return database.mCallbacks;
    }

    public static List<? extends Callback> getCallbackRegistry(AppDatabase_Impl database) {
        return database.mCallbacks;
    }

    public static List<? extends Callback> getCallbackEntries(AppDatabase_Impl database) {
        return database.mCallbacks;
    }

    public static List<? extends Callback> getCallbackSnapshot(AppDatabase_Impl database) {
        return database.mCallbacks;
    }

    public static void setDatabase(AppDatabase_Impl database, SupportSQLiteDatabase db) {
        // Replaces the connection that RoomDatabase keeps in mDatabase; isOpen reads this field,
        // so it should be the connection the open helper has just opened.
        database.mDatabase = db;
    }
}
