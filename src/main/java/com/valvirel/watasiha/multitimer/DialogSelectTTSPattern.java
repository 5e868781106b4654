/*
 * Lists stored speech patterns as labelled rows and lets the user pick, create, copy, delete or
 * edit them. show opens the store through getPatternDB, and loadAll rebuilds every row from it.
 * Create, copy and delete change the store and then reload the list, while editing rewrites the
 * store and only that row's label. Selection and deletion are reported through CallBack.
 * getPatternDB and showEditingDialog are the hooks a subclass overrides to use another store and
 * editor.
 */
package com.valvirel.watasiha.multitimer;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.valvirel.watasiha.multitimer.database.DBTTSPatterns;

import java.util.ArrayList;

public class DialogSelectTTSPattern {

    private Dialog dialog;
    private Context context;
    private DBTTSPatterns dbttsPatterns;
    private CallBack callBack;

    public DialogSelectTTSPattern(Context context, int titleId, CallBack callback) {
        this.context = context;
        callBack = callback;
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_select_tts_pattern);
        TextView title = dialog.findViewById(R.id.title);
        title.setText(titleId);
        dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.create).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Relies on dbttsPatterns, which show assigns. The list is rebuilt so the new
                // pattern appears.
                dbttsPatterns.create();
                loadAll();
            }
        });
    }

    interface CallBack {
        void onSelect(int id, String label);
        void onDelete(int id);
    }

    public void show() {
        // Each show makes a new store object through the overridable hook.
        dbttsPatterns = getPatternDB(context);
        loadAll();
        dialog.show();
    }

    protected DBTTSPatterns getPatternDB(Context context) {
        return new DBTTSPatterns(context);
    }

    private void loadAll() {
        ArrayList<Pair<Integer, String>> patterns = dbttsPatterns.getIdAndLabelPairs();
        LinearLayout patternsView = dialog.findViewById(R.id.lists);
        // Removes the previous rows so that a reload after create, copy or delete does not
        // duplicate entries.
        patternsView.removeAllViews();

        for (int i = 0; i < patterns.size(); i++) {
            Pair<Integer, String> pattern = patterns.get(i);
            View view = getView(pattern.first, pattern.second, i);
            patternsView.addView(view);
        }
    }

    private View getView(final int patternId, final String label, int pos) {
        LinearLayout wrapper = new LinearLayout(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.tts_pattern_for_select, wrapper);
        final TextView labelView = view.findViewById(R.id.label);
        labelView.setText(label);
        // Rows at even positions get a shaded background, so the rows alternate.
        if (pos % 2 == 0) {
            wrapper.setBackgroundColor(Color.parseColor("#bbbbbb"));
        }
        labelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the label from the view rather than the captured label, so a name changed
                // through the edit dialog is the one reported.
                callBack.onSelect(patternId, labelView.getText().toString());
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu menu = new PopupMenu(context, v);
                MenuInflater inflater = menu.getMenuInflater();
                inflater.inflate(R.menu.menu_for_item, menu.getMenu());
                menu.show();
                menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Copy reloads the list so the duplicate appears. Delete asks for
                        // confirmation first. Edit opens the pattern editor for this id.
                        switch (item.getItemId()) {
                            case R.id.copy:
                                dbttsPatterns.copy(patternId);
                                loadAll();
                                break;
                            case R.id.delete:
                                delete(labelView.getText().toString(), patternId);
                                break;
                            case R.id.edit:
                                showEditingDialog(context, patternId, labelView);
                                break;
                        }
                        return false;
                    }
                });
            }
        });
        return wrapper;
    }

    // The first patterns (ids below 3) are defaults and cannot be deleted.
    private void delete(String patternLabel, final int id) {
        // Ids 0, 1 and 2, and any negative id, stop here with a toast and never reach the
        // confirmation.
        if (id < 3) {
            Toast.makeText(context, R.string.try_to_delete_default_pattern, Toast.LENGTH_SHORT).show();
            return;
        }
        String title = context.getString(R.string.delete);
        // The confirmation's title and its positive button both use the delete string.
        String yes = title;
        String no = context.getString(R.string.cancel);
        new DialogConfirm(context, title, patternLabel, yes, no, new DialogConfirm.ClickListener() {
            @Override
            public void OnPositiveButtonClick() {
                dbttsPatterns.delete(id);
                loadAll();
                // onDelete fires only after a confirmed delete and the reload. Cancelling the
                // confirmation deletes nothing.
                callBack.onDelete(id);
            }
        }).show();
    }

    /**
     * Protected so that a subclass can open its own editor. The editor's result flows into update.
     */
    protected void showEditingDialog(Context context, int id, final TextView labelView) {
        new DialogEditTTSPattern(context, id, new DialogEditTTSPattern.OKButtonClicked() {
            @Override
            public void execute(int id, String label, String pattern) {
                update(labelView, id, label, pattern);
            }
        }).show();
    }

    protected void update(TextView labelView, int id, String label, String pattern) {
        // Changes the label in place instead of reloading, then stores the label and pattern under
        // the same id.
        labelView.setText(label);
        dbttsPatterns.update(id, label, pattern);
    }
}
