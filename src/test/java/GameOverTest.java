/*
 * Plays stage 0 into game over twice. Answering retry passes the demo notice and restores health
 * 60 and statValues[2] 0. Answering quit leads to the full-version offer in state 31.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class GameOverTest {

    /** Puts the player, one hit from death, beside the first guard, alerted. */
    private static void meetTheFirstGuard() {
        // The same setup serves both runs, so the second game over is reached the same way after
        // the retry.
        GameScreen.playerSprite.health = 15;
        GameScreen.playerSprite.setPosition(1340, 460);
        GameScreen.findSpriteById(10).setParam(1, 200);
        Phone.waitFor(() -> GameScreen.gameState == 14, "game over");
    }

    @Test
    public void guardsHitsEndTheGameAndRetryStartsAgainOrQuitOffersTheFullVersion() {
        Phone.toStage();
        meetTheFirstGuard();
        // statValues[2] reads 1 after one game over and goes back to 0 after retry.
        assertEquals(1, GameScreen.statValues[2]);
        Phone.waitFor(() -> GameScreen.gameState == 23, "retry or quit");
        Phone.tap(Phone.LEFT_SOFT);
        Phone.waitFor(() -> GameScreen.gameState == 29, "the demo notice");
        Phone.tap(Phone.LEFT_SOFT);
        Phone.waitFor(() -> GameScreen.gameState == 12 && GameScreen.stateFrames > 2, "play again");
        assertEquals(60, GameScreen.playerSprite.health);
        assertEquals(0, GameScreen.statValues[2]);
        meetTheFirstGuard();
        Phone.waitFor(() -> GameScreen.gameState == 23, "retry or quit");
        Phone.tap(Phone.RIGHT_SOFT);
        Phone.waitFor(() -> GameScreen.gameState == 31, "the full-version offer");
    }
}
