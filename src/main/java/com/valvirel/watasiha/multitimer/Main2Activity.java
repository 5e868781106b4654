/*
 * Drives the main timer screen, which shows a folder's template timers, a list of running timers
 * and a list of ended timers; each list is a LinearLayout whose rows carry their TimerValues as
 * the view tag. The activity starts TimerService, binds to it in onResume and unbinds in onPause,
 * so timerService is set only between onServiceConnected and the next onPause. The running and
 * ended rows are rebuilt from the service on every connection. Template rows are loaded from
 * DBTimers for the current folder held by FolderViewManager, and every reorder writes the rows'
 * positions back to the database as indexes. SystemTimer holds template and ended views as
 * observers and evacuates or restores template views as they leave or return.
 */
package com.valvirel.watasiha.multitimer;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.Toast;

import com.valvirel.watasiha.multitimer.Timer.MyTimer;
import com.valvirel.watasiha.multitimer.Timer.SequentialTimerValues;
import com.valvirel.watasiha.multitimer.Timer.SystemTimer;
import com.valvirel.watasiha.multitimer.Timer.TimerService;
import com.valvirel.watasiha.multitimer.Timer.TimerValues;
import com.valvirel.watasiha.multitimer.Timer.TimerViewEnded;
import com.valvirel.watasiha.multitimer.Timer.TimerViewRunning;
import com.valvirel.watasiha.multitimer.Timer.TimerViewTemplate;
import com.valvirel.watasiha.multitimer.database.DBFolders;
import com.valvirel.watasiha.multitimer.database.DBTTSPatterns;
import com.valvirel.watasiha.multitimer.database.DBTimers;
import com.valvirel.watasiha.multitimer.database.DBVibPattern;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class Main2Activity extends AdActivity {
    /**
     * Created with the activity on the main thread, so runnables posted to it from the loading
     * thread touch views on the UI thread.
     */
    private Handler handler = new Handler();
    private Intent serviceIntent;
    /**
     * Null until the service connection arrives and again after onPause; every call routed through
     * it needs a live binding.
     */
    private TimerService timerService = null;
    private Button stopAlarmsButton;
    /**
     * Kept as a field so the panel can be detached from the root layout and reattached later with
     * its rows intact.
     */
    private LinearLayout insideFolderView;
    private FolderViewManager folderViewManager;

    @Override
    int getLayoutResId() { return R.layout.activity_main2; }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        insideFolderView = findViewById(R.id.inside_folder);
        stopAlarmsButton = findViewById(R.id.stop_alarms);
        
        mUtil.hideActionBar(this);

        // The folder manager must exist before templates are loaded, since loadTemplateTimers sets
        // its current folder id; listeners are attached last, once every view they use is in
        // place.
        folderViewManager = new FolderViewManager(this);
        folderViewManager.makeCreatingFolderView();
        
        startService();
        loadTemplateTimers();
        folderViewManager.loadFolders();
        setListener();

        // The stop-alarms button starts out detached; showStopAlarmsButton puts it back into
        // firstCol when needed.
        hideStopAlarmsButton();
    }

    /**
     * Builds one text from the test() output of the four database helpers, separated by blank
     * lines, and shows it in a dialog whose only button just closes it.
     */
    private void test(){
        StringBuilder sb = new StringBuilder();

        sb.append(new DBVibPattern(this).test());
        sb.append("\n\n");
        sb.append(new DBTTSPatterns(this).test());
        sb.append("\n\n");
        sb.append(new DBFolders(this).test());
        sb.append("\n\n");
        sb.append(new DBTimers(this).test());

        new AlertDialog.Builder(this)
                .setMessage(sb.toString())
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // nop
                    }
                })
                .create().show();
    }

    /**
     * The folder's rows come from DBTimers in folder order. The whole list, with the start index,
     * end index and loop count, goes into SequentialTimerValues, and the service starts a clone of
     * the first row with that chain attached before making its running view. An empty folder
     * starts nothing.
     */
    private void startSequentialTimer(int folderId, String folderName, int startIndex, int endIndex, int loopNum) {
        DBTimers dbTimers = new DBTimers(this);
        ArrayList<TimerValues> list = dbTimers.selectInsideFolder(folderId);

        if (list.size() > 0) {
            SequentialTimerValues collectionValues = new SequentialTimerValues(folderName, list, startIndex, endIndex, loopNum);
            TimerValues firstTimer = list.get(0).clone();
            MyTimer timer = timerService.start(firstTimer, collectionValues);
            timerService.makeView(timer);
        }
    }

    /**
     * Opens the loop-count dialog prefilled with the folder's stored loop count. On OK it starts
     * the chain with start and end index 0, then stores the new count, passing the old one along
     * so the folder manager can compare them.
     */
    public void showStartSequentialTimerDialog(int folderId, String folderName) {
        int oldLoopNum = folderViewManager.getFolderLoopNum(folderId);
        new DialogStartSequentialTimer(this, folderName, new DialogStartSequentialTimer.OKButtonClicked(){
            @Override
            public void execute(int loopNum) {
                startSequentialTimer(folderId, folderName, 0, 0, loopNum);
                folderViewManager.updateFolderLoopNum(folderId, oldLoopNum, loopNum);
            }
        }).show(oldLoopNum);
    }

    /**
     * Wires the header buttons and the three popup menus for templates, running and ended timers;
     * every menu handler returns false after acting.
     */
    private void setListener(){
        findViewById(R.id.currentFolder)
        .setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                showStartSequentialTimerDialog(folderViewManager.getCurrentFolderId(),
                        folderViewManager.getName(new DBFolders(Main2Activity.this), folderViewManager.getCurrentFolderId()));
            }
        });
        stopAlarmsButton
        .setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                timerService.stopAlarms();
            }
        });
        folderViewManager.setListener();
        findViewById(R.id.create_timer)
        .setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // A long press on the create button edits the defaults used for new timers, while
                // a normal press goes to showCreateTimerDialog and creates one.
                new DialogEditDefaultTimer(Main2Activity.this).show(null);
                return true;
            }
        });
        findViewById(R.id.templateMenu)
        .setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                final PopupMenu menu = new PopupMenu(Main2Activity.this, view);
                menu.getMenuInflater().inflate(R.menu.menu_template, menu.getMenu());

                // The history folder gets no sorting, series creation or chained start. Instead a
                // Clear item is added; it has no menu id, so it is recognised by its title below.
                if (DBFolders.isHistory(folderViewManager.getCurrentFolderId())) {
                    menu.getMenu().findItem(R.id.sort).setVisible(false);
                    menu.getMenu().findItem(R.id.create_timer_series).setVisible(false);
                    menu.getMenu().findItem(R.id.start_sequential_timer).setVisible(false);
                    menu.getMenu().add(R.string.clear).setVisible(true);
                }

                menu.show();
                menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener(){
                    public boolean onMenuItemClick(MenuItem item){
                        if (item.getTitle().equals(getString(R.string.clear))) {
                            // Clearing history zeroes every timer's recently-used time and empties
                            // the visible list. The switch still runs afterwards, but the added
                            // item's id matches none of its cases.
                            new DBTimers(Main2Activity.this).updateRecentlyUsedTimeAll0();
                            clearTemplateViews();
                        }
                        switch (item.getItemId()) {
                            case R.id.bulk_editing:
                                mUtil.startActivity(Main2Activity.this, BulkEditingActivity.class);
                                // The bulk editor replaces this screen, so the activity finishes
                                // itself.
                                finish();
                                break;
                            case R.id.sort_by_set_time:
                                sortTemplatesBySetTime();
                                break;
                            case R.id.sort_by_name:
                                sortTemplatesByName();
                                break;
                            case R.id.sort_manually:
                                startOrEndManualSort();
                                break;
                            case R.id.reverse:
                                reverseTemplate();
                                break;
                            case R.id.start_all: {
                                // The number of shown template rows is the number of timers
                                // requested; the service runs the callback only if that many fit.
                                int quantity = ((LinearLayout) findViewById(R.id.template)).getChildCount();
                                startIfRoomExist(quantity, new CallbackForStart() {
                                    @Override
                                    public void execute() {
                                        startTemplates();
                                    }
                                });
                                break;
                            }
                            case R.id.create_timer_series:
                                final DBTimers dbTimers = new DBTimers(Main2Activity.this);
                                // Series creation is offered only when the folder has room, and
                                // the dialog is told how many rows are still free.
                                dbTimers.executeIfRoomExist(folderViewManager.getCurrentFolderId(), new DBTimers.Callback(){
                                    @Override
                                    public void executeIfLessThanLimit() {
                                        new DialogCreateTimerSeries(Main2Activity.this, dbTimers.numberOfRoom(folderViewManager.getCurrentFolderId()),
                                            new DialogCreateTimerSeries.OKButtonClicked() {
                                                @Override
                                                public void execute(String name, int loopNum, long start, long interval, int quantity) {
                                                    new CreateTimerSeries(name, loopNum, start, interval, quantity).execute();
                                                }
                                            }
                                        )
                                        .show();
                                    }
                                });
                                break;
                            case R.id.start_sequential_timer:
                                showStartSequentialTimerDialog(folderViewManager.getCurrentFolderId(), folderViewManager.getCurrentFolderName());
                                break;
                        }
                        return false;
                    }
                });

            }
        });
        findViewById(R.id.runningMenu)
        .setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                final PopupMenu menu = new PopupMenu(Main2Activity.this, view);
                menu.getMenuInflater().inflate(R.menu.menu_running, menu.getMenu());
                menu.show();
                menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener(){
                    public boolean onMenuItemClick(MenuItem item){
                        switch (item.getItemId()) {
                            case R.id.reset_all:
                                showResetRunningTimersDialog();
                                break;
                            case R.id.start_or_resume_all:
                                timerService.startOrResumeAll();
                                break;
                            case R.id.pause_all:
                                timerService.pauseAll();
                                break;
                            case R.id.clear:
                                showClearingRunningTimersDialog();
                                break;
                            // All five sort entries share one handler that dispatches on the item
                            // id.
                            case R.id.sort_by_name:
                            case R.id.sort_by_starting_time:
                            case R.id.sort_by_set_time:
                            case R.id.sort_by_remaining_time:
                            case R.id.reverse:
                                sortRunningTimersBy(item.getItemId());
                                break;
                        }
                        return false;
                    }
                });
            }
        });
        findViewById(R.id.endedMenu)
        .setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                final PopupMenu menu = new PopupMenu(Main2Activity.this, view);
                menu.getMenuInflater().inflate(R.menu.menu_ended, menu.getMenu());
                menu.show();
                menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener(){
                    public boolean onMenuItemClick(MenuItem item){
                        switch (item.getItemId()) {
                            case R.id.start_all:
                                // Restarting ended timers checks room for as many timers as the
                                // ended list holds.
                                startIfRoomExist(timerService.getEnded().size(), new CallbackForStart() {
                                    @Override
                                    public void execute() {
                                        startEndedAll();
                                    }
                                });
                                break;
                            case R.id.stop_alarms:
                                timerService.stopAlarms();
                                break;
                            case R.id.clear:
                                clearEnded();
                                break;
                            case R.id.sort_by_name:
                            case R.id.sort_by_starting_time:
                            case R.id.sort_by_set_time:
                            case R.id.sort_by_ended_time:
                            case R.id.reverse:
                                sortEndedBy(item.getItemId());
                                break;
                        }
                        return false;
                    }
                });
            }
        });
    }

    /**
     * Index 2 puts the folder panel back at its fixed slot among root's children;
     * removeInsideFolderView pulls it out without discarding it.
     */
    private void addInsideFolderView(){
        LinearLayout root = findViewById(R.id.root);
        root.addView(insideFolderView, 2);
    }

    private void removeInsideFolderView(){
        LinearLayout root = findViewById(R.id.root);
        root.removeView(insideFolderView);
    }

    /**
     * Toggles the folder panel. The arrow on the button shows which way the next press goes, and
     * SystemTimer restores template views when the panel returns and evacuates them when it
     * leaves.
     */
    public void switchInsideFolderView(View view) {
        Button button = (Button)view;
        
        if (isInsideFolderViewHidden()) {
            addInsideFolderView();
            // The name was not repainted while the view was detached.
            folderViewManager.repaintCurrentFolderName(folderViewManager.getName(null, getCurrentFolderId()));
            button.setText("→");
            SystemTimer.getInstance().restoreTemplateViews();
        } else {
            removeInsideFolderView();
            button.setText("←");
            SystemTimer.getInstance().evacuateTemplateViews();
        }
    }

    /**
     * The panel counts as hidden exactly when it is not a child of root, so the layout tree itself
     * holds this state.
     */
    public boolean isInsideFolderViewHidden(){
        LinearLayout root = findViewById(R.id.root);
        return root.indexOfChild(insideFolderView) == -1;
    }

    /**
     * Shows the panel if needed, then loads the folder only if it differs from the current one,
     * marking it as used first. Choosing the folder already shown leaves its rows untouched.
     */
    void showInsideFolderView(DBFolders dbFolders, int folderId){
        if (isInsideFolderViewHidden())
            switchInsideFolderView(findViewById(R.id.hideShowButton));
        if (folderId != getCurrentFolderId()) {
            dbFolders.updateUsedTime(folderId);
            loadTemplateTimers(dbFolders, folderId);
        }
    }

    /**
     * Opens the most recently used folder at start; an id of 0 or less means none is recorded, and
     * nothing is loaded.
     */
    private void loadTemplateTimers(){
        DBFolders dbFolders = new DBFolders(this);
        int id = dbFolders.selectRecentlyUsedId();
        if (id > 0)
            loadTemplateTimers(dbFolders, id);
    }
    /**
     * Sets the current folder first, so the loading thread and the posted runnables can compare
     * against it. The old rows are then cleared before any new one is posted.
     */
    public void loadTemplateTimers(final DBFolders dbFolders, final int folderId){
        folderViewManager.setCurrentFolderId(dbFolders, folderId);
        final DBTimers dbTimers = new DBTimers(this);

        // リセットする
        clearTemplateViews();

        // タイマー表示
        new Thread(new Runnable() {
            // Rows are read off the UI thread, and each view is posted back through handler. Both
            // the loop and each posted runnable check that the folder is still current, so
            // switching folders mid-load stops the old load and drops rows already queued. For
            // example, if folder 3 is replaced by folder 5 after two posts, any queued folder-3
            // row is skipped. The 1 ms sleep spaces the posts out.
            public void run() {
                ArrayList<TimerValues> list = dbTimers.selectInsideFolder(folderId);
                for (final TimerValues timerValues : list) {
                    if (folderId != folderViewManager.getCurrentFolderId())
                        break;
                    handler.post(new Runnable() {
                        public void run() {
                            if (folderId == folderViewManager.getCurrentFolderId())
                                Main2Activity.this.addView(TimerViewTemplate.getInstance(timerValues, Main2Activity.this));
                        }
                    });
                    try { Thread.sleep(1); }
                    catch (Exception e) {}
                }
            }
        }).start();
        
        // フォルダ名変更
        folderViewManager.repaintCurrentFolderName(folderViewManager.getName(dbFolders, folderId));
        // フォルダの色変更
        folderViewManager.setFoldersColor();

        // The create button is hidden for the history folder and shown for every other folder.
        View create_timer = findViewById(R.id.create_timer);
        if (create_timer != null) {
            if (DBFolders.isHistory(folderId))
                create_timer.setVisibility(View.GONE);
            else
                create_timer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The default timer is created only if the folder has room, but the hint toast appears on
     * every tap either way.
     */
    public void showCreateTimerDialog(View view){
        final DBTimers dbTimers = new DBTimers(this);
        dbTimers.executeIfRoomExist(folderViewManager.getCurrentFolderId(), new DBTimers.Callback() {
            @Override
            public void executeIfLessThanLimit() {
                TimerValues timerValues = dbTimers.selectDefault();
                createTimer(dbTimers, timerValues);
            }
        });
        Toast.makeText(this, R.string.how_to_change_timer_default_settings, Toast.LENGTH_SHORT).show();
    }

    /**
     * The new timer takes the current row count as its index, which places it after the last shown
     * row; for example, 4 rows give index 4. It is stored before its view is added and scrolled
     * into sight.
     */
    private void createTimer(DBTimers dbTimers, TimerValues timerValues) {
        timerValues.setIndex(getShownTemplateViewsCount());
        dbTimers.insert(folderViewManager.getCurrentFolderId(), timerValues);

        TimerViewTemplate view = TimerViewTemplate.getInstance(timerValues, Main2Activity.this);
        addView(view);
        mUtil.scrollTo((ScrollView)findViewById(R.id.templateScrollView), view.getRootView());
    }

    /**
     * On Android O and later the service is started with startForegroundService; older SDK levels
     * use startService.
     */
    private void startService() {
        serviceIntent = new Intent(this, TimerService.class);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            startService(serviceIntent);
        } else {
            startForegroundService(serviceIntent);
        }
    }

    public void stopVibAndTTS(MyTimer timer) {
        timerService.stopVibAndTTS(timer);
    }

    /**
     * Adding a view that already has a parent throws, so the button is added only when firstCol
     * does not already hold it.
     */
    public void showStopAlarmsButton() {
        LinearLayout firstCol = findViewById(R.id.firstCol);
        if (firstCol.indexOfChild(stopAlarmsButton) == -1)
            firstCol.addView(stopAlarmsButton);
    }

    public void hideStopAlarmsButton() {
        LinearLayout firstCol = findViewById(R.id.firstCol);
        firstCol.removeView(stopAlarmsButton);
    }

    private void showRunningAndEndedTimer() {
        showRunningTimers();
        showEndedTimers();
    }

    /**
     * The list is rebuilt from scratch from the service. Each row is inserted at the top, so the
     * service's last timer ends up first on screen.
     */
    private void showRunningTimers() {
        clearRunningViews();

        for (MyTimer timer: timerService.getRunningTimers())
            addView(new TimerViewRunning(timer, this));
    }

    private void showEndedTimers() {
        clearEndedViews();

        for (TimerValues values: timerService.getEnded())
            addView(new TimerViewEnded(values, this));
    }

    @Override
    public void onResume() {
        super.onResume();
        // timerService is null before the first connection and after every onPause, so the service
        // is started again before binding. The binding delivers onServiceConnected, which refills
        // the running and ended lists.
        if (timerService == null)
            startService();
        bindService(serviceIntent, mConnection, Context.BIND_AUTO_CREATE);
        // Template views are brought back only while the folder panel is attached, matching what
        // switchInsideFolderView does.
        if (!isInsideFolderViewHidden())
            SystemTimer.getInstance().restoreTemplateViews();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Running and ended rows are dropped and template views evacuated while the screen is
        // away; they are rebuilt on the next resume and connection. Nulling timerService marks
        // that the binding is gone.
        clearEndedViews();
        clearRunningViews();
        SystemTimer.getInstance().evacuateTemplateViews();
        unbindService(mConnection);
        timerService = null;
    }


    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder b) {
            // The running and ended lists are drawn before the activity registers itself with the
            // service.
            TimerService.LocalBinder binder = (TimerService.LocalBinder) b;
            timerService = binder.getService();

            showRunningAndEndedTimer();

            timerService.setMain2Activity(Main2Activity.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };


    /**
     * Created on first use, bound to the template layout, and kept across toggles.
     */
    private ManualSort templateManualSort;

    /**
     * Toggles drag handles on the template rows, taking the first row's handle visibility as the
     * current mode; with no rows it does nothing. When a drag ends, the row positions are written
     * back as indexes.
     */
    private void startOrEndManualSort() {
        LinearLayout ll = findViewById(R.id.template);
        int childCount = ll.getChildCount();
        if (childCount > 0) {
            if (templateManualSort == null)
                templateManualSort = new ManualSort(ll, new ManualSort.OnDragEnded() {
                    @Override
                    public void execute() {
                        updateTemplateTimerValuesIndexAndDatabase();
                    }
                });

            if (ll.getChildAt(0).findViewById(R.id.drag_handle).getVisibility() == View.VISIBLE)
                templateManualSort.removeListenersAndHideDragHandle();
            else
                templateManualSort.setListenersAndShowDragHandle();
        }
    }

    /**
     * Template rows go to the end and ended rows to the top, and both register with SystemTimer as
     * observers. Running rows are only placed at the top of their list.
     */
    public void addView(TimerViewTemplate tvTemplate) {
        LinearLayout templateView = insideFolderView.findViewById(R.id.template);
        templateView.addView(tvTemplate.getRootView());
        SystemTimer.getInstance().addObserver(tvTemplate);
    }

    public void addView(TimerViewRunning tvRunning) {
        LinearLayout runningView = findViewById(R.id.running);
        runningView.addView(tvRunning.getRootView(), 0);
    }

    public void addView(TimerViewEnded tvEnded) {
        LinearLayout endedView = findViewById(R.id.ended);
        endedView.addView(tvEnded.getRootView(), 0);
        SystemTimer.getInstance().addObserver(tvEnded);
    }

    /**
     * Besides detaching the view, removal unregisters it from SystemTimer and hands it to
     * TimerViewTemplate.push, the counterpart of the getInstance call used when rows are added.
     */
    public void removeView(TimerViewTemplate tvTemplate) {
        LinearLayout templateView = findViewById(R.id.template);
        templateView.removeView(tvTemplate.getRootView());
        // The rows left keep indexes 0..n-1 in their shown order, in memory and in the database.
        updateTemplateTimerValuesIndexAndDatabase();
        SystemTimer.getInstance().removeObserver(tvTemplate);
        TimerViewTemplate.push(tvTemplate);
    }

    public void removeView(TimerViewRunning tvRunning) {
        LinearLayout runningView = findViewById(R.id.running);
        runningView.removeView(tvRunning.getRootView());
    }

    public void removeView(TimerViewEnded tvEnded) {
        LinearLayout endedView = findViewById(R.id.ended);
        endedView.removeView(tvEnded.getRootView());
        SystemTimer.getInstance().removeObserver(tvEnded);
    }

    /**
     * Starts a single timer with no chain attached; chains go through startSequentialTimer
     * instead.
     */
    public MyTimer start(TimerValues timerValues) {
        return timerService.start(timerValues, null);
    }

    public void addCount(TimerValues timerValues) {
        timerService.addCount(timerValues);
    }

    /**
     * Starts every shown template by clicking its duration view, so each row starts through the
     * same handler as a manual tap.
     */
    private void startTemplates() {
        LinearLayout ll = findViewById(R.id.template);
        int childCount = ll.getChildCount();
        for (int i = 0 ; i < childCount ; i++)
            ll.getChildAt(i).findViewById(R.id.duration).performClick();
    }

    private void clearRunningViews() {
        LinearLayout runningView = findViewById(R.id.running);
        runningView.removeAllViews();
    }

    /**
     * Emptying the layout alone would leave the views registered. The views returned by
     * SystemTimer.clearTemplateViews are therefore passed to TimerViewTemplate.pushAll.
     */
    private void clearTemplateViews() {
        LinearLayout templateView = insideFolderView.findViewById(R.id.template);
        templateView.removeAllViews();
        TimerViewTemplate.pushAll(SystemTimer.getInstance().clearTemplateViews());
    }

    /**
     * Ended views are removed from both the layout and SystemTimer, whereas clearRunningViews only
     * empties its layout because running rows never register there.
     */
    private void clearEndedViews() {
        LinearLayout endedView = findViewById(R.id.ended);
        endedView.removeAllViews();
        SystemTimer.getInstance().clearEndedViews();
    }

    private int getShownTemplateViewsCount() {
        return ((LinearLayout)findViewById(R.id.template)).getChildCount();
    }

    public void deleteRunningTimer(MyTimer timer){
        timerService.delete(timer);
    }

    /**
     * Lets callers check for a live binding, since timerService is null outside a connection.
     */
    public boolean doesServiceBinded(){ return timerService != null; }

    /**
     * Ended timers are cleared automatically only once no timer is running.
     */
    public void clearEndedIfNoRunningTimer(){
        if (timerService.getRunningTimerCount() == 0)
            clearEnded();
    }

    /**
     * Clears the ended rows on screen and the service's ended list together, so the two stay in
     * step.
     */
    public void clearEnded() {
        clearEndedViews();
        timerService.clearEnded();
    }

    public void removeEnded(TimerValues timerValues){
        timerService.removeEnded(timerValues);
    }

    public int getCurrentFolderId(){
        return folderViewManager.getCurrentFolderId();
    }

    public String getCurrentFolderName(){ return folderViewManager.getCurrentFolderName(); }

    /**
     * Every ended timer is restarted and gets a running row, then the ended list and its rows are
     * cleared in one go.
     */
    public void startEndedAll(){
        for (TimerValues timerValues : timerService.getEnded())
            addView(new TimerViewRunning(timerService.start(timerValues, null), this));
        clearEnded();
    }

    public void startIfRoomExist(int num, CallbackForStart callback){
        timerService.startIfRoomExist(num, callback);
    }

    /**
     * Passed to the service so that a batch start runs only after the service has found room for
     * it.
     */
    public interface CallbackForStart {
        void execute();
    }

    /**
     * The counting timers are recorded before everything is paused. The service then reorders, and
     * the rows are rearranged by their tags' indexes. Only the recorded timers resume, so timers
     * that were already paused stay paused.
     */
    private void sortRunningTimersBy(int id) {
        ArrayList<MyTimer> countingTimers = timerService.getCountingTimers();
        timerService.pauseAll();
        
        switch (id) {
            case R.id.sort_by_name:
                timerService.sortRunningTimersByName();
                break;
            case R.id.sort_by_starting_time:
                timerService.sortRunningTimersByStartingTime();
                break;
            case R.id.sort_by_set_time:
                timerService.sortRunningTimersBySetTime();
                break;
            case R.id.sort_by_remaining_time:
                timerService.sortRunningTimersByRemainingTime();
                break;
            case R.id.reverse:
                timerService.reverseRunningTimers();
                break;
        }
        
        sortTimerViewsByTagsIndex(R.id.running);
        
        for (MyTimer timer: countingTimers)
            timer.resume();
    }

    /**
     * Follows the same scheme as the running list but without pausing and resuming.
     */
    private void sortEndedBy(int id) {
        switch (id) {
            case R.id.sort_by_name:
                timerService.sortEndedTimersByName();
                break;
            case R.id.sort_by_starting_time:
                timerService.sortEndedTimersByStartingTime();
                break;
            case R.id.sort_by_set_time:
                timerService.sortEndedTimersBySetTime();
                break;
            case R.id.sort_by_ended_time:
                timerService.sortEndedTimersByEndedTime();
                break;
            case R.id.reverse:
                timerService.reverseEndedTimers();
                break;
        }

        sortTimerViewsByTagsIndex(R.id.ended);
    }

    /**
     * Reverses the template rows in place, then renumbers them by position and saves; for example,
     * rows a, b, c become c, b, a with indexes 0, 1, 2.
     */
    private void reverseTemplate() {
        reverseTimerViews(R.id.template);
        updateTemplateTimerValuesIndexAndDatabase();
    }

    /**
     * Comparing by the sign of the difference avoids casting a long difference to int, which could
     * overflow and flip the order for durations far apart.
     */
    private void sortTemplatesBySetTime() {
        Comparator<View> c = new Comparator<View>() {
            @Override
            public int compare(View view, View t1) {
                long sa = ((TimerValues) view.getTag()).getDuration_ms();
                long sb = ((TimerValues) t1.getTag()).getDuration_ms();
                long diff = sa - sb;
                if (diff > 0)
                    return 1;
                else if (diff == 0)
                    return 0;
                else
                    return -1;
            }
        };

        sortTemplates(c);
    }

    private void sortTemplatesByName() {
        Comparator<View> c = new Comparator<View>() {
            @Override
            public int compare(View view, View t1) {
                // Plain String.compareTo, so the order follows character codes and is
                // case-sensitive.
                return ((TimerValues) view.getTag()).getName().compareTo(((TimerValues) t1.getTag()).getName());
            }
        };

        sortTemplates(c);
    }

    /**
     * Every template sort is followed by renumbering and saving, so the database order matches the
     * screen.
     */
    private void sortTemplates(Comparator<View> c) {
        sortTimerViews(R.id.template, c);
        updateTemplateTimerValuesIndexAndDatabase();
    }

    /**
     * Walks the rows top to bottom, sets each tag's index to its position, and sends the whole
     * list to the database in one update; for example, three rows get 0, 1, 2.
     */
    private void updateTemplateTimerValuesIndexAndDatabase() {
        ArrayList<TimerValues> values = new ArrayList<>();
        LinearLayout ll = findViewById(R.id.template);
        int count = ll.getChildCount();

        for (int i = 0 ; i < count ; i++){
            TimerValues values_ = (TimerValues)ll.getChildAt(i).getTag();
            values_.setIndex(i);
            values.add(values_);
        }

        new DBTimers(this).updateIndexs(values);
    }

    private void sortTimerViewsByTagsIndex(int id){
        Comparator<View> c = new Comparator<View>() {
            @Override
            public int compare(View view, View t1) {
                return ((TimerValues) view.getTag()).getIndex() - ((TimerValues) t1.getTag()).getIndex();
            }
        };

        sortTimerViews(id, c);
    }

    /**
     * Each sorted view is inserted at position 0, so the layout ends up in the reverse of the
     * comparator's order: a sorted a, b, c is shown as c, b, a.
     */
    private void sortTimerViews(int id, Comparator<View> c) {
        ArrayList<View> views = new ArrayList<>();
        LinearLayout ll = findViewById(id);
        int count = ll.getChildCount();

        // viewsに詰める
        for (int i = 0 ; i < count ; i++)
            views.add(ll.getChildAt(i));
        // ソート
        Collections.sort(views, c);
        // 再設定
        ll.removeAllViews();
        for (int i = 0 ; i < count ; i++)
            ll.addView(views.get(i), 0);
    }

    /**
     * Re-inserting each view at position 0 reverses the rows, and each tag's index is set to its
     * new position; with three rows, the former last row gets index 0.
     */
    private void reverseTimerViews(int id){
        ArrayList<View> views = new ArrayList<>();
        LinearLayout ll = findViewById(id);
        int count = ll.getChildCount();

        // viewsに詰める
        for (int i = 0 ; i < count ; i++)
            views.add(ll.getChildAt(i));
        // 再設定
        ll.removeAllViews();
        for (int i = 0 ; i < count ; i++) {
            TimerValues timerValues = (TimerValues) views.get(i).getTag();
            timerValues.setIndex(count - 1 - i);
            ll.addView(views.get(i), 0);
        }
    }

    /**
     * Creates a series of timers off the UI thread under a non-cancelable progress dialog, then
     * reloads the list when done.
     */
    private class CreateTimerSeries extends AsyncTask<String, Void, Void> {

        private ProgressDialog dialog;
        private String name;
        private int loopNum;
        private long start;
        private long interval;
        private int quantity;

        public CreateTimerSeries(String name, int loopNum, long start, long interval, int quantity) {
            this.name = name;
            this.loopNum = loopNum;
            this.start = start;
            this.interval = interval;
            this.quantity = quantity;
        }

        @Override
        protected void onPreExecute() {
            dialog = new ProgressDialog(Main2Activity.this);
            dialog.setMessage(getString(R.string.progress_dialog_message));
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected Void doInBackground(String... str){
            DBTimers dbTimers = new DBTimers(Main2Activity.this);
            TimerValues timerValues = dbTimers.selectDefault();
            timerValues.setLoopNum(loopNum);

            long time = start;
            // A name without the "#i" placeholder gets one appended, and each "#i" is replaced by
            // the row number counting from 0; for example, "Set" yields Set0, Set1, Set2.
            String name2 = name.contains("#i") ? name : name + "#i";
            // The single TimerValues object from selectDefault is changed and inserted on each
            // pass. Durations run start, start+interval and so on, and indexes continue after the
            // rows already shown.
            for (int i = 0 ; i < quantity ; i++) {
                // とりま作成して
                timerValues.setDuration_ms(time);
                timerValues.setName(name2.replaceAll("#i", i + ""));

                timerValues.setIndex(getShownTemplateViewsCount() + i);
                dbTimers.insert(folderViewManager.getCurrentFolderId(), timerValues);
                time += interval;

                // The loop ends early once the next duration passes 10000*3600 - 1000 ms, that is
                // 35,999,000 ms. For example, start 35,940,000 with interval 30,000 inserts two
                // timers, then stops when time reaches 36,000,000.
                if (time > (10000*3600 - 1000)) {
                    break;
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // The reload goes through loadTemplateTimers(), which opens the most recently used
            // folder and draws its rows, before the dialog closes.
            loadTemplateTimers();
            dialog.dismiss();
        }
    }

    /**
     * On confirmation the service drops its running timers, and then the running rows are removed
     * from the screen.
     */
    private void showClearingRunningTimersDialog(){
        new DialogConfirm(this, getString(R.string.clear), getString(R.string.message_clear_running),
            getString(R.string.clear), getString(R.string.cancel), new DialogConfirm.ClickListener(){
                @Override
                public void OnPositiveButtonClick(){
                    timerService.clearRunningTimers();
                    clearRunningViews();
                }
            })
            .show();
    }

    /**
     * A confirmed reset goes only to the service; the running rows stay in place.
     */
    private void showResetRunningTimersDialog(){
        new DialogConfirm(this, getString(R.string.reset_all), getString(R.string.message_reset_running_all),
            getString(R.string.reset_all), getString(R.string.cancel), new DialogConfirm.ClickListener(){
                @Override
                public void OnPositiveButtonClick() {
                    timerService.resetAll();
                }
            })
            .show();
    }
}
