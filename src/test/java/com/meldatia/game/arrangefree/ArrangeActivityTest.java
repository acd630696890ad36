package com.meldatia.game.arrangefree;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ArrangeActivityTest {
    // The solved order with the gap moved two steps left: tiles 14 and 15 to slide back
    static void twoMovesFromSolved(ArrangeActivity game) {
        for (int i = 0; i < game.board.length; i++) {
            game.board[i] = (i + 1) % game.board.length;
        }
        game.gapPosition = 15;
        game.moveTile(14);
        game.moveTile(13);
        game.drawTiles();
    }

    @Test
    public void tilesSlideIntoTheGapAndSolvingKeepsTheTime() {
        ArrangeActivity game = Launch.game();
        twoMovesFromSolved(game);
        int[] before = game.board.clone();
        game.tileViews[0].performClick();
        assertArrayEquals(before, game.board);
        assertEquals(0, game.moves);

        game.tileViews[14].performClick();
        assertEquals(14, game.board[13]);
        assertEquals(0, game.board[14]);
        assertEquals(1, game.moves);
        assertEquals("14", game.tileViews[13].getText().toString());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(65));
        int seconds = game.seconds;
        assertTrue(seconds >= 60);
        game.tileViews[15].performClick();
        assertTrue(game.isSolved());
        String time = ArrangeActivity.formatTime(seconds);
        assertEquals("Solved in " + time + "!", ShadowToast.getTextOfLatestToast());
        assertTrue(game.getBestTimes()[0].endsWith("#~~%" + seconds));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(time, ((TextView) game.findViewById(R.id.txtTime)).getText().toString());
    }
}
