import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

public class BootTest {

    @Test
    public void bootsToTheLanguageScreenWithFontsAndProgressLoaded() {
        Phone.start();
        assertEquals(28, GameScreen.gameState);
        assertNotNull(GameScreen.spriteSheets[9]);
        assertEquals(12, GameScreen.fontMetrics[0][1]);
        assertEquals(65535, GameScreen.unlockedStages[0]);
        assertEquals(GameScreen.blendColor(-8063348, -16777216, 0), GameScreen.palette[10]);
    }
}
