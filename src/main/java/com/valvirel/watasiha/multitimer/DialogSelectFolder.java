/*
 * Lets the user choose a target folder for an item shown by label. Each show reopens DBFolders and
 * rebuilds the folder list in stored index order, leaving out any folder that DBFolders.isHistory
 * matches. Tapping a row passes that folder's id to the Callback and closes the dialog. Cancel
 * closes it without a callback.
 */
package com.valvirel.watasiha.multitimer;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvirel.watasiha.multitimer.database.DBFolders;

import java.util.ArrayList;

public class DialogSelectFolder {
    private Dialog dialog;
    private DBFolders dbFolders;

    public interface Callback {
        void onSelect(int folderId);
    }
    private Callback callback;

    public DialogSelectFolder(Context context, String label, Callback callback) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_select_folder);
        this.callback = callback;
        TextView title = dialog.findViewById(R.id.title);
        title.setText(label + " → " + "?");
        dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    public void show() {
        // The database and rows are created on show, not in the constructor, so each showing
        // reflects the current folders.
        dbFolders = new DBFolders(dialog.getContext());
        loadAllSortedByIndex();
        dialog.show();
    }

    private void loadAllSortedByIndex() {
        ArrayList<Pair<Integer,String>> folders = dbFolders.getFolderIdAndLabelPairsOrderByIndex();
        loadAll(folders);
    }

    private void loadAll(ArrayList<Pair<Integer, String>> folders) {
        LinearLayout foldersView = dialog.findViewById(R.id.lists);
        // Clears the rows left from any earlier showing before the fresh list is added.
        foldersView.removeAllViews();

        for (int i = 0; i < folders.size(); i++) {
            if (DBFolders.isHistory(folders.get(i).first)) {
                continue;
            }
            Pair<Integer, String> folder = folders.get(i);
            // pos is the index in the full list, skipped rows included. If the history folder sits
            // at index 0, the first visible row has pos 1 and gets no shading.
            View view = getView(folder.first, folder.second, i);
            foldersView.addView(view);
        }
    }

    private View getView(final int folderId, String label, int pos) {
        LinearLayout wrapper = new LinearLayout(dialog.getContext());
        LayoutInflater inflater = LayoutInflater.from(dialog.getContext());
        // inflate with a root attaches the layout to wrapper and returns wrapper, so the label
        // lookup, shading and click all belong to this one row.
        View view = inflater.inflate(R.layout.folder_for_select, wrapper);
        final TextView labelView = view.findViewById(R.id.folder_label);
        labelView.setText(label);
        if (pos % 2 == 0) {
            wrapper.setBackgroundColor(Color.parseColor("#bbbbbb"));
        }
        labelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onSelect(folderId);
                dialog.dismiss();
            }
        });
        return wrapper;
    }
}
