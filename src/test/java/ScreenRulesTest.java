/*
 * Boots the game once for the whole class and pauses it, then calls GameScreen's text, colour and
 * result-screen methods directly and checks their output. The tests share that booted screen and
 * GameScreen's static fields, so the score helper resets every field it relies on before each run.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** Text layout, colours, the result score and the saved record, on the booted game held still. */
public class ScreenRulesTest {

    @BeforeClass
    public static void bootAndHold() {
        Phone.start();
        GameScreen.paused = true;
        Phone.frames(1);
    }

    @Test
    public void wrapTextBreaksAtTheSpaceBeforeTheWordThatOverflowsAndStopsAtTheHeight() {
        // At width 60 the line breaks at the space before "cccc", the word that would overflow.
        assertEquals("aaaa bbbb\ncccc", new String(GameScreen.wrapText("aaaa bbbb cccc".getBytes(), 0, 60, 100)));
        // Height 24 holds only two lines, so the third line's bytes come back as zeros and the
        // array keeps its length of 8.
        assertArrayEquals("aa\nbb\n\0\0".getBytes(), GameScreen.wrapText("aa\nbb\ncc".getBytes(), 0, 100, 24));
    }

    @Test
    public void textAnchorsPlaceTheFirstLineAndTheLayoutFitsTheText() {
        int color = 0xff102030;
        Bitmap centred = new Bitmap(60, 30);
        // Anchor 3 centres "ab": it is 12 pixels wide and one line tall, so around x 30, y 12 its
        // first lit pixel is at x 24 on row 6, and x 23 stays clear.
        GameScreen.drawTextBytes(centred, "ab".getBytes(), 0, 30, 12, color, 3);
        assertEquals(color, centred.pixels[6 * 60 + 24]);
        assertEquals(0, centred.pixels[6 * 60 + 23]);
        Bitmap corner = new Bitmap(60, 30);
        // Anchor 40 puts the text on the top row, with its first lit pixel at x 19.
        GameScreen.drawTextBytes(corner, "ab".getBytes(), 0, 30, 12, color, 40);
        assertEquals(color, corner.pixels[19]);
        assertEquals(0, corner.pixels[18]);
        // The layout fits the widest line, three characters, into 18 pixels, and the two lines
        // into 24.
        GameScreen.drawTextLayout("ab\ncde".getBytes(), 0, color, 0);
        assertEquals(18, GameScreen.popupBuffer.width);
        assertEquals(24, GameScreen.popupBuffer.height);
    }

    @Test
    public void blendColorMixesEachChannelByPercent() {
        // Half of 0x00 to 0xff rounds down to 0x7f in each channel; 0 percent keeps the first
        // colour with its alpha, and 100 percent gives the second.
        assertEquals(0xff7f7f7f, GameScreen.blendColor(0xff000000, 0xffffffff, 50));
        assertEquals(0x80102030, GameScreen.blendColor(0x80102030, 0xffffffff, 0));
        assertEquals(0xff00ff00, GameScreen.blendColor(0x80102030, 0xff00ff00, 100));
    }

    /**
     * Plays the result screen at frames 1 and 5 with no key, then at frame 30 with key bit 16
     * pressed, and returns bonusTotal.
     */
    private static int score(int[] stats, int health, int heat) {
        GameScreen.playerSprite = new Sprite(null, 1, null, -1);
        GameScreen.playerSprite.health = health;
        GameScreen.heatTarget = heat;
        GameScreen.statValues = stats;
        GameScreen.pressedKeys = 0;
        Phone.screen.drawResultScreen(1);
        Phone.screen.drawResultScreen(5);
        GameScreen.pressedKeys = 16;
        Phone.screen.drawResultScreen(30);
        return Phone.screen.bonusTotal;
    }

    @Test
    public void resultRowsScoreByTheirRulesAndTheTotalNeverFallsBelowZero() {
        // Row by row: 90 in the first stat gives 910, 2 gives -6, 1 gives -5, 3 gives -30, and the
        // rows for heat 250 and health 60 add 75 and 100, for 1044.
        assertEquals(910 - 6 - 5 - 30 + 75 + 100, score(new int[]{90, 2, 1, 3, 0, 0, 0, 0, 0}, 60, 250));
        assertArrayEquals(new int[]{910, -6, -5, -30, 0, 0, 75, 100, 0}, Phone.screen.bonusValues);
        assertEquals(1000 - 100 + 100 + 50, score(new int[]{0, 0, 0, 0, 0, 1, 0, 0, 0}, 60, 0));
        assertEquals(1000 - 15 + 100 + 25, score(new int[]{0, 0, 0, 0, 1, 0, 0, 0, 0}, 30, 0));
        // These rows add up below zero, and the total is held at 0.
        assertEquals(0, score(new int[]{900, 0, 0, 0, 20, 0, 0, 0, 0}, 0, 1000));
        GameScreen.stageIndex = 0;
        // The 65535 already in slot 0 is replaced at frame 31 by 1185, and a later, smaller total
        // leaves 1185 in place.
        GameScreen.bestScores[0] = 65535;
        assertEquals(1185, score(new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0}, 60, 150));
        assertTrue(Phone.screen.drawResultScreen(31));
        assertEquals(1185, GameScreen.bestScores[0]);
        score(new int[]{500, 0, 0, 0, 0, 0, 0, 0, 0}, 60, 0);
        assertTrue(Phone.screen.drawResultScreen(31));
        assertEquals(1185, GameScreen.bestScores[0]);
    }
}
