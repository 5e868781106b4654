/*
 * Shows one saved timer as a row and lets the user start, edit, copy, move or delete it. The
 * constructor builds a horizontal LinearLayout, inflates the template layout into it and fills it
 * through repaint and showInfo. setListener wires taps on the duration to start a running copy, a
 * long press to editing, and the menu icon to a popup whose actions go through DBTimers and the
 * hosting Main2Activity. onTick refreshes the projected end time. A static stack pools at most 100
 * instances: getInstance reuses a detached one, and push or pushAll return instances and their
 * values to the pools.
 */
package com.valvirel.watasiha.multitimer.Timer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.valvirel.watasiha.multitimer.DialogEditTimer;
import com.valvirel.watasiha.multitimer.DialogSelectFolder;
import com.valvirel.watasiha.multitimer.Main2Activity;
import com.valvirel.watasiha.multitimer.R;
import com.valvirel.watasiha.multitimer.database.DBFolders;
import com.valvirel.watasiha.multitimer.database.DBTimers;

import java.util.Collection;
import java.util.Stack;

public class TimerViewTemplate implements SystemTimer.SystemTimerObserver {
    /**
     * Values currently shown; replaced by repaint and by getInstance when a pooled instance is
     * reused, and also stored as the root view's tag.
     */
    private TimerValues timerValues;
    /**
     * Reassigned on reuse so that a pooled row acts on the activity it is handed to.
     */
    private Main2Activity activity;
    private LinearLayout rootView;
    // Pool of reusable instances
    private static Stack<TimerViewTemplate> stack = new Stack<>();

    public TimerViewTemplate(TimerValues timerValues, Main2Activity activity) {
        this.timerValues = timerValues;
        this.activity = activity;

        rootView = new LinearLayout(activity);
        rootView.setOrientation(LinearLayout.HORIZONTAL);
        rootView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        LayoutInflater.from(activity).inflate(R.layout.timer_template, rootView);

        // repaint stores the values, sets the tag and draws the texts and colours before any
        // listener is attached.
        repaint(this.timerValues);
        setListener();
        rootView.setTag(this.timerValues);

        // Template rows never show the drag handle; getInstance repeats this for pooled rows.
        rootView.findViewById(R.id.drag_handle).setVisibility(View.GONE);

    }

    private void setListener(){
        rootView.findViewById(R.id.duration_and_loop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap starts a run only when the activity reports its service bound, and
                // otherwise does nothing; startIfRoomExist is given a callback that starts the
                // timer.
                if (activity.doesServiceBinded()) activity.startIfRoomExist(1, new Main2Activity.CallbackForStart() {
                    @Override
                    public void execute() {
                        startTimer(activity);
                    }
                });
            }
        });

        // Same start behaviour as the row above, for taps on the duration text itself.
        rootView.findViewById(R.id.duration).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {

                if (activity.doesServiceBinded()) activity.startIfRoomExist(1, new Main2Activity.CallbackForStart() {
                    @Override
                    public void execute() {
                        startTimer(activity);
                    }
                });
            }
        });
        // Returning true consumes the long press, so the click listener on the same view does not
        // also start a timer.
        rootView.findViewById(R.id.duration).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                edit();
                return true;
            }
        });

        rootView.findViewById(R.id.menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popup = new PopupMenu(activity, v);
                popup.getMenuInflater().inflate(R.menu.menu_for_template_timer, popup.getMenu());

                // Copy, move and delete are hidden while the current folder is the history folder.
                if(DBFolders.isHistory(activity.getCurrentFolderId())) {
                    popup.getMenu().findItem(R.id.copy).setVisible(false);
                    popup.getMenu().findItem(R.id.move).setVisible(false);
                    popup.getMenu().findItem(R.id.delete).setVisible(false);
                }

                popup.show();

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        if (item.getItemId() == R.id.copy) {
                            copy();
                        } else if (item.getItemId() == R.id.edit) {
                            edit();
                        } else if (item.getItemId() == R.id.move) {
                            new DialogSelectFolder(activity, activity.getCurrentFolderName(), new DialogSelectFolder.Callback() {
                                @Override
                                public void onSelect(int folderId) {
                                    // Choosing the folder the row already lives in does nothing,
                                    // so no database move or view removal happens.
                                    if(folderId != activity.getCurrentFolderId()) {
                                        move(folderId);
                                    }
                                }
                            }).show();
                        } else if (item.getItemId() == R.id.delete) {
                            // Deletion asks for confirmation and shows the timer's label; only
                            // "Yes" calls delete, and "No" just closes the dialog.
                            new AlertDialog.Builder(activity)
                                    .setTitle(R.string.delete_timer_dialog_title)
                                    .setMessage(getLabel() + "\n ok?")
                                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            delete();
                                        }
                                    })
                                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    })
                                    .show();
                        }
                        return false;
                    }
                });
            }
        });
    }


    public LinearLayout getRootView() {
        return rootView;
    }


    /**
     * Runs a copy of the template rather than the template itself: ended timers are cleared first
     * when none is running, the started MyTimer gets a clone of the values, that clone is counted,
     * and a TimerViewRunning row is added for it.
     */
    private void startTimer(Main2Activity activity) {
        activity.clearEndedIfNoRunningTimer();
        // The running timer gets its own TimerValues object rather than the one this row keeps
        // showing.
        TimerValues tv = timerValues.clone();
        MyTimer myTimer = activity.start(tv);
        activity.addCount(tv);
        activity.addView(new TimerViewRunning(myTimer, activity));

    }

    public void repaint(TimerValues timerValues) {
        this.timerValues = timerValues;
        rootView.setTag(timerValues);

        showInfo();
    }

    private void showInfo() {
        TextView name = rootView.findViewById(R.id.name);
        TextView duration = rootView.findViewById(R.id.duration);
        TextView loop_num = rootView.findViewById(R.id.loop_num);
        TextView endTime = rootView.findViewById(R.id.endTime);

        name.setText(timerValues.getName());
        duration.setText(Time.toString(timerValues.getDuration_ms()));// cannot use getJoinedTime. because the duration is not the absolute time, but relative time.
        // A single loop shows no suffix; three loops show " x3" after the duration.
        if (timerValues.getLoopNum() == 1) loop_num.setText("");
        else loop_num.setText(" x" + timerValues.getLoopNum());

        int textColor = timerValues.getTextColor();
        name.setTextColor(textColor);
        duration.setTextColor(textColor);
        endTime.setTextColor(textColor);
        loop_num.setTextColor(textColor);

        ((ImageView) rootView.findViewById(R.id.menu)).setColorFilter(textColor);
        ((ImageView) rootView.findViewById(R.id.drag_handle)).setColorFilter(textColor);

        // The inner ll container takes the background colour, while the root row itself is painted
        // in the text colour.
        rootView.findViewById(R.id.ll).setBackgroundColor(timerValues.getBgColor());
        rootView.setBackgroundColor(timerValues.getTextColor());

    }

    public TimerValues getTimerValuesClone() {
        return timerValues.clone();
    }


    /**
     * Removes the timer record from the current folder in the database, then removes this row from
     * the activity.
     */
    private void delete() {
        DBTimers dbTimers = new DBTimers(activity);
        dbTimers.delete(activity.getCurrentFolderId(), this.timerValues);
        activity.removeView(this);
    }

    private void copy() {

        DBTimers dbTimers = new DBTimers(activity);
        // The copy is made only if executeIfRoomExist calls back for the current folder; the
        // values returned by copyToFolder are shown in a pooled or new row via getInstance.
        dbTimers.executeIfRoomExist(activity.getCurrentFolderId(), new DBTimers.Callback() {
            @Override
            public void executeIfLessThanLimit() {
                activity.addView(getInstance(dbTimers.copyToFolder(timerValues.getId(), activity.getCurrentFolderId()), activity));
            }
        });
    }

    public void move(final int targetFolderId) {

        DBTimers dbTimers = new DBTimers(activity);
        // Room is checked in the target folder, not the current one; when the callback runs, the
        // record moves from the current folder to the target and this row is removed.
        dbTimers.executeIfRoomExist(targetFolderId, new DBTimers.Callback() {
            @Override
            public void executeIfLessThanLimit() {
                DBTimers dbTimers = new DBTimers(activity);
                dbTimers.move(activity.getCurrentFolderId(), targetFolderId, timerValues);
                activity.removeView(TimerViewTemplate.this);
            }
        });

    }

    private void edit() {
        new DialogEditTimer(activity).show(this);
    }

    public String getLabel() {
        return timerValues.getLabel();
    }

    @Override
    public void onTick() {
        TextView endTime = rootView.findViewById(R.id.endTime);
        // End time is now plus one duration per loop: with a 90,000 ms duration and 3 loops it
        // shows the clock time 270,000 ms (4.5 minutes) from now, without the date.
        endTime.setText(Time.getJoinedTimeWithoutDate(System.currentTimeMillis() + timerValues.getDuration_ms() * timerValues.getLoopNum()));
    }


    /**
     * Pops pooled instances until it finds one whose root view has no parent; attached ones popped
     * on the way are dropped from the pool. If the pool runs empty, a new instance is built. A
     * reused one gets the new activity and values, the tag, a hidden drag handle and a repaint.
     */
    public static TimerViewTemplate getInstance(TimerValues timerValues, Main2Activity activity) {
        if (stack.empty()) return new TimerViewTemplate(timerValues, activity);
        TimerViewTemplate timerViewTemplate = stack.pop();


        // Each recursive call pops one more element, so the recursion ends at the first detached
        // row or at an empty stack.
        if (timerViewTemplate.getRootView().getParent() != null) return getInstance(timerValues, activity);// skip instances still attached to a parent

        timerViewTemplate.activity = activity;
        timerViewTemplate.timerValues = timerValues;
        timerViewTemplate.rootView.setTag(timerValues);

        timerViewTemplate.rootView.findViewById(R.id.drag_handle).setVisibility(View.GONE);


        timerViewTemplate.repaint(timerValues);
        return timerViewTemplate;
    }

    /**
     * Returns an instance to the pool and its values to the TimerValues pool, then trims the
     * stack.
     */
    public static void push(TimerViewTemplate timerViewTemplate){
        stack.push(timerViewTemplate);
        TimerValues.push(timerViewTemplate.timerValues);
        removeWhatIsSpilledOut();
    }
    /**
     * Adds all given instances in iteration order, then hands each one's values to the TimerValues
     * pool before a single trim.
     */
    public static void pushAll(Collection<TimerViewTemplate> c){
        stack.addAll(c);
        for(TimerViewTemplate t : c){
            TimerValues.push(t.timerValues);
        }
        removeWhatIsSpilledOut();
    }

    private static void removeWhatIsSpilledOut(){
        // Stack.setSize keeps the elements at indices 0 to 99, the oldest pushed; anything pushed
        // beyond the hundredth is discarded, and getInstance pops from the top of those kept.
        if(stack.size()> 100) stack.setSize(100);
    }
}
