/*
 * Drives the device vibrator with patterns of alternating wait and vibrate times in milliseconds.
 * Patterns are either built in or read from DBVibPattern by row id as comma-separated numbers.
 * Each run loops its waveform without end, and a background thread cancels it after a number of
 * cycles or seconds. The volatile startTime token keeps an older thread from cancelling a newer
 * run.
 */
package com.valvirel.watasiha.multitimer;

import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

import com.valvirel.watasiha.multitimer.database.DBVibPattern;

public class Vib {

    private Vibrator vibrator;
    private long[] startPattern = {0, 100}; //タイマースタート時のパターン
    private long[] repeatPattern = {0, 500,200,500,200}; //１回鳴った時のパターン
    private long[] endedPattern = {0, 250,100,250,100,2000,100}; //終了時のパターン
    private long[] nonePattern = {0};
    /**
     * nanoTime of the latest started pattern; volatile because the timer threads read it.
     */
    private volatile long startTime;

    private DBVibPattern dbVibPattern;

    public Vib(Context context){
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        dbVibPattern = new DBVibPattern(context);
    }

    private void execute(long[] vib_pattern){
        cancel();
        // An all-zero pattern leaves the vibrator cancelled and does not change startTime.
        if(isNonePattern(vib_pattern)) return;
        startTime = System.nanoTime();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            // Repeat index 0 loops the whole pattern until cancel is called.
            VibrationEffect effect = VibrationEffect.createWaveform(vib_pattern, 0);
            vibrator.vibrate(effect);
        }else {
            vibrator.vibrate(vib_pattern, 0);
        }
    }

    /**
     * パターンを繰り返す
     * @param vib_pattern バイブパターン
     * @param repeat パターン回数
     */
    public void execute(final long[] vib_pattern, final int repeat){
        execute(vib_pattern);
        final long startTime = this.startTime;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Waits one cycle times repeat; repeatPattern sums to 1400 ms, so a repeat of
                    // 2 cancels after 2800 ms.
                    Thread.sleep(getCycleMs(vib_pattern)*repeat);
                    if( startTime == Vib.this.startTime ){
                        cancel();
                    }
                }catch (Exception e){
                }
            }
        }).start();

    }

    /**
     * secondsの時間だけバイブ
     * @param vib_pattern バイブのパターン
     * @param seconds バイブする時間(秒)
     */
    private void executeFor(final long[] vib_pattern, final int seconds){
        execute(vib_pattern);
        final long startTime = this.startTime;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(seconds*1_000);
                    if( startTime == Vib.this.startTime ){
                        cancel();
                    }
                }catch (Exception e){
                }
            }
        }).start();
    }

    private long getCycleMs(long[] vib_pattern){
        long cycle_ms = 0;
        // Sum of all wait and vibrate times, e.g. 0 + 100 = 100 ms for startPattern.
        for (long v : vib_pattern) {
            cycle_ms += v;
        }
        return cycle_ms;
    }

    public void executeStartPattern(){
        execute(startPattern, 1);
    }

    public void cancel(){
        vibrator.cancel();
    }

    public void execute(int repeat, int rowId){
        execute(getPattern(rowId), repeat);
    }

    public void executeFor(int seconds, int rowId){
        executeFor(getPattern(rowId), seconds);
    }

    private long[] getPattern(int rowId){
        return getPatternFromDb(rowId);
    }

    private long[] getPatternFromDb(int rowId){
        // A missing row gives nonePattern, which vibrates nothing.
        if(!dbVibPattern.exist(rowId)) return nonePattern;
        String pattern = dbVibPattern.getPattern(rowId);
        String[] strArray = pattern.split(",");
        //String to long[]
        long[] longArray = new long[strArray.length];
        for (int i = 0; i < strArray.length; i++) {
            // Example: "0,500,200" gives {0, 500, 200}; a space or non-number makes parseInt
            // throw.
            longArray[i] = Integer.parseInt(strArray[i]);
        }
        return longArray;
    }

    /**
     * @return NonePatternならtrue
     */
    boolean isNonePattern(long[] pattern){
        // True when every value is zero, and also for an empty array.
        boolean isNone = true;
        for (long v : pattern) {
            if(v != 0){
                isNone = false;
                break;
            }
        }
        return isNone;
    }
}
