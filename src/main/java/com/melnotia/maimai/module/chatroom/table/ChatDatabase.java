/*
 * Opens the local room database through one shared helper built on the application context.
 * getDatabase creates that helper on first use and hands out its writable database. onCreate makes
 * chat_meet_table, keyed on room and user together.
 */
package com.melnotia.maimai.module.chatroom.table;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.blankj.utilcode.util.Utils;
import com.melnotia.log.Logger;

/**
 * The app's local room database (chat_room.db), holding chat_meet_table: one row per room and
 * account.
 */
public class ChatDatabase extends SQLiteOpenHelper {
    private static final String TAG = "ChatDatabase";
    private static final String DB_NAME = "chat_room.db";
    private static final int DB_VERSION = 1;
    private static ChatDatabase instance;

    private ChatDatabase(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * The writable database, or null when it cannot be opened.
     */
    public static synchronized SQLiteDatabase getDatabase() {
        // The method is synchronized, so two threads cannot build two helpers.
        if (instance == null) {
            instance = new ChatDatabase(Utils.getApp());
        }
        try {
            // This may create or open the file; callers must handle the null return.
            return instance.getWritableDatabase();
        } catch (SQLiteException e) {
            Logger.tag(TAG).warn(e, "open " + DB_NAME);
            return null;
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The composite key allows only one row per room-and-user pair.
        db.execSQL("CREATE TABLE IF NOT EXISTS chat_meet_table (roomId INTEGER NOT NULL, savetime TEXT, "
                + "userId INTEGER NOT NULL, PRIMARY KEY (roomId, userId))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
