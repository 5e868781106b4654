/*
 * Keeps the app's SQLite database "multi.db" behind one shared helper and gives the rest of the
 * package string-built SQL helpers for creating tables, inserting, updating, selecting, counting
 * and deleting. The table dbClassList holds a single row with one integer flag column per class,
 * named by the class's simple name. tableExist reads that flag and tableCreated sets it to 1, so a
 * class's own table can be created once and remembered across launches. Table names, columns and
 * where clauses are joined straight into SQL text, so callers must pass valid SQL fragments.
 */
package com.valvirel.watasiha.multitimer.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Pair;

import java.util.ArrayList;

class myDatabase extends SQLiteOpenHelper {

    /**
     * Shared helper built on the first getInstance call; later calls return it and ignore their
     * Context.
     */
    private static myDatabase instance;
    final static private String DB_NAME = "multi.db";
    final static private int DB_VERSION = 1;
    final private static String TABLE_NAME = "dbClassList";
    /**
     * Column definitions for dbClassList; each name must match a class's getSimpleName() exactly,
     * since tableExist and tableCreated use that name as the column.
     */
    final private static String[] attributes = new String[]{
            "DBFolders" + Columns.INTEGER,
            "DBTimers" + Columns.INTEGER,
            "DBTTSPatterns" + Columns.INTEGER,
            "DBVibPattern" + Columns.INTEGER,
    };
    private Context context;

    private myDatabase(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        this.context = context;
    }

    public static myDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new myDatabase(context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file is first made, so the flags row is inserted exactly
        // once.
        final String CREATE_TABLE = "create table if not exists dbClassList(" +
                TextUtils.join(",", attributes) + ")";
        db.execSQL(CREATE_TABLE);
        insertInitialValues(db);
    }

    /**
     * Only DBFolders and DBTimers get 0 here; DBTTSPatterns and DBVibPattern stay null. None is 1,
     * so tableExist is false for all four until tableCreated runs.
     */
    private void insertInitialValues(SQLiteDatabase db) {
        ContentValues cv = new ContentValues();
        int index = 0;
        cv.put("DBFolders", index);
        cv.put("DBTimers", index);
        db.insert(TABLE_NAME, null, cv);
    }

    // A class's table counts as created when its flag column in dbClassList is 1
    public boolean tableExist(Class dbClass) {
        // Reads the flag from the first row of dbClassList; with no row in that table the read
        // cannot succeed.
        final String query = "select " + dbClass.getSimpleName() + " from " + TABLE_NAME + ";";
        final SQLiteDatabase sdb = this.getReadableDatabase();
        final Cursor cursor = sdb.rawQuery(query, null);
        cursor.moveToFirst();
        final int dbInt = cursor.getInt(0);
        cursor.close();
        return (dbInt == 1);
    }

    /**
     * update with no where clause sets the flag to 1 on every row, which is the single row
     * inserted in onCreate.
     */
    public void tableCreated(Class dbClass) {
        final ContentValues cv = new ContentValues();
        cv.put(dbClass.getSimpleName(), 1);
        update(TABLE_NAME, cv);
    }

    /**
     * Nothing migrates here, so raising DB_VERSION leaves existing tables and columns as they are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    void createTable(String tableName, String[] attribute) {
        // "if not exists" makes a repeat call keep the existing table and its rows, even if
        // attribute lists different columns.
        final String CREATE_TABLE = "create table if not exists "
                + tableName + "(" + TextUtils.join(",", attribute) + ")";
        SQLiteDatabase sdb = this.getWritableDatabase();
        sdb.execSQL(CREATE_TABLE);
    }

    int getMaxValue(String tableName, String maxValueName) {
        int maxId = 0;
        // max() returns exactly one row even on an empty table, so the loop reads once; maxId
        // keeps 0 only if no row comes back.
        String query = "select max(" + maxValueName + ") from " + tableName + ";";
        final SQLiteDatabase sdb = this.getReadableDatabase();
        Cursor cursor = sdb.rawQuery(query, null);
        while (cursor.moveToNext()) {
            maxId = cursor.getInt(0);
        }
        cursor.close();
        return maxId;
    }

    void insert(String tableName, ContentValues cv) {
        final SQLiteDatabase sdb = this.getWritableDatabase();
        // endTransaction in finally commits only if setTransactionSuccessful was reached; an
        // exception from insert rolls the transaction back.
        sdb.beginTransaction();
        try {
            sdb.insert(tableName, null, cv);
            sdb.setTransactionSuccessful();
        } finally {
            sdb.endTransaction();
        }
    }

    void update(String tableName, ContentValues cv) {
        final SQLiteDatabase sdb = this.getWritableDatabase();
        sdb.beginTransaction();
        try {
            // A null where clause changes every row of tableName.
            sdb.update(tableName, cv, null, null);
            sdb.setTransactionSuccessful();
        } finally {
            sdb.endTransaction();
        }
    }

    /**
     * where is raw SQL with no bind arguments, so any literal in it must already be quoted by the
     * caller.
     */
    void update(String tableName, String where, ContentValues cv) {
        final SQLiteDatabase sdb = this.getWritableDatabase();
        sdb.beginTransaction();
        try {
            sdb.update(tableName, cv, where, null);
            sdb.setTransactionSuccessful();
        } finally {
            sdb.endTransaction();
        }
    }

    /**
     * Returns the value from the first matching row only; at least one row must match, since
     * moveToFirst's result is not checked before the read.
     */
    int selectInt(String tableName, String selectItem, String where) {
        final SQLiteDatabase sdb = this.getReadableDatabase();
        String query = "select " + selectItem + " from " + tableName;
        if (where != null) {
            query += " where " + where;
        }
        query += ";";
        Cursor c = sdb.rawQuery(query, null);
        c.moveToFirst();
        // The column is found by name, so selectItem must match the column name the cursor
        // reports.
        int intValue = c.getInt(c.getColumnIndex(selectItem));
        c.close();
        return intValue;
    }

    String selectString(String tableName, String selectItem, String where) {
        final SQLiteDatabase sdb = this.getReadableDatabase();
        String query = "select " + selectItem + " from " + tableName;
        if (where != null) {
            query += " where " + where;
        }
        query += ";";
        Cursor c = sdb.rawQuery(query, null);
        c.moveToFirst();
        String returnString = c.getString(c.getColumnIndex(selectItem));
        c.close();
        return returnString;
    }

    /**
     * Same as the other selectString, but ordering picks which row is first, e.g. orderBy "x desc"
     * returns the row with the largest x.
     */
    String selectString(String tableName, String selectItem, String where, String orderBy) {
        final SQLiteDatabase sdb = this.getReadableDatabase();
        String query = "select " + selectItem + " from " + tableName;
        if (where != null) {
            query += " where " + where;
        }
        if (orderBy != null) {
            query += " order by " + orderBy;
        }
        query += ";";
        Cursor c = sdb.rawQuery(query, null);
        c.moveToFirst();
        String returnString = c.getString(c.getColumnIndex(selectItem));
        c.close();
        return returnString;
    }

    /**
     * query must return columns named Columns.ROW_ID and Columns.LABEL; pairs come back in the
     * cursor's row order, and an empty result gives an empty list.
     */
    ArrayList<Pair<Integer, String>> getIdAndLabelPairsSub(String query) {
        ArrayList<Pair<Integer, String>> pairs = new ArrayList<>();
        final SQLiteDatabase sdb = this.getReadableDatabase();
        Cursor cursor = sdb.rawQuery(query, null);
        while (cursor.moveToNext()) {
            Integer id = cursor.getInt(cursor.getColumnIndex(Columns.ROW_ID));
            String label = cursor.getString(cursor.getColumnIndex(Columns.LABEL));
            pairs.add(new Pair<>(id, label));
        }
        cursor.close();
        return pairs;
    }

    int getRowCount(String tableName) {
        final String query = "select count(*) from " + tableName + ";";
        final SQLiteDatabase sdb = this.getReadableDatabase();
        final Cursor cursor = sdb.rawQuery(query, null);
        // count(*) always yields one row; the 0 fallback covers a cursor with no row.
        final int i = cursor.moveToFirst() ? cursor.getInt(0) : 0;
        cursor.close();
        return i;
    }

    void rename(int id, String newLabel) {
        SQLiteDatabase qdb = this.getWritableDatabase();
        qdb.beginTransaction();
        try {
            ContentValues cv = new ContentValues();
            cv.put(Columns.LABEL, newLabel);
            qdb.setTransactionSuccessful();
        } finally {
            qdb.endTransaction();
        }
    }

    void delete(String tableName, String where) {
        SQLiteDatabase qdb = this.getWritableDatabase();
        qdb.beginTransaction();
        try {
            // A null where deletes every row of tableName.
            qdb.delete(tableName, where, null);
            qdb.setTransactionSuccessful();
        } finally {
            qdb.endTransaction();
        }
    }

    /**
     * Lists the four flags of every dbClassList row as "name = value" lines, with a blank line
     * after each row.
     */
    String test() {
        final String query = "select * from dbClassList;";
        final SQLiteDatabase sdb = this.getReadableDatabase();
        final Cursor cursor = sdb.rawQuery(query, null);
        StringBuilder stringBuilder = new StringBuilder();
        while (cursor.moveToNext()) {
            {
                String item = "DBFolders";
                stringBuilder.append(item + " = " + cursor.getLong(cursor.getColumnIndex(item)));
                stringBuilder.append("\n");
            }
            {
                String item = "DBTimers";
                stringBuilder.append(item + " = " + cursor.getLong(cursor.getColumnIndex(item)));
                stringBuilder.append("\n");
            }
            {
                String item = "DBTTSPatterns";
                stringBuilder.append(item + " = " + cursor.getLong(cursor.getColumnIndex(item)));
                stringBuilder.append("\n");
            }
            {
                String item = "DBVibPattern";
                stringBuilder.append(item + " = " + cursor.getLong(cursor.getColumnIndex(item)));
                stringBuilder.append("\n\n");
            }
        }
        cursor.close();
        return stringBuilder.toString();
    }

    private void addColumnIfDontExist(SQLiteDatabase sdb, String column, String tableName, String defaultValue) {
        if (!ColumnExist(sdb, column, tableName)) {
            {
                String s = "alter table " + tableName + " add column " + column + " text;";
                sdb.execSQL(s);
            }
            {
                String s = "update " + tableName + " set " + column + "=?;";
                sdb.execSQL(s, new Object[]{defaultValue});
            }
        }
    }

    private boolean ColumnExist(SQLiteDatabase sdb, String column, String tableName) {
        String query = "select * from " + tableName + ";";
        Cursor cursor = sdb.rawQuery(query, null);
        String[] columns = cursor.getColumnNames();
        cursor.close();
        boolean exist = false;
        for (String aColumn : columns) {
            if (aColumn.equals(column)) {
                exist = true;
                break;
            }
        }
        return exist;
    }
}
