/*
 * Manages the tts_patterns table of read-out-loud patterns, each with a label and pattern text,
 * addressed by rowid. On a fresh table, seeding inserts the default repeat and ended patterns
 * first, so they get rowids 1 and 2, which delete refuses to remove. Deleting a pattern also
 * passes its id to DBTimers.setReadOutLoudPatternIdDefault so that timers referring to it are
 * updated. Creating and copying append rows whose labels derive from the highest rowid or from the
 * source label.
 */
package com.valvirel.watasiha.multitimer.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Pair;

import com.valvirel.watasiha.multitimer.R;
import com.valvirel.watasiha.multitimer.Translator;
import com.valvirel.watasiha.multitimer.mUtil;

import java.util.ArrayList;

public class DBTTSPatterns extends DBAbstract {

    public DBTTSPatterns(Context context) {
        super(context);
    }

    /**
     * A blank label is replaced by "PATTERN" plus the id (id 4 gives "PATTERN4"). The pattern text
     * is stored exactly as given.
     */
    public void update(int id, String label, String pattern) {
        String where = Columns.ROW_ID + "=" + id;
        ContentValues values = new ContentValues();
        values.put(Columns.LABEL, label.trim().equals("") ? Columns.PATTERN + id : label);
        values.put(Columns.PATTERN, pattern);

        //update db
        getDB().update(getTable(), where, values);
    }

    /**
     * Updates only the label and returns the value actually stored, including the fallback.
     */
    public String update(int id, String label) {
        String where = Columns.ROW_ID + "=" + id;
        ContentValues values = new ContentValues();
        String labelNew = label.trim().equals("") ? Columns.PATTERN + id : label;
        values.put(Columns.LABEL, labelNew);

        //update db
        getDB().update(getTable(), where, values);

        return labelNew;
    }

    /**
     * Lists the newest patterns first by ordering on rowid descending.
     */
    public ArrayList<Pair<Integer, String>> getIdAndLabelPairs() {
        String sql = "select " + Columns.ROW_ID + "," + Columns.LABEL + " from " + getTable() + " order by " + Columns.ROW_ID + " desc;";
        return getDB().getIdAndLabelPairsSub(sql);
    }

    public String getLabel(int id) {
        return getDB().selectString(getTable(), Columns.LABEL, Columns.ROW_ID + "=" + id);
    }

    public String getPattern(int id) {
        return getDB().selectString(getTable(), Columns.PATTERN, Columns.ROW_ID + "=" + id);
    }

    protected void insert(String name, String pattern) {
        ContentValues values = new ContentValues();

        values.put(Columns.LABEL, name);
        values.put(Columns.PATTERN, pattern);
        getDB().insert(getTable(), values);
    }

    /**
     * Creates an empty pattern named from the highest rowid plus one, so a maximum of 5 gives
     * "PATTERN6".
     */
    public void create() {
        String label = Columns.PATTERN + (getMaxId() + 1);
        insert(label, "");
    }

    public void delete(int id) {
        // Ids 1 and 2 are the default repeat and ended patterns on a fresh table and are never
        // deleted. Id 3 and above can be deleted.
        if (id > 2) {
            //delete pattern from db
            getDB().delete(getTable(), Columns.ROW_ID + "=" + id);

            //set pattern to default in timers
            new DBTimers(context).setReadOutLoudPatternIdDefault(id);
        }
    }

    /**
     * Duplicates a pattern as "<label> copy" with the same pattern text. It does not touch any
     * timers.
     */
    public void copy(int id) {
        //get cursor
        String sql = "select * from " + getTable() + " where " + Columns.ROW_ID + "=" + id + ";";
        Cursor cursor = getDB().getReadableDatabase().rawQuery(sql, null);
        cursor.moveToFirst();

        //insert copy
        String label = cursor.getString(cursor.getColumnIndex(Columns.LABEL)) + " copy";
        String pattern = cursor.getString(cursor.getColumnIndex(Columns.PATTERN));
        cursor.close();
        insert(label, pattern);
    }

    private int getMaxId() {
        return getDB().getMaxValue(getTable(), Columns.ROW_ID);
    }

    @Override
    public String getTable() {
        return "tts_patterns";
    }

    @Override
    void insertInitialValue() {
        String repeat;
        String ended;

        // The default labels depend on the language setting only at seeding time, because
        // insertInitialValue runs only when the table is first created.
        if (mUtil.isSettingLanguageJapanese()) {
            ended = "デフォルト　終了";
            repeat = "デフォルト　繰り返し";
        } else {
            ended = "default - ended";
            repeat = "default - repeat";
        }
        Translator trans = new Translator();
        // The insert order sets the rowids: repeat gets 1 and ended gets 2, which matches the id >
        // 2 guard in delete.
        insert(repeat, trans.getDefaultRepeatPattern());
        insert(ended, trans.getDefaultEndedPattern());
        insert(context.getString(R.string.none), "");
        // These two rows store the literal pattern strings "#et" and "#ct" under the elapsed-time
        // and current-time labels.
        insert(context.getString(R.string.elapsed_time), "#et");
        insert(context.getString(R.string.current_time), "#ct");
    }

    @Override
    public String[] getAttributes() {
        String[] attr = new String[]{
                Columns.LABEL + Columns.TEXT,
                Columns.PATTERN + Columns.TEXT,
        };
        return attr;
    }

    /**
     * Returns true when a row with this rowid exists.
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
