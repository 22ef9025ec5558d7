/*
 * Opens Help, menu item index 3. Its state 21 shows a kind-7 preview in playerSprite with no event
 * table. Four RIGHT taps reach page 5, whose action-15 model has children and whose pattern takes
 * exactly three values over 20 frames. FIRE then returns to the menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class HelpTest {

    @Test
    public void helpScreenPlaysEachPagesActionOnThePreviewModel() {
        Phone.toMainMenu();
        Phone.chooseMenuItem(3);
        // playerSprite is null until the preview is built, so the wait checks both conditions.
        Phone.waitFor(() -> GameScreen.gameState == 21 && GameScreen.playerSprite != null, "the help model");
        assertEquals(7, GameScreen.playerSprite.kind);
        assertEquals(9, GameScreen.playerSprite.action);
        assertNull(GameScreen.eventTable);
        for (int idx = 0; idx < 4; idx++) {
            Phone.tap(Phone.RIGHT);
        }
        Phone.waitFor(() -> GameScreen.playerSprite != null && GameScreen.playerSprite.action == 15, "page 5");
        Sprite model = GameScreen.playerSprite;
        assertNotNull(model.children);
        Set<Integer> poses = new HashSet<Integer>();
        for (int idx = 0; idx < 20; idx++) {
            poses.add(model.model.pattern);
            Phone.frames(1);
        }
        assertTrue(poses.toString(), poses.size() == 3);
        Phone.tap(Phone.FIRE);
        Phone.waitFor(() -> GameScreen.gameState == 11, "the main menu");
    }
}
