/*
 * Calls GameScreen.runEvent on hand-built event tables while stage 0 is loaded and paused, so the
 * game loop does not alter results between calls. run stores the given rows as eventTable and runs
 * row 0 for the player. A leading row {0, 2, 1, 2} runs the two rows after it, and ids from 1000
 * up select built-in events that need no table. The stage is loaded once, so state carries from
 * one test to the next.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** runEvent's opcodes and built-in events, on stage 0 loaded and held still. */
public class EventRulesTest {

    @BeforeClass
    public static void playAndHold() {
        Phone.toStage();
        GameScreen.paused = true;
        Phone.frames(1);
    }

    /**
     * Only row 0 is run directly; the other rows are reached only through it.
     */
    private static void run(short[]... events) {
        GameScreen.eventTable = events;
        GameScreen.runEvent(0, GameScreen.playerSprite);
    }

    @Test
    public void aSequenceRunsACheckpointAndTheCameraSnapsToTiles() {
        // The checkpoint row, opcode 2, copies statValues into savedStats (the 4 set here) and
        // keeps 5 as its param. Row 7 asks for 300, 240, and the camera ends at 230 on both axes,
        // shifted by 8.
        GameScreen.statValues[3] = 4;
        run(new short[]{0, 2, 1, 2}, new short[]{2, 5, 6}, new short[]{7, 300, 240});
        assertEquals(5, GameScreen.checkpointParams[1]);
        assertEquals(4, GameScreen.savedStats[3]);
        assertEquals(230 << 8, GameScreen.cameraX);
        assertEquals(230 << 8, GameScreen.cameraY);
    }

    @Test
    public void spritesAreCreatedAndSwitchedById() {
        // Opcode 8 creates sprite id 40 at 700, 460. It becomes kind 2, its x is stored as 700 <<
        // 8, and it is registered in spriteRegistry[2][4].
        run(new short[]{8, 700, 460, 40, 0, 1, 0});
        Sprite enemy = GameScreen.findSpriteById(40);
        assertEquals(2, enemy.kind);
        assertEquals(700 << 8, enemy.posX);
        assertSame(enemy, GameScreen.spriteRegistry[2][4]);
        // Opcode 4 on id 40 works as follows: mode 1 ORs in bit 1 and the given 0x20, and mode 2
        // clears bit 1. On id 0 the same two modes turn player input off and on.
        run(new short[]{4, 40, 1, 0x20});
        assertEquals(0x21, enemy.flags & 0x21);
        run(new short[]{4, 40, 2});
        assertEquals(0, enemy.flags & 1);
        run(new short[]{4, 0, 1});
        assertFalse(GameScreen.playerInputEnabled);
        run(new short[]{4, 0, 2});
        assertTrue(GameScreen.playerInputEnabled);
        // Opcode 5 puts the sprite's actionFrame back to 0.
        enemy.actionFrame = 2;
        run(new short[]{5, 40, 0});
        assertEquals(0, enemy.actionFrame);
        // The two opcode-42 rows fill spriteRegistry[1][2] and [1][3] with ObjectFactory models.
        // Grid cell 3, 4 becomes x 3*460 and y 4*115, shifted by 8, and 0x100 passes through as
        // the flags.
        run(new short[]{0, 2, 1, 2}, new short[]{42, 3, 4, 1, 1, 64, 0x100}, new short[]{42, 1, 1, 1, 1002, 65, 0});
        Sprite barrel = GameScreen.spriteRegistry[1][2];
        assertSame(ObjectFactory.getModel(2), GameScreen.spriteRegistry[1][3].model);
        assertEquals(3 * 460 << 8, barrel.posX);
        assertEquals(4 * 115 << 8, barrel.posY);
        assertSame(ObjectFactory.getModel(5), barrel.model);
        assertEquals(0x100, barrel.flags);
        Sprite player = GameScreen.playerSprite;
        // Opcode 3 makes sprite 40 the player. The real player is put back afterwards so the later
        // tests still act on it.
        run(new short[]{3, 40});
        assertSame(enemy, GameScreen.playerSprite);
        GameScreen.playerSprite = player;
    }

    @Test
    public void popupsAndDialogsAreSetUp() {
        // With vibration off, popup opcode 20 builds no popupBuffer. With vibration on, it builds
        // one at 88, 60 lasting 45 frames, and textColor becomes 0xff0000ff.
        GameScreen.vibrationOn = false;
        GameScreen.popupBuffer = null;
        run(new short[]{20, 63, 20, 2, (short) 0xf00f, 1, 17, 45});
        assertNull(GameScreen.popupBuffer);
        GameScreen.vibrationOn = true;
        run(new short[]{20, 63, 20, 2, (short) 0xf00f, 1, 17, 45});
        assertNotNull(GameScreen.popupBuffer);
        assertEquals(88, GameScreen.popupX);
        assertEquals(60, GameScreen.popupY);
        assertEquals(45, GameScreen.popupFrames);
        assertEquals(0xff0000ff, GameScreen.textColor);
        // Opcode 21 starts dialog 2 with 3 lines after a 60-frame delay. A fourth argument of 1
        // sets the delay to -1 instead, which is reset to 0 so no dialog stays pending.
        run(new short[]{21, 2, 3});
        assertEquals(2, GameScreen.eventCursor);
        assertEquals(3, GameScreen.eventLength);
        assertEquals(60, GameScreen.eventDelay);
        run(new short[]{21, 0, 4, 1});
        assertEquals(-1, GameScreen.eventDelay);
        GameScreen.eventDelay = 0;
    }

    @Test
    public void sceneEventsScrollSpawnAndDimTheLight() {
        Scene scene = GameScreen.currentScene;
        // Opcode 43 starts a 30-frame effect in slot 0, and opcode 44 turns scrolling on. Built-in
        // 1011 stops the scrolling, 1007 switches the effect on at light level 800, and 1008
        // switches it off with light mode 5.
        run(new short[]{0, 2, 1, 2}, new short[]{43, 2, 500, 460, 30, 65}, new short[]{44, 900, 460, 20, 10});
        assertNotNull(scene.effects[0]);
        assertEquals(30, scene.effectFrames[0]);
        assertTrue(scene.scrolling);
        GameScreen.runEvent(1011, null);
        assertFalse(scene.scrolling);
        GameScreen.runEvent(1007, null);
        assertTrue(scene.effectActive);
        assertEquals(800, scene.lightLevel);
        GameScreen.runEvent(1008, null);
        assertFalse(scene.effectActive);
        assertEquals(5, scene.lightMode);
    }

    @Test
    public void builtInEventsEndTheStageHurtAndGiveMagazines() {
        Sprite player = GameScreen.playerSprite;
        // 1009 sets flag 0x200 on the sprite passed, and 1005 gives the player 60 effect frames.
        GameScreen.runEvent(1009, player);
        assertEquals(0x200, player.flags & 0x200);
        GameScreen.runEvent(1005, null);
        assertEquals(60, player.effectFrames);
        // 1000 sets subState to 1000, and a repeat call leaves stateFrames at 5. 1001 then sets
        // subState 1001, health 0 and stateFrames 48.
        GameScreen.subState = 0;
        GameScreen.runEvent(1000, null);
        assertEquals(1000, GameScreen.subState);
        GameScreen.stateFrames = 5;
        GameScreen.runEvent(1000, null);
        assertEquals(5, GameScreen.stateFrames);
        GameScreen.runEvent(1001, player);
        assertEquals(1001, GameScreen.subState);
        assertEquals(0, player.health);
        assertEquals(48, GameScreen.stateFrames);
    }
}
