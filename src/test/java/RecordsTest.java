/*
 * Sets the first best score, opens the records screen from the main menu and checks that
 * bestScores[1] then holds that value; it then returns to the menu with fire.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class RecordsTest {

    @Test
    public void recordsScreenShowsTheTotalAndGoesBack() {
        Phone.toMainMenu();
        GameScreen.bestScores[0] = 1234;
        Phone.chooseMenuItem(1);
        Phone.waitFor(() -> GameScreen.gameState == 18, "the records screen");
        assertEquals(1234, GameScreen.bestScores[1]);
        // Fire is pressed only once 32 frames have passed, when the total row is up.
        Phone.waitFor(() -> GameScreen.stateFrames >= 32, "the total row");
        Phone.tap(Phone.FIRE);
        Phone.waitFor(() -> GameScreen.gameState == 11, "the main menu");
    }
}
