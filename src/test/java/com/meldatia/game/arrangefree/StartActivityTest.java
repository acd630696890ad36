package com.meldatia.game.arrangefree;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
    @Test
    public void launchShowsTitleThenOpensShuffledGame() {
        ArrangeActivity game = Launch.game();
        assertNotNull(Launch.start.get().findViewById(R.id.imgTitle));
        assertTrue(Launch.start.get().isFinishing());
        assertFalse(game.isSolved());
        System.out.println("Board: " + java.util.Arrays.toString(game.board));
    }
}
