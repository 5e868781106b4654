/*
 * Edits a vibration pattern by reusing the speech-pattern editing dialog, with its own layout and
 * a DBVibPattern store. The entered text is parsed into an array of long durations. getPattern
 * returns that array joined again with commas, and the test button passes it to vib.execute unless
 * vib.isNonePattern rejects it.
 */
package com.valvirel.watasiha.multitimer;

import android.content.Context;
import android.view.View;

import com.valvirel.watasiha.multitimer.database.DBTTSPatterns;
import com.valvirel.watasiha.multitimer.database.DBVibPattern;

public class DialogEditVibPattern extends DialogEditTTSPattern {

    /**
     * Field initializers run after the superclass constructor returns, so the dialog field read
     * here has already been assigned.
     */
    private Vib vib = new Vib(dialog.getContext());

    DialogEditVibPattern(Context context, int id, OKButtonClicked okButtonClicked) {
        super(context, id, okButtonClicked);
        View test = dialog.findViewById(R.id.test);
        test.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                test();
            }
        });
    }

    private void test() {
        // The text is parsed again on each click, so edits made since the last test are included.
        long[] pattern = getLongPattern();
        if (!vib.isNonePattern(pattern)) {
            vib.execute(pattern, 1);
        }
    }

    @Override
    public String getPattern() {
        StringBuilder sb = new StringBuilder();
        long[] patternArray = getLongPattern();
        for (int i = 0; i < patternArray.length; i++) {
            sb.append(patternArray[i]).append(",");
        }
        // Drops the trailing comma. Example: text "100 abc 200" parses to [100, 200] and returns
        // "100,200".
        if (patternArray.length > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }

    // Every run of non-digits is treated as a separator between durations.
    private long[] getLongPattern() {
        String pattern = super.getPattern().replaceAll("\\D+", ",");
        String[] strings =  pattern.split(",");
        long[] longs = new long[strings.length];
        for (int i = 0; i < strings.length; i++) {
            // A leading separator leaves an empty first element, so " 100" becomes ",100" and
            // parses to [0, 100]. split drops trailing empty elements, and an empty string yields
            // [0].
            if ("".equals(strings[i])) {
                longs[i] = 0;
            } else {
                longs[i] = Integer.parseInt(strings[i]);
            }
        }
        return longs;
    }

    @Override
    protected DBTTSPatterns getPatternDB(Context context) {
        return new DBVibPattern(context);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.dialog_edit_vib_pattern;
    }
}
