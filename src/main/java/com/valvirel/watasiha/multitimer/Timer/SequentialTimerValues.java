/*
 * Walks a list of TimerValues round by round: index is the current step, repeated counts finished
 * rounds and loopNum the rounds to run. next advances both and yields the next step until the last
 * round is done.
 */
package com.valvirel.watasiha.multitimer.Timer;

import java.util.ArrayList;

public class SequentialTimerValues {
    private int index;
    private int repeated;
    private int loopNum;
    private ArrayList<TimerValues> valuesArrayList;
    private String folder;

    public SequentialTimerValues(String folder, ArrayList<TimerValues> valuesArrayList, int index, int repeated, int loopNum) {
        this.folder = folder + " ";
        this.valuesArrayList = valuesArrayList;
        this.index = index;
        this.repeated = repeated;
        this.loopNum = loopNum;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    String getProgress() {
        // Example: folder "A", index 0, repeated 1 and loopNum 3 give "A -1  2/3".
        return folder + "-" + (index + 1) + "  " + (repeated + 1) + "/" + loopNum;
    }

    String getFolder() {
        return folder;
    }

    //nextがnull返すとき以外は必ずtimerValuesを持つようにする
    TimerValues next() {
        if (nextIndex() !=  -1) {
            //incrementIndex without repeating
            if (repeated == 0) {
                return valuesArrayList.get(index);
            }else{
                // Later rounds hand out clone() of the stored values instead of the stored object
                // itself.
                return valuesArrayList.get(index).clone();
            }
        } else {
            return null;
        }
    }

    private int nextIndex() {
        index ++;
        // Example: size 2, loopNum 2, index 1 and repeated 1 wrap index to 0 and repeated to 2, so
        // this returns -1 and next returns null.
        if (index == valuesArrayList.size()) {
            index = 0;
            repeated++;
        }
        if (repeated == loopNum) {
            return -1;
        } else {
            return index;
        }
    }
}
