/*
 * Checks that the first best score, the vibration and language settings and the progress array
 * come back after the MIDlet quits from the main menu and is started again. The test sets known
 * values, quits through the exit question, writes other values into the same fields, restarts the
 * MIDlet through the emulator, and reads the fields on the language screen that follows.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;

public class ProgressTest {

    @Test
    public void progressSurvivesARestartOfTheMidlet() {
        Phone.toMainMenu();
        GameScreen.bestScores[0] = 777;
        GameScreen.vibrationOn = false;
        GameScreen.languageIndex = 3;
        GameScreen.progress = new int[]{2, 1, 0, 0, 7};
        Phone.chooseMenuItem(5);
        Phone.waitFor(() -> GameScreen.gameState == 23, "the exit question");
        Phone.tap(Phone.LEFT_SOFT);
        Phone.waitFor(() -> MIDletBridge.getCurrentMIDlet() != cMIDlet.instance, "the quit");
        // Writing other values here makes the later assertions show that the restart read the
        // saved values back, not that the old ones stayed in memory.
        GameScreen.gameState = 24;
        GameScreen.vibrationOn = true;
        GameScreen.languageIndex = 0;
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        Phone.waitFor(() -> GameScreen.gameState == 28, "the language screen");
        assertEquals(777, GameScreen.bestScores[0]);
        assertEquals(777, GameScreen.bestScores[1]);
        assertFalse(GameScreen.vibrationOn);
        assertEquals(3, GameScreen.languageIndex);
        assertArrayEquals(new int[]{2, 0, 0, 0, 8}, GameScreen.progress);
        // The restart replaces cMIDlet.instance, so the helper is pointed at its game screen
        // before it drives the menus.
        Phone.screen = cMIDlet.instance.gameScreen;
        Phone.languageScreenToMainMenu();
        assertEquals(2, GameScreen.progress[0]);
    }
}
