/*
 * Defines a table named "settings" with an empty attribute list and no seed rows. Constructing it
 * still runs DBAbstract's create-and-mark step.
 */
package com.valvirel.watasiha.multitimer.database;

import android.content.Context;

public class DBSettings extends DBAbstract {

    public final static String TABLE_NAME = "settings";

    public DBSettings(Context context) {
        super(context);
    }

    @Override
    public String getTable() {
        return TABLE_NAME;
    }

    @Override
    void insertInitialValue() {

    }

    @Override
    public String[] getAttributes() {
        String[] attr = new String[]{
        };
        return attr;
    }
}
