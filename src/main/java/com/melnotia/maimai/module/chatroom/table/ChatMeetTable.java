/*
 * Records and looks up which chat rooms the signed-in user has met, in the chat_meet_table of the
 * chat database, keyed by room id and that user's iMMId. getInstance lazily builds one shared
 * table over ChatDatabase.getDatabase(). saveMeet writes a row stamped with the current time, and
 * queryMeet reads back the first row matching that room and user. Both run inside a transaction
 * and return false or null when no database is set.
 */
package com.melnotia.maimai.module.chatroom.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.melnotia.maimai.AppState;
import com.melnotia.maimai.utils.DateUtils;

public class ChatMeetTable {
    /**
     * Created on the first getInstance call and reused afterwards; the public constructor can
     * still build separate instances over another database.
     */
    private static ChatMeetTable instance;

    private SQLiteDatabase db;

    public ChatMeetTable(SQLiteDatabase db) {
        this.db = db;
    }

    public static ChatMeetTable getInstance() {
        if (instance == null) {
            instance = new ChatMeetTable(ChatDatabase.getDatabase());
        }
        return instance;
    }

    /**
     * Returns true only when replace ran without throwing and the transaction was marked
     * successful. replace overwrites a row that conflicts on the table's unique key instead of
     * failing.
     */
    public boolean saveMeet(long roomId) throws SQLiteException {
        if (db == null) {
            return false;
        }
        boolean result = false;
        db.beginTransaction();
        ContentValues value = new ContentValues();
        value.put("roomId", roomId);
        value.put("savetime", DateUtils.getCurrentTime());
        value.put("userId", AppState.userInfo.get().iMMId);

        try {
            db.replace("chat_meet_table", null, value);
            db.setTransactionSuccessful();
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }

        return result;
    }

    public ChatMeetInfo queryMeet(long roomId) {
        if (db == null) {
            return null;
        }

        ChatMeetInfo result = null;

        db.beginTransaction();

        try {
            String id = AppState.userInfo.get().iMMId + "";
            // Both arguments are bound as strings, so the user filter matches the same iMMId that
            // saveMeet writes.
            Cursor cursor = db.query("chat_meet_table", null, "roomId = ? and userId = ?", new String[]{(String.valueOf(roomId)), id}, null, null, null);
            if (cursor.moveToNext()) {
                result = new ChatMeetInfo();
                result.setRoomId(cursor.getLong(cursor.getColumnIndex("roomId")));
                result.setSaveTime(cursor.getString(cursor.getColumnIndex("savetime")));
                result.setUseId(cursor.getLong(cursor.getColumnIndex("userId")));
            }
            cursor.close();
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // endTransaction is called only while a transaction is open; any exception it
                // throws is printed and the result is still returned.
                if (db.inTransaction()) {
                    db.endTransaction();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }

}
