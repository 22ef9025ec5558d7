/*
 * Walks the main menu and its options list. UP from item 0 wraps to item 6, and three DOWN taps
 * wrap on to item 2. FIRE there swaps in extraMenuItems with the cursor at 0. On that list, FIRE,
 * RIGHT and LEFT toggle sound effects, music and vibration, and LEFT on the language row steps
 * from 0 to 4. The last row restores mainMenuItems with the cursor back on item 2.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MenuTest {

    @Test
    public void menuMovesBetweenItemsAndTheOptionsToggle() throws Exception {
        Phone.toMainMenu();
        Phone.tap(Phone.UP);
        assertEquals(6, GameScreen.menuCursor);
        Phone.tap(Phone.DOWN);
        Phone.tap(Phone.DOWN);
        Phone.tap(Phone.DOWN);
        assertEquals(2, GameScreen.menuCursor);
        Phone.tap(Phone.FIRE);
        assertEquals(GameScreen.extraMenuItems, GameScreen.menuItems);
        assertEquals(0, GameScreen.menuCursor);
        Phone.tap(Phone.FIRE);
        assertFalse(GameScreen.sfxOn);
        assertEquals(GameScreen.extraMenuItems, GameScreen.menuItems);
        Phone.tap(Phone.DOWN);
        Phone.tap(Phone.RIGHT);
        assertFalse(GameScreen.musicOn);
        Phone.tap(Phone.DOWN);
        Phone.tap(Phone.LEFT);
        assertFalse(GameScreen.vibrationOn);
        Phone.tap(Phone.DOWN);
        Phone.tap(Phone.LEFT);
        assertEquals(4, GameScreen.languageIndex);
        assertEquals("Español", new String(GameScreen.texts[31], "ISO-8859-1"));
        Phone.tap(Phone.DOWN);
        Phone.tap(Phone.FIRE);
        assertEquals(GameScreen.mainMenuItems, GameScreen.menuItems);
        assertEquals(2, GameScreen.menuCursor);
        assertTrue(GameScreen.gameState == 11);
    }
}
