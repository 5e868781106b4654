/*
 * Stores vibration patterns in their own table using DBTTSPatterns' logic; pattern rows 1 and 2
 * cannot be deleted, and deleting another pattern points the timers that used it back to those
 * two.
 */
package com.valvirel.watasiha.multitimer.database;

import android.content.Context;

import com.valvirel.watasiha.multitimer.R;
import com.valvirel.watasiha.multitimer.mUtil;

public class DBVibPattern extends DBTTSPatterns{
    public DBVibPattern(Context context) {
        super(context);
    }

    @Override
    public String getTable() {
        return "vib_patterns";
    }

    @Override
    public void delete(int id) {
        if (id > 2){
            String whereClause = Columns.ROW_ID + "=" + id;
            getDB().delete(getTable(),whereClause);
            DBTimers timersDB = new DBTimers(context);
            timersDB.setVibPatternIdDefault(id);
        }
    }

    @Override
    void insertInitialValue() {
        String name1;
        String name2;
        if (mUtil.isSettingLanguageJapanese()){
            name1 = "デフォルト　終了";
            name2 = "デフォルト　繰り返し";
        }
        else{
            name1 = "default - ended";
            name2 = "default - repeat";
        }


        // Inserted in this order so that a fresh table gives the repeat pattern row id 1 and the
        // ended pattern row id 2, matching the timer defaults.
        insert(name2,"0,500,200,500,200");
        insert(name1,"0,250,100,250,100,2000,100");
        insert(context.getString(R.string.none),"0");
    }
}
