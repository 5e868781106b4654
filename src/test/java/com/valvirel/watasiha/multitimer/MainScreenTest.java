package com.valvirel.watasiha.multitimer;

import static org.junit.Assert.assertEquals;

import android.util.Pair;
import android.widget.LinearLayout;

import com.valvirel.watasiha.multitimer.database.DBFolders;

import org.junit.Test;

import java.util.ArrayList;

public class MainScreenTest extends AppCase {

    @Test
    public void opensOnTheSeededSecondsFolder() {
        ArrayList<String> folders = new ArrayList<>();
        for (Pair<Integer, String> p : new DBFolders(activity).getFolderIdAndLabelPairsOrderByIndex())
            folders.add(p.second);
        assertEquals("[history, sec, min, hr, pomodoro]", folders.toString());
        assertEquals(5, list(R.id.folders).getChildCount());

        assertEquals("sec", text(activity.getWindow().getDecorView(), R.id.currentFolder));
        LinearLayout template = list(R.id.template);
        assertEquals(10, template.getChildCount());
        assertEquals("5sec", text(template.getChildAt(0), R.id.name));
        assertEquals("0:00:50", text(template.getChildAt(9), R.id.duration));
    }
}
