/*
 * Keeps favorite (school, structure, floor) triples in a local SQLite table through
 * SQLiteOpenHelper, which creates the table on first open and drops and recreates it on a version
 * change. Callers add, delete, check and list favorites, and each of these methods opens the
 * database on demand. Deleting and checking match a row on all three text columns together.
 */
package com.rentevel.crowdpark;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.LinkedList;
import java.util.List;

public class MyDBHandler extends SQLiteOpenHelper{

    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "cp.db";
    private static final String TABLE_FAVORITES = "favorites";

    private static final String COLUMN_ID = "_id";
    private static final String COLUMN_SCHOOL = "school";
    private static final String COLUMN_STRUCTURE = "structure";
    private static final String COLUMN_FLOOR = "floor";



    /**
     * Whatever name and version are passed, the helper opens cp.db at DATABASE_VERSION 1; only the
     * factory is passed through.
     */
    public MyDBHandler(Context context, String name,
                       SQLiteDatabase.CursorFactory factory, int version) {
        super(context, DATABASE_NAME, factory, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // VARCHAR columns get TEXT affinity in SQLite, so stored values compare and sort as text;
        // _id is filled in automatically.
        String query = "CREATE TABLE IF NOT EXISTS " +TABLE_FAVORITES  + "(" +
                COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                COLUMN_SCHOOL + " VARCHAR(128), " +
                COLUMN_STRUCTURE + " VARCHAR(128), " +
                COLUMN_FLOOR + " VARCHAR(128) " +
                ");";
        db.execSQL(query);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Raising DATABASE_VERSION discards every stored favorite, since the table is dropped
        // before onCreate rebuilds it.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_FAVORITES);
        onCreate(db);
    }

    //Add a new row to the database
    public void addFavorite(Favorite favorite){
        // No duplicate check: adding the same triple twice stores two rows.
        ContentValues values = new ContentValues();
        values.put(COLUMN_SCHOOL, favorite.get_school());
        values.put(COLUMN_STRUCTURE, favorite.get_structure());
        values.put(COLUMN_FLOOR, favorite.get_floor());
        SQLiteDatabase db = getWritableDatabase();
        db.insert(TABLE_FAVORITES, null, values);
        db.close();
    }

    //Delete favorite from database
    public void deleteFavorite(Favorite favorite){
        SQLiteDatabase db = getWritableDatabase();
        // Removes every row matching all three fields, so duplicates added earlier go together.
        db.delete(TABLE_FAVORITES, COLUMN_SCHOOL + "=? AND " + COLUMN_STRUCTURE
                + "=? AND " + COLUMN_FLOOR + "=?",
                new String[]{String.valueOf(favorite.get_school()),
                        String.valueOf(favorite.get_structure()),
                        String.valueOf(favorite.get_floor())});
    }

    //Check if a favorite is in database
    public boolean isInFavorite(Favorite favorite){
        SQLiteDatabase db = getWritableDatabase();
        String query = "SELECT * FROM " + TABLE_FAVORITES + " WHERE " + COLUMN_SCHOOL
                + "=? AND " + COLUMN_STRUCTURE
                + "=? AND " + COLUMN_FLOOR
                + "=?;";
        // The database stays open after this method returns; the cursor is closed.
        Cursor mCursor = db.rawQuery(query, new String[]{String.valueOf(favorite.get_school()),
                String.valueOf(favorite.get_structure()),
                String.valueOf(favorite.get_floor())});
        mCursor.moveToFirst();
        // True when at least one row matches, so duplicate rows still give true.
        boolean found = mCursor.getCount()>0;
        mCursor.close();
        return found;
    }

    //Return favorites
    public Favorite[] favoritesList(){
        SQLiteDatabase db = getWritableDatabase();
        // Sorted as text, so floor "10" comes before "2" within one structure.
        String query = "SELECT * FROM " + TABLE_FAVORITES + " ORDER BY " + COLUMN_SCHOOL + " ASC, "
                + COLUMN_STRUCTURE + " ASC, "
                + COLUMN_FLOOR + " ASC;";
        Cursor c = db.rawQuery(query, null);
        c.moveToFirst();
        List <Favorite> favs = new LinkedList<>();
        while (!c.isAfterLast()) {
            String school = c.getString(c.getColumnIndex(COLUMN_SCHOOL));
            String struc = c.getString(c.getColumnIndex(COLUMN_STRUCTURE));
            String floor = c.getString(c.getColumnIndex(COLUMN_FLOOR));

            // Rows with any null column are left out of the result.
            if (school != null && struc != null && floor != null) {
                Log.i("FAV: ", school + " " + struc);
                favs.add(new Favorite(school, struc, floor));
            }
            c.moveToNext();
        }
        c.close();
        db.close();
        // Copies the list into an array in query order; an empty table gives a zero-length array,
        // since isAfterLast is already true on an empty cursor.
        Favorite[] favorites = new Favorite[favs.size()];
        for(int i=0; i<favs.size(); i++){
            favorites[i] = favs.get(i);
        }
        return favorites;
    }
}
