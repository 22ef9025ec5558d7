import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PauseTest {

    private static void pause() {
        Phone.tap(Phone.RIGHT_SOFT);
        Phone.waitFor(() -> GameScreen.gameState == 16 && GameScreen.subState == 2, "the pause menu");
    }

    @Test
    public void pauseMenuResumesRestartsAndQuitsToTheOffer() {
        Phone.toStage();
        pause();
        Phone.tap(Phone.FIRE);
        Phone.waitFor(() -> GameScreen.gameState == 12, "play to resume");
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
