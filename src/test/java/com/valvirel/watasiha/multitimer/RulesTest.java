/*
 * Checks the app's plain conversion rules without an activity: Translator filling speech codes
 * into a pattern, the ringing-duration codes of DialogSelectAlarmRingingDuration, Time's
 * millisecond sums and texts, TimerValues labels, and mUtil reading a whole number from an
 * EditText. Robolectric supplies the application Context that the label and EditText checks need.
 */
package com.valvirel.watasiha.multitimer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.EditText;

import com.valvirel.watasiha.multitimer.Timer.Time;
import com.valvirel.watasiha.multitimer.Timer.TimerValues;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules that the app rests on: speech codes, ringing-duration codes, time texts, typed numbers. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void translatorFillsEveryCode() {
        TimerValues values = new TimerValues(1, "Tea", 90000);
        values.setLoopNum(5);
        values.increaseRepeated();
        values.increaseRepeated();
        values.setMemo("#nm is hot");
        // The #nm inside the memo is filled in too. The expected numbers agree with simple sums:
        // #rn's 3 is 5 loops minus 2 repeats, and #mt's 3 minutes is 2 × 90 s.
        assertEquals("Tea is hot| 1 minute 30 seconds |5|2|3| 3 minutes ",
                new Translator().execute(values, "#memo|#st|#ln|#rp|#rn|#mt"));
        assertEquals("Tea reached 2/5.", new Translator().execute(values, new Translator().getDefaultRepeatPattern()));
    }

    @Test
    public void ringingDurationsAreATypeLetterAndANumber() {
        assertTrue(DialogSelectAlarmRingingDuration.isTypeTime("t030"));
        assertFalse(DialogSelectAlarmRingingDuration.isTypeTime("n5"));
        // Zeros after the letter are dropped, so "t030" reads 30, and a letter with no digits
        // reads 0.
        assertEquals(30, DialogSelectAlarmRingingDuration.getValue("t030"));
        assertEquals(0, DialogSelectAlarmRingingDuration.getValue("t"));
        assertEquals("30sec", DialogSelectAlarmRingingDuration.toLabel(context, "t30"));
        assertEquals("5 times", DialogSelectAlarmRingingDuration.toLabel(context, "n5"));
    }

    @Test
    public void durationsReadAsHoursMinutesSeconds() {
        // 1 h, 2 min and 5 s make 3,600,000 + 120,000 + 5,000 = 3,725,000 ms.
        assertEquals(3725000, Time.convertToMillis(1, 2, 5));
        assertEquals("1:02:05", Time.toString(3725000));
        // Hours do not wrap at 24: 90,000,000 ms is 25 h, and 999 ms, under one second, shows as
        // zero.
        assertEquals("25:00:00", Time.toString(90000000));
        assertEquals("0:00:00", Time.toString(999));
        // The " x n" suffix appears for 3 loops and is left out for one loop.
        assertEquals("Tea\n1:02:05 x 3", label(3725000, 3));
        assertEquals("Tea\n0:00:10", label(10000, 1));
    }

    @Test
    public void typedNumbersKeepTheirDigitsAndFallBackWhenNotPositive() {
        EditText field = new EditText(context);
        field.setText("-5 min");
        // Only the digits count, so "-5 min" loses its sign and unit and reads 5.
        assertEquals(5, mUtil.getIntValue(field, 1));
        field.setText("");
        assertEquals(1, mUtil.getIntValue(field, 1));
        field.setText("0");
        assertEquals(1, mUtil.getIntValue(field, 1));
        // Eleven digits exceed Integer.MAX_VALUE (2,147,483,647), so the fallback 1 comes back, as
        // it does for the empty and zero texts.
        field.setText("12345678901");
        assertEquals(1, mUtil.getIntValue(field, 1));
    }

    private static String label(long duration, int loops) {
        TimerValues values = new TimerValues(1, "Tea", duration);
        values.setLoopNum(loops);
        return values.getLabel();
    }
}
