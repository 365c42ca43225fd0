package com.obvario.com.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's one database, shared by Account (DevInfo), FileTime and Thumbnail. Each of them also
 * runs its own CREATE TABLE IF NOT EXISTS.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "camera.db";
    private static final int DB_VERSION = 1;

    public DatabaseHelper(Context context, SQLiteDatabase.CursorFactory factory) {
        super(context, DB_NAME, factory, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS DevInfo (Did VARCHAR,Password VARCHAR,Name VARCHAR);");
        db.execSQL("CREATE TABLE IF NOT EXISTS FileTime (Size VARCHAR,Name VARCHAR);");
        db.execSQL("CREATE TABLE IF NOT EXISTS Thumbnail (DevId VARCHAR PRIMARY KEY,Date TIME,Image BLOB);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
