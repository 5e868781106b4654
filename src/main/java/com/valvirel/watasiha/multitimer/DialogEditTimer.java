/*
 * Edits one timer's settings in a dialog that cannot be cancelled. show stores the
 * TimerViewTemplate, puts the TimerValues from getTemp into temp, fills every widget from it and
 * clears the deletion flags. Each sub-dialog (colours, ringtone, speech and vibration patterns,
 * alarm durations) writes its choice into temp and updates its button at once. OK turns the five
 * digit pickers into milliseconds, copies name, duration, loop count and memo into temp, then
 * calls updateView and updateDb, which subclasses override to use other storage. Cancel drops temp
 * but, if a pattern was deleted in the meantime, reloads the activity's timers.
 */
package com.valvirel.watasiha.multitimer;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import com.valvirel.watasiha.multitimer.Timer.Time;
import com.valvirel.watasiha.multitimer.Timer.TimerValues;
import com.valvirel.watasiha.multitimer.Timer.TimerViewTemplate;
import com.valvirel.watasiha.multitimer.database.DBFolders;
import com.valvirel.watasiha.multitimer.database.DBTTSPatterns;
import com.valvirel.watasiha.multitimer.database.DBTimers;
import com.valvirel.watasiha.multitimer.database.DBVibPattern;

public class DialogEditTimer {
    private Main2Activity activity;
    private Dialog dialog;
    private EditText name;
    private NumberPicker hour, minute10, minute1, second10, second1;
    private EditText num_of_loops;
    private TimerViewTemplate timerViewTemplate;
    /**
     * Working values for the timer being edited; every widget change lands here, and only OK
     * passes them to updateView and updateDb.
     */
    private TimerValues temp;
    /**
     * Built anew on each show with the current temp; setEndSound also uses it to get the default
     * URI when the stored ringtone string is empty.
     */
    private DialogSelectRingtone dialogSelectRingtone;
    /**
     * Set when a pattern is deleted from a selection sub-dialog during the current showing, so
     * Cancel knows to reload; show clears both.
     */
    private boolean isReadOutLoudPatternDeleted, isVibPatternDeleted;

    public DialogEditTimer(Main2Activity activity) {
        this.activity = activity;
        dialog = new Dialog(activity);
        dialog.setContentView(R.layout.dialog_edit_timer);
        // The back key cannot close the dialog, so it closes only through OK, which saves, or
        // through Cancel, which runs the reload check.
        dialog.setCancelable(false);
        findViews();
        setListener();
        // Must come after findViews, because it configures the picker fields that findViews
        // assigns.
        setPickerRange();
        mUtil.setDialogWidth(dialog, 1.0);
    }

    /**
     * The speech, vibration and alarm duration rows for repeats are visible only while the loop
     * count is above 1.
     */
    private void showViewsForRepeating() {
        dialog.findViewById(R.id.tts_repeat_ll).setVisibility(View.VISIBLE);
        dialog.findViewById(R.id.vib_repeat_ll).setVisibility(View.VISIBLE);
        dialog.findViewById(R.id.duration_repeat_ll).setVisibility(View.VISIBLE);
    }

    private void hideViewsForRepeating() {
        dialog.findViewById(R.id.tts_repeat_ll).setVisibility(View.GONE);
        dialog.findViewById(R.id.vib_repeat_ll).setVisibility(View.GONE);
        dialog.findViewById(R.id.duration_repeat_ll).setVisibility(View.GONE);
    }

    public void show(TimerViewTemplate timerViewTemplate) {
        this.timerViewTemplate = timerViewTemplate;
        // temp must be set before the ringtone dialog is built and before setValues. setValues
        // reads temp and, for an empty ringtone string, asks dialogSelectRingtone for the default
        // URI.
        this.temp = getTemp();
        this.dialogSelectRingtone = new DialogSelectRingtone(this, temp);
        setValues();
        isReadOutLoudPatternDeleted = false;
        isVibPatternDeleted = false;
        dialog.show();
    }
    /**
     * Caches the name, loop count and picker views that the getters and setters use; other widgets
     * are looked up on each use.
     */
    private void findViews(){
        name = dialog.findViewById(R.id.name);
        hour = dialog.findViewById(R.id.hour);
        minute10 = dialog.findViewById(R.id.minute10);
        minute1 = dialog.findViewById(R.id.minute1);
        second10 = dialog.findViewById(R.id.second10);
        second1 = dialog.findViewById(R.id.second1);
        num_of_loops = dialog.findViewById(R.id.loop_num);
    }

    private void setListener() {
        ((EditText) dialog.findViewById(R.id.loop_num)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Non-digits are stripped before parsing, and empty input leaves the rows as they
                // are; e.g. 3 shows the rows, while 1 or 0 hides them.
                String input = editable.toString().replaceAll("\\D", "");
                if (input.length() > 0) {
                    if (Integer.parseInt(input) > 1) {
                        showViewsForRepeating();
                    } else {
                        hideViewsForRepeating();
                    }
                }
            }
        });
        // OK button
        dialog.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                long durationInMillis = Time.convertToMillis(getHour(), getMinute(), getSecond());
                // A result of 0 or less shows a toast and keeps the dialog open, and temp is left
                // unchanged.
                if (durationInMillis > 0) {
                    temp.setName(getName());
                    temp.setDuration_ms(durationInMillis);
                    temp.setLoopNum(getNum_of_loops());
                    temp.setMemo(getMemo());
                    // updateView runs before updateDb. The base versions repaint the template and
                    // update its database row, and the default-timer subclass makes updateView do
                    // nothing.
                    updateView();
                    updateDb(temp);
                    dialog.dismiss();
                } else { // duration is 0
                    Toast.makeText(dialog.getContext(), "time should be larger than 0 ", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Cancel Button
        dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // current timer may have turned to default
                if (isReadOutLoudPatternDeleted || isVibPatternDeleted) {
                    // Edits in temp are simply dropped, but a pattern deletion during this showing
                    // triggers loadTemplateTimers for the recently used folder.
                    DBFolders folders = new DBFolders(activity);
                    int recentlyUsedFolderId = folders.selectRecentlyUsedId();
                    activity.loadTemplateTimers(folders, recentlyUsedFolderId);
                }
                dialog.dismiss();
            }
        });
        // text Color
        dialog.findViewById(R.id.text_color).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DialogColorPicker(dialog.getContext(), new DialogColorPicker.OKButtonClicked() {
                    @Override
                    public void execute(String colorString) {
                        // The colour is previewed at once, while temp keeps the string the picker
                        // returned.
                        setTextColor(Color.parseColor(colorString));
                        temp.setTextColor(colorString);
                    }
                }).show();
            }
        });
        // bg color
        dialog.findViewById(R.id.bgcolor).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DialogColorPicker(dialog.getContext(), new DialogColorPicker.OKButtonClicked() {
                    @Override
                    public void execute(String colorString) {
                        setBgcolor(Color.parseColor(colorString));
                        temp.setBgColor(colorString);
                    }
                }).show();
            }
        });
        // end sound
        dialog.findViewById(R.id.end_sound_selected).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogSelectRingtone.show();
            }
        });
        // tts
        dialog.findViewById(R.id.tts_pattern_repeating_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DialogSelectTTSPattern(getContext(), R.string.tts_pattern_repeating, new DialogSelectTTSPattern.CallBack() {
                    @Override
                    public void onSelect(int patternId, String label) {
                        // The button shows the chosen label while temp stores only the id; on the
                        // next show setTTSPattern maps the ids back to labels.
                        setTTSPatternForRepeating(label);
                        temp.setReadOutLoudPatternIdForRepeating(patternId);
                    }

                    @Override
                    public void onDelete(int patternId) {
                        // Either slot may reference the deleted pattern, so
                        // onDeleteReadOutPatternId checks both slots, not just this one.
                        onDeleteReadOutPatternId(patternId);
                    }
                }).show();
            }
        });
        dialog.findViewById(R.id.tts_pattern_ended_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DialogSelectTTSPattern(getContext(), R.string.tts_pattern_ended, new DialogSelectTTSPattern.CallBack() {
                    @Override
                    public void onSelect(int patternId, String label) {
                        setTTSPatternForEnded(label);
                        temp.setReadOutLoudPatternIdForEnded(patternId);
                    }

                    @Override
                    public void onDelete(int patternId) {
                        onDeleteReadOutPatternId(patternId);
                    }
                }).show();
            }
        });

        // vib
        dialog.findViewById(R.id.vib_pattern_repeating_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The vibration picker reuses the speech pattern callback type, with the same
                // onSelect and onDelete contract.
                new DialogSelectVibPattern(getContext(), R.string.vib_pattern_repeating, new DialogSelectTTSPattern.CallBack() {
                    @Override
                    public void onSelect(int patternId, String label) {
                        setVibPatternForRepeating(label);
                        temp.setVibPatternIdForRepeating(patternId);
                    }

                    @Override
                    public void onDelete(int patternId) {
                        onDeleteVibPatternId(patternId);
                    }
                }).show();
            }
        });
        dialog.findViewById(R.id.vib_pattern_ended_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DialogSelectVibPattern(getContext(), R.string.vib_pattern_ended, new DialogSelectTTSPattern.CallBack() {
                    @Override
                    public void onSelect(int patternId, String label) {
                        setVibPatternForEnded(label);
                        temp.setVibPatternIdForEnded(patternId);
                    }

                    @Override
                    public void onDelete(int patternId) {
                        onDeleteVibPatternId(patternId);
                    }
                }).show();
            }
        });

        dialog.findViewById(R.id.alarm_duration_for_repeating_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // DialogRename's callback is reused. Its string argument is the alarm duration
                // value, and it is stored in temp as given.
                new DialogSelectAlarmRingingDuration(activity, temp.getAlarmDurationForRepeating(), new DialogRename.OKButtonClicked() {
                    @Override
                    public void execute(String duration) {
                        setAlarmDurationForRepeating(duration);
                        temp.setAlarmDurationForRepeating(duration);
                    }
                }).show();
            }
        });
        // Opens with the current ended value, just as the repeating button opens with its own
        // value.
        dialog.findViewById(R.id.alarm_duration_for_ended_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DialogSelectAlarmRingingDuration(activity, temp.getAlarmDurationForEnded(), new DialogRename.OKButtonClicked() {
                    @Override
                    public void execute(String duration) {
                        setAlarmDurationForEnded(duration);
                        temp.setAlarmDurationForEnded(duration);
                    }
                }).show();
            }
        });
    }

    /**
     * The base version reads from the template set in show, so it must run after timerViewTemplate
     * is assigned; subclasses may return values from elsewhere.
     */
    protected TimerValues getTemp() {
        return timerViewTemplate.getTimerValuesClone();
    }

    private void setValues() {
        setName(temp.getName());
        setDuration(temp.getDuration_ms());
        // Setting the loop text fires the watcher from setListener, so the repeating rows match
        // the loaded loop count without extra code.
        setNum_of_loops(temp.getLoopNum());
        // Both colour setters write to the same color_selected view, one as the background and one
        // as the text colour.
        setBgcolor(temp.getBgColor());
        setTextColor(temp.getTextColor());
        setEndSound(temp.getRingtoneUriString());
        setTTSPattern(temp);
        setVibPattern(temp);
        setMemo(temp);
        setAlarmDurationForRepeating(temp.getAlarmDurationForRepeating());
        setAlarmDurationForEnded(temp.getAlarmDurationForEnded());
    }

    private void setRange(NumberPicker n, int min, int max) {
        n.setMaxValue(max);
        n.setMinValue(min);
    }

    /**
     * Each minute and second value is split into tens and ones pickers, with tens from 0 to 5, so
     * any value from 0:00:00 to 9:59:59 can be entered.
     */
    private void setPickerRange() {
        setRange(hour, 0, 9);
        setRange(minute10, 0, 5);
        setRange(minute1, 0, 9);
        setRange(second10, 0, 5);
        setRange(second1, 0, 9);
    }

    public String getName() {
        return name.getText().toString();
    }

    private int getHour() {
        return hour.getValue();
    }

    /**
     * Combines the tens and ones pickers, e.g. 4 and 5 give 45.
     */
    private int getMinute() {
        return minute10.getValue() * 10 + minute1.getValue();
    }

    private int getSecond() {
        return second10.getValue() * 10 + second1.getValue();
    }

    private int getNum_of_loops() {
        return mUtil.getIntValue(num_of_loops, 1);
    }

    public void setName(String _name) {
        name.setText(_name);
    }

    /**
     * Splits the stored milliseconds into hours, minutes and seconds through Time, and then into
     * the digit pickers.
     */
    private void setDuration(long duration_ms) {
        setHour(Time.getHour(duration_ms));
        setMinute(Time.getMinute(duration_ms));
        setSecond(Time.getSecond(duration_ms));
    }

    private void setHour(long h) {
        hour.setValue((int) h);
    }

    /**
     * Splits the value into ones and tens, e.g. 37 sets minute1 to 7 and minute10 to 3.
     */
    private void setMinute(long min) {
        int m = (int) min;
        minute1.setValue(m % 10);
        minute10.setValue(m / 10);
    }

    private void setSecond(long sec) {
        int s = (int) sec;
        second1.setValue(s % 10);
        second10.setValue(s / 10);
    }

    private void setNum_of_loops(int num) {
        num_of_loops.setText("" + num);
    }

    private void setBgcolor(int color) {
        ((TextView) dialog.findViewById(R.id.color_selected)).setBackgroundColor(color);
    }

    private void setTextColor(int color) {
        ((TextView) dialog.findViewById(R.id.color_selected)).setTextColor(color);
    }

    void setEndSound(String ringtoneString) {
        String title = DialogSelectRingtone.NONE;
        // The NONE marker is shown as its own text. A null or empty string means the default
        // ringtone, and anything else is parsed as a URI whose title comes from RingtoneManager.
        if (!DialogSelectRingtone.NONE.equals(ringtoneString)) {
            Context context = dialog.getContext();
            Uri uri;
            if (ringtoneString == null || ringtoneString.equals("")) {
                uri = dialogSelectRingtone.getDefaultUri(dialog.getContext());
            } else {
                uri = Uri.parse(ringtoneString);
            }
            Ringtone ringtone = RingtoneManager.getRingtone(context, uri);
            title = ringtone.getTitle(context);
        }
        ((Button) dialog.findViewById(R.id.end_sound_selected)).setText(title);
    }

    private void setTTSPattern(TimerValues timerValues) {
        // Labels are looked up by id each time, so this also updates the buttons after a deletion
        // has reset the ids.
        DBTTSPatterns ttsPatterns = new DBTTSPatterns(getContext());
        String ttsPatternForRepeating = ttsPatterns.getLabel(timerValues.getReadOutLoudPatternIdForRepeating());
        String ttsPatternForEnded = ttsPatterns.getLabel(timerValues.getReadOutLoudPatternIdForEnded());
        setTTSPatternForRepeating(ttsPatternForRepeating);
        setTTSPatternForEnded(ttsPatternForEnded);
    }

    private void setVibPattern(TimerValues timerValues) {
        DBVibPattern vibPattern = new DBVibPattern(getContext());
        String vibPatternForRepeating = vibPattern.getLabel(timerValues.getVibPatternIdForRepeating());
        String vibPatternForEnded = vibPattern.getLabel(timerValues.getVibPatternIdForEnded());
        setVibPatternForRepeating(vibPatternForRepeating);
        setVibPatternForEnded(vibPatternForEnded);
    }

    private void setTTSPatternForRepeating(String label) {
        ((Button) dialog.findViewById(R.id.tts_pattern_repeating_button)).setText(label);
    }

    private void setTTSPatternForEnded(String label) {
        ((Button) dialog.findViewById(R.id.tts_pattern_ended_button)).setText(label);
    }

    private void setVibPatternForRepeating(String label) {
        ((Button) dialog.findViewById(R.id.vib_pattern_repeating_button)).setText(label);
    }

    private void setVibPatternForEnded(String label) {
        ((Button) dialog.findViewById(R.id.vib_pattern_ended_button)).setText(label);
    }

    private void setMemo(TimerValues timerValues) {
        ((EditText) dialog.findViewById(R.id.memo)).setText(timerValues.getMemo());
    }

    private String getMemo() {
        return ((EditText) dialog.findViewById(R.id.memo)).getText().toString();
    }

    /**
     * toLabel turns the alarm duration string into the button text.
     */
    private void setAlarmDurationForRepeating(String alarmDuration) {
        Button button = dialog.findViewById(R.id.alarm_duration_for_repeating_button);
        String label = DialogSelectAlarmRingingDuration.toLabel(activity, alarmDuration);
        button.setText(label);
    }

    private void setAlarmDurationForEnded(String alarmDuration) {
        Button button = dialog.findViewById(R.id.alarm_duration_for_ended_button);
        String label = DialogSelectAlarmRingingDuration.toLabel(activity, alarmDuration);
        button.setText(label);
    }

    /**
     * Hook that the default-timer subclass overrides to do nothing, since that timer has no view.
     */
    protected void updateView() {
        timerViewTemplate.repaint(temp);
    }

    /**
     * Hook that the default-timer subclass overrides to write the default row instead.
     */
    protected void updateDb(TimerValues temp) {
        new DBTimers(dialog.getContext()).update(temp);
    }

    /**
     * for ringtone
     */
    void onRingtoneSelected(String ringtoneUriString) {
        temp.setRingtoneUriString(ringtoneUriString);
        setEndSound(ringtoneUriString);
    }

    Context getContext() {
        return dialog.getContext();
    }

    /**
     * Moves any slot that used the deleted id back to a fixed pattern: 1 for repeating and 2 for
     * ended. E.g. if both slots were on 5 and 5 is deleted, they become 1 and 2. The buttons are
     * updated only if a slot changed, but the flag is set for every deletion, so Cancel still
     * reloads.
     */
    private void onDeleteReadOutPatternId(int deletedPatternId) {
        boolean changedForRepeating = false;
        boolean changedForEnded = false;
        if (temp.getReadOutLoudPatternIdForRepeating() == deletedPatternId) {
            changedForRepeating = true;
        }
        if (temp.getReadOutLoudPatternIdForEnded() == deletedPatternId) {
            changedForEnded = true;
        }
        if (changedForRepeating) {
            temp.setReadOutLoudPatternIdForRepeating(1);
        }
        if (changedForEnded) {
            temp.setReadOutLoudPatternIdForEnded(2);
        }
        if (changedForRepeating || changedForEnded) {
            setTTSPattern(temp);
        }
        isReadOutLoudPatternDeleted = true;
    }

    /**
     * Follows the same reset rule as onDeleteReadOutPatternId, but for vibration patterns:
     * repeating falls back to 1, ended falls back to 2, and the flag is set even when no slot
     * matched.
     */
    private void onDeleteVibPatternId(int deletedPatternId) {
        boolean changedForRepeating = false;
        boolean changedForEnded = false;
        if (temp.getVibPatternIdForRepeating() == deletedPatternId) {
            changedForRepeating = true;
        }
        if (temp.getVibPatternIdForEnded() == deletedPatternId) {
            changedForEnded = true;
        }
        if (changedForRepeating) {
            temp.setVibPatternIdForRepeating(1);
        }
        if (changedForEnded) {
            temp.setVibPatternIdForEnded(2);
        }
        if (changedForRepeating || changedForEnded) {
            setVibPattern(temp);
        }
        isVibPatternDeleted = true;
    }
}
