/*
 * SQLite column names and type suffixes that the table classes join into schema definitions and
 * SQL strings. Rows are addressed through SQLite's implicit rowid, so no table declares its own
 * key column.
 */
package com.valvirel.watasiha.multitimer.database;

//Sqlite - table columns
public class Columns {
    public final static String ALARM_DURATION_FOR_REPEATING = "alarm_duration_for_repeating";
    public final static String ALARM_DURATION_FOR_ENDED = "alarm_duration_for_ended";
    public final static String VIB_PATTERN_ID_FOR_ENDED = "vib_pattern_id_for_ended";
    public final static String VIB_PATTERN_ID_FOR_REPEATING = "vib_pattern_id_for_repeating";
    public final static String READ_OUT_LOUD_PATTERN_ID_FOR_ENDED = "read_out_loud_pattern_id_for_ended";
    public final static String READ_OUT_LOUD_PATTERN_ID_FOR_REPEATING = "read_out_loud_pattern_id_for_repeating";
    public final static String LOOP_NUM = "loop_num";
    public final static String RINGTONE_URI_STRING = "ringtone_uri_string";
    static final String ID = "id";
    /**
     * The label column is actually named "name", so raw SQL built from this constant refers to a
     * column called name.
     */
    static final String LABEL = "name";
    public final static String BGCOLOR = "bgcolor";
    public final static String TEXT_COLOR = "text_color";
    public final static String MEMO = "memo";
    static final String FOLDER_ID = "folder_id";
    static final String DURATION = "duration";
    /**
     * Type suffixes start with a space so that appending one to a column name gives a definition
     * such as "idx integer".
     */
    static final String INTEGER = " integer";
    static final String TEXT = " text";
    static final String INDEX = "idx";
    static final String RECENTLY_USED_TIME = "recently_used_time";
    static final String PATTERN = "PATTERN";
    static final String ROW_ID = "rowid";
}
