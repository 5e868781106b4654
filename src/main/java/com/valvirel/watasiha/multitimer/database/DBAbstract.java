/*
 * Base for the table classes. The constructor asks the shared myDatabase instance to create the
 * subclass's table from getTable and getAttributes. When myDatabase does not report that class's
 * table as existing, the constructor seeds it with insertInitialValue and then records it with
 * tableCreated. Both calls use getClass(), so each subclass is tracked separately. Subclasses then
 * reach the database through getDB.
 */
package com.valvirel.watasiha.multitimer.database;

import android.content.Context;
import android.database.Cursor;

public abstract class DBAbstract {

    protected Context context;

    /**
     * The constructor calls overridable methods, so getTable, getAttributes and insertInitialValue
     * run before any subclass field is initialised. The shown overrides use only literals and the
     * context assigned here, and the context must be set first.
     */
    DBAbstract(Context context) {
        this.context = context;
        createTable();
        if (!getDB().tableExist(getClass())) {
            insertInitialValue();
            getDB().tableCreated(getClass());
        }
    }

    abstract String getTable();

    abstract String[] getAttributes();

    abstract void insertInitialValue();

    private void createTable() {
        myDatabase.getInstance(context).createTable(getTable(), getAttributes());
    }

    protected myDatabase getDB() {
        return myDatabase.getInstance(context);
    }

    /**
     * Dumps every row, with rowid appended, as "column = value" lines, and separates rows with
     * blank lines. Integer-typed cells are read with getInt and all other cells with getString.
     */
    public String test() {
        StringBuilder sb = new StringBuilder();
        String sql = "select * ," + Columns.ROW_ID + " from " + getTable() + ";";
        Cursor c1 = getDB().getReadableDatabase().rawQuery(sql, null);

        String[] attr = c1.getColumnNames();
        while (c1.moveToNext()) {
            for (int i = 0; i < attr.length; i++) {
                if (c1.getType(c1.getColumnIndex(attr[i])) == Cursor.FIELD_TYPE_INTEGER) {
                    sb.append(attr[i] + " = " + c1.getInt(c1.getColumnIndex(attr[i])));
                } else {
                    sb.append(attr[i] + " = " + c1.getString(c1.getColumnIndex(attr[i])));
                }
                sb.append("\n");
            }
            sb.append("\n\n");
        }
        c1.close();
        return sb.toString();
    }
}
