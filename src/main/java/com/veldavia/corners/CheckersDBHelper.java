/*
 * SQLite helper that creates a single games table holding each saved game's name, date, players,
 * text, an integer kind and a result. Table and column names are public constants, and the
 * database file and schema version are DB_NAME and DB_VERSION. onUpgrade leaves existing data
 * untouched, so raising DB_VERSION alone does not alter the table.
 */
package com.veldavia.corners;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

public class CheckersDBHelper extends SQLiteOpenHelper {

    /**
     * Lets a caller choose the file name, cursor factory and version instead of the constants.
     */
    public CheckersDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    public static final String DB_NAME = "chess.db";
    public static final int DB_VERSION = 1;

    public static final String GAMES_TABLE_NAME = "games";
    public static final String GAMES_NAME_COLUMN = "games_name";
    public static final String GAMES_DATE_COLUMN = "games_date";
    public static final String GAMES_WHITE_PLAYER_COLUMN = "games_white_player";
    public static final String GAMES_BLACK_PLAYER_COLUMN = "games_black_player";
    public static final String GAMES_TEXT_COLUMN = "games_text";
    public static final String GAMES_KIND_COLUMN = "games_kind";
    public static final String GAMES_RESULT_COLUMN = "games_result";

    public CheckersDBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file is first created; _ID auto-increments as the primary
        // key.
        db.execSQL("CREATE TABLE " + GAMES_TABLE_NAME + "(" +
                BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                GAMES_NAME_COLUMN + " TEXT, " +
                GAMES_DATE_COLUMN + " TEXT, " +
                GAMES_WHITE_PLAYER_COLUMN + " TEXT, " +
                GAMES_BLACK_PLAYER_COLUMN + " TEXT, " +
                GAMES_TEXT_COLUMN + " TEXT, " +
                GAMES_KIND_COLUMN + " INTEGER, " +
                GAMES_RESULT_COLUMN + " TEXT" + ");");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
