/*
 * Manages the folders table, where each row holds a display index, a label, a last-used timestamp
 * and a loop count, and is addressed by rowid. Inserting, copying and reordering maintain the idx
 * column that drives index ordering. Deleting and copying also call DBTimers to remove or
 * duplicate the timers that belong to a folder. On a fresh table, insertInitialValue inserts the
 * history folder first, so it gets rowid 1, which isHistory and delete treat as undeletable.
 */
package com.valvirel.watasiha.multitimer.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Pair;

import com.valvirel.watasiha.multitimer.R;

import java.util.ArrayList;

public class DBFolders extends DBAbstract {

    public DBFolders(Context context) {
        super(context);
    }

    /**
     * Reorders folders with a single UPDATE that maps each rowid to its new idx through a CASE
     * expression and limits the update to the listed rowids. For example, pairs (3,0),(5,1) give
     * "update folders set idx = case rowid when 3 then 0 when 5 then 1 end  where rowid IN
     * (3,5);".
     */
    public void updateIndexes(ArrayList<Pair<Integer, Integer>> indexPairs) {

        //create statements
        StringBuilder sb = new StringBuilder();
        sb.append("update ");
        sb.append(getTable());
        sb.append(" set ");
        sb.append(Columns.INDEX);
        sb.append(" = case ");
        sb.append(Columns.ROW_ID);
        // pair.first is the folder rowid and pair.second is its new idx value.
        for (Pair<Integer, Integer> pair : indexPairs) {
            sb.append(" when ");
            sb.append(pair.first);
            sb.append(" then ");
            sb.append(pair.second);
        }
        sb.append(" end ");

        //where statements
        StringBuilder sb2 = new StringBuilder();
        sb2.append(" where ");
        sb2.append(Columns.ROW_ID);
        sb2.append(" IN (");
        for (Pair<Integer, Integer> pair : indexPairs) {
            sb2.append(pair.first);
            sb2.append(",");
        }
        // Removes the comma left after the last id.
        sb2.delete(sb2.length() - 1, sb2.length());
        sb2.append(");");

        //execute
        SQLiteDatabase db = getDB().getWritableDatabase();
        db.execSQL(sb.toString() + sb2.toString());
        db.close();
    }

    /**
     * A blank or whitespace-only label is replaced by "folder" plus the id, with no space (id 7
     * gives "folder7"). A non-blank label is stored untrimmed. The used time is also overwritten.
     */
    public void update(int id, String label, long time) {
        String where = Columns.ROW_ID + "=" + id;
        ContentValues values = new ContentValues();
        values.put(Columns.LABEL, label.trim().equals("") ? "folder" + id : label);
        values.put(Columns.RECENTLY_USED_TIME, time);

        //update db
        getDB().update(getTable(), where, values);
    }

    /**
     * Works like the other update but leaves the used time alone and returns the label that was
     * actually stored, so the caller can show the fallback.
     */
    public String update(int id, String label) {
        String where = Columns.ROW_ID + "=" + id;
        ContentValues values = new ContentValues();
        String labelNew = label.trim().equals("") ? "folder" + id : label;
        values.put(Columns.LABEL, labelNew);

        //update db
        getDB().update(getTable(), where, values);

        return labelNew;
    }

    /**
     * Stamping the current time moves this folder to the front of the used-time orderings in
     * selectRecentlyUsedId and getFolderIdAndLabelPairsOrderByUsedTime.
     */
    public void updateUsedTime(int id) {
        String where = Columns.ROW_ID + "=" + id;
        ContentValues values = new ContentValues();
        values.put(Columns.RECENTLY_USED_TIME, System.currentTimeMillis());

        //update db
        getDB().update(getTable(), where, values);
    }

    public void updateLoopNum(int folderId, int loopNum) {
        String where = Columns.ROW_ID + "=" + folderId;
        ContentValues values = new ContentValues();
        values.put(Columns.LOOP_NUM, loopNum);

        //update db
        getDB().update(getTable(), where, values);
    }

    /**
     * Returns the rowid of the folder with the largest recently_used_time, or -1 when the table
     * has no rows.
     */
    public int selectRecentlyUsedId() {
        String sql = "select " + Columns.ROW_ID + " from " + getTable() + " order by " + Columns.RECENTLY_USED_TIME + " desc;";
        Cursor cursor = getDB().getReadableDatabase().rawQuery(sql, null);
        if (cursor.getCount() == 0) {
            cursor.close();
            return -1;
        } else {
            cursor.moveToFirst();
            int id = cursor.getInt(cursor.getColumnIndex(Columns.ROW_ID));
            cursor.close();

            return id;
        }
    }

    public String getLabel(int id) {
        return getDB().selectString(getTable(), Columns.LABEL, Columns.ROW_ID + "=" + id);
    }

    public int selectLoopNum(int folderId) {
        return getDB().selectInt(getTable(), Columns.LOOP_NUM, Columns.ROW_ID + "=" + folderId);
    }

    /**
     * The new row gets idx one above the current maximum, so it sorts last in
     * getFolderIdAndLabelPairsOrderByIndex.
     */
    private void insert(String name, long usedTime) {
        ContentValues values = new ContentValues();

        values.put(Columns.LABEL, name);
        values.put(Columns.RECENTLY_USED_TIME, usedTime);
        values.put(Columns.INDEX, getMaxIndex() + 1);
        getDB().insert(getTable(), values);
    }

    /**
     * The label numbers from the highest rowid, so a maximum of 5 gives "folder 6". A used time of
     * 0 sorts the folder below every folder stamped with a real clock time.
     */
    public void create() {
        String label = "folder " + (getMaxId() + 1);
        insert(label, 0);
    }

    /**
     * Rowid 1 is skipped entirely. For any other id, the folder row is deleted first and then
     * DBTimers removes the timers filed under that folder id.
     */
    public void delete(Context context, int folderId) {
        //history can't be deleted
        if (!isHistory(folderId)) {
            //delete from db
            getDB().delete(getTable(), Columns.ROW_ID + "=" + folderId);

            //delete timers
            DBTimers tableTimers = new DBTimers(context);
            tableTimers.deleteWithFolder(folderId);
        }
    }

    /**
     * Static, so callers can test for the history folder without building a table object, which
     * would run the DBAbstract constructor.
     */
    public static boolean isHistory(int folderId) {
        return folderId == 1;
    }


    /**
     * Reads the source folder's label and used time, inserts "<label> copy" with the same used
     * time, then has DBTimers copy the timers into the new folder.
     */
    public void copy(Context context, int folderId) {
        SQLiteDatabase db = getDB().getReadableDatabase();

        //get cursor
        String sql = "select * from " + getTable() + " where " + Columns.ROW_ID + "=" + folderId + ";";
        Cursor cursor = db.rawQuery(sql, null);
        cursor.moveToFirst();

        //insert folder
        String label = cursor.getString(cursor.getColumnIndex(Columns.LABEL)) + " copy";
        long usedTime = cursor.getLong(cursor.getColumnIndex(Columns.RECENTLY_USED_TIME));
        cursor.close();
        insert(label, usedTime);
        // Takes the new folder's id as the highest rowid, which relies on the row inserted just
        // above having received it.
        int toFolder = getMaxId();

        //insert timers
        DBTimers tableTimers = new DBTimers(context);
        tableTimers.copy(folderId, toFolder);

        // Closes the handle obtained at the start, after the timer copy has finished.
        db.close();
    }

    public ArrayList<Pair<Integer, String>> getFolderIdAndLabelPairsOrderByUsedTime() {
        String sql = "select " + Columns.ROW_ID + "," + Columns.LABEL + " from " + getTable() + " order by " + Columns.RECENTLY_USED_TIME + " desc;";
        return getDB().getIdAndLabelPairsSub(sql);
    }

    public ArrayList<Pair<Integer, String>> getFolderIdAndLabelPairsOrderByIndex() {
        String sql = "select " + Columns.ROW_ID + "," + Columns.LABEL + " from " + getTable() + " order by " + Columns.INDEX + " asc;";
        return getDB().getIdAndLabelPairsSub(sql);
    }

    public int getMaxId() {
        return getDB().getMaxValue(getTable(), Columns.ROW_ID);
    }

    private int getMaxIndex() {
        return getDB().getMaxValue(getTable(), Columns.INDEX);
    }


    @Override
    public String getTable() {
        return "folders";
    }

    @Override
    void insertInitialValue() {
        // Seeds five folders, with history first. The second entry gets time+1, so right after
        // seeding it is the most recently used folder and selectRecentlyUsedId returns it.
        long time = System.currentTimeMillis();
        insert(context.getString(R.string.history), time);
        insert(context.getString(R.string.second), time + 1);
        insert(context.getString(R.string.minute), time);
        insert(context.getString(R.string.hour), time);
        insert(context.getString(R.string.pomodoro), time);
    }

    @Override
    public String[] getAttributes() {
        // No id column is declared because rows use rowid. loop_num defaults to 1 because insert
        // never sets it.
        String[] attr = new String[]{
                Columns.INDEX + Columns.INTEGER,
                Columns.LABEL + Columns.TEXT,
                Columns.RECENTLY_USED_TIME + Columns.INTEGER,
                Columns.LOOP_NUM + Columns.INTEGER + " default 1 ",
        };
        return attr;
    }

    /**
     * Returns true when a row with this rowid exists, by counting the rows matched on rowid.
     */
    public boolean exist(int id) {
        int count;
        SQLiteDatabase db = getDB().getReadableDatabase();
        String sql = "select " + Columns.ROW_ID + " from " + getTable() + " where " + Columns.ROW_ID + "=" + id + ";";
        Cursor cursor = db.rawQuery(sql, null);
        count = cursor.getCount();
        cursor.close();
        return count != 0;
    }
}
