/*
 * Builds the folder-tab strip for the bulk-editing activity. loadFolders creates one rotated-label
 * image per folder, tagged with its id; a tap loads that folder's timers through
 * activity.loadTimers, and a long press offers rename, copy and delete. currentFolderId is set
 * through setCurrentFolderId, which also records use time in DBFolders, and setFoldersColor paints
 * the matching tab white and the others light gray. Deleting keeps at least one folder by creating
 * a new one when the strip empties.
 */
package com.valvirel.watasiha.multitimer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.Pair;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.valvirel.watasiha.multitimer.database.DBFolders;

public class FolderViewManagerForBulkEdit
{
    private BulkEditingActivity activity;
    /**
     * Id of the folder whose timers are loaded; it stays 0 until setCurrentFolderId runs, and taps
     * and tab colors compare against it.
     */
    private int currentFolderId;

    FolderViewManagerForBulkEdit(BulkEditingActivity activity)
    {
        this.activity = activity;
    }

    private int getCurrentFolderId()
    {
        return this.currentFolderId;
    }

    void setCurrentFolderId(DBFolders folders, int id)
    {
        this.currentFolderId = id;
        folders.updateUsedTime(id);
    }

    private void repaintCurrentFolderName(String newName)
    {
        // Repaints unconditionally; there is no visibility check here.
        TextView nameView = this.activity.findViewById(R.id.currentFolder);
        nameView.setText(newName);
    }

    public String getCurrentFolderName()
    {
        return ((TextView)this.activity.findViewById(R.id.currentFolder)).getText().toString();
    }

    private String getName(DBFolders folders, int id)
    {
        if(folders == null) folders = new DBFolders(this.activity);
        return folders.getLabel(id);
    }

    void loadFolders()
    {
        // clear
        final LinearLayout foldersView = this.activity.findViewById(R.id.folders);
        foldersView.removeAllViews();

        // set
        final int TEXT_SIZE = (int)((TextView)(activity.findViewById(R.id.currentFolder))).getTextSize();
        final DBFolders dbFolders = new DBFolders(FolderViewManagerForBulkEdit.this.activity);
        // Tabs are listed in stored index order and share one DBFolders instance.
        for(final Pair<Integer, String> idAndLabel : dbFolders.getFolderIdAndLabelPairsOrderByIndex())
        {
            final ImageView folderView = mUtil.toRotatedImage(this.activity, idAndLabel.second, TEXT_SIZE, 90);
            // The Integer tag is what setFoldersColor reads back, so every child of the strip must
            // be an ImageView carrying one.
            folderView.setTag(idAndLabel.first);

            // set on click listener
            folderView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the folder that is already loaded does nothing, so its timers aren't
                    // reloaded.
                    if(idAndLabel.first != FolderViewManagerForBulkEdit.this.getCurrentFolderId())
                    {
                        FolderViewManagerForBulkEdit.this.activity.loadTimers(dbFolders, idAndLabel.first);
                        FolderViewManagerForBulkEdit.this.setFoldersColor();
                    }
                }
            });

            // set on long-click listener
            if(!DBFolders.isHistory(idAndLabel.first))
            {
                // The history folder gets no menu, so it can't be renamed, copied or deleted.
                folderView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(final View v) {
                        PopupMenu pop = new PopupMenu(FolderViewManagerForBulkEdit.this.activity, v);
                        MenuInflater inflater = pop.getMenuInflater();
                        inflater.inflate(R.menu.menu_folder, pop.getMenu());

                        // 一括編集画面では並べ替えと連番タイマー開始のメニューは使わない
                        pop.show();
                        // Both items are removed after show, from the same Menu object that the
                        // popup displays.
                        pop.getMenu().removeItem(R.id.sort);
                        pop.getMenu().removeItem(R.id.start_sequential_timer);

                        pop.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
                        {
                            @Override
                            public boolean onMenuItemClick(MenuItem item)
                            {
                                switch (item.getItemId()) {
                                    // Sort shares the default branch, so it and any other
                                    // unhandled id end in a no-op break.
                                    case R.id.sort:
                                    default:
                                        break;
                                    case R.id.rename: {
                                        FolderViewManagerForBulkEdit.this.rename(dbFolders, idAndLabel, folderView, TEXT_SIZE);
                                    }
                                    break;
                                    case R.id.copy:
                                    {
                                        FolderViewManagerForBulkEdit.this.copy(dbFolders, idAndLabel);
                                    }
                                    break;
                                    case R.id.delete:
                                    {
                                        FolderViewManagerForBulkEdit.this.delete(dbFolders, idAndLabel, folderView, foldersView);
                                    }
                                    break;
                                }
                                return false;
                            }
                        });
                        return true;
                    }
                });
            }

            // Each tab gets a 3-pixel top margin in addFolderView; no scrolling to the current tab
            // is done on this screen.
            this.addFolderView(folderView);
        }

        this.setFoldersColor();
    }

    private void addFolderView(ImageView folderView)
    {
        LinearLayout layout =  this.activity.findViewById(R.id.folders);
        layout.addView(folderView);

        // spacing of the newly added view
        ViewGroup.MarginLayoutParams vp = (ViewGroup.MarginLayoutParams)folderView.getLayoutParams();
        // The cast assumes the LinearLayout supplies margin-capable params for its children.
        vp.topMargin = 3;
        folderView.setLayoutParams(vp);
    }

    private void setFoldersColor()
    {
        LinearLayout layout = this.activity.findViewById(R.id.folders);
        int childrenCount = layout.getChildCount();
        for(int i = 0; i < childrenCount; i++)
        {
            ImageView v = (ImageView)layout.getChildAt(i);
            int tag_id = (int)v.getTag();
            if(tag_id == this.getCurrentFolderId())
            {
                v.setBackgroundColor(Color.WHITE);
            }
            else
            {
                v.setBackgroundColor(Color.LTGRAY);
            }
        }
    }

    /**
     * The strip is rebuilt first so the new tab exists, then the highest id, taken as the new
     * folder, has its timers loaded.
     */
    private void create(DBFolders folders)
    {
        // create
        folders.create();

        // update (引用: #loadFolders())
        this.loadFolders();

        // change current folder
        this.activity.loadTimers(folders, folders.getMaxId());
    }

    private void rename(final DBFolders folders, final Pair<Integer, String> idAndName, final ImageView v, final int TEXT_SIZE)
    {
        new DialogRename(this.activity, folders.getLabel(idAndName.first), new DialogRename.OKButtonClicked() {
            @Override
            public void execute(String newName) {
                // The header and the tab both show the label returned by update; the header
                // changes only when this folder is the most recently used one.
                String correctedLabel = folders.update(idAndName.first, newName);
                if(idAndName.first == folders.selectRecentlyUsedId()) {
                    FolderViewManagerForBulkEdit.this.repaintCurrentFolderName(correctedLabel);
                }
                mUtil.setRotatedText(v, correctedLabel, TEXT_SIZE, 90);
            }
        }).show();
    }

    private void copy(DBFolders folders, Pair<Integer, String> idAndLabel)
    {
        // A full reload places the copy at its stored index with fresh listeners.
        folders.copy(this.activity, idAndLabel.first);
        this.loadFolders();
    }

    private void delete(final DBFolders folders, final Pair<Integer, String> idAndLabel, final ImageView folderView, final LinearLayout foldersView)
    {
        // Selection is decided when the dialog opens, before the delete can change the recently
        // used record.
        final boolean isSelectedFolder = idAndLabel.first == folders.selectRecentlyUsedId();
        new AlertDialog.Builder(this.activity)
                .setTitle(R.string.delete_folder_dialog_title)
                .setMessage(this.getName(folders, idAndLabel.first) + " ok?")
                .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        folders.delete(FolderViewManagerForBulkEdit.this.activity, idAndLabel.first);
                        // Only this tab is removed, so the child count right after tells whether
                        // any folder is left.
                        foldersView.removeView(folderView);

                        // 削除後フォルダーがゼロの場合は、デフォルトフォルダ追加
                        if(foldersView.getChildCount() == 0)
                        {
                            // With none left, a new folder is created, the strip is rebuilt and
                            // its timers are loaded.
                            FolderViewManagerForBulkEdit.this.create(folders);
                        }

                        // 選択中フォルダを削除した場合には選択の対象を移す
                        if(isSelectedFolder)
                        {
                            FolderViewManagerForBulkEdit.this.activity.loadTimers(folders,  folders.selectRecentlyUsedId());
                            // Colors are recomputed against currentFolderId after the reload.
                            FolderViewManagerForBulkEdit.this.setFoldersColor();
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // do nothing
                    }
                })
                .show();
    }
}
