/*
 * Reads and writes timer rows in the timers table, where each row belongs to a folder and holds a
 * 0-based position in it; deleting and moving adjust those positions so they stay contiguous. The
 * two setValues methods translate between TimerValues objects and table columns for single-row
 * inserts, selects and full updates. One row, with folder id -100, holds the default timer, and
 * updateAll and getCountExceptDefaultTimer skip it. The history view is built from recent-use
 * timestamps rather than folder membership. executeIfRoomExist checks a limit of 100 timers per
 * folder.
 */
package com.valvirel.watasiha.multitimer.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Pair;
import android.widget.Toast;

import com.valvirel.watasiha.multitimer.R;
import com.valvirel.watasiha.multitimer.Timer.TimerValues;
import com.valvirel.watasiha.multitimer.mUtil;

import java.util.ArrayList;

public class DBTimers extends DBAbstract{
    /**
     * Upper bound on timers per folder; numberOfRoom subtracts the current count from it.
     */
    private final int LimitCountInOneFolder = 100;
    /**
     * Folder id of the default-timer row that insertInitialValue inserts first; updateDefault and
     * selectDefault find that row by it.
     */
    private final int folderIdOfDefaultTimer = -100;

    public DBTimers(Context context) {
        super(context);
    }

    /**
     * Overwrites the default-timer row from values; setValues holds no folder id, so the row stays
     * in folder -100.
     */
    public void updateDefault(TimerValues values){
        ContentValues contentValues = setValues(values);
        myDatabase.getInstance(context).update(getTable(),Columns.FOLDER_ID + "=" + folderIdOfDefaultTimer,contentValues);
    }

    /**
     * The row id is selected explicitly beside * so setValues can read it. If no row matches, the
     * fresh instance from TimerValues.getInstance comes back unfilled; with several matches, the
     * last one wins.
     */
    public TimerValues selectDefault(){
        String query = "select * ," + Columns.ROW_ID + " from " + getTable() + " where " + Columns.FOLDER_ID + "=" + folderIdOfDefaultTimer + ";";
        Cursor c = getDB().getReadableDatabase().rawQuery(query,null);

        TimerValues timerValues = TimerValues.getInstance();
        while (c.moveToNext()){
            setValues(timerValues,c);
        }
        c.close();
        return timerValues;
    }

    /**
     * Writes the fields of values to the row with its id; folder and recent-use time are not in
     * the ContentValues, so they keep their stored values.
     */
    public void update(TimerValues values){
        String whereClause = Columns.ROW_ID + "=" + values.getId();
        ContentValues contentValues = setValues(values);
        myDatabase.getInstance(context).update(getTable(),whereClause,contentValues);
    }

    /**
     * Sets each listed timer's index in one statement: for ids 7 and 9 with indexes 0 and 1 it
     * builds update timers set INDEX = case ROW_ID when 7 then 0 when 9 then 1 end where ROW_ID IN
     * (7,9);. The IN filter is needed because a CASE without ELSE yields NULL, which would clear
     * the index of every unlisted row.
     */
    public void updateIndexs(ArrayList<TimerValues> timerValuesList){
        // An empty list would leave no WHEN branch and an empty IN list, so nothing is run.
        if (timerValuesList == null || timerValuesList.size() == 0){
            return;
        }
        StringBuilder query = new StringBuilder();
        query.append("update ");
        query.append(getTable());
        query.append(" set ");
        query.append(Columns.INDEX);
        query.append(" = case ");
        query.append(Columns.ROW_ID);
        for (TimerValues values : timerValuesList){
            query.append(" when ");
            query.append(values.getId());
            query.append(" then ");
            query.append(values.getIndex());
        }
        query.append(" end ");
        StringBuilder IN = new StringBuilder();
        IN.append(" where ");
        IN.append(Columns.ROW_ID);
        IN.append(" IN ");
        IN.append("(");
        for (TimerValues values : timerValuesList){
            IN.append(values.getId());
            IN.append(",");
        }
        // Drops the comma after the last id, turning "(7,9," into "(7,9".
        IN.delete(IN.length() - 1,IN.length());
        IN.append(");");
        SQLiteDatabase sqLiteDatabase = getDB().getWritableDatabase();
        sqLiteDatabase.execSQL(query.toString() + IN.toString());
        sqLiteDatabase.close();
    }

    /**
     * Same CASE update as updateIndexs, with each pair giving the row id first and the new index
     * second; the list needs at least one pair, as nothing here checks for an empty one.
     */
    public void updateIndexsByPair(ArrayList<Pair<Integer,Integer>> pairList){
        StringBuilder query = new StringBuilder();
        query.append("update ");
        query.append(getTable());
        query.append(" set ");
        query.append(Columns.INDEX);
        query.append(" = case ");
        query.append(Columns.ROW_ID);
        for (Pair<Integer,Integer> pair : pairList){
            query.append(" when ");
            query.append(pair.first);
            query.append(" then ");
            query.append(pair.second);
        }
        query.append(" end ");
        StringBuilder IN = new StringBuilder();
        IN.append(" where ");
        IN.append(Columns.ROW_ID);
        IN.append(" IN ");
        IN.append("(");
        for (Pair<Integer,Integer> pair : pairList){
            IN.append(pair.first);
            IN.append(",");
        }
        IN.delete(IN.length() - 1,IN.length());
        IN.append(");");
        SQLiteDatabase sqLiteDatabase = getDB().getWritableDatabase();
        sqLiteDatabase.execSQL(query.toString() + IN.toString());
        sqLiteDatabase.close();
    }

    /**
     * Stamps the timer with the current time in milliseconds; a value above 0 is what puts it in
     * the history list of selectInsideFolder.
     */
    public void updateRecentlyUsedTime(int id){
        String whereClause = Columns.ROW_ID + "=" + id;
        ContentValues contentValues = new ContentValues();
        contentValues.put(Columns.RECENTLY_USED_TIME,System.currentTimeMillis());
        myDatabase.getInstance(context).update(getTable(),whereClause,contentValues);
    }

    /**
     * Resets every row's timestamp to 0, the default timer included, which leaves the history list
     * empty.
     */
    public void updateRecentlyUsedTimeAll0(){
        ContentValues contentValues = new ContentValues();
        contentValues.put(Columns.RECENTLY_USED_TIME,0);
        myDatabase.getInstance(context).update(getTable(),null,contentValues);
    }

    /**
     * Applies contentValues to every row whose id is in idList, joined with or. For ids 3 and 5
     * the builder holds "ROW_ID=3 or ROW_ID=5 or "; deleting from length-4 to length-1 removes the
     * last " or" and leaves a trailing space, which SQL ignores.
     */
    public void update(ContentValues contentValues,ArrayList<Integer> idList){
        StringBuilder nId = new StringBuilder();

        for (Integer _id:idList){

            nId.append(Columns.ROW_ID);
            nId.append("=");
            nId.append(_id);
            nId.append(" or ");

        }
        nId.delete(nId.length()-4,nId.length()-1);

        String whereClause = nId.toString();
        myDatabase.getInstance(context).update(getTable(),whereClause,contentValues);
    }

    /**
     * Applies the same values to every timer except the default-timer row.
     */
    public void updateAll(ContentValues contentValues){
        myDatabase.getInstance(context).update(getTable()," not " + Columns.FOLDER_ID + "=" + folderIdOfDefaultTimer,contentValues);
    }

    /**
     * Timers that referenced the removed pattern id fall back to pattern 1 for repeating and
     * pattern 2 for ended, one statement per column.
     */
    public void setReadOutLoudPatternIdDefault(int id){
        String query1 = "update " + getTable()
                + " set " + Columns.READ_OUT_LOUD_PATTERN_ID_FOR_REPEATING + "=" + 1 + " where " + Columns.READ_OUT_LOUD_PATTERN_ID_FOR_REPEATING + "=" + id + ";";

        String query2 = "update " + getTable()
                + " set " + Columns.READ_OUT_LOUD_PATTERN_ID_FOR_ENDED + "=" + 2 + " where " + Columns.READ_OUT_LOUD_PATTERN_ID_FOR_ENDED + "=" + id + ";";
        SQLiteDatabase db = getDB().getWritableDatabase();
        db.execSQL(query1);
        db.execSQL(query2);
    }

    /**
     * Vibration counterpart of setReadOutLoudPatternIdDefault, called from DBVibPattern.delete; 1
     * and 2 match the column defaults declared in getAttributes.
     */
    public void setVibPatternIdDefault(int id){
        String query1 = "update " + getTable()
                + " set " + Columns.VIB_PATTERN_ID_FOR_REPEATING + "=" + 1 + " where " + Columns.VIB_PATTERN_ID_FOR_REPEATING + "=" + id + ";";

        String query2 = "update " + getTable()
                + " set " + Columns.VIB_PATTERN_ID_FOR_ENDED + "=" + 2 + " where " + Columns.VIB_PATTERN_ID_FOR_ENDED + "=" + id + ";";
        SQLiteDatabase db = getDB().getWritableDatabase();
        db.execSQL(query1);
        db.execSQL(query2);
    }

    /**
     * Removes every timer of a folder; no index shifting is needed since the whole folder goes.
     */
    public void deleteWithFolder(int folderId){
        String whereClause = Columns.FOLDER_ID + "=" + folderId;
        getDB().delete(getTable(),whereClause);
    }

    /**
     * Deletes one timer and closes the gap it leaves: with indexes 0 to 4 and index 2 removed,
     * rows 3 and 4 become 2 and 3. folderId has to be the timer's own folder for the shift to
     * reach the right rows.
     */
    public void delete(int folderId,TimerValues timerValues){
        String whereClause = Columns.ROW_ID + "=" + timerValues.getId();
        getDB().delete(getTable(),whereClause);
        SQLiteDatabase db = getDB().getWritableDatabase();
        String query = "update " + getTable()
                + " set " + Columns.INDEX + "=" + Columns.INDEX + "-1"
                + " where " + Columns.FOLDER_ID + "=" + folderId
                + " and " + Columns.INDEX + ">" + timerValues.getIndex() + ";";
        db.execSQL(query);
        db.close();
    }


    // もうすでにindexは修正されている
    public void delete(ArrayList<Integer> idList,ArrayList<TimerValues> timerList){
        // Deletes the listed rows with the same or-joined clause as update(ContentValues, idList),
        // then stores the indexes held in timerList for the timers that remain.
        StringBuilder whereClause = new StringBuilder();
        for (Integer id : idList) {
            whereClause.append(Columns.ROW_ID);
            whereClause.append("=");
            whereClause.append(id);
            whereClause.append(" or ");
        }
        whereClause.delete(whereClause.length() - 4,whereClause.length() - 1);
        getDB().delete(getTable(),whereClause.toString());
        updateIndexs(timerList);
    }


    /**
     * Appends one timer to another folder and closes the gap in the source folder. The count is
     * taken before the update, so a target with 4 timers gives the moved one index 4.
     */
    public void move(int fromFolderId,int toFolderId,TimerValues timerValue){
        // 移動先にすでにあったアイテム数を取得
        int indexCount = getCount(toFolderId);
        SQLiteDatabase db = getDB().getWritableDatabase();
        String query = "update " + getTable()
                + " set " + Columns.FOLDER_ID + "=" + toFolderId + "," + Columns.INDEX + "=" + indexCount
                + " where " + Columns.ROW_ID + "=" + timerValue.getId() + ";";
        db.execSQL(query);

        // fromIndexの修正。
        query = "update " + getTable()
                + " set " + Columns.INDEX + "=" + Columns.INDEX + "-1"
                + " where " + Columns.FOLDER_ID + "=" + fromFolderId + " and " + Columns.INDEX + ">" + timerValue.getIndex() + ";";
        // Shifts source-folder rows above the old index down by one, as delete does; the moved row
        // already carries toFolderId, so it is not touched.
        db.execSQL(query);
        db.close();
    }


    /**
     * Appends several timers to toFolderId in idList order: with 4 timers already there and ids
     * [8, 3], timer 8 gets index 4 and timer 3 gets index 5. Folder ids change first; timerList
     * then supplies the renumbered indexes of the timers left behind, and the pair list sets the
     * moved ones last.
     */
    public void move(int toFolderId,ArrayList<Integer> idList,ArrayList<TimerValues> timerList){
        // 移動先にすでにあったアイテム数を取得
        int indexCount = getCount(toFolderId);
        StringBuilder whereClause = new StringBuilder();
        for (Integer id : idList){
            whereClause.append(Columns.ROW_ID);
            whereClause.append("=");
            whereClause.append(id);
            whereClause.append(" or ");
        }
        // Strips the final " or" as in update(ContentValues, idList).
        whereClause.delete(whereClause.length() - 4,whereClause.length() - 1);

        ContentValues contentValues = new ContentValues();
        contentValues.put(Columns.FOLDER_ID,toFolderId);
        getDB().update(getTable(),whereClause.toString(),contentValues);

        ArrayList<Pair<Integer,Integer>> pairList = new ArrayList<>();
        for (int i = 0; i < idList.size(); i++){
            pairList.add(new Pair<>(idList.get(i),indexCount + i));
        }

        updateIndexs(timerList);
        updateIndexsByPair(pairList);
    }

    /**
     * Inserts a copy of each timer that selectInsideFolder returns for fromFolderId, keeping its
     * index; each insert gives the copy a new id.
     */
    public void copy(int fromFolderId,int toFolderId){
        ArrayList<TimerValues> timerValuesList = selectInsideFolder(fromFolderId);
        for (TimerValues values : timerValuesList){
            insert(toFolderId,values);
        }
    }

    /**
     * Duplicates one timer at the end of toFolderId; insert writes the new row's id into the
     * returned object, so it describes the copy, not the source.
     */
    public TimerValues copyToFolder(int timerId,int toFolderId){
        TimerValues timerValues = select(timerId);
        timerValues.setIndex(getCount(toFolderId));
        insert(toFolderId,timerValues);
        return timerValues;
    }

    /**
     * Counts a folder's rows by running the query and reading the cursor size.
     */
    private int getCount(int folderId) {
        int count;
        String query = "select * from " + getTable() + " where " + Columns.FOLDER_ID + "=" + folderId + ";";
        Cursor cursor = getDB().getReadableDatabase().rawQuery(query,null);
        count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Counts all timers except the default-timer row.
     */
    public int getCountExceptDefaultTimer() {
        int count;
        String query = "select " + Columns.ROW_ID + " from " + getTable() + " where not " + Columns.FOLDER_ID + "=" + folderIdOfDefaultTimer + ";";
        Cursor cursor = getDB().getReadableDatabase().rawQuery(query,null);
        count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * The history folder shows up to 50 timers from any folder with a nonzero recent-use time,
     * newest first; every other folder returns its own timers ordered by index.
     */
    public ArrayList<TimerValues> selectInsideFolder(int folderId) {
        String query;
        if (DBFolders.isHistory(folderId)){
            query = "select * ," + Columns.ROW_ID + " from " + getTable() + " where " + Columns.RECENTLY_USED_TIME + " > 0 " + " order by " + Columns.RECENTLY_USED_TIME + " desc limit 50";
        }
        else {
            query = "select * ," + Columns.ROW_ID + " from " + getTable() + " where " + Columns.FOLDER_ID + "=" + folderId + " order by " + Columns.INDEX + " asc;";
        }
        Cursor cursor = getDB().getReadableDatabase().rawQuery(query,null);

        ArrayList<TimerValues> timerList = new ArrayList<>();

        while (cursor.moveToNext()){
            TimerValues timerValues = TimerValues.getInstance();
            setValues(timerValues,cursor);
            timerList.add(timerValues);
        }
        cursor.close();
        return timerList;
    }


    /**
     * Loads one timer by row id; an unknown id yields an unfilled instance.
     */
    private TimerValues select(int timerId){
        String query = "select * ," + Columns.ROW_ID + " from " + getTable() + " where " + Columns.ROW_ID + "=" + timerId + ";";
        Cursor cursor = getDB().getReadableDatabase().rawQuery(query,null);

        TimerValues timerValues = TimerValues.getInstance();

        while (cursor.moveToNext()){
            setValues(timerValues,cursor);
        }
        cursor.close();
        return timerValues;
    }


    /**
     * Maps a TimerValues to columns for insert and update. Folder id and recent-use time are left
     * out, so insert adds the folder itself and updates never move a timer or change its history
     * time. Colors are stored as strings via mUtil.toStringColor.
     */
    private ContentValues setValues(TimerValues timerValues){
        ContentValues contentValues = new ContentValues();
        contentValues.put(Columns.INDEX,timerValues.getIndex());
        contentValues.put(Columns.LABEL,timerValues.getName());
        contentValues.put(Columns.DURATION,timerValues.getDuration_ms());
        contentValues.put(Columns.LOOP_NUM,timerValues.getLoopNum());
        contentValues.put(Columns.BGCOLOR,mUtil.toStringColor(timerValues.getBgColor()));
        contentValues.put(Columns.TEXT_COLOR,mUtil.toStringColor(timerValues.getTextColor()));
        contentValues.put(Columns.RINGTONE_URI_STRING,timerValues.getRingtoneUriString());
        contentValues.put(Columns.VIB_PATTERN_ID_FOR_ENDED,timerValues.getVibPatternIdForEnded());
        contentValues.put(Columns.VIB_PATTERN_ID_FOR_REPEATING,timerValues.getVibPatternIdForRepeating());
        contentValues.put(Columns.READ_OUT_LOUD_PATTERN_ID_FOR_ENDED,timerValues.getReadOutLoudPatternIdForEnded());
        contentValues.put(Columns.READ_OUT_LOUD_PATTERN_ID_FOR_REPEATING,timerValues.getReadOutLoudPatternIdForRepeating());
        contentValues.put(Columns.MEMO,timerValues.getMemo());
        contentValues.put(Columns.ALARM_DURATION_FOR_REPEATING,timerValues.getAlarmDurationForRepeating());
        contentValues.put(Columns.ALARM_DURATION_FOR_ENDED,timerValues.getAlarmDurationForEnded());
        return contentValues;
    }

    /**
     * Fills timerValues from the cursor's current row, id included; the query has to return the
     * row-id column, which is why the selects here list it beside *.
     */
    private void setValues(TimerValues timerValues, Cursor cursor) {
        timerValues.setId(cursor.getInt(cursor.getColumnIndex(Columns.ROW_ID)));
        timerValues.setIndex(cursor.getInt(cursor.getColumnIndex(Columns.INDEX)));
        timerValues.setName(cursor.getString(cursor.getColumnIndex(Columns.LABEL)));
        timerValues.setDuration_ms(cursor.getLong(cursor.getColumnIndex(Columns.DURATION)));
        timerValues.setLoopNum(cursor.getInt(cursor.getColumnIndex(Columns.LOOP_NUM)));
        timerValues.setBgColor(cursor.getString(cursor.getColumnIndex(Columns.BGCOLOR)));
        timerValues.setTextColor(cursor.getString(cursor.getColumnIndex(Columns.TEXT_COLOR)));
        timerValues.setRingtoneUriString(cursor.getString(cursor.getColumnIndex(Columns.RINGTONE_URI_STRING)));
        timerValues.setVibPatternIdForEnded(cursor.getInt(cursor.getColumnIndex(Columns.VIB_PATTERN_ID_FOR_ENDED)));
        timerValues.setVibPatternIdForRepeating(cursor.getInt(cursor.getColumnIndex(Columns.VIB_PATTERN_ID_FOR_REPEATING)));
        timerValues.setReadOutLoudPatternIdForEnded(cursor.getInt(cursor.getColumnIndex(Columns.READ_OUT_LOUD_PATTERN_ID_FOR_ENDED)));
        timerValues.setReadOutLoudPatternIdForRepeating(cursor.getInt(cursor.getColumnIndex(Columns.READ_OUT_LOUD_PATTERN_ID_FOR_REPEATING)));
        timerValues.setMemo(cursor.getString(cursor.getColumnIndex(Columns.MEMO)));
        timerValues.setAlarmDurationForRepeating(cursor.getString(cursor.getColumnIndex(Columns.ALARM_DURATION_FOR_REPEATING)));
        timerValues.setAlarmDurationForEnded(cursor.getString(cursor.getColumnIndex(Columns.ALARM_DURATION_FOR_ENDED)));
    }

    @Override
    public String[] getAttributes() {
        // Column definitions for table creation. The vibration defaults 1 and 2 match the ids that
        // setVibPatternIdDefault restores, and recent-use time starts at 0 so new timers stay out
        // of history.
        String[] attributes = {Columns.FOLDER_ID + Columns.INTEGER,
                Columns.INDEX + Columns.INTEGER,
                Columns.LABEL + Columns.TEXT,
                Columns.DURATION + Columns.INTEGER,
                Columns.LOOP_NUM + Columns.INTEGER,
                Columns.BGCOLOR + Columns.TEXT,
                Columns.TEXT_COLOR + Columns.TEXT,
                Columns.RINGTONE_URI_STRING + Columns.TEXT,
                Columns.VIB_PATTERN_ID_FOR_REPEATING + Columns.INTEGER + " default 1 ",
                Columns.VIB_PATTERN_ID_FOR_ENDED + Columns.INTEGER + " default 2 ",
                Columns.READ_OUT_LOUD_PATTERN_ID_FOR_ENDED + Columns.INTEGER,
                Columns.READ_OUT_LOUD_PATTERN_ID_FOR_REPEATING + Columns.INTEGER,
                Columns.MEMO + Columns.TEXT + " default ''",
                Columns.ALARM_DURATION_FOR_ENDED + Columns.TEXT + " default 'n3'",
                Columns.ALARM_DURATION_FOR_REPEATING + Columns.TEXT + " default 'n1'",
                Columns.RECENTLY_USED_TIME + Columns.INTEGER + " default 0 "
        };
        return attributes;
    }

    /**
     * Seeds a new table: first the default-timer row, then presets in folders 2 (5 s to 50 s), 3
     * (1 to 10 min), 4 (1 to 9 h) and 5. One TimerValues object is reused, so every preset shares
     * the other fields of the fresh instance.
     */
    @Override
    void insertInitialValue() {
        TimerValues timerValues = TimerValues.getInstance();
        // insert default Timer
        insert(folderIdOfDefaultTimer,timerValues);


        for (int i = 0; i < 10; i++){

            timerValues.setIndex(i);
            timerValues.setName((5*(i+1)) + context.getString(R.string.second));
            // For i = 9 this gives 50 × 1000 = 50,000 ms.
            timerValues.setDuration_ms((5*(i+1)) * 1000);

            insert(2,timerValues);
        }
        for (int i = 0; i < 10; i++){

            timerValues.setIndex(i);
            timerValues.setName((i+1) + context.getString(R.string.minute));
            timerValues.setDuration_ms((i+1) * 60 * 1000);

            insert(3,timerValues);
        }
        for (int i = 0; i < 9; i++){

            timerValues.setIndex(i);
            timerValues.setName((i+1) + context.getString(R.string.hour));
            // For i = 8 this is 9 × 3600 × 1000 = 32,400,000 ms, which still fits the int
            // arithmetic.
            timerValues.setDuration_ms((i+1) * 3600 * 1000);

            insert(4,timerValues);
        }

        // Six alternating steps: i = 0, 2 and 4 give work1 to work3 at 1,500,000 ms (25 min); i =
        // 1 and 3 give break1 and break2 at 300,000 ms (5 min); i = 5 is renamed long break at
        // 1,800,000 ms (30 min).
        for (int i = 0; i < 6; i++){
            timerValues.setIndex(i);
            if (i%2 == 0){
                timerValues.setName("work" + (i+2)/2);
                timerValues.setDuration_ms(1500000);
            }
            else {
                timerValues.setName("break" + (i+1)/2);
                timerValues.setDuration_ms(300000);
                if (i == 5){
                    timerValues.setName("long break");
                    timerValues.setDuration_ms(1800000);
                }
            }

            insert(5,timerValues);
        }
    }

    /**
     * Fills an empty ringtone, inserts the row into folderId, then writes the highest row id back
     * into timerValues as the new row's id; copyToFolder relies on that id.
     */
    public void insert(int folderId,TimerValues timerValues){
        setRingtoneUriString(timerValues);
        ContentValues contentValues = setValues(timerValues);
        contentValues.put(Columns.FOLDER_ID,folderId);
        myDatabase.getInstance(context).insert(getTable(),contentValues);
        timerValues.setId(getMaxId());
    }

    /**
     * Replaces an empty ringtone string with the one from mUtil.getRingtoneDefaultUriString.
     */
    private void setRingtoneUriString(TimerValues timerValues) {
        if (timerValues.getRingtoneUriString().equals("")){
            timerValues.setRingtoneUriString(mUtil.getRingtoneDefaultUriString(context));
        }
    }

    private int getMaxId() {
        return getDB().getMaxValue(getTable(),Columns.ROW_ID);
    }


    /**
     * Free slots left: a folder with 97 timers has 3.
     */
    public int numberOfRoom(int folderId){
        return LimitCountInOneFolder - getCount(folderId);
    }

    /**
     * Runs callback only while the folder is below the limit; otherwise it shows a short toast
     * naming the limit of 100.
     */
    public void executeIfRoomExist(int folderId,Callback callback){
        if (numberOfRoom(folderId) > 0){
            callback.executeIfLessThanLimit();
        }
        else {
            Toast.makeText(context, context.getString(R.string.reaching_upper_limit,LimitCountInOneFolder), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public String getTable() {
        return "timers";
    }

    /**
     * Action that executeIfRoomExist runs once it finds room in the folder.
     */
    public interface Callback{
        void executeIfLessThanLimit();
    }

}
