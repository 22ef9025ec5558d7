/*
 * Boots with no locale set and checks that language index 0 is chosen. It also checks that sprite
 * sheet 9, the font metrics, the stored best score and the palette are all loaded by the time the
 * language screen appears.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

public class BootTest {

    @Test
    public void bootsToTheLanguageScreenWithFontsAndProgressLoaded() {
        Phone.start(null);
        assertEquals(0, GameScreen.languageIndex);
        assertNotNull(GameScreen.spriteSheets[9]);
        assertEquals(12, GameScreen.fontMetrics[0][1]);
        assertEquals(65535, GameScreen.bestScores[0]);
        assertEquals(-8063348, GameScreen.palette[10]);
    }
}
