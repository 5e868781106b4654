/*
 * Lists every ringtone from RingtoneManager as a radio button, plus a "none" entry, and previews a
 * sound when its button is checked. The chosen URI string is kept in the static selectedUriString:
 * each constructor seeds it from TimerValues, and the check-change listener overwrites it. OK
 * writes it back to TimerValues and to the owner's setEndSound. The ringtone being previewed is
 * held in selectedRingtone, so a new selection, a preselection or a dismissal can stop it.
 */
package com.valvirel.watasiha.multitimer;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.valvirel.watasiha.multitimer.Timer.TimerValues;

import java.util.ArrayList;

public class DialogSelectRingtone {

    private Dialog dialog;
    private Ringtone selectedRingtone;
    /**
     * This field is static, so all instances share it, and the value from the most recently
     * constructed dialog is the one every instance reads and writes.
     */
    private static String selectedUriString;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs this object, and
     * the posted button-building runnables run on that thread.
     */
    final Handler handler = new Handler();
    public static final String NONE = "none";

    public void show() {
        dialog.show();
    }

    public DialogSelectRingtone(final DialogEditTimer dialogEditTimer, final TimerValues timerValues) {
        selectedUriString = timerValues.getRingtoneUriString();
        init(dialogEditTimer.getContext());
        dialog.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel leaves TimerValues untouched. Only OK copies the selection back.
                timerValues.setRingtoneUriString(selectedUriString);
                dialogEditTimer.setEndSound(selectedUriString);
                dialog.dismiss();
            }
        });
    }

    public DialogSelectRingtone(final BulkEditingActivity activity, final TimerValues timerValues) {
        selectedUriString = timerValues.getRingtoneUriString();
        init(activity);
        dialog.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timerValues.setRingtoneUriString(selectedUriString);
                activity.setEndSound(selectedUriString);
                dialog.dismiss();
            }
        });
    }

    private void init(Context context) {
        dialog = new Dialog(context);
        dialog.setContentView(R.layout.select_from_radio_group);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        setListener();
        RadioGroup radioGroup = dialog.findViewById(R.id.radio_group);
        // Buttons are built only when the inflated group is empty. Otherwise the existing buttons
        // are just matched against selectedUriString.
        if (radioGroup.getChildCount() == 0) {
            setRadioButtons(dialog.getContext(), radioGroup);
        } else {
            checkSelected();
        }
    }

    private void setListener() {
        RadioGroup group = dialog.findViewById(R.id.radio_group);
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Stopping first keeps a single preview playing. Then the new URI is recorded and
                // its ringtone is started.
                stopPlaying();
                setUriString(group, checkedId);
                play(group, checkedId);
            }
        });
        dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Runs on every dismissal, whether through OK, cancel or back, so no preview keeps
                // playing after the dialog closes.
                stopPlaying();
            }
        });
    }

    private void setUriString(RadioGroup group, int checkedId) {
        RadioButton button = group.findViewById(checkedId);
        if (button.getText().equals(NONE)) {
            selectedUriString = NONE;
        } else {
            selectedUriString = ((Uri)button.getTag()).toString();
        }
    }

    private void play(RadioGroup group, int checkedId) {
        RadioButton button = group.findViewById(checkedId);
        if (!button.getText().equals(NONE)) {
            Uri uri = (Uri)button.getTag();
            // The reference is kept even when it is null, so stopPlaying always targets the latest
            // preview.
            Ringtone ringtone = mUtil.createRingtone(dialog.getContext(), uri);
            selectedRingtone = ringtone;
            if (ringtone != null) {
                ringtone.play();
            }
        }

    }

    private void stopPlaying() {
        if (selectedRingtone != null) {
            selectedRingtone.stop();
        }
    }

    // Buttons are added one at a time through the handler so the list fills in gradually.
    private void setRadioButtons(final Context context, final RadioGroup radioGroup) {
        // The ringtone cursor is read here on the calling thread. Only the creation of buttons is
        // spread out from the worker thread.
        final ArrayList<Uri> ringtoneList = getUriList(context);
        new Thread(new Runnable() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        RadioButton none = new RadioButton(context);
                        radioGroup.addView(none);
                        none.setText(NONE);
                        none.setTag(NONE);
                        if (NONE.equals(selectedUriString)) {
                            none.setChecked(true);
                        }
                    }
                });

                for (final Uri uri : ringtoneList) {
                    try {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Ringtone ringtone = RingtoneManager.getRingtone(context, uri);
                                RadioButton button = new RadioButton(context);
                                radioGroup.addView(button);
                                button.setText(ringtone.getTitle(context));
                                button.setTag(uri);
                                // A button is checked only when nothing is checked yet, so the
                                // first match wins. Checking fires the listener, which starts a
                                // preview, and stopPlaying then silences it.
                                if (uri.toString().equals(selectedUriString) && radioGroup.getCheckedRadioButtonId() == -1) {
                                    button.setChecked(true);
                                    stopPlaying();
                                }
                            }
                        });
                        // A 50 ms pause between posts means the buttons reach the handler's thread
                        // one at a time. An interruption of the sleep is caught, and the loop
                        // moves on to the next ringtone.
                        Thread.sleep(50);
                    } catch (Exception e) {
                    }
                }
            }
        }).start();
    }

    private void checkSelected() {
        RadioGroup group = dialog.findViewById(R.id.radio_group);
        int count = group.getChildCount();
        for (int i = 0; i < count; i++) {
            RadioButton button = (RadioButton)group.getChildAt(i);
            // The "none" button's tag is the string "none", so it matches when NONE is stored.
            // Ringtone buttons compare the string form of their Uri tag.
            if (selectedUriString.equals(button.getTag().toString())) {
                button.setChecked(true);
                // As in setRadioButtons, checking a button triggers a preview, which is stopped at
                // once.
                stopPlaying();
            }
        }
    }

    private ArrayList<Uri> getUriList(Context context) {
        ArrayList<Uri> uriList = new ArrayList<Uri>();
        RingtoneManager manager = new RingtoneManager(context);
        manager.setType(RingtoneManager.TYPE_ALL);
        Cursor cursor = manager.getCursor();
        while (cursor.moveToNext()) {
            // Joining the collection URI and the row id with "/" gives the URI of each ringtone.
            String uriString = cursor.getString(RingtoneManager.URI_COLUMN_INDEX) + "/" + cursor.getString(RingtoneManager.ID_COLUMN_INDEX);
            uriList.add(Uri.parse(uriString));
        }
        return uriList;
    }

    Uri getDefaultUri(Context context) {
        // Parses the string from mUtil.getRingtoneDefaultUriString into a Uri.
        String uriString = mUtil.getRingtoneDefaultUriString(context);
        return Uri.parse(uriString);
    }

}
