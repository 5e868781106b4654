/*
 * Expands placeholder codes in a user pattern into one timer's values: memo, name, set time,
 * current time, elapsed time, measured time, loop number, repetitions done and repetitions left.
 * getTime formats durations in Japanese or English according to the device language. The two
 * default patterns supply texts for a repeat and for the end.
 */
package com.valvirel.watasiha.multitimer;

import com.valvirel.watasiha.multitimer.Timer.Time;
import com.valvirel.watasiha.multitimer.Timer.TimerValues;

public class Translator {
    final private String Name = "#nm";
    final private String SetTime = "#st";
    final private String CurrentTime = "#ct";
    final private String ElapsedTime = "#et";
    final private String MeasurementTime = "#mt";
    final private String LoopNum = "#ln";
    final private String Repeated = "#rp";
    final private String TheRemainingNumberOfTimes = "#rn";
    final private String Memo = "#memo";

    public Translator(){}

    public String execute(TimerValues timerValues, String originalText){
        // Memo and name are substituted first, so any code they contain is expanded by the later
        // steps. Example: loop number 5 and repeated 2 turn "#rp/#ln" into "2/5" and "#rn" into 3.
        // A duration of 60000 ms with 2 repetitions gives a measured time of 120000 ms.
        return
                originalText.replace(Memo, timerValues.getMemo())
                        .replace(Name,timerValues.getName())
                        .replaceAll(SetTime, getTime(timerValues.getDuration_ms()))
                        .replaceAll(CurrentTime, Time.getTimeWithUnit(System.currentTimeMillis()) )
                        .replaceAll(ElapsedTime, getTime(System.currentTimeMillis()-timerValues.getStartedTime()) )
                        .replaceAll(MeasurementTime, getTime(timerValues.getDuration_ms()* timerValues.getRepeated()) )
                        .replaceAll(LoopNum, ""+timerValues.getLoopNum() )
                        .replaceAll(Repeated, ""+timerValues.getRepeated() )
                        .replaceAll(TheRemainingNumberOfTimes, ""+(timerValues.getLoopNum()-timerValues.getRepeated()) );
    }

    private String getTime(long t){
        StringBuilder stringBuilder = new StringBuilder();
        if(mUtil.isSettingLanguageJapanese()){
            Time.getTimeJ(stringBuilder, t);
        }else{
            Time.getTimeE(stringBuilder, t);
        }
        return stringBuilder.toString();
    }

    public String getDefaultRepeatPattern(){
        if(mUtil.isSettingLanguageJapanese()){
            return Name+" "+Repeated+"/"+LoopNum+" 到達";
        }
        return Name+" reached "+Repeated+"/"+LoopNum+".";
    }

    public String getDefaultEndedPattern(){
        if(mUtil.isSettingLanguageJapanese()){
            return Name+" 終了";
        }
        return Name+" ended.";

    }



}
