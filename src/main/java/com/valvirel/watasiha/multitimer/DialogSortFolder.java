/*
 * Lets the user reorder folders by dragging. show reopens DBFolders and lists all folders in their
 * stored index order, with ManualSort enabling the drag handles. OK writes each row's position
 * back as that folder's index and then asks FolderViewManager to reload. Cancel drops the new
 * order.
 */
package com.valvirel.watasiha.multitimer;

import android.app.Activity;
import android.app.Dialog;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvirel.watasiha.multitimer.database.DBFolders;

import java.util.ArrayList;

public class DialogSortFolder {

    private Dialog dialog;
    private Activity activity;
    private DBFolders dbFolders;

    public void show() {
        dbFolders = new DBFolders(activity);
        loadAllSortedByIndex();
        dialog.show();
    }

    public DialogSortFolder(final Activity activity, final FolderViewManager folderViewManager) {
        this.activity = activity;
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_sort_folder);
        // Back presses and outside touches cannot close the dialog, so only OK or cancel ends it.
        dialog.setCancelable(false);

        TextView title = dialog.findViewById(R.id.title);
        title.setText(R.string.sort);

        dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Indexes are saved before loadFolders, so the reloaded folders show the new
                // order.
                updateDatabase();
                folderViewManager.loadFolders();
                dialog.dismiss();
            }
        });
    }

    private void loadAllSortedByIndex() {
        ArrayList<Pair<Integer, String>> folders = dbFolders.getFolderIdAndLabelPairsOrderByIndex();
        loadAll(folders);
    }

    private void loadAll(ArrayList<Pair<Integer, String>> folders) {
        LinearLayout foldersView = dialog.findViewById(R.id.folders);
        foldersView.removeAllViews();

        // Unlike DialogSelectFolder, no folder is filtered out here, so a history folder in the
        // list is sorted too.
        for (int i = 0; i < folders.size(); i++) {
            Pair<Integer, String> folder = folders.get(i);
            View view = getView(folder.first, folder.second);
            foldersView.addView(view);
        }
        // The drag-end callback does nothing because the order is read from the views only when OK
        // is pressed.
        new ManualSort(foldersView, new ManualSort.OnDragEnded() {
            @Override
            public void execute() {
            }
        }).setListenersAndShowDragHandle();
    }

    private View getView(final int tag, final String label) {
        LinearLayout wrapper = new LinearLayout(activity);
        LayoutInflater inflater = LayoutInflater.from(activity);
        View view = inflater.inflate(R.layout.folder_for_select, wrapper);
        final TextView labelView = view.findViewById(R.id.folder_label);
        labelView.setText(label);
        // The folder id is stored on the wrapper, which is the direct child of the folders layout,
        // and updateDatabase reads it back from there.
        wrapper.setTag(tag);
        return wrapper;
    }

    // Each folder's new index is its position in the list after dragging.
    private void updateDatabase() {
        ArrayList<Pair<Integer, Integer>> idAndIndexPairs = new ArrayList<Pair<Integer, Integer>>();
        LinearLayout foldersView = dialog.findViewById(R.id.folders);
        int foldersNum = foldersView.getChildCount();
        for (int i = 0; i < foldersNum; i++) {
            Integer id = (Integer) foldersView.getChildAt(i).getTag();
            // Example: if folder 7 is dragged to the top of three rows, the pairs start with (7,
            // 0), followed by the other two ids with 1 and 2.
            idAndIndexPairs.add(new Pair(id, i));
        }
        dbFolders.updateIndexes(idAndIndexPairs);
    }

}
