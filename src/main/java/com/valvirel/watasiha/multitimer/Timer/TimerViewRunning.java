/*
 * Builds the list row for a running timer and keeps it in step with a MyTimer through
 * TimerObserver callbacks. The constructor picks the linked or plain layout, wires reset,
 * start/pause/resume, remaining-time, memo and delete controls, draws static info, then registers
 * as an observer. The button handlers only call into myTimer or open dialogs; the button label and
 * end-time text change when the timer reports onStart, onPause, onResume, onRepeat, onReset,
 * onTick or onRegistered. onFinish swaps this row for a TimerViewEnded that shares the same
 * TimerValues, so memo edits made here carry over.
 */
package com.valvirel.watasiha.multitimer.Timer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvirel.watasiha.multitimer.DialogConfirm;
import com.valvirel.watasiha.multitimer.DialogEditMemo;
import com.valvirel.watasiha.multitimer.DialogUpdateRemainingTime;
import com.valvirel.watasiha.multitimer.Main2Activity;
import com.valvirel.watasiha.multitimer.R;

public class TimerViewRunning implements TimerObserver {


    private LinearLayout rootView;
    private MyTimer myTimer;
    private TimerValues timerValues;
    private Main2Activity activity;



    public TimerViewRunning(final MyTimer myTimer, final Main2Activity activity) {
        this.myTimer = myTimer;
        this.activity = activity;
        timerValues = myTimer.getTimerValues();

        rootView  = new LinearLayout(activity);
        rootView.setOrientation(LinearLayout.HORIZONTAL);
        rootView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        LayoutInflater inflater = LayoutInflater.from(activity);


        // Only the linked layout has the headLine view that showInfo fills with the LinkedTimer's
        // progress.
        if(myTimer instanceof LinkedTimer)
            inflater.inflate(R.layout.timer_running_linked, rootView);
        else
            inflater.inflate(R.layout.timer_running, rootView);


        rootView.findViewById(R.id.reset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(myTimer == null) return;

                new AlertDialog.Builder(activity)
                        .setMessage(
                                activity.getString(R.string.confirm_reset_running_timer) + "\n" +
                                        timerValues.getLabel()
                        )
                        .setPositiveButton(R.string.reset, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Nothing is redrawn here directly; the row changes through the
                                // observer callbacks.
                                myTimer.reset();
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
            }
        });

        rootView.findViewById(R.id.start_pause_resume).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(myTimer == null) return;
                // The label is not set here; showCountingState, showPausingState and the other
                // state helpers set it when the timer reports back.
                myTimer.startPauseResumeButtonClicked();
            }
        });

        rootView.findViewById(R.id.remainingTime).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog gets the MyTimer itself, so it acts on the timer rather than on this
                // view.
                new DialogUpdateRemainingTime(activity, myTimer).show();
            }
        });

        rootView.findViewById(R.id.remainingTime).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true stops the tap listener from also opening the remaining-time
                // dialog after a long press.
                new DialogEditMemo(activity, timerValues.getMemo(), new DialogEditMemo.Callback() {
                    @Override
                    public void onOKClick(String text) {
                        // Writes into the shared TimerValues, the same object a later
                        // TimerViewEnded shows.
                        timerValues.setMemo(text);
                    }
                }).show();
                return true;
            }
        });

        rootView.findViewById(R.id.memo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogEditMemo(activity, timerValues.getMemo(), new DialogEditMemo.Callback() {
                    @Override
                    public void onOKClick(String text) {
                        timerValues.setMemo(text);
                    }
                }).show();
            }
        });

        rootView.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogConfirm(
                        activity,
                        activity.getString(R.string.delete),
                        activity.getString(R.string.confirm_deleting_running_timer) + "\n" +
                                timerValues.getLabel(),
                        activity.getString(R.string.delete),
                        activity.getString(R.string.cancel),
                        new DialogConfirm.ClickListener() {
                            @Override
                            public void OnPositiveButtonClick() {
                                delete();
                            }
                        }
                ).show();
            }
        });

        rootView.setTag(timerValues);

        showInfo();
        // Registered after showInfo, so the state it draws at once is not overwritten.
        myTimer.addObserver(this);

    }

    /**
     * Removes the row first, then has the activity delete the timer and stop its vibration and
     * speech.
     */
    private void delete(){
        activity.removeView(this);
        activity.deleteRunningTimer(myTimer);
        activity.stopVibAndTTS(myTimer);
    }


    public LinearLayout getRootView() {
        return rootView;
    }


    /**
     * Remaining rounds after this one are loopNum − repeated − 1; for example 30000 ms left,
     * loopNum 3, repeated 0 and duration 60000 give now + 30000 + 2 × 60000 = now + 150000 ms. The
     * int count is promoted to long when multiplied by duration_ms.
     */
    private void showCountingState(){
        ((Button)rootView.findViewById(R.id.start_pause_resume)).setText("pause");
        long endTime = System.currentTimeMillis() + myTimer.getRemainingTime() +
                (timerValues.getLoopNum() - timerValues.getRepeated() - 1) * timerValues.getDuration_ms();

        ((TextView)rootView.findViewById(R.id.endTime)).setText(" " + Time.getJoinedTimeWithoutDate(endTime));
    }

    private void showPausingState(){
        ((Button)rootView.findViewById(R.id.start_pause_resume)).setText("resume");
        ((TextView)rootView.findViewById(R.id.endTime)).setText(R.string.pausing);
    }

    /**
     * Changes only the button label; the end-time text keeps its last value.
     */
    private void showFinishedState(){
        ((Button)rootView.findViewById(R.id.start_pause_resume)).setText("start");
    }

    /**
     * In idle the remaining time shows the full round duration, whatever value was drawn before.
     */
    private void showIdlingState(){
        if(myTimer != null)
            showRemainingTime(myTimer.getDuration_ms());

        ((Button)rootView.findViewById(R.id.start_pause_resume)).setText("start");
        ((TextView)rootView.findViewById(R.id.endTime)).setText(R.string.idling);
    }

    /**
     * The first end-time text is startedTime + duration × loopNum (for example start + 3 × 60000
     * ms) and does not count pauses; the state helpers overwrite it later.
     */
    private void showInfo(){
        TextView tv = rootView.findViewById(R.id.name);
        TextView remainingTime = rootView.findViewById(R.id.remainingTime);
        TextView duration = rootView.findViewById(R.id.duration);
        TextView repeated = rootView.findViewById(R.id.repeated);
        TextView endTime = rootView.findViewById(R.id.endTime);
        ImageView trashBox = rootView.findViewById(R.id.delete);

        tv.setText(timerValues.getName());


        duration.setText(" / " + Time.toString(timerValues.getDuration_ms()));

        endTime.setText(" " + Time.getJoinedTimeWithoutDate(
                timerValues.getStartedTime()
                        + timerValues.getDuration_ms() * timerValues.getLoopNum())
        );

        showRepeated();

        int textColor = timerValues.getTextColor();

        tv.setTextColor(textColor);
        remainingTime.setTextColor(textColor);
        duration.setTextColor(textColor);
        repeated.setTextColor(textColor);
        endTime.setTextColor(textColor);
        trashBox.setColorFilter(textColor);

        rootView.findViewById(R.id.hs).setBackgroundColor(timerValues.getBgColor());
        rootView.setBackgroundColor(textColor);

        if(myTimer instanceof LinkedTimer)
            ((TextView)rootView.findViewById(R.id.headLine)).setText(((LinkedTimer)myTimer).getProgress());

    }

    /**
     * Shows the current round 1-based: repeated 0 with loopNum 3 gives "1/3". With one round the
     * view keeps its layout text.
     */
    private void showRepeated(){
        if(timerValues.getLoopNum() > 1)
            ((TextView)rootView.findViewById(R.id.repeated)).setText((timerValues.getRepeated() + 1) + "/" + timerValues.getLoopNum());
    }

    private void showRemainingTime(long millis){
        ((TextView)rootView.findViewById(R.id.remainingTime)).setText(Time.toString(millis));
    }

    /**
     * The remaining-time text is set last so each new round shows its full duration.
     */
    @Override
    public void onStart() {
        showRepeated();
        showCountingState();
        showRemainingTime(timerValues.getDuration_ms());
    }

    @Override
    public void onPause() {
        showPausingState();
    }

    @Override
    public void onResume() {
        showCountingState();
    }

    @Override
    public void onFinish() {
        // The label is set on a row that is removed on the next line; the replacement
        // TimerViewEnded reads the same TimerValues.
        showFinishedState();
        activity.removeView(this);
        activity.addView(new TimerViewEnded(timerValues, activity));
    }

    /**
     * onStart advances the counter to the current round and resets the remaining display to the
     * full duration for the new round.
     */
    @Override
    public void onRepeat() {
        onStart();
    }

    @Override
    public void onReset() {
        showRepeated();
        showIdlingState();
    }

    @Override
    public void onTick(long remainingTime) {
        showRemainingTime(remainingTime);
    }

    /**
     * Receives the timer's current state and remaining time so the row can be drawn to match it.
     */
    @Override
    public void onRegistered(State currentState, long remainingTime) {
        showCurrentState(currentState, remainingTime);
    }

    private void showCurrentState(State currentState, long remainingTime){
        // Drawn before the switch, so for IDLE showIdlingState then overwrites it with the full
        // duration.
        showRemainingTime(remainingTime);

        switch (currentState){
            case IDLE:
                showIdlingState();
                break;

            case COUNTING:
                showCountingState();
                break;

            case PAUSE:
                showPausingState();
                break;

            case FINISHED:
                showFinishedState();
                break;

            default:
                break;
        }
    }



    /**
     * Does nothing; the row stays as last drawn.
     */
    @Override
    public void onServiceDestroy() {

    }
}
