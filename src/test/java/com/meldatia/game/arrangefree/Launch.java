/*
 * Drives StartActivity with a given intent and runs the paused main looper for 500 ms of simulated
 * time. It then checks that the activity StartActivity started is ArrangeActivity and builds that
 * activity from the same intent. Both controllers stay in static fields so tests can reach them,
 * and follow needs start to be set first.
 */
package com.meldatia.game.arrangefree;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Opens the app as the launcher (or a share) does: StartActivity, then the game screen it hands over to. */
final class Launch {
    static ActivityController<StartActivity> start;
    static ActivityController<ArrangeActivity> screen;

    static ArrangeActivity game(Intent intent) {
        start = Robolectric.buildActivity(StartActivity.class, intent).setup();
        return follow();
    }

    static ArrangeActivity game() {
        return game(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    static ArrangeActivity follow() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // This is null if nothing was started by then, which fails at the next line.
        Intent next = shadowOf(start.get()).getNextStartedActivity();
        assertEquals(ArrangeActivity.class.getName(), next.getComponent().getClassName());
        screen = Robolectric.buildActivity(ArrangeActivity.class, next).setup();
        return screen.get();
    }
}
