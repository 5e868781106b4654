/*
 * Holds one timer's settings and run state: name, colors, per-round duration, loop count, rounds
 * done, start and end times, ringtone, vibration and read-aloud pattern ids, memo and
 * alarm-duration strings. Both constructors call setDefaultValues first, so every field except id,
 * index, startedTime and endedTime starts with a set value rather than null or zero. clone makes a
 * shallow field copy through Object.clone. A static stack pools instances: getInstance pops one or
 * creates a new one, and push adds one and trims the pool to 100. A popped instance keeps whatever
 * values it had when pushed, since nothing here resets it.
 */
package com.valvirel.watasiha.multitimer.Timer;

import android.graphics.Color;

import java.util.Stack;

/*
全部の変数に default 値をいれること
 */
public class TimerValues implements Cloneable{

    private int id;//ID
    private int index;//インデックス
    private String name;//タイマーの名前
    private int bgColor;
    private int textColor;

    private String memo;
    private String alarmDurationForRepeating;
    private String alarmDurationForEnded;

    /**
     * Length of one round in milliseconds; getTime and TimerViewRunning multiply it by loopNum for
     * the whole run.
     */
    private long duration_ms;//時間
    private int loopNum;//繰り返す数
    /**
     * Has no setter: it only grows through increaseRepeated and returns to 0 through the
     * package-private resetRepeated.
     */
    private int repeated;//繰り返した数

    /**
     * Compared against System.currentTimeMillis() in TimerViewEnded, so both are milliseconds on
     * that clock; setDefaultValues leaves them at 0.
     */
    private long startedTime;
    private long endedTime;


    private String ringtoneUriString;

    private int vibPatternIdForRepeating;//繰り返しのバイブ用のパターン
    private int vibPatternIdForEnded; //終了のバイブ用パターン

    private int ReadOutLoudPatternIdForRepeating;//繰り返しの読み上げパターンの ID
    private int ReadOutLoudPatternIdForEnded;//終了時の読み上げパターンの ID


    // 再利用するインスタンスのプール
    private static Stack<TimerValues> stack = new Stack<>();


    /**
     * Used by getInstance when the pool is empty.
     */
    public TimerValues(){
        setDefaultValues();
    }

    /**
     * Leaves id, index, startedTime and endedTime at Java's default 0; for example a fresh
     * instance runs one round of 10000 ms (10 s).
     */
    private void setDefaultValues(){
        name = "";
        loopNum = 1;
        repeated = 0;
        duration_ms = 10000;
        textColor = Color.parseColor("#7F8C8D");
        bgColor = Color.parseColor("#ffffff");

        ringtoneUriString = "";

        vibPatternIdForRepeating = 1;
        vibPatternIdForEnded = 2;

        ReadOutLoudPatternIdForRepeating = 1;
        ReadOutLoudPatternIdForEnded = 2;

        memo="";
        alarmDurationForRepeating="n1";
        alarmDurationForEnded="n3";
    }

    /**
     * Defaults are applied first, so only id, name and duration_ms differ from a no-arg instance.
     */
    public TimerValues(int id,String name,long duration_ms) {
        setDefaultValues();
        this.id = id;
        this.name = name;
        this.duration_ms = duration_ms;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public long getDuration_ms() {
        return duration_ms;
    }

    public int getLoopNum() {
        return loopNum;
    }

    public int getRepeated() {
        return repeated;
    }


    public int getTextColor() {
        return textColor;
    }
    public int getBgColor() {
        return bgColor;
    }

    public String getRingtoneUriString() {
        return ringtoneUriString;
    }

    public void setRingtoneUriString(String ringtoneUriString) {
        this.ringtoneUriString = ringtoneUriString;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDuration_ms(long duration_ms) {
        this.duration_ms = duration_ms;
    }

    public void setLoopNum(int loopNum) {
        this.loopNum = loopNum;
    }

    public void increaseRepeated() {
        ++repeated;
    }

    /**
     * Stores the parsed int, not the string; Color.parseColor throws IllegalArgumentException on a
     * string it cannot parse, and the old value then stays.
     */
    public void setTextColor(String color){
        textColor = Color.parseColor(color);
    }

    public void setBgColor(String color){
        bgColor = Color.parseColor(color);
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }


    public int getVibPatternIdForRepeating() {
        return vibPatternIdForRepeating;
    }

    public void setVibPatternIdForRepeating(int vibPatternId) {
        this.vibPatternIdForRepeating = vibPatternId;
    }

    public int getVibPatternIdForEnded() {
        return vibPatternIdForEnded;
    }

    public void setVibPatternIdForEnded(int vibPatternId) {
        this.vibPatternIdForEnded = vibPatternId;
    }

    public int getReadOutLoudPatternIdForEnded() {
        return ReadOutLoudPatternIdForEnded;
    }

    public void setReadOutLoudPatternIdForEnded(int readOutLoudPatternId) {
        this.ReadOutLoudPatternIdForEnded = readOutLoudPatternId;
    }

    public long getStartedTime() {
        return startedTime;
    }

    public void setStartedTime(long startedTime) {
        this.startedTime = startedTime;
    }

    public long getEndedTime() {
        return endedTime;
    }

    public void setEndedTime(long endedTime) {
        this.endedTime = endedTime;
    }

    public int getReadOutLoudPatternIdForRepeating() {
        return ReadOutLoudPatternIdForRepeating;
    }

    public void setReadOutLoudPatternIdForRepeating(int readOutLoudPatternId) {
        this.ReadOutLoudPatternIdForRepeating = readOutLoudPatternId;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public String getAlarmDurationForRepeating() {
        return alarmDurationForRepeating;
    }

    public void setAlarmDurationForRepeating(String alarmDurationForRepeating) {
        this.alarmDurationForRepeating = alarmDurationForRepeating;
    }

    public String getAlarmDurationForEnded() {
        return alarmDurationForEnded;
    }

    public void setAlarmDurationForEnded(String alarmDurationForEnded) {
        this.alarmDurationForEnded = alarmDurationForEnded;
    }


    /**
     * Shallow copy: the String fields are shared between the copy and the original, and the int
     * and long fields are copied; null comes back only if super.clone throws.
     */
    @Override
    public TimerValues clone() {
        try {
            return (TimerValues) super.clone();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Package-private, so only classes in this package can restart the round count.
     */
    void resetRepeated(){
        repeated = 0;
    }


    /**
     * Example: name "Tea", duration 180000 ms and loopNum 3 give "Tea", a newline, then
     * Time.toString(180000) followed by " x 3".
     */
    public String getLabel(){
        return getName() + "\n" + getTime();
    }

    public String getTime(){
        // A loopNum of 1, 0 or below adds no suffix, so a single-round timer shows only its
        // duration.
        String timesText = getLoopNum() > 1 ? " x " + getLoopNum() : "";
        return Time.toString(getDuration_ms()) + timesText;
    }


    /**
     * Last in, first out: the most recently pushed instance is the one returned.
     */
    public static TimerValues getInstance(){
        if(stack.empty()) return new TimerValues();

        return stack.pop();
    }

    /**
     * Duplicates are not checked, so pushing the same instance twice puts it in the pool twice.
     */
    public static void push(TimerValues timerValues){
        stack.push(timerValues);
        removeWhatIsSpilledOut();
    }

    /**
     * Stack.setSize truncates from the top, so with 100 already pooled the instance just pushed is
     * the one dropped: 101 → setSize(100) removes index 100.
     */
    private static void removeWhatIsSpilledOut(){
        int threshold = 100;

        if(stack.size() > threshold) stack.setSize(threshold);
    }

}
