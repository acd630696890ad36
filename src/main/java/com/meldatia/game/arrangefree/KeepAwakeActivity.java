/*
 * Keeps the screen on while the user interacts and lets it turn off after three minutes without
 * input. enableKeepScreenOn stores the content view, sets its keep-on flag and starts run(), which
 * reposts itself every 10 s and clears the flag once more than 180000 ms have passed since the
 * last interaction. Clicks, resumes and user interactions reset both the flag and the timestamp.
 * The other overrides dereference contentView, so enableKeepScreenOn must run first.
 */
package com.meldatia.game.arrangefree;

import android.os.SystemClock;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

public abstract class KeepAwakeActivity extends AppCompatActivity implements Runnable {
    private long lastInteractionTime;
    private static int screenOnTimeout = 3 * 60 * 1000;
    private static int idleCheckDelay = 10 * 1000;
    private View contentView = null;

    public KeepAwakeActivity() {
        // Starts the idle clock at construction, so an activity left untouched can dim 3 minutes
        // after it is created.
        lastInteractionTime = SystemClock.uptimeMillis();
    }

    public void enableKeepScreenOn() {
        contentView = findViewById(android.R.id.content);
        contentView.setKeepScreenOn(true);
        run();
    }

    public void onClick(View view) {
        contentView.setKeepScreenOn(true);
        lastInteractionTime = SystemClock.uptimeMillis();
    }

    protected void onResume() {
        contentView.setKeepScreenOn(true);
        lastInteractionTime = SystemClock.uptimeMillis();
        super.onResume();
    }

    protected void onDestroy() {
        // Removes the pending run() post so the loop stops with the activity.
        contentView.removeCallbacks(this);
        super.onDestroy();
    }

    public void onUserInteraction() {
        contentView.setKeepScreenOn(true);
        lastInteractionTime = SystemClock.uptimeMillis();
        super.onUserInteraction();
    }

    // Lets the screen turn off after a period without user interaction
    public void run() {
        long now = SystemClock.uptimeMillis();
        if (now - lastInteractionTime > screenOnTimeout) {
            contentView.setKeepScreenOn(false);
        }
        contentView.postDelayed(this, idleCheckDelay);
    }
}
