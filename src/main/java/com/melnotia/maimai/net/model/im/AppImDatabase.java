/*
 * Opens one SQLite file through a lazily built singleton and owns the single ConversationDao bound
 * to it. The table keeps each conversation as a text blob keyed by gid, with its uid copied into a
 * separate indexed column so that one user's rows can be queried without parsing the data.
 */
package com.melnotia.maimai.net.model.im;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The local store of private chat conversations, one SQLite file for the app. Its rows are read
 * and written through conversationDao().
 */
public class AppImDatabase extends SQLiteOpenHelper {

    private static final String DB_NAME = "app_im.db";
    private static final int DB_VERSION = 1;

    static final String TABLE_CONVERSATION = "conversation";
    static final String COLUMN_GID = "gid";
    static final String COLUMN_UID = "uid";
    static final String COLUMN_DATA = "data";

    private static volatile AppImDatabase instance;

    private final ConversationDao conversationDao;

    private AppImDatabase(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        conversationDao = new ConversationDao(this);
    }

    public static AppImDatabase getInstance(Context context) {
        // Double-checked locking: the volatile field lets this first check skip the lock once the
        // helper exists, and the second check stops two threads from both creating one.
        if (instance == null) {
            synchronized (AppImDatabase.class) {
                if (instance == null) {
                    // The application context is kept rather than the caller's, so the singleton
                    // does not hold on to an activity.
                    instance = new AppImDatabase(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public ConversationDao conversationDao() {
        return conversationDao;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_CONVERSATION + " ("
                + COLUMN_GID + " TEXT PRIMARY KEY, "
                + COLUMN_UID + " INTEGER NOT NULL, "
                + COLUMN_DATA + " TEXT NOT NULL)");
        db.execSQL("CREATE INDEX idx_conversation_uid ON " + TABLE_CONVERSATION + " (" + COLUMN_UID + ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
