/*
 * Robolectric tests of FeedbackRequester: the rating prompt shown on back, the mail intent, the
 * isDueForRating rules and the feedback bar's three buttons. Its state lives in the app's own
 * preferences file, which prefs opens by name and the tests fill before launch. Rating from the
 * prompt ends in System.exit, so stoppingExit runs that step under a security manager that turns
 * the exit into an exception.
 */
package com.meldatia.game.arrangefree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;

import java.security.Permission;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FeedbackRequesterTest {
    /**
     * One day in milliseconds: 86 400 000.
     */
    static final long DAY = 24 * 60 * 60 * 1000L;

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication()
                .getSharedPreferences("com.meldatia.game.arrangefree.prefs", Context.MODE_PRIVATE);
    }

    // Runs what ends in System.exit(0), and stops that exit
    static void stoppingExit(Runnable run) {
        SecurityManager previous = System.getSecurityManager();
        // Permits every check except exit, which throws with the status in its message.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            run.run();
            // Reaching this line means no exit happened.
            fail("no exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // Restores the previous manager even when an assertion fails.
            System.setSecurityManager(previous);
        }
    }

    @Test
    public void backWhenDueShowsThePromptWhoseRateOpensTheStore() {
        // Seeded so the prompt is due on this launch; after back the stored count reads 3.
        prefs().edit().putInt("APP_RUN_COUNT", 2).commit();
        ArrangeActivity game = Launch.game();
        game.onBackPressed();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you like Arrange (free)?", shadowOf(prompt).getTitle().toString());
        assertEquals(3, prefs().getInt("APP_RUN_COUNT", 0));

        ((ViewGroup) shadowOf(prompt).getView()).getChildAt(1).performClick();
        Intent opened = shadowOf(game).getNextStartedActivity();
        assertEquals(Uri.parse(game.getString(R.string.rate_url)), opened.getData());
        assertEquals("RATED", prefs().getString("PROMPT_STATUS", ""));
        // Idling runs the queued exit, which stoppingExit catches.
        stoppingExit(() -> shadowOf(Looper.getMainLooper()).idle());
        assertTrue(game.isFinishing());
    }

    @Test
    public void mailOpensAChooserOrToastsWithoutAMailApp() {
        ArrangeActivity game = Launch.game();
        game.feedbackRequester.sendMail();
        Intent chooser = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("support@vendor.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        // Makes Robolectric resolve started intents, so with no mail app installed sendMail falls
        // back to a toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        game.feedbackRequester.sendMail();
        assertEquals("No e-mail app found.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ratingIsDueByTheRunCountStatusAndTimeRules() {
        SharedPreferences prefs = prefs();
        FeedbackRequester requester = new FeedbackRequester(RuntimeEnvironment.getApplication(), prefs);
        // A count of 1 is not yet due; the increment to 2 makes it due.
        prefs.edit().putInt("APP_RUN_COUNT", 1).commit();
        assertFalse(requester.isDueForRating());
        requester.incrementRunCount();
        assertTrue(requester.isDueForRating());

        // NEVER and RATED both stop the prompt.
        prefs.edit().putString("PROMPT_STATUS", "NEVER").commit();
        assertFalse(requester.isDueForRating());
        requester.setRated(prefs);
        assertFalse(requester.isDueForRating());

        long now = System.currentTimeMillis();
        // Under LATER with the count at 10, a last prompt at run 7 is not due even 30 days later.
        // A last prompt at run 6 is due only once seven days have passed, not six.
        prefs.edit().putString("PROMPT_STATUS", "LATER").putInt("APP_RUN_COUNT", 10)
                .putInt("LAST_PROMPT_RUN_COUNT", 7).putLong("LAST_PROMPT_TIME", now - 30 * DAY).commit();
        assertFalse(requester.isDueForRating()); // four runs since
        prefs.edit().putInt("LAST_PROMPT_RUN_COUNT", 6).putLong("LAST_PROMPT_TIME", now - 6 * DAY).commit();
        assertFalse(requester.isDueForRating()); // six days since
        prefs.edit().putLong("LAST_PROMPT_TIME", now - 7 * DAY).commit();
        assertTrue(requester.isDueForRating());
    }

    @Test
    public void feedbackBarRatesSharesAndOpensItsLink() {
        ArrangeActivity game = Launch.game();
        ViewGroup bar = (ViewGroup) game.findViewById(R.id.feedback_LinearLayout);
        // Child 0 rates, child 2 shares share_url through a chooser, and child 1 opens more_url.
        bar.getChildAt(0).performClick();
        assertEquals(Uri.parse(game.getString(R.string.rate_url)), shadowOf(game).getNextStartedActivity().getData());
        assertEquals("RATED", prefs().getString("PROMPT_STATUS", ""));

        bar.getChildAt(2).performClick();
        Intent share = shadowOf(game).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(game.getString(R.string.share_url), share.getStringExtra(Intent.EXTRA_TEXT));

        bar.getChildAt(1).performClick();
        assertEquals(Uri.parse(game.getString(R.string.more_url)), shadowOf(game).getNextStartedActivity().getData());
    }
}
