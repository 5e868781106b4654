/*
 * Lets the user choose how long an alarm rings, either as a number of times or as seconds, encoded
 * as a short string such as "n3" or "t30". show fills the radio group and the number field from
 * the stored value. OK rebuilds the string from the checked radio and the digits in the field,
 * then passes it to the callback. The static helpers parse and label such strings for other
 * callers.
 */
package com.valvirel.watasiha.multitimer;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

public class DialogSelectAlarmRingingDuration {

    private static final String NUMBER_OF_TIMES = "n";
    private static final String TIME = "t";
    private String oldValue;
    private Dialog dialog;

    public void show() {
        // oldValue is assigned only in the constructor, so every show restores the value given at
        // construction.
        setOldValueToView();
        dialog.show();
    }

    public DialogSelectAlarmRingingDuration(Context context, String oldValue, final DialogRename.OKButtonClicked okButtonClicked) {
        this.oldValue = oldValue;
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_alarm_ringing_duration);
        dialog.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String result = getUserInput();
                okButtonClicked.execute(result);
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    private void setOldValueToView() {
        RadioGroup radioGroup = dialog.findViewById(R.id.radio_group);
        if (isTypeTime(oldValue)) {
            RadioButton timeRadio = radioGroup.findViewById(R.id.time);
            timeRadio.setChecked(true);
        } else {
            RadioButton timeRadio = radioGroup.findViewById(R.id.number_of_times);
            timeRadio.setChecked(true);
        }
        EditText value = dialog.findViewById(R.id.value);
        value.setText("" + getValue(oldValue));
    }

    // Result is the type prefix ("n" or "t") followed by the number.
    private String getUserInput() {
        String type = "";
        RadioGroup radioGroup = dialog.findViewById(R.id.radio_group);
        RadioButton times = radioGroup.findViewById(R.id.number_of_times);
        if (times.isChecked()) {
            type = NUMBER_OF_TIMES;
        } else {
            type = TIME;
        }
        EditText value = dialog.findViewById(R.id.value);
        // Example: with "times" checked and "05" typed, the result is "n5". A field with no digits
        // gives "n0".
        type += getValue(value.getText().toString());
        return type;
    }

    public static boolean isTypeTime(String value) {
        // Any string containing "t" counts as seconds. Everything else, including an empty string,
        // is read as a number of times.
        return value.contains(TIME);
    }

    public static int getValue(String intervalString) {
        // Example: "t030" loses the "t", then the leading zero, and parses to 30. A digit run
        // beyond int range makes parseInt throw NumberFormatException.
        intervalString = intervalString.replaceAll("\\D", "");
        intervalString = intervalString.replaceAll("^0*", "");
        if (intervalString.equals("")) {
            intervalString = "0";
        }
        return Integer.parseInt(intervalString);
    }

    public static String toLabel(Context context, String value) {
        String format = "";
        if (isTypeTime(value)) {
            format = context.getString(R.string.second);
        } else {
            format = context.getString(R.string.times);
        }
        // Example: "t30" becomes 30 followed by the R.string.second text.
        return  getValue(value) + format;
    }

}
