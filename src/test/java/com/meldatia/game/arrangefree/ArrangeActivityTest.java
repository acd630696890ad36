/*
 * Robolectric tests that play ArrangeActivity through its tile views and menus, checking the
 * board, the timer, best times, photos, skins and the clock. twoMovesFromSolved sets up a known
 * board so a game can be finished in two taps. The main looper is idled so the one-second timer
 * and other delayed work run. Menus are opened by clicking their buttons and read from the latest
 * AlertDialog, whose rows are built from its adapter.
 */
package com.meldatia.game.arrangefree;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ArrangeActivityTest {
    // The solved order with the gap moved two steps left: tiles 14 and 15 to slide back
    static void twoMovesFromSolved(ArrangeActivity game) {
        // Uses moveTile directly rather than slide, so moves stays 0 and the timer does not start.
        for (int i = 0; i < game.board.length; i++) {
            game.board[i] = (i + 1) % game.board.length;
        }
        game.gapPosition = 15;
        // Trace: with the gap at 15, moveTile(14) puts 15 at position 15, then moveTile(13) puts
        // 14 at position 14, leaving the gap at 13.
        game.moveTile(14);
        game.moveTile(13);
        game.drawTiles();
    }

    @Test
    public void tilesSlideIntoTheGapAndSolvingKeepsTheTime() {
        ArrangeActivity game = Launch.game();
        twoMovesFromSolved(game);
        int[] before = game.board.clone();
        // Position 0 is not beside the gap at 13, so the tap changes nothing and counts no move.
        game.tileViews[0].performClick();
        assertArrayEquals(before, game.board);
        assertEquals(0, game.moves);

        // Tile 14 slides left into the gap, and this first move starts the timer.
        game.tileViews[14].performClick();
        assertEquals(14, game.board[13]);
        assertEquals(0, game.board[14]);
        assertEquals(1, game.moves);
        assertEquals("14", game.tileViews[13].getText().toString());

        // Advancing 65 seconds runs the timer's ticks, so at least 60 is expected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(65));
        int seconds = game.seconds;
        assertTrue(seconds >= 60);
        // Tile 15 slides into position 14, which leaves the gap last and solves the board.
        game.tileViews[15].performClick();
        assertTrue(game.isSolved());
        String time = ArrangeActivity.formatTime(seconds);
        assertEquals("Solved in " + time + "!", ShadowToast.getTextOfLatestToast());
        assertTrue(game.getBestTimes()[0].endsWith("#~~%" + seconds));
        // The timer stopped on solving, so five more seconds leave the shown time unchanged.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(time, ((TextView) game.findViewById(R.id.txtTime)).getText().toString());
    }

    @Test
    public void leavingAnUnsolvedGameStopsItsTimer() {
        ArrangeActivity game = Launch.game();
        twoMovesFromSolved(game);
        game.tileViews[14].performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Destroying the activity has to remove the pending tick.
        Launch.screen.pause().stop().destroy();
        int seconds = game.seconds;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(seconds, game.seconds);
    }

    @Test
    @Config(qualifiers = "hdpi")
    public void textSizesFollowAnHdpiDensity() {
        ArrangeActivity game = Launch.game();
        assertEquals(36, game.textSizeSmall);
        assertEquals(48, game.textSizeLarge);
    }

    static AlertDialog openMenu(ArrangeActivity game, int buttonId) {
        game.findViewById(buttonId).performClick();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static View row(AlertDialog menu, int position) {
        ListAdapter adapter = menu.getListView().getAdapter();
        // Builds the row's view from the adapter, the same way the list would.
        return adapter.getView(position, null, menu.getListView());
    }

    @Test
    public void photoMenuChoosesAndDeletesSavedPhotos() throws Exception {
        ArrangeActivity game = Launch.game();
        File first = new File(game.getFilesDir(), "photo_1.png");
        File second = new File(game.getFilesDir(), "photo_2.png");
        Files.write(first.toPath(), StartActivityTest.png());
        Files.write(second.toPath(), StartActivityTest.png());
        AlertDialog menu = openMenu(game, R.id.btnPhoto);
        // Two photos plus the numbered board make three rows.
        assertEquals(3, menu.getListView().getAdapter().getCount());
        // The numbered row has no delete icon; each photo row tags its icon with its own row.
        assertEquals(View.GONE, row(menu, 0).findViewById(R.id.imgPhotoDel).getVisibility());
        assertEquals(2, row(menu, 2).findViewById(R.id.imgPhotoDel).getTag());

        twoMovesFromSolved(game);
        // A move is made first to show that choosing a photo resets the game.
        game.tileViews[14].performClick();
        // Row 2 is the second file in sorted order.
        shadowOf(menu).clickOnItem(2);
        assertEquals(second, game.photoFile);
        assertNotNull(game.photoPieces);
        assertEquals("", game.tileViews[0].getText().toString());
        // Picking a photo starts a new shuffled game.
        assertEquals(0, game.moves);
        assertFalse(game.isSolved());

        // Deleting the photo in use removes its file and entry and leaves the numbers
        openMenu(game, R.id.btnPhoto);
        // Row 2's delete icon removes the photo that is in use.
        row(ShadowAlertDialog.getLatestAlertDialog(), 2).findViewById(R.id.imgPhotoDel).performClick();
        assertFalse(second.exists());
        assertTrue(first.exists());
        assertNull(game.photoPieces);
        // The rebuilt menu lists the numbered board and the one photo left.
        assertEquals(2, ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getCount());
    }

    @Test
    public void chosenSkinIsAppliedAndKept() {
        ArrangeActivity game = Launch.game();
        AlertDialog menu = openMenu(game, R.id.btnSkin);
        assertEquals(game.skins.length, menu.getListView().getAdapter().getCount());
        shadowOf(menu).clickOnItem(3);
        Skin skin = game.skins[3];
        assertEquals(skin.getBackgroundDrawableResId(),
                shadowOf(game.findViewById(R.id.main_TableLayout).getBackground()).getCreatedFromResId());
        assertEquals(skin.getDecoColor(),
                ((ColorDrawable) game.findViewById(R.id.deco_LinearLayout).getBackground()).getColor());
        assertEquals(skin.getDecoBColor(),
                ((ColorDrawable) game.findViewById(R.id.decoB_LinearLayout).getBackground()).getColor());
        // Picks a tile that is not the gap, since the gap has no background.
        int tile = game.board[0] == 0 ? 1 : 0;
        assertEquals(skin.getBlockDrawableResId(),
                shadowOf(game.tileViews[tile].getBackground()).getCreatedFromResId());
        // A newly launched game reads the saved choice back.
        assertEquals(3, Launch.game().selectedSkin);
    }

    @Test
    public void bestTimesKeepTheFiveBestInOrder() {
        ArrangeActivity game = Launch.game();
        AlertDialog menu = openMenu(game, R.id.btnBestTimes);
        assertEquals("No record yet", ((TextView) row(menu, 0).findViewById(R.id.text)).getText().toString());

        // Trace: 50, 40, 60, 30 and 70 fill the five rows as 30 to 70. Then 45 goes in at row 2
        // and pushes 70 out.
        for (int time : new int[]{50, 40, 60, 30, 70, 45}) {
            game.addBestTime(time);
        }
        // 80 is slower than all five, so nothing is written and LAST_RECORD stays 2.
        game.addBestTime(80);
        String[] times = game.getBestTimes();
        int[] expected = {30, 40, 45, 50, 60};
        for (int i = 0; i < expected.length; i++) {
            assertTrue(times[i].endsWith("#~~%" + expected[i]));
        }
        assertEquals(2, game.sharedPreferences.getInt("LAST_RECORD", -1));

        menu = openMenu(game, R.id.btnBestTimes);
        assertEquals(5, menu.getListView().getAdapter().getCount());
        View newest = row(menu, 2);
        assertTrue(((TextView) newest.findViewById(R.id.text)).getText().toString().endsWith("0:45"));
        // The newest record's row uses the highlight background.
        assertEquals(R.drawable.menu_hilite, shadowOf(newest.getBackground()).getCreatedFromResId());
        assertEquals("10:00", ArrangeActivity.formatTime(600));
    }

    @Test
    public void clockShowsTheTimeAndFollowsTimeTick() {
        ArrangeActivity game = Launch.game();
        // The clock is the first child of the deco bar.
        TextView clock = (TextView) ((android.view.ViewGroup) game.findViewById(R.id.deco_LinearLayout)).getChildAt(0);
        assertTrue(clock instanceof MyDigitalClock);
        // Blanked so the check below only passes if the tick broadcast rewrote the text.
        clock.setText("");
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(new SimpleDateFormat("hh:mm").format(new Date()), clock.getText().toString());
    }
}
