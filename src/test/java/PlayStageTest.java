/*
 * Plays stage 0 to the end. The player walks right until a guard spots him, then turns and fires
 * five times into the alarm, and is then moved to x 4500 to finish. The result screen's bonus
 * total must become bestScores[0] and be saved, low byte first, in the first two bytes of the
 * SCPT3D_DEMO record. The left soft key on the offer asks to open the games URL, and the game
 * quits.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class PlayStageTest {

    @Test
    public void stageIsPlayedThroughSpottingAndTheAlarmToASavedResult() throws Exception {
        Phone.toStage();
        Sprite player = GameScreen.playerSprite;
        assertEquals(230 << 8, player.posX);
        Sprite guard = GameScreen.findSpriteById(10);
        assertEquals(2, guard.kind);
        // keyPressed without keyReleased keeps RIGHT held for as many frames as it takes a guard
        // to spot the player.
        Phone.screen.keyPressed(Phone.RIGHT);
        Phone.waitFor(() -> GameScreen.statValues[1] > 0, "a guard to spot the player");
        Phone.screen.keyReleased(Phone.RIGHT);
        assertTrue(player.posX > 900 << 8);
        assertTrue(GameScreen.heatTarget > 0);
        assertTrue(guard.params[1] > 0);
        Phone.tap(Phone.LEFT);
        for (int idx = 0; idx < 5; idx++) {
            Phone.tap(Phone.FIRE);
        }
        assertEquals(2, player.stats[5]);
        assertTrue(GameScreen.overheated);
        assertEquals(1, GameScreen.statValues[4]);
        player.setPosition(4500, 460);
        // The first FIRE, once the result screen is past frame 31, is followed by a read of
        // bonusTotal; the second FIRE moves on to the offer in state 30.
        Phone.waitFor(() -> GameScreen.gameState == 13 && GameScreen.stateFrames > 31, "the result screen");
        Phone.tap(Phone.FIRE);
        int total = Phone.screen.bonusTotal;
        Phone.tap(Phone.FIRE);
        Phone.waitFor(() -> GameScreen.gameState == 30, "the full-version offer");
        assertEquals(total, GameScreen.bestScores[0]);
        RecordStore store = RecordStore.openRecordStore("SCPT3D_DEMO", false);
        byte[] record = store.getRecord(store.enumerateRecords(null, null, false).nextRecordId());
        store.closeRecordStore();
        assertEquals(total, record[0] & 0xff | (record[1] & 0xff) << 8);
        Phone.tapOpensTheGamesUrl(Phone.LEFT_SOFT);
        Phone.waitFor(() -> GameScreen.gameState == -1, "the quit");
    }
}
