/*
 * Shows the current time as "hh:mm" and refreshes it once a minute. The constructor casts its
 * context to Activity, so this view can only be inflated inside an activity. Attaching to a window
 * registers an ACTION_TIME_TICK receiver that sets the text on the UI thread, and detaching
 * unregisters it.
 */
package com.meldatia.game.arrangefree;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.AttributeSet;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MyDigitalClock extends TextView {
    private Context context;
    private SimpleDateFormat dateFormat;
    private Activity activity;
    private TextView clockView = this;

    public MyDigitalClock(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        activity = (Activity) context;
        updateTime();
    }

    public void updateTime() {
        // Set the TextView to display the current time
        dateFormat = new SimpleDateFormat("hh:mm");
        clockView.setText(dateFormat.format(new Date()));
    }

    BroadcastReceiver receiver;

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // A new receiver is made on each attach, and detach unregisters the one that attach
        // registered.
        receiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // compareTo returning 0 means the action string equals ACTION_TIME_TICK.
                if (intent.getAction().compareTo(Intent.ACTION_TIME_TICK) == 0) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            clockView.setText(dateFormat.format(new Date()));
                        }
                    });
                }
            }
        };

        context.registerReceiver(receiver, new IntentFilter(
                Intent.ACTION_TIME_TICK));
        // Sets the text immediately, because the first tick can arrive up to a minute later.
        clockView.setText(dateFormat.format(new Date()));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (receiver != null) {
            context.unregisterReceiver(receiver);
        }
    }
}
