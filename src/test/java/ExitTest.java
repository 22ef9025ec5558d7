/*
 * Opens Exit, menu item index 5, and answers its question both ways. The right soft key returns to
 * the menu with the cursor back at 0. The left soft key sets gameState -1 and destroys the MIDlet,
 * so the emulator's current MIDlet is no longer cMIDlet.instance.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {

    @Test
    public void exitAsksFirstThenQuits() {
        Phone.toMainMenu();
        Phone.chooseMenuItem(5);
        Phone.waitFor(() -> GameScreen.gameState == 23, "the exit question");
        Phone.tap(Phone.RIGHT_SOFT);
        Phone.waitFor(() -> GameScreen.gameState == 11, "the main menu");
        // Waiting for popupBuffer makes sure the menu is shown before the next taps arrive.
        Phone.waitFor(() -> GameScreen.popupBuffer != null, "the menu");
        assertEquals(0, GameScreen.menuCursor);
        Phone.chooseMenuItem(5);
        Phone.waitFor(() -> GameScreen.gameState == 23, "the exit question");
        Phone.tap(Phone.LEFT_SOFT);
        Phone.waitFor(() -> GameScreen.gameState == -1, "the quit");
        Phone.waitFor(() -> MIDletBridge.getCurrentMIDlet() != cMIDlet.instance, "the MIDlet to be destroyed");
    }
}
