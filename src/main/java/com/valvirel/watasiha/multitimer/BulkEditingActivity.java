/*
 * Lets the user pick a folder, tick some of its timers and tick some attributes, then write those
 * attribute values to the ticked timers or to every timer, or delete or move the ticked timers.
 * One TimerValues object, temp, acts as the template: the color, pattern and duration dialogs
 * write their choices into temp and show them on their buttons, while the loop count and memo are
 * copied from their fields only when apply runs. The timer list is a LinearLayout of CheckBoxes,
 * each tagged with its TimerValues, so checked ids and renumbered unchecked timers are both read
 * straight from the views. After a database change the list is rebuilt by reloading the current
 * folder.
 */
package com.valvirel.watasiha.multitimer;

import android.content.ContentValues;
import android.graphics.Color;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.valvirel.watasiha.multitimer.Timer.TimerValues;
import com.valvirel.watasiha.multitimer.database.Columns;
import com.valvirel.watasiha.multitimer.database.DBFolders;
import com.valvirel.watasiha.multitimer.database.DBTTSPatterns;
import com.valvirel.watasiha.multitimer.database.DBTimers;
import com.valvirel.watasiha.multitimer.database.DBVibPattern;

import java.util.ArrayList;

public class BulkEditingActivity extends AdActivity {
    private FolderViewManagerForBulkEdit folderViewManager;
    private EditText num_of_loops;
    /**
     * Template whose values are written to timers; the dialogs update it and setCheckedAttributes
     * reads from it.
     */
    private TimerValues temp;
    /**
     * Built once with temp, and also used by setEndSound for its default URI when the ringtone
     * string is empty.
     */
    private DialogSelectRingtone dialogSelectRingtone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUtil.hideActionBar(this);
        folderViewManager = new FolderViewManagerForBulkEdit(this);

        temp = new TimerValues();
        temp.setRingtoneUriString(mUtil.getRingtoneDefaultUriString(this));
        dialogSelectRingtone = new DialogSelectRingtone(this, temp);

        num_of_loops = findViewById(R.id.loop_num);

        setListener();
        // temp and dialogSelectRingtone must exist before setValues, which reads temp and may call
        // dialogSelectRingtone.getDefaultUri; num_of_loops must likewise be found before
        // setNum_of_loops writes to it.
        setValues();

        // Fills the timer list from the most recently used folder before the folder list is
        // loaded.
        loadCurrentFolderTimers();
        folderViewManager.loadFolders();
    }

    /**
     * Reloads the list for the folder that DBFolders reports as most recently used. When that id
     * is 0 or negative the existing checkboxes are neither cleared nor replaced, but the label
     * lookup and setCurrentFolderId still run with that id.
     */
    private void loadCurrentFolderTimers() {
        DBFolders folders = new DBFolders(this);
        int id = folders.selectRecentlyUsedId();
        if (id > 0) {
            DBTimers timers = new DBTimers(this);
            // Clearing first keeps a reload from adding a second copy of the same timers.
            clearTemplateTimerViews();
            for (TimerValues v : timers.selectInsideFolder(id)) {
                addView(v);

            }
        }
        String folderName = folders.getLabel(id);
        ((TextView) findViewById(R.id.currentFolder)).setText(folderName);

        folderViewManager.setCurrentFolderId(folders, id);
    }

    /**
     * Shows the given folder; unlike loadCurrentFolderTimers it does not check the id and always
     * clears and rebuilds the list.
     */
    public void loadTimers(DBFolders folders, int folderId) {
        DBTimers timers = new DBTimers(this);
        clearTemplateTimerViews();
        for (TimerValues v : timers.selectInsideFolder(folderId)) {
            addView(v);

        }
        String folderName = folders.getLabel(folderId);
        ((TextView) findViewById(R.id.currentFolder)).setText(folderName);
        folderViewManager.setCurrentFolderId(folders, folderId);
    }

    private void clearTemplateTimerViews() {
        ((LinearLayout) findViewById(R.id.template)).removeAllViews();
    }

    /**
     * Each timer becomes a CheckBox in its own colors; the TimerValues stored as the tag lets
     * setCheckedTimers and updateIndexOfNotChecked reach the timer without another query.
     */
    private void addView(TimerValues values) {
        CheckBox checkBox = new CheckBox(this);
        checkBox.setText(values.getLabel());
        checkBox.setTextColor(values.getTextColor());
        checkBox.setBackgroundColor(values.getBgColor());

        checkBox.setTag(values);
        ((LinearLayout) findViewById(R.id.template)).addView(checkBox);
    }

    private void setListener() {
        // A long press applies the checked attributes to every timer after a confirmation that
        // lists the checked attribute names; a plain click applies them only to checked timers,
        // with no confirmation.
        findViewById(R.id.apply).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                DialogConfirm confirm = new DialogConfirm(BulkEditingActivity.this, getString(R.string.apply_to_all_timers), getCheckedAttributes(), getString(R.string.apply_to_all_timers), getString(R.string.cancel), new DialogConfirm.ClickListener() {
                    @Override
                    public void OnPositiveButtonClick() {
                        apply("all");
                    }
                });
                confirm.show();
                return true;
            }
        });
        findViewById(R.id.apply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                apply("not all");
            }
        });

        findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogConfirm confirm = new DialogConfirm(BulkEditingActivity.this, getString(R.string.delete), "", getString(R.string.delete), getString(R.string.cancel), new DialogConfirm.ClickListener() {
                    @Override
                    public void OnPositiveButtonClick() {
                        // Reloading rebuilds the checkboxes from the database so the deleted
                        // timers disappear from the list.
                        deleteCheckedTimers();
                        loadCurrentFolderTimers();
                    }
                });
                confirm.show();
            }
        });

        findViewById(R.id.move_to_another_folder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogConfirm confirm = new DialogConfirm(BulkEditingActivity.this, getString(R.string.move_to_different_folder), "", getString(R.string.move_to_different_folder), getString(R.string.cancel), new DialogConfirm.ClickListener() {
                    @Override
                    public void OnPositiveButtonClick() {
                        // The folder picker opens only after confirmation; moving and reloading
                        // happen inside its onSelect callback.
                        DialogSelectFolder dialog = new DialogSelectFolder(BulkEditingActivity.this, folderViewManager.getCurrentFolderName(), new DialogSelectFolder.Callback() {
                            @Override
                            public void onSelect(int id) {
                                moveCheckedTimers(id);
                                loadCurrentFolderTimers();
                            }
                        });
                        dialog.show();
                    }
                });
                confirm.show();
            }
        });
        findViewById(R.id.text_color).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogColorPicker dialog = new DialogColorPicker(BulkEditingActivity.this, new DialogColorPicker.OKButtonClicked() {
                    @Override
                    public void execute(String result) {
                        // The picker returns a color string: it is parsed to an int for the button
                        // preview but stored in temp as the string.
                        setTextColor(Color.parseColor(result));
                        temp.setTextColor(result);
                    }
                });
                dialog.show();
            }
        });

        findViewById(R.id.bgcolor).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogColorPicker dialog = new DialogColorPicker(BulkEditingActivity.this, new DialogColorPicker.OKButtonClicked() {
                    @Override
                    public void execute(String result) {
                        setBgcolor(Color.parseColor(result));
                        temp.setBgColor(result);
                    }
                });
                dialog.show();
            }
        });
        findViewById(R.id.end_sound_selected).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogSelectRingtone.show();
            }
        });

        findViewById(R.id.tts_pattern_repeating_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogSelectTTSPattern dialog = new DialogSelectTTSPattern(BulkEditingActivity.this, R.string.tts_pattern_repeating, new DialogSelectTTSPattern.CallBack() {
                    @Override
                    public void onSelect(int id, String label) {
                        // The label goes to the button and the id to temp; setCheckedAttributes
                        // later writes only the id.
                        setTTSPatternForRepeating(label);
                        temp.setReadOutLoudPatternIdForRepeating(id);

                    }

                    @Override
                    public void onDelete(int id) {
                        // If the pattern deleted in the dialog is one temp points at, temp is
                        // reset to a fixed id.
                        onDeleteReadOutPatternId(id);
                    }
                });
                dialog.show();
            }
        });

        findViewById(R.id.tts_pattern_ended_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogSelectTTSPattern dialog = new DialogSelectTTSPattern(BulkEditingActivity.this, R.string.tts_pattern_ended, new DialogSelectTTSPattern.CallBack() {
                    @Override
                    public void onSelect(int id, String label) {
                        setTTSPatternForEnded(label);
                        temp.setReadOutLoudPatternIdForEnded(id);

                    }

                    @Override
                    public void onDelete(int id) {
                        onDeleteReadOutPatternId(id);
                    }
                });
                dialog.show();
            }
        });

        findViewById(R.id.vib_pattern_repeating_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Vibration dialogs reuse DialogSelectTTSPattern.CallBack, so select and delete
                // are handled the same way as for the speech pattern buttons.
                DialogSelectVibPattern dialog = new DialogSelectVibPattern(BulkEditingActivity.this, R.string.vib_pattern_repeating, new DialogSelectTTSPattern.CallBack() {
                    @Override
                    public void onSelect(int id, String label) {
                        setVibPatternForRepeating(label);
                        temp.setVibPatternIdForRepeating(id);
                    }

                    @Override
                    public void onDelete(int id) {
                        onDeleteVibPatternId(id);
                    }
                });
                dialog.show();
            }
        });

        findViewById(R.id.vib_pattern_ended_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogSelectVibPattern dialog = new DialogSelectVibPattern(BulkEditingActivity.this, R.string.vib_pattern_ended, new DialogSelectTTSPattern.CallBack() {
                    @Override
                    public void onSelect(int id, String label) {
                        setVibPatternForEnded(label);
                        temp.setVibPatternIdForEnded(id);
                    }

                    @Override
                    public void onDelete(int id) {
                        onDeleteVibPatternId(id);
                    }
                });
                dialog.show();
            }
        });

        findViewById(R.id.alarm_duration_for_repeating_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes temp's current duration to the dialog; the result string is both shown as
                // a label and stored in temp.
                DialogSelectAlarmRingingDuration d = new DialogSelectAlarmRingingDuration(BulkEditingActivity.this, temp.getAlarmDurationForRepeating(), new DialogRename.OKButtonClicked() {
                    @Override
                    public void execute(String result) {
                        setAlarmDurationForRepeating(result);
                        temp.setAlarmDurationForRepeating(result);
                    }
                });
                d.show();
            }
        });

        findViewById(R.id.alarm_duration_for_ended_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogSelectAlarmRingingDuration d = new DialogSelectAlarmRingingDuration(BulkEditingActivity.this, temp.getAlarmDurationForEnded(), new DialogRename.OKButtonClicked() {
                    @Override
                    public void execute(String result) {
                        setAlarmDurationForEnded(result);
                        temp.setAlarmDurationForEnded(result);
                    }
                });
                d.show();
            }
        });

        findViewById(R.id.templateMenu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup checks or unchecks every timer in the list at once; other menu items
                // do nothing.
                final PopupMenu popup = new PopupMenu(BulkEditingActivity.this, v);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.menu_bulk_editing, popup.getMenu());
                popup.show();
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem m) {
                        if (m.getItemId() == R.id.checkAll) {
                            setCheckedAll(true);
                        } else if (m.getItemId() == R.id.uncheckAll) {
                            setCheckedAll(false);
                        }
                        return false;
                    }
                });
            }
        });

    }

    /**
     * Copies every template value in temp into the editing widgets; called once from onCreate, so
     * they start from a new TimerValues plus the default ringtone.
     */
    private void setValues() {
        setNum_of_loops(temp.getLoopNum());
        setBgcolor(temp.getBgColor());
        setTextColor(temp.getTextColor());
        setEndSound(temp.getRingtoneUriString());
        setTTSPattern(temp);
        setVibPattern(temp);
        setMemo(temp);
        setAlarmDurationForRepeating(temp.getAlarmDurationForRepeating());
        setAlarmDurationForEnded(temp.getAlarmDurationForEnded());
    }

    /**
     * Reads the loop field through mUtil.getIntValue with 1 as its second argument; apply stores
     * the result in temp.
     */
    private int getNum_of_loops() {
        return mUtil.getIntValue(num_of_loops, 1);
    }

    private void setNum_of_loops(int value) {
        num_of_loops.setText("" + value);
    }

    /**
     * The color buttons preview the chosen color as their background rather than as text.
     */
    private void setBgcolor(int value) {
        ((Button) findViewById(R.id.bgcolor)).setBackgroundColor(value);
    }

    private void setTextColor(int value) {
        ((Button) findViewById(R.id.text_color)).setBackgroundColor(value);
    }

    /**
     * Shows the end-sound title on its button. The DialogSelectRingtone.NONE value is shown as
     * itself, a null or empty string falls back to the dialog's default URI, and anything else is
     * parsed as a URI and resolved to a title through RingtoneManager.
     */
    void setEndSound(String uriStr) {
        String name;
        if (DialogSelectRingtone.NONE.equals(uriStr)) {
            name = DialogSelectRingtone.NONE;
        } else {
            Uri uri;
            if (uriStr == null || uriStr.equals("")) {
                uri = dialogSelectRingtone.getDefaultUri(this);
            } else {
                uri = Uri.parse(uriStr);
            }
            Ringtone ringtone = RingtoneManager.getRingtone(this, uri);
            name = ringtone.getTitle(this);
        }
        ((Button) findViewById(R.id.end_sound_selected)).setText(name);
    }


    /**
     * Looks up both speech pattern labels by the ids in values and shows them; used at start and
     * after a selected pattern is deleted.
     */
    private void setTTSPattern(TimerValues values) {
        DBTTSPatterns db = new DBTTSPatterns(this);
        String labelForRepeat = db.getLabel(values.getReadOutLoudPatternIdForRepeating());
        String labelForEnded = db.getLabel(values.getReadOutLoudPatternIdForEnded());
        setTTSPatternForRepeating(labelForRepeat);
        setTTSPatternForEnded(labelForEnded);
    }

    /**
     * Vibration counterpart of setTTSPattern, reading both labels from DBVibPattern.
     */
    private void setVibPattern(TimerValues values) {
        DBVibPattern db = new DBVibPattern(this);
        String labelForRepeat = db.getLabel(values.getVibPatternIdForRepeating());
        String labelForEnded = db.getLabel(values.getVibPatternIdForEnded());
        setVibPatternForRepeating(labelForRepeat);
        setVibPatternForEnded(labelForEnded);
    }


    private void setTTSPatternForRepeating(String label) {
        ((Button) findViewById(R.id.tts_pattern_repeating_button)).setText(label);
    }

    private void setTTSPatternForEnded(String label) {
        ((Button) findViewById(R.id.tts_pattern_ended_button)).setText(label);
    }

    private void setVibPatternForRepeating(String label) {
        ((Button) findViewById(R.id.vib_pattern_repeating_button)).setText(label);
    }

    private void setVibPatternForEnded(String label) {
        ((Button) findViewById(R.id.vib_pattern_ended_button)).setText(label);
    }

    private void setMemo(TimerValues values) {
        ((EditText) findViewById(R.id.memo)).setText(values.getMemo());
    }

    /**
     * The memo lives only in the EditText until apply copies this value into temp.
     */
    private String getMemo() {
        return ((EditText) findViewById(R.id.memo)).getText().toString();
    }

    /**
     * Turns the stored duration string into display text through
     * DialogSelectAlarmRingingDuration.toLabel.
     */
    private void setAlarmDurationForRepeating(String duration) {
        ((Button) findViewById(R.id.alarm_duration_for_repeating_button)).setText(DialogSelectAlarmRingingDuration.toLabel(this, duration));
    }

    private void setAlarmDurationForEnded(String duration) {
        ((Button) findViewById(R.id.alarm_duration_for_ended_button)).setText(DialogSelectAlarmRingingDuration.toLabel(this, duration));
    }


    /**
     * DBのパターンが削除されたとき
     *
     * @param deletedId 削除されたパターンID
     */
    private void onDeleteReadOutPatternId(int deletedId) {
        // A match on the repeating choice resets it to id 1, a match on the ended choice resets it
        // to id 2; both can match, e.g. deleting id 5 used for both resets both. Labels are
        // reloaded only when something changed.
        boolean isRepeating = temp.getReadOutLoudPatternIdForRepeating() == deletedId ? true : false;
        boolean isEnded = temp.getReadOutLoudPatternIdForEnded() == deletedId ? true : false;
        if (isRepeating) temp.setReadOutLoudPatternIdForRepeating(1);
        if (isEnded) temp.setReadOutLoudPatternIdForEnded(2);

        if (isRepeating || isEnded) {
            setTTSPattern(temp);
        }
    }

    /**
     * Same rule as onDeleteReadOutPatternId, for vibration patterns: a matching repeating id
     * becomes 1, a matching ended id becomes 2, and labels are reloaded only on a match.
     */
    private void onDeleteVibPatternId(int deletedId) {
        boolean isRepeating = temp.getVibPatternIdForRepeating() == deletedId ? true : false;
        boolean isEnded = temp.getVibPatternIdForEnded() == deletedId ? true : false;
        if (isRepeating) temp.setVibPatternIdForRepeating(1);
        if (isEnded) temp.setVibPatternIdForEnded(2);

        if (isRepeating || isEnded) {
            setVibPattern(temp);
        }

    }

    /**
     * Deletes the checked timers and passes along the unchecked ones with fresh indexes from 0;
     * when nothing is checked, no database call is made.
     */
    private void deleteCheckedTimers() {
        ArrayList<Integer> checked = new ArrayList<>();
        setCheckedTimers(checked);
        if (checked.size() > 0) {
            new DBTimers(this).delete(checked, updateIndexOfNotChecked());
        }
    }

    /**
     * Moves the checked timers to folderId, passing along the unchecked ones renumbered from 0;
     * with nothing checked, no database call is made.
     */
    private void moveCheckedTimers(int folderId) {
        ArrayList<Integer> checked = new ArrayList<>();
        setCheckedTimers(checked);
        if (checked.size() > 0) {
            new DBTimers(this).move(folderId, checked, updateIndexOfNotChecked());
        }
    }

    /**
     * チェックボックスの外れている番号を更新した上で、そのタイマーを取得する。
     *
     * @return タイマーリスト
     */
    private ArrayList<TimerValues> updateIndexOfNotChecked() {
        LinearLayout layout = findViewById(R.id.template);
        ArrayList<TimerValues> notChecked = new ArrayList<>();
        // Indexes count only unchecked boxes in display order, closing the gaps left by checked
        // ones: for boxes A checked, B, C checked, D, B gets 0 and D gets 1. setIndex changes the
        // TimerValues objects held as tags.
        int index = 0;
        int count = layout.getChildCount();
        for (int i = 0; i < count; i++) {
            CheckBox checkBox = (CheckBox) layout.getChildAt(i);
            if (!checkBox.isChecked()) {
                TimerValues values = (TimerValues) checkBox.getTag();
                values.setIndex(index);
                notChecked.add(values);
                index++;
            }
        }
        return notChecked;
    }

    /**
     * Rebuilds the list from the database so it shows what apply wrote.
     */
    private void updateView() {
        loadCurrentFolderTimers();
    }

    /**
     * Writes the checked attributes to the checked timers only. Both sets must be non-empty,
     * otherwise nothing is written and no toast appears; e.g. ticking three timers but no
     * attribute does nothing.
     */
    private void updateDb() {
        ContentValues value = new ContentValues();
        ArrayList<Integer> checked = new ArrayList<>();
        setCheckedAttributes(value);
        setCheckedTimers(checked);
        if (value.size() > 0 && checked.size() > 0) {
            DBTimers timers = new DBTimers(this);
            timers.update(value, checked);
            String message = checked.size() + " timers were updated";
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Writes the checked attributes to every timer through updateAll, whichever timers are ticked;
     * the toast count comes from getCountExceptDefaultTimer, not from the update call. Nothing
     * happens when no attribute is checked.
     */
    private void updateAllDb() {
        ContentValues value = new ContentValues();
        setCheckedAttributes(value);
        if (value.size() > 0) {
            DBTimers timers = new DBTimers(this);
            timers.updateAll(value);
            String message = timers.getCountExceptDefaultTimer() + " timers were updated";
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Appends the ids of the checked timer boxes to the caller's list in display order; the list
     * is filled in place instead of returned.
     */
    private void setCheckedTimers(ArrayList<Integer> checked) {
        LinearLayout layout = findViewById(R.id.template);
        int count = layout.getChildCount();
        for (int i = 0; i < count; i++) {
            CheckBox checkBox = (CheckBox) layout.getChildAt(i);
            if (checkBox.isChecked()) {
                checked.add(((TimerValues) checkBox.getTag()).getId());
            }
        }
    }

    /**
     * Adds one column per ticked attribute checkbox, taking values from temp, so only ticked
     * attributes overwrite stored timer data. Colors go from ints back to strings through
     * mUtil.toStringColor before storage. Loop count and memo are current only after apply has
     * copied them into temp.
     */
    private void setCheckedAttributes(ContentValues value) {
        if (isChecked(R.id.loop_num_checkbox)) {
            value.put(Columns.LOOP_NUM, temp.getLoopNum());
        }
        if (isChecked(R.id.end_sound)) {
            value.put(Columns.RINGTONE_URI_STRING, temp.getRingtoneUriString());
        }
        if (isChecked(R.id.tts_pattern_repeating)) {
            value.put(Columns.READ_OUT_LOUD_PATTERN_ID_FOR_REPEATING, temp.getReadOutLoudPatternIdForRepeating());
        }
        if (isChecked(R.id.tts_pattern_ended)) {
            value.put(Columns.READ_OUT_LOUD_PATTERN_ID_FOR_ENDED, temp.getReadOutLoudPatternIdForEnded());
        }
        if (isChecked(R.id.vib_pattern_repeating)) {
            value.put(Columns.VIB_PATTERN_ID_FOR_REPEATING, temp.getVibPatternIdForRepeating());
        }
        if (isChecked(R.id.vib_pattern_ended)) {
            value.put(Columns.VIB_PATTERN_ID_FOR_ENDED, temp.getVibPatternIdForEnded());
        }
        if (isChecked(R.id.alarm_duration_for_repeating)) {
            value.put(Columns.ALARM_DURATION_FOR_REPEATING, temp.getAlarmDurationForRepeating());
        }
        if (isChecked(R.id.alarm_duration_for_ended)) {
            value.put(Columns.ALARM_DURATION_FOR_ENDED, temp.getAlarmDurationForEnded());
        }
        if (isChecked(R.id.memo_checkbox)) {
            value.put(Columns.MEMO, temp.getMemo());
        }
        if (isChecked(R.id.bgcolor_checkbox)) {
            value.put(Columns.BGCOLOR, mUtil.toStringColor(temp.getBgColor()));
        }
        if (isChecked(R.id.text_color_checkbox)) {
            value.put(Columns.TEXT_COLOR, mUtil.toStringColor(temp.getTextColor()));
        }
    }

    private boolean isChecked(int viewResId) {
        return ((CheckBox) findViewById(viewResId)).isChecked();
    }

    /**
     * Only the timer list is affected, not the attribute checkboxes.
     */
    private void setCheckedAll(boolean isChecked) {
        LinearLayout layout = findViewById(R.id.template);
        int count = layout.getChildCount();
        for (int i = 0; i < count; i++) {
            ((CheckBox) layout.getChildAt(i)).setChecked(isChecked);
        }
    }

    /**
     * Adds the checkbox's own text and a newline, so the confirmation shows one checked attribute
     * per line.
     */
    private void appendTextIfChecked(StringBuilder sb, int viewResId) {
        if (isChecked(viewResId)) {
            sb.append(((CheckBox) findViewById(viewResId)).getText().toString());
            sb.append("\n");
        }
    }

    /**
     * Same attribute order as setCheckedAttributes; with no attribute checked this returns an
     * empty string and the long-press confirmation shows an empty message.
     */
    private String getCheckedAttributes() {
        StringBuilder sb = new StringBuilder();
        appendTextIfChecked(sb, R.id.loop_num_checkbox);
        appendTextIfChecked(sb, R.id.end_sound);
        appendTextIfChecked(sb, R.id.tts_pattern_repeating);
        appendTextIfChecked(sb, R.id.tts_pattern_ended);
        appendTextIfChecked(sb, R.id.vib_pattern_repeating);
        appendTextIfChecked(sb, R.id.vib_pattern_ended);
        appendTextIfChecked(sb, R.id.alarm_duration_for_repeating);
        appendTextIfChecked(sb, R.id.alarm_duration_for_ended);
        appendTextIfChecked(sb, R.id.memo_checkbox);
        appendTextIfChecked(sb, R.id.bgcolor_checkbox);
        appendTextIfChecked(sb, R.id.text_color_checkbox);
        return sb.toString();
    }

    /**
     * Copies the two field-backed values into temp first, because no listener updates them;
     * without this the database would get outdated loop and memo values. Any argument other than
     * "all" updates only checked timers, and the list is reloaded either way.
     */
    private void apply(String all) {
        temp.setLoopNum(getNum_of_loops());
        temp.setMemo(getMemo());
        if (all.equals("all")) {
            updateAllDb();
        } else {
            updateDb();
        }
        updateView();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens Main2Activity and finishes this screen instead of the default back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            mUtil.startActivity(this, Main2Activity.class);
            finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    int getLayoutResId() {
        return R.layout.activity_bulk_editing;
    }
}
