/*
 * Builds the list row for a finished timer from the timer_ended layout, coloring it from the
 * timer's TimerValues and showing start → end times and the memo. Tapping the name asks the
 * activity to start one timer if room exists; its callback removes this row and adds a
 * TimerViewRunning for a newly started timer. The trash icon removes just this row, and a long
 * press on it asks the activity to clear every ended row. As a SystemTimerObserver, onTick
 * rewrites the name line with the time elapsed since the timer ended.
 */
package com.valvirel.watasiha.multitimer.Timer;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvirel.watasiha.multitimer.Main2Activity;
import com.valvirel.watasiha.multitimer.R;

public class TimerViewEnded implements SystemTimer.SystemTimerObserver {

    private LinearLayout rootView;
    private TimerValues timerValues;
    private Main2Activity activity;



    public TimerViewEnded(TimerValues timerValues, final Main2Activity activity) {
        this.timerValues = timerValues;
        this.activity = activity;

        rootView  = new LinearLayout(activity);
        rootView.setOrientation(LinearLayout.HORIZONTAL);
        rootView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        LayoutInflater inflater = LayoutInflater.from(activity);
        inflater.inflate(R.layout.timer_ended, rootView);
        showInfo();


        // Inside the callback delete runs before startTimer, so the ended entry and its row are
        // gone before the running row is added.
        rootView.findViewById(R.id.info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startIfRoomExist(1, new Main2Activity.CallbackForStart() {
                    @Override
                    public void execute() {
                        delete();
                        startTimer(activity);
                    }
                });
            }
        });
        // Lets code that holds only the view get back the TimerValues behind it.
        rootView.setTag(timerValues);
    }


    public LinearLayout getRootView() {
        return rootView;
    }

    private void showInfo(){
        LinearLayout frame = rootView.findViewById(R.id.frame);
        TextView info = rootView.findViewById(R.id.info);
        TextView period = rootView.findViewById(R.id.period);
        ImageView tb = rootView.findViewById(R.id.trashBox);




        // The root takes the text color as its background while the inner frame takes bgColor.
        int textColor = timerValues.getTextColor();
        rootView.setBackgroundColor(textColor);
        info.setTextColor(textColor);
        period.setTextColor(textColor);
        tb.setColorFilter(textColor);

        frame.setBackgroundColor(timerValues.getBgColor());

        info.setText(timerValues.getName());
        period.setText(
                Time.getJoinedTimeWithoutDate(timerValues.getStartedTime()) + "\u2192" +
                Time.getJoinedTimeWithoutDate(timerValues.getEndedTime()) + "\n" +
                timerValues.getMemo()
        );

        tb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delete();
            }
        });

        // Returning true consumes the long press, so the single-tap delete does not also fire.
        tb.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                activity.clearEnded();
                return true;
            }
        });
    }

    /**
     * Drops the values from the activity's ended list and then removes this row's view.
     */
    private void delete(){
        activity.removeEnded(timerValues);
        activity.removeView(this);
    }



    /**
     * The new TimerViewRunning registers itself as an observer of the returned MyTimer in its
     * constructor.
     */
    private void startTimer(Main2Activity activity){
        MyTimer myTimer = activity.start(timerValues);
        activity.addView(new TimerViewRunning(myTimer, activity));
    }

    @Override
    public void onTick() {
        TextView tv = rootView.findViewById(R.id.info);
        tv.setText(
                Time.toString(System.currentTimeMillis() - timerValues.getEndedTime()) + " / " +
                        timerValues.getName()
        );
    }
}
