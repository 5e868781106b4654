/*
 * Drives the main screen's vertical strip of folder tabs. loadFolders rebuilds one rotated-text
 * image per stored folder, tags each with its id, and wires taps to open the folder and long
 * presses to a rename, copy, delete, sort and sequential-start menu. currentFolderId is the state
 * these paths share: setCurrentFolderId also records use time in DBFolders, and setFoldersColor
 * paints the tab whose tag equals it white and the rest light gray. Create, copy and delete change
 * the database first, then rebuild or trim the strip and move the activity to another folder when
 * needed.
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
import android.widget.ScrollView;
import android.widget.TextView;

import com.valvirel.watasiha.multitimer.database.DBFolders;

public class FolderViewManager
{
    private Main2Activity activity;
    /**
     * Id of the folder whose contents are open; it stays 0 until setCurrentFolderId is called, and
     * loadFolders and setFoldersColor compare tab tags against it.
     */
    private int currentFolderId;

    FolderViewManager(Main2Activity activity)
    {
        this.activity = activity;
    }

    int getCurrentFolderId()
    {
        return this.currentFolderId;
    }

    int getFolderLoopNum(int id)
    {
        // A new DBFolders is opened for each call; no instance is kept in this class.
        DBFolders folders = new DBFolders(this.activity);
        return folders.selectLoopNum(id);
    }

    void updateFolderLoopNum(int id, int oldLoopNum, int newLoopNum)
    {
        // Equal values skip the database write, so callers can pass an unchanged count without a
        // write.
        if(oldLoopNum != newLoopNum)
        {
            DBFolders folders = new DBFolders(this.activity);
            folders.updateLoopNum(id, newLoopNum);
        }
    }

    void setCurrentFolderId(DBFolders folders, int id)
    {
        this.currentFolderId = id;
        // Selecting a folder also updates its used time in the database, so each selection is
        // persisted as well as kept in this field.
        folders.updateUsedTime(id);
    }

    void repaintCurrentFolderName(String newName)
    {
        // フォルダの中身の画面が表示されているときだけ名前を更新する
        if(!this.activity.isInsideFolderViewHidden()) {
            TextView nameView = this.activity.findViewById(R.id.currentFolder);
            nameView.setText(newName);
        }
    }

    String getCurrentFolderName()
    {
        return ((TextView)this.activity.findViewById(R.id.currentFolder)).getText().toString();
    }

    String getName(DBFolders folders, int id)
    {
        if(folders == null) folders = new DBFolders(this.activity);
        return folders.getLabel(id);
    }

    void makeCreatingFolderView()
    {
        ImageView createFolderView = this.activity.findViewById(R.id.create_folder);
        // The create button's label uses the current folder name's pixel text size, truncated to
        // int, and is rotated 90 degrees like the folder tabs.
        int currentFolderTextSize = (int)((TextView)(activity.findViewById(R.id.currentFolder))).getTextSize();
        mUtil.setRotatedText(createFolderView, this.activity.getString(R.string.create_folder), currentFolderTextSize, 90);
        createFolderView.setBackgroundColor(Color.YELLOW);
    }

    void setListener()
    {
        this.activity.findViewById(R.id.create_folder).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                DBFolders folders = new DBFolders(FolderViewManager.this.activity);
                FolderViewManager.this.create(folders);
            }
        });
    }

    void loadFolders()
    {
        // clear
        final LinearLayout foldersView = this.activity.findViewById(R.id.folders);
        // Every call starts from an empty strip, so tabs from a previous load and their listeners
        // are discarded rather than duplicated.
        foldersView.removeAllViews();

        // set
        final int TEXT_SIZE = (int)((TextView)(activity.findViewById(R.id.runningHeadline))).getTextSize();
        // One DBFolders instance is shared by all listeners created in this pass, and tabs follow
        // the stored index order.
        final DBFolders dbFolders = new DBFolders(FolderViewManager.this.activity);
        for(final Pair<Integer, String> idAndLabel : dbFolders.getFolderIdAndLabelPairsOrderByIndex())
        {
            final ImageView folderView = mUtil.toRotatedImage(this.activity, idAndLabel.second, TEXT_SIZE, 90);
            // The tag holds the folder id as an Integer; setFoldersColor unboxes it with an int
            // cast, so every child of the strip must carry one.
            folderView.setTag(idAndLabel.first);

            // set on click listener
            folderView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FolderViewManager.this.activity.showInsideFolderView(dbFolders, idAndLabel.first);
                    // 「setFoldersColor」は「showInsideFolderView」のなかで行うべきかもしれぬ。
                    FolderViewManager.this.setFoldersColor();
                }
            });

            // set on long-click listener
            if(!DBFolders.isHistory(idAndLabel.first))
            {
                // The history folder gets no long-press menu, so it can't be renamed, copied,
                // deleted or used to start a sequential run from here.
                folderView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(final View v) {
                        PopupMenu pop = new PopupMenu(FolderViewManager.this.activity, v);
                        MenuInflater inflater = pop.getMenuInflater();
                        inflater.inflate(R.menu.menu_folder, pop.getMenu());
                        pop.show();
                        pop.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                switch (item.getItemId()) {
                                    case R.id.rename: {
                                        FolderViewManager.this.rename(dbFolders, idAndLabel, folderView, TEXT_SIZE);
                                    }
                                    break;
                                    case R.id.copy:
                                    {
                                        FolderViewManager.this.copy(dbFolders, idAndLabel);
                                    }
                                    break;
                                    case R.id.delete:
                                    {
                                        FolderViewManager.this.delete(dbFolders, idAndLabel, folderView, foldersView);
                                    }
                                    break;
                                    case R.id.sort:
                                    {
                                        new DialogSortFolder(FolderViewManager.this.activity, FolderViewManager.this).show();
                                    }
                                    break;
                                    case R.id.start_sequential_timer:
                                    {
                                        FolderViewManager.this.activity.showStartSequentialTimerDialog(idAndLabel.first, idAndLabel.second);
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

            this.addFolderView(folderView);

            // 選択中のフォルダの可視化
            if(idAndLabel.first == this.currentFolderId)
            {
                // Only the current folder's tab is scrolled into view.
                ScrollView scrollView = this.activity.findViewById(R.id.foldersScrollView);
                mUtil.scrollTo(scrollView, folderView);
            }
        }

        // Colors are applied once after all tabs exist, since each tab's color depends only on
        // currentFolderId.
        this.setFoldersColor();
    }

    private void addFolderView(ImageView folderView)
    {
        LinearLayout layout =  this.activity.findViewById(R.id.folders);
        layout.addView(folderView);

        // spacing of the newly added view
        ViewGroup.MarginLayoutParams vp = (ViewGroup.MarginLayoutParams)folderView.getLayoutParams();
        // Adds a 3-pixel gap above each tab; the cast assumes the LinearLayout gives its children
        // margin-capable layout params.
        vp.topMargin = 3;
        folderView.setLayoutParams(vp);
    }

    void setFoldersColor()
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
     * Order matters: the strip is rebuilt so the new tab exists, then the highest id, taken as the
     * folder just created, is opened.
     */
    private void create(DBFolders folders)
    {
        // create
        folders.create();

        // update (引用: #loadFolders())
        this.loadFolders();

        // change current folder
        this.activity.loadTemplateTimers(folders, folders.getMaxId());
    }

    private void rename(final DBFolders folders, final Pair<Integer, String> idAndName, final ImageView v, final int TEXT_SIZE)
    {
        new DialogRename(this.activity, folders.getLabel(idAndName.first), new DialogRename.OKButtonClicked() {
            @Override
            public void execute(String newName) {
                // The label returned by update, not the typed text, is what both the header and
                // the tab show.
                String correctedLabel = folders.update(idAndName.first, newName);
                // The header is repainted only when the renamed folder is the most recently used
                // one, and even then repaintCurrentFolderName skips it while the folder contents
                // are hidden.
                if(idAndName.first == folders.selectRecentlyUsedId()) {
                    FolderViewManager.this.repaintCurrentFolderName(correctedLabel);
                }
                mUtil.setRotatedText(v, correctedLabel, TEXT_SIZE, 90);
            }
        }).show();
    }

    private void copy(DBFolders folders, Pair<Integer, String> idAndLabel)
    {
        // The whole strip is reloaded so the copy appears in index order with its own listeners.
        folders.copy(this.activity, idAndLabel.first);
        this.loadFolders();
    }

    private void delete(final DBFolders folders, final Pair<Integer, String> idAndLabel, final ImageView folderView, final LinearLayout foldersView)
    {
        // Whether this is the selected folder is decided when the confirmation opens, before the
        // deletion changes the recently used record.
        final boolean isSelectedFolder = idAndLabel.first == folders.selectRecentlyUsedId();
        new AlertDialog.Builder(this.activity)
                .setTitle(R.string.delete_folder_dialog_title)
                .setMessage(this.getName(folders, idAndLabel.first) + " ok?")
                .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        folders.delete(FolderViewManager.this.activity, idAndLabel.first);
                        // Only this tab is removed instead of reloading the strip, so the child
                        // count right after reflects the remaining folders.
                        foldersView.removeView(folderView);

                        // 削除後フォルダーがゼロの場合は、デフォルトフォルダ追加
                        if(foldersView.getChildCount() == 0)
                        {
                            // Example: deleting the only folder leaves 0 children, so a new folder
                            // is created, listed and opened before the selection check below.
                            FolderViewManager.this.create(folders);
                        }

                        // 選択中フォルダを削除した場合には選択の対象を移す
                        if(isSelectedFolder)
                        {
                            // Creation runs first, so when the last folder was removed a
                            // replacement already exists by the time the recently used id is
                            // looked up.
                            FolderViewManager.this.activity.loadTemplateTimers(folders,  folders.selectRecentlyUsedId());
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
