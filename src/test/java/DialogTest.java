/*
 * Puts the player at x 2350 on stage 0 and checks that eventDelay counts down while the scene
 * scrolls. It then checks that state 17 shows the four-line dialog one line at a time.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DialogTest {

    @Test
    public void dialogZoneCountsDownThenShowsEachLine() {
        Phone.toStage();
        GameScreen.playerSprite.setPosition(2350, 460);
        Phone.waitFor(() -> GameScreen.eventDelay > 0, "the dialog countdown");
        assertTrue(GameScreen.currentScene.scrolling);
        Phone.waitFor(() -> GameScreen.gameState == 17, "the dialog");
        assertEquals(4, GameScreen.dialogTable.length);
        Phone.waitFor(() -> GameScreen.eventCursor == 2, "the second line");
        // FIRE advances one line, from 2 to 3. The left soft key then jumps to the end, 4, and
        // play resumes in state 12 within 12 frames.
        Phone.tap(Phone.FIRE);
        assertEquals(3, GameScreen.eventCursor);
        Phone.tap(Phone.LEFT_SOFT);
        Phone.frames(12);
        assertEquals(12, GameScreen.gameState);
        assertEquals(4, GameScreen.eventCursor);
    }
}
