/*
 * Opens the fifth menu item (index 4) and reaches credits state 20. It checks the ten credit lines
 * and the Version text read as ISO-8859-1, waits for the page to turn by itself, and expects FIRE
 * to return to menu state 11.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CreditsTest {

    @Test
    public void creditsShowTheirPagesWithTheVersion() throws Exception {
        Phone.toMainMenu();
        Phone.chooseMenuItem(4);
        Phone.waitFor(() -> GameScreen.gameState == 20 && GameScreen.stateFrames > 2, "the credits");
        assertEquals(10, Phone.screen.creditLines.length);
        assertEquals("Version ", new String(GameScreen.texts[2], "ISO-8859-1"));
        Phone.waitFor(() -> Phone.screen.creditPage == 1, "the second page");
        Phone.tap(Phone.FIRE);
        Phone.waitFor(() -> GameScreen.gameState == 11, "the main menu");
    }
}
