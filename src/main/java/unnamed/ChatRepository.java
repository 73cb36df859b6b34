/*
 * Stores and reloads chat messages in SQLite under one fixed session. loadMessages reads the
 * "messages" rows in timestamp order and, for user messages, their image paths from "user_images".
 * saveMessage inserts a message, its image rows and the session's last_updated time inside one
 * transaction. updateMessage rewrites an existing row in place and falls back to saveMessage when
 * the message has no id yet. dbHelper must be set before any call, and chatPage must be set before
 * saveImages runs.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import site.zallavo.smartcamera.javabean.ChatMessage;
import site.zallavo.smartcamera.pages.ChatPage;

public final class ChatRepository {
    public ChatPage chatPage;
    public DatabaseHelper dbHelper;
    /**
     * Every query, insert and session update uses this id, so all stored messages belong to a
     * single conversation and the sessions row with this _id is the only one touched.
     */
    private static final long SESSION_ID = 1L; // 固定会话ID

    /**
     * Returns the session's messages oldest first as ChatMessage objects. For each messages row it
     * runs one extra query against user_images, but only when the type is USER. An empty table
     * gives an empty list.
     */
    public final ArrayList loadMessages() {
        ArrayList messages = new ArrayList();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.query(
                "messages",
                null,
                "session_id = ?",
                new String[]{String.valueOf(SESSION_ID)},
                null,
                null,
                "timestamp ASC"
        );

        while (cursor.moveToNext()) {
            long messageId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
            String content = cursor.getString(cursor.getColumnIndexOrThrow("content"));
            String typeStr = cursor.getString(cursor.getColumnIndexOrThrow("type"));
            boolean isComplete = cursor.getInt(cursor.getColumnIndexOrThrow("is_complete")) == 1;
            boolean isStop = cursor.getInt(cursor.getColumnIndexOrThrow("is_stop")) == 1;
            String robotImageId = cursor.getString(cursor.getColumnIndexOrThrow("robotImageIds"));

            // valueOf throws IllegalArgumentException if the stored type text is not an exact
            // MessageType constant name, and that ends the whole load.
            ChatMessage.MessageType type = ChatMessage.MessageType.valueOf(typeStr);
            // 使用文本内容创建消息
            ChatMessage message = new ChatMessage(content, type);
            message.id = messageId;
            // 恢复状态
            message.isStreaming = false;
            message.isSaved = true;
            // is_complete maps to isUser and is_stop to isRetry. saveMessage writes the same
            // mapping, so change both together.
            message.isUser = isComplete;
            message.reference = robotImageId;
            message.isRetry = isStop;

            // 如果是用户消息，加载关联的图片
            if (type == ChatMessage.MessageType.USER) {
                // Image rows are matched to the message through message_id, which saveImages fills
                // with the generated _id of the messages row.
                ArrayList<String> imagePaths = new ArrayList();
                Cursor imgCursor = db.query(
                        "user_images",
                        null,
                        "message_id = ?",
                        new String[]{String.valueOf(messageId)},
                        null,
                        null,
                        null
                );
                while (imgCursor.moveToNext()) {
                    String path = imgCursor.getString(imgCursor.getColumnIndexOrThrow("image_path"));
                    // Null or empty paths are dropped, so a message whose image rows are all blank
                    // ends up with no image list.
                    if (path != null && !path.isEmpty()) imagePaths.add(path);
                }
                imgCursor.close();

                // When no paths are found, imagePaths is left as the constructor set it rather
                // than replaced with an empty list.
                if (!imagePaths.isEmpty()) {
                    message.imagePaths = imagePaths;
                }
            }

            messages.add(message);
        }
        cursor.close();
        return messages;
    }


    /**
     * Inserts the message with the current time as its timestamp, which sets its position in
     * loadMessages. It also writes the generated row id back into message.id and bumps the
     * session's last_updated. If any step throws, endTransaction rolls back the message and image
     * rows together.
     */
    public final void saveMessage(ChatMessage message) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();

        try {
            // 插入消息
            ContentValues values = new ContentValues();
            values.put("session_id", SESSION_ID);
            values.put("content", message.text);
            values.put("type", message.type.name());
            values.put("timestamp", System.currentTimeMillis());
            values.put("is_complete", message.isUser ? 1 : 0);
            values.put("is_stop", message.isRetry ? 1 : 0);
            values.put("robotImageIds", message.reference);

            // SQLiteDatabase.insert returns -1 when the row could not be inserted, and that -1 is
            // also stored in message.id; updateMessage then treats that message as unsaved.
            long messageId = db.insert("messages", null, values);
            message.id = messageId;

            // 如果有图片，保存图片
            if (messageId != -1) {
                List imagePaths = message.imagePaths;
                if (imagePaths != null && !imagePaths.isEmpty()) {
                    saveImages(db, messageId, message.imagePaths);
                }
            }

            // 更新会话的最后更新时间
            SQLiteDatabase sessionDb = dbHelper.getWritableDatabase();
            ContentValues sessionValues = new ContentValues();
            sessionValues.put("last_updated", System.currentTimeMillis());
            // This update runs before setTransactionSuccessful, so an exception here also undoes
            // the message insert.
            sessionDb.update("sessions", sessionValues,
                    "_id = ?", new String[]{String.valueOf(SESSION_ID)});

            db.setTransactionSuccessful();
        } finally {
            // If setTransactionSuccessful was not reached, endTransaction rolls back everything
            // done since beginTransaction.
            db.endTransaction();
        }
    }

    /**
     * Rewrites the stored row of a message (found by its id) with the same column mapping as
     * saveMessage. A message that has no row yet is saved instead.
     */
    public final void updateMessage(ChatMessage message) {
        // An id of 0 or below means the message has no row: it was never saved, or its insert
        // returned -1. The message is then inserted instead. The update path leaves timestamp,
        // image rows and the session's last_updated unchanged, so the message keeps its place in
        // the order.
        if (message.id <= 0) {
            saveMessage(message);
            return;
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("content", message.text);
        values.put("type", message.type.name());
        values.put("is_complete", message.isUser ? 1 : 0);
        values.put("is_stop", message.isRetry ? 1 : 0);
        values.put("robotImageIds", message.reference);
        db.update("messages", values, "_id = ?", new String[]{String.valueOf(message.id)});
    }

    /**
     * Adds one user_images row per path, all linked to messageId. The paths are stored as given
     * and no file is written here. Rows are inserted only when the app-specific external pictures
     * directory is available; a null directory skips every image.
     */
    public final void saveImages(SQLiteDatabase db, long messageId, ArrayList<String> imagePaths) {
        File appSpecificDir = chatPage.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (appSpecificDir != null) {
            if (!appSpecificDir.exists()) {
                appSpecificDir.mkdirs();
            }
            for (String imagePath : imagePaths) {
                // Each insert is wrapped on its own, so an exception on one path is printed and
                // the remaining paths are still inserted.
                try {
                    ContentValues imageValues = new ContentValues();
                    imageValues.put("message_id", messageId);
                    imageValues.put("image_path", imagePath);
                    db.insert("user_images", null, imageValues);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
