/*
 * Pauses stage 0 and works the pause menu by key taps. RIGHT two rows down turns sound effects
 * off, and RIGHT three rows further switches to language 1, reloading the menu texts at once and
 * the stage texts on resume. It then restarts the stage and later quits through the full-version
 * offer.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class PauseTest {

    /**
     * The wait needs subState 2 as well as state 16, so that the taps that follow reach the menu
     * itself.
     */
    private static void pause() {
        Phone.tap(Phone.RIGHT_SOFT);
        Phone.waitFor(() -> GameScreen.gameState == 16 && GameScreen.subState == 2, "the pause menu");
    }

    @Test
    public void pauseMenuSetsSoundAndLanguageResumesRestartsAndQuitsToTheOffer() {
        Phone.toStage();
        // Keeps the English stage texts to compare with those loaded after the language change.
        byte[][] englishStageTexts = GameScreen.texts;
        pause();
        Phone.tap(Phone.DOWN);
        Phone.tap(Phone.DOWN);
        Phone.tap(Phone.RIGHT);
        assertFalse(GameScreen.sfxOn);
        for (int idx = 0; idx < 3; idx++) {
            Phone.tap(Phone.DOWN);
        }
        byte[] englishMenu = GameScreen.texts[6];
        Phone.tap(Phone.RIGHT);
        assertEquals(1, GameScreen.languageIndex);
        assertFalse(Arrays.equals(englishMenu, GameScreen.texts[6]));
        Phone.tap(Phone.DOWN);
        Phone.tap(Phone.DOWN);
        Phone.tap(Phone.FIRE);
        Phone.waitFor(() -> GameScreen.gameState == 12, "play to resume");
        assertEquals(englishStageTexts.length, GameScreen.texts.length);
        assertFalse(Arrays.equals(englishStageTexts[0], GameScreen.texts[0]));
        // Holding RIGHT for 8 frames moves the player past its start x 230, so the restart can be
        // seen to reset it.
        Phone.hold(Phone.RIGHT, 8);
        Sprite before = GameScreen.playerSprite;
        assertTrue(before.posX > 230 << 8);
        pause();
        Phone.tap(Phone.DOWN);
        Phone.tap(Phone.FIRE);
        Phone.waitFor(() -> GameScreen.gameState == 23, "the restart question");
        Phone.tap(Phone.LEFT_SOFT);
        Phone.waitFor(() -> GameScreen.gameState == 29, "the demo notice");
        Phone.tap(Phone.LEFT_SOFT);
        // Waiting for a different playerSprite object tells the restarted stage apart from the old
        // one.
        Phone.waitFor(() -> GameScreen.gameState == 12 && GameScreen.playerSprite != before, "the stage afresh");
        assertEquals(230 << 8, GameScreen.playerSprite.posX);
        pause();
        Phone.tap(Phone.UP);
        Phone.tap(Phone.FIRE);
        Phone.waitFor(() -> GameScreen.gameState == 23, "the quit question");
        Phone.tap(Phone.LEFT_SOFT);
        Phone.waitFor(() -> GameScreen.gameState == 31, "the full-version offer");
        Phone.tap(Phone.RIGHT_SOFT);
        Phone.waitFor(() -> GameScreen.gameState == -1, "the quit");
    }
}
