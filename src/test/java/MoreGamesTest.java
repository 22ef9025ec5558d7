/*
 * UP wraps to the last menu item. FIRE there asks the phone to open the games URL, and the game
 * stays in menu state 11.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MoreGamesTest {

    @Test
    public void moreGamesOpensTheJadsUrl() {
        Phone.toMainMenu();
        Phone.tap(Phone.UP);
        Phone.tapOpensTheGamesUrl(Phone.FIRE);
        assertEquals(11, GameScreen.gameState);
    }
}
