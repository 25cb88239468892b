package com.melnotia.maimai.net.model.im;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes the conversations of AppImDatabase. A conversation is kept whole as JSON, keyed
 * by its gid and filed under the uid of the user it belongs to. Calls block on the database, so
 * callers run them off the main thread.
 */
public class ConversationDao {

    private final AppImDatabase database;
    private final Gson gson = new Gson();

    ConversationDao(AppImDatabase database) {
        this.database = database;
    }

    /**
     * The stored conversation with this gid, or null.
     */
    public Conversation findConversationByGid(String gid) {
        if (gid == null) {
            return null;
        }
        SQLiteDatabase db = database.getReadableDatabase();
        Cursor cursor = db.query(AppImDatabase.TABLE_CONVERSATION, new String[]{AppImDatabase.COLUMN_DATA},
                AppImDatabase.COLUMN_GID + " = ?", new String[]{gid}, null, null, null);
        try {
            if (cursor.moveToFirst()) {
                return gson.fromJson(cursor.getString(0), Conversation.class);
            }
            return null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Stores the conversation, replacing a stored one with the same gid.
     */
    public void insertConversation(Conversation conversation) {
        if (conversation == null || conversation.gid == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put(AppImDatabase.COLUMN_GID, conversation.gid);
        values.put(AppImDatabase.COLUMN_UID, conversation.uid);
        values.put(AppImDatabase.COLUMN_DATA, gson.toJson(conversation));
        database.getWritableDatabase().insertWithOnConflict(AppImDatabase.TABLE_CONVERSATION, null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * The conversations of user uid, newest stored first; an empty list when there are none.
     */
    public List<Conversation> getConversation(long uid) {
        List<Conversation> list = new ArrayList<>();
        SQLiteDatabase db = database.getReadableDatabase();
        Cursor cursor = db.query(AppImDatabase.TABLE_CONVERSATION, new String[]{AppImDatabase.COLUMN_DATA},
                AppImDatabase.COLUMN_UID + " = ?", new String[]{String.valueOf(uid)}, null, null, "rowid DESC");
        try {
            while (cursor.moveToNext()) {
                Conversation conversation = gson.fromJson(cursor.getString(0), Conversation.class);
                if (conversation != null) {
                    list.add(conversation);
                }
            }
        } finally {
            cursor.close();
        }
        return list;
    }
}
