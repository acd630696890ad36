/*
 * Robolectric tests of the dialog that back opens when no rating is due: its default promo, its
 * two buttons, and a promo read from a cache in the app's preferences. exitDialog presses back and
 * returns the dialog's view. For cached promos it retries until the title differs from the
 * default.
 */
package com.meldatia.game.arrangefree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ExitScreenTest {
    static final String DEFAULT_TITLE = "Get More Apps & Games";

    // Presses back until the exit dialog shows a title other than the default (the promo is fetched in the background)
    static View exitDialog(ArrangeActivity game, boolean waitForPromo) throws InterruptedException {
        // Tries at most 101 presses. Between tries it dismisses the dialog and sleeps 20 ms so the
        // background work can finish; on the last try it returns whatever is shown.
        for (int i = 0; ; i++) {
            game.onBackPressed();
            View view = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
            String title = ((TextView) view.findViewById(R.id.txtAdTitle)).getText().toString();
            if (!waitForPromo || !title.equals(DEFAULT_TITLE) || i == 100) {
                return view;
            }
            ShadowAlertDialog.getLatestAlertDialog().dismiss();
            Thread.sleep(20);
        }
    }

    static String title(View dialog) {
        return ((TextView) dialog.findViewById(R.id.txtAdTitle)).getText().toString();
    }

    @Test
    public void exitCountsTheRunAndFinishesWhileCancelKeepsTheGame() throws Exception {
        ArrangeActivity game = Launch.game();
        View view = exitDialog(game, false);
        assertEquals(DEFAULT_TITLE, title(view));
        // The default promo opens the more_url page.
        view.findViewById(R.id.layoutAd).performClick();
        assertEquals(Uri.parse(game.getString(R.string.more_url)), shadowOf(game).getNextStartedActivity().getData());

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Negative only closes the dialog and leaves the game running.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(game.isFinishing());

        exitDialog(game, false);
        // Positive counts the run, from 0 to 1, and finishes the game.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, FeedbackRequesterTest.prefs().getInt("APP_RUN_COUNT", 0));
        assertTrue(game.isFinishing());
    }

    static void cachePromo(String pkg) {
        // The cache line starts with today's date in yyyyMMdd form. The test below shows that,
        // after <_>, the first pipe-separated field is the title, the fourth and fifth are the
        // text lines, and the last is the package.
        String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
        FeedbackRequesterTest.prefs().edit()
                .putString("LAST_AD", today + "<_>Tile Quest|default||New puzzles|Free today|" + pkg).commit();
    }

    @Test
    public void todaysCachedPromoOpensItsStorePage() throws Exception {
        cachePromo("com.example.tilequest");
        ArrangeActivity game = Launch.game();
        View view = exitDialog(game, true);
        assertEquals("Tile Quest", title(view));
        assertEquals("New puzzles\nFree today",
                ((TextView) view.findViewById(R.id.txtAdText)).getText().toString());
        view.findViewById(R.id.layoutAd).performClick();
        assertEquals(Uri.parse("market://details?id=com.example.tilequest"),
                shadowOf(game).getNextStartedActivity().getData());
    }

    @Test
    public void promoForAnInstalledPackageFallsBackToTheDefault() throws Exception {
        cachePromo("com.example.tilequest");
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.tilequest";
        ArrangeActivity game = Launch.game();
        // Installed after launch but before back is pressed; a promo for an app already on the
        // device is replaced by the default.
        shadowOf(game.getPackageManager()).installPackage(installed);
        assertEquals(DEFAULT_TITLE, title(exitDialog(game, true)));
    }
}
