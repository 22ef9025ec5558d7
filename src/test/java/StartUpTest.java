/*
 * Boots the game and has a background thread record each gameState value that differs from the
 * last one recorded, until the main menu (11), while noting whether an IntroScreen was ever the
 * current Displayable. The test presses fire, answers the sound question at state 27 with right
 * then fire, and checks the recorded sequence, that the game screen is current again, that sound
 * effects and music are off, and that the main-menu items are in use.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Display;

import org.junit.Test;

public class StartUpTest {

    @Test
    public void startUpScreensLeadToTheMainMenu() {
        Phone.start();
        List<Integer> states = new ArrayList<Integer>();
        boolean[] introShown = new boolean[1];
        Thread watcher = new Thread(() -> {
            while (GameScreen.gameState != 11) {
                // A state is added only when it differs from the last one recorded, so the list
                // holds no repeats.
                if (states.isEmpty() || states.get(states.size() - 1) != GameScreen.gameState) {
                    states.add(GameScreen.gameState);
                }
                introShown[0] |= Display.getDisplay(cMIDlet.instance).getCurrent() instanceof IntroScreen;
                Phone.sleep(2);
            }
        });
        watcher.start();
        Phone.tap(Phone.FIRE);
        Phone.waitFor(() -> GameScreen.gameState == 27, "the sound question");
        // Right then fire picks the answer after which sfxOn and musicOn are both false.
        Phone.tap(Phone.RIGHT);
        Phone.tap(Phone.FIRE);
        Phone.waitFor(() -> GameScreen.gameState == 11, "the main menu");
        assertEquals("[28, 0, 1, 2, 5, 3, 27, 10]", states.toString());
        assertTrue(introShown[0]);
        assertTrue(Display.getDisplay(cMIDlet.instance).getCurrent() == Phone.screen);
        assertFalse(GameScreen.sfxOn);
        assertFalse(GameScreen.musicOn);
        assertEquals(GameScreen.mainMenuItems, GameScreen.menuItems);
    }
}
