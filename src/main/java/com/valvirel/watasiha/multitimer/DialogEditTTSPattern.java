/*
 * Lets the user edit the label and pattern text of one stored text-to-speech pattern, chosen by
 * the id given at construction. show loads both fields from the DBTTSPatterns returned by
 * getPatternDB, and OK hands the id and the current field texts to the callback, which does any
 * saving. Subclasses can swap the layout and the data source by overriding getLayoutResourceId and
 * getPatternDB.
 */
package com.valvirel.watasiha.multitimer;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.valvirel.watasiha.multitimer.database.DBTTSPatterns;

public class DialogEditTTSPattern {
    private int patternId;
    protected Dialog dialog;

    public DialogEditTTSPattern(Context context, final int patternId, final OKButtonClicked okButtonClicked) {
        this.patternId = patternId;
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // getLayoutResourceId is called from inside this constructor, so an override runs before
        // any subclass fields are set and must not depend on them.
        dialog.setContentView(getLayoutResourceId());
        mUtil.setDialogWidth(dialog, 0.8);

        dialog.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                okButtonClicked.execute(DialogEditTTSPattern.this.patternId, getLabel(), getPattern());
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

    }

    protected DBTTSPatterns getPatternDB(Context context) {
        return new DBTTSPatterns(context);
    }

    public void show() {
        load();
        dialog.show();
    }

    private void load() {
        // Loading on each show makes the fields reflect the database rather than earlier unsaved
        // edits; e.g. id 2 gets a non-focusable label while id 3 stays editable.
        DBTTSPatterns ttsPatterns = getPatternDB(dialog.getContext());
        ((EditText) dialog.findViewById(R.id.label)).setText(ttsPatterns.getLabel(patternId));
        ((EditText) dialog.findViewById(R.id.pattern)).setText(ttsPatterns.getPattern(patternId));
        // if default, the label cannot be changed.
        if(patternId < 3){
            ((EditText) dialog.findViewById(R.id.label)).setFocusable(false);
        }
    }

    private String getLabel() {
        return ((EditText) dialog.findViewById(R.id.label)).getText().toString();
    }

    protected String getPattern() {
        return ((EditText) dialog.findViewById(R.id.pattern)).getText().toString();
    }

    protected int getLayoutResourceId(){
        return R.layout.dialog_edit_tts_pattern;
    }


    public interface OKButtonClicked {
        void execute(int patternId, String label, String pattern);
    }

}
