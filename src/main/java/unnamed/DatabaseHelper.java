/*
 * Creates the SQLite schema for chat history: sessions, messages linked to a session through
 * session_id, and user_images linked to a message through message_id. An upgrade from any version
 * below 3 adds the is_stop column to messages, with default 0.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class DatabaseHelper extends SQLiteOpenHelper {
    @Override
    public final void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE sessions (_id INTEGER PRIMARY KEY," +
                "title TEXT," +
                "created_at INTEGER," +
                "last_updated INTEGER)");
        db.execSQL("CREATE TABLE messages (_id INTEGER PRIMARY KEY," +
                "session_id INTEGER," +
                "content TEXT," +
                "type TEXT," +
                "timestamp INTEGER," +
                "is_complete INTEGER," +
                "is_stop INTEGER," +
                "robotImageIds TEXT," +
                "FOREIGN KEY(session_id) REFERENCES sessions(_id))");
        db.execSQL("CREATE TABLE user_images (_id INTEGER PRIMARY KEY," +
                "message_id INTEGER," +
                "image_path TEXT," +
                "FOREIGN KEY(message_id) REFERENCES messages(_id))");
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // New databases already get is_stop from onCreate, so only databases stored at version 1
        // or 2 need this ALTER. Without it, any statement naming is_stop would fail on them.
        if (oldVersion < 3) {
            db.execSQL("ALTER TABLE messages ADD COLUMN is_stop INTEGER DEFAULT 0");
        }
    }

    public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }
}
