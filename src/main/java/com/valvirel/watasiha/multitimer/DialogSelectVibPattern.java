/*
 * Reuses the pattern picker for vibration patterns by swapping in a DBVibPattern store and opening
 * DialogEditVibPattern for edits. Listing, create, copy, delete and selection come unchanged from
 * DialogSelectTTSPattern.
 */
package com.valvirel.watasiha.multitimer;

import android.content.Context;
import android.widget.TextView;

import com.valvirel.watasiha.multitimer.database.DBTTSPatterns;
import com.valvirel.watasiha.multitimer.database.DBVibPattern;

public class DialogSelectVibPattern extends DialogSelectTTSPattern {

    public DialogSelectVibPattern(Context context, int titleId, CallBack callback) {
        super(context, titleId, callback);
    }

    @Override
    public DBTTSPatterns getPatternDB(Context context) {
        return new DBVibPattern(context);
    }

    @Override
    protected void showEditingDialog(Context context, int id, final TextView labelView) {
        // Edits go through the superclass update, so the row label and the store change just as
        // they do for speech patterns.
        new DialogEditVibPattern(context, id, new DialogEditTTSPattern.OKButtonClicked() {
            @Override
            public void execute(int id, String label, String pattern) {
                update(labelView, id, label, pattern);
            }
        }).show();
    }

}
