/*
 * Creates and versions the local Favorites table: one INTEGER column, SoundId, with no key or
 * uniqueness rule, so an id can be stored twice. Callers open it as "DBFavorites" version 1; a
 * higher version runs onUpgrade, which drops the table with its rows and recreates it empty.
 */
package com.belrilia.whatsounds;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class FavoritesSQLiteHelper extends SQLiteOpenHelper {

    String sql = "CREATE TABLE Favorites (SoundId INTEGER)";
    public FavoritesSQLiteHelper(Context context, String name,
                                    SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int versionAnterior, int versionNueva) {

        db.execSQL("DROP TABLE IF EXISTS Favorites");

        db.execSQL(sql);
    }
}
