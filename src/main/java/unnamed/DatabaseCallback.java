/*
 * Room open-helper delegate for a version-2 database with two tables, favorites and
 * favorite_photos. On a fresh file, Room calls createAllTables and then onCreate. On every open,
 * onOpen binds the SupportSQLiteDatabase into the AppDatabase_Impl and sets up its invalidation
 * tracker. Migrations are bracketed by onPreMigrate and onPostMigrate and then checked by
 * onValidateSchema, whose expected columns and indexes must match the CREATE statements exactly.
 */
package unnamed;

import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

import site.zallavo.smartcamera.database.fav.AppDatabase_Impl;

/**
 * 数据库版本回调委托类
 * 初始化收藏相关的两张表：favorites（收藏记录）、favorite_photos（收藏图片）
 */
public final class DatabaseCallback extends RoomOpenHelper.Delegate {

    /**
     * The generated database whose callback lists and database field this delegate reads and sets.
     */
    public final AppDatabase_Impl database;

    public DatabaseCallback(AppDatabase_Impl database) {
        // Room compares this version with the one stored in the file to decide whether a migration
        // must run.
        super(2);    // 2表示数据库版本号
        this.database = database;
    }

    @Override
    public final void createAllTables(final SupportSQLiteDatabase db) {
        //创建收藏记录数据表
        db.execSQL("CREATE TABLE IF NOT EXISTS "
                + "`favorites` "
                + "(`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
                + " `userId` TEXT,"
                + " `postId` TEXT,"
                + " `createdAt` INTEGER NOT NULL)");

        // 唯一索引：同一用户不能重复收藏同一作品
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_favorites_userId_postId` ON `favorites` (`userId`, `postId`)");

        //创建收藏图片数据表
        db.execSQL("CREATE TABLE IF NOT EXISTS `favorite_photos` (`image` TEXT, `templateId` INTEGER NOT NULL, `imageId` INTEGER NOT NULL, PRIMARY KEY(`imageId`))");

        // Room's bookkeeping table. The row with id 42 stores the schema identity hash, which
        // RoomOpenHelper reads on open to decide whether the stored schema matches this delegate.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'ccd0497c42cc7d58651d22b3386cc86e')");
    }

    @Override
    public final void dropAllTables(final SupportSQLiteDatabase db) {
        // Only the two data tables are dropped; in SQLite the unique index goes with its table.
        db.execSQL("DROP TABLE IF EXISTS `favorites`");
        db.execSQL("DROP TABLE IF EXISTS `favorite_photos`");

        if (AppDatabase_Impl.getCallbacks(this.database) != null && AppDatabase_Impl.getCallbackList(this.database).size() > 0) {
            AppDatabase_Impl.getCallbackQueue(this.database).get(0).getClass();
            throw new ClassCastException();
        }
    }

    @Override
    //数据库首次创建时回调
    public final void onCreate(final SupportSQLiteDatabase db) {
        // 获取自定义的回调监听器列表
        if (AppDatabase_Impl.getCallbackHolder(this.database) != null && AppDatabase_Impl.getCallbackItems(this.database).size() > 0) {
            // 如果存在监听器，执行相关操作
            AppDatabase_Impl.getCallbackStore(this.database).get(0).getClass();
            throw new ClassCastException();
        }
    }

    @Override
    public final void onOpen(final SupportSQLiteDatabase db) {
        // 将数据库实例保存到注解生成的Impl类中
        AppDatabase_Impl.setDatabase(this.database, db);
        // Runs after setDatabase, so the Impl already holds db when the invalidation tracker is
        // set up for change notifications on it.
        this.database.internalInitInvalidationTracker(db);
        // 获取自定义的回调监听器列表
        if (AppDatabase_Impl.getCallbackRegistry(this.database) != null && AppDatabase_Impl.getCallbackEntries(this.database).size() > 0) {
            // 如果存在监听器，执行相关操作
            AppDatabase_Impl.getCallbackSnapshot(this.database).get(0).getClass();
            throw new ClassCastException();
        }
    }

    /**
     * Room calls this before running migrations. It drops FTS sync triggers so that migration
     * statements can alter tables without those triggers firing.
     */
    @Override
    public final void onPreMigrate(final SupportSQLiteDatabase db) {
        // 迁移前删除与外部内容FTS表关联的同步触发器
        DBUtil.dropFtsSyncTriggers(db);
    }

    /**
     * No post-migration work is done; the schema check follows in onValidateSchema.
     */
    @Override
    public final void onPostMigrate(final SupportSQLiteDatabase db) {
    }

    @Override
    public final RoomOpenHelper.ValidationResult onValidateSchema(final SupportSQLiteDatabase db) {
        // 验证数据库表结构是否符合预期

        // 创建一个 HashMap 来存储列名和对应的信息
        final HashMap<String, TableInfo.Column> columnsForFavorites = new HashMap<>(4);

        // Column arguments are name, type, notNull, primary-key position (0 means not in the key),
        // default value and creation source. Here id is key column 1 and NOT NULL, matching
        // INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL.
        columnsForFavorites.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));   // 自增主键
        columnsForFavorites.put("userId", new TableInfo.Column("userId", "TEXT", false, 0, null, 1));  // 用户ID
        columnsForFavorites.put("postId", new TableInfo.Column("postId", "TEXT", false, 0, null, 1));  // 作品ID
        columnsForFavorites.put("createdAt", new TableInfo.Column("createdAt", "INTEGER", true, 0, null, 1)); // 时间戳
        final HashSet<TableInfo.ForeignKey> foreignKeysForFavorites = new HashSet<>(0);

        // 创建一个 HashSet 来存储索引，并添加索引
        final HashSet<TableInfo.Index> indicesForFavorites = new HashSet<>(1);
        // Unique index over userId then postId, both ascending, as created in createAllTables.
        indicesForFavorites.add(new TableInfo.Index("index_favorites_userId_postId", true, Arrays.asList("userId", "postId"), Arrays.asList("ASC", "ASC")));
        final TableInfo infosForFavorites = new TableInfo("favorites", columnsForFavorites, foreignKeysForFavorites, indicesForFavorites);
        // TableInfo.read builds the same structure from the live database, so equals compares
        // columns, foreign keys and indexes together.
        final TableInfo existingForFavorites = TableInfo.read(db, "favorites");
        // 如果由Schema定义生成的 TableInfo 与数据库中现有的 TableInfo 不匹配，则迁移发生问题
        if (!infosForFavorites.equals(existingForFavorites)) {
            // Returning here reports the favorites mismatch and skips the favorite_photos check.
            // The message lists the expected schema, then the one found.
            return new RoomOpenHelper.ValidationResult(false, "favorites(site.zallavo.smartcamera.database.fav.FavoritePost).\n"
                    + " Expected:\n" + infosForFavorites + "\n"
                    + " Found:\n" + existingForFavorites);
        }

        final HashMap<String, TableInfo.Column> columnsForFavoritePhotos = new HashMap<>(3);
        columnsForFavoritePhotos.put("image", new TableInfo.Column("image", "TEXT", false, 0, null, 1));
        columnsForFavoritePhotos.put("templateId", new TableInfo.Column("templateId", "INTEGER", true, 0, null, 1));
        // imageId is key position 1 and is the single-column PRIMARY KEY; image is nullable TEXT.
        columnsForFavoritePhotos.put("imageId", new TableInfo.Column("imageId", "INTEGER", true, 1, null, 1));
        final HashSet<TableInfo.ForeignKey> foreignKeysForFavoritePhotos = new HashSet<>(0);
        final HashSet<TableInfo.Index> indicesForFavoritePhotos = new HashSet<>(0);
        final TableInfo infosForFavoritePhotos = new TableInfo("favorite_photos", columnsForFavoritePhotos, foreignKeysForFavoritePhotos, indicesForFavoritePhotos);
        final TableInfo existingForFavoritePhotos = TableInfo.read(db, "favorite_photos");
        // 如果由Schema定义生成的 TableInfo 与数据库中现有的 TableInfo 不匹配，则迁移发生问题
        if (!infosForFavoritePhotos.equals(existingForFavoritePhotos)) {
            return new RoomOpenHelper.ValidationResult(false, "favorite_photos(site.zallavo.smartcamera.database.fav.RecentFavoritePhoto).\n"
                    + " Expected:\n" + infosForFavoritePhotos + "\n"
                    + " Found:\n" + existingForFavoritePhotos);
        }
        // The schema is reported valid only when both tables match.
        return new RoomOpenHelper.ValidationResult(true, null);
    }
}
