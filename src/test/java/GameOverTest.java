import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class GameOverTest {

    @Test
    public void guardsHitsEndTheGameAndRetryStartsAgain() {
        Phone.toStage();
        Sprite guard = GameScreen.findSpriteById(10);
        GameScreen.playerSprite.health = 15;
        GameScreen.playerSprite.setPosition(1340, 460);
        guard.setParam(1, 200);
        Phone.waitFor(() -> GameScreen.gameState == 14, "game over");
        assertEquals(1, GameScreen.statValues[2]);
        Phone.waitFor(() -> GameScreen.gameState == 23, "retry or quit");
        Phone.tap(Phone.LEFT_SOFT);
        Phone.waitFor(() -> GameScreen.gameState == 29, "the demo notice");
        Phone.tap(Phone.LEFT_SOFT);
        Phone.waitFor(() -> GameScreen.gameState == 12 && GameScreen.stateFrames > 2, "play again");
        assertEquals(60, GameScreen.playerSprite.health);
        assertEquals(0, GameScreen.statValues[2]);
    }
}
