package com.valvirel.watasiha.multitimer;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's activities: sets the layout that getLayoutResId names. The ad network is not
 * rebuilt here (a stand-in), so no ad is shown.
 */
public abstract class AdActivity extends AppCompatActivity {

    abstract int getLayoutResId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResId());
    }
}
