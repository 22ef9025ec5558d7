/*
 * setUp builds a fresh scene, zeroes the GameScreen counters and keys, and makes a player at x 600
 * and an enemy with flag 4 at x 1000 the only active sprites. Each test then calls update,
 * postUpdate or trigger on one of them and reads positions, flags, stats and GameScreen statics.
 * Sprite.actionData, nearestX and facingX are static, so setUp resets them before every test.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** The player's keys and the enemies' sight, chase and hits, as Sprite.update plays them. */
public class SpriteRulesTest {

    private Sprite player;
    private Sprite enemy;

    @Before
    public void setUp() {
        Scene.init();
        GameScreen.currentScene = new Scene();
        GameScreen.currentScene.width = 4600;
        GameScreen.currentScene.height = 920;
        GameScreen.stageIndex = 0;
        GameScreen.statValues = new int[9];
        GameScreen.heatTarget = 0;
        GameScreen.heatGauge = 0;
        GameScreen.overheated = false;
        GameScreen.heldKeys = 0;
        GameScreen.pressedKeys = 0;
        Sprite.actionData = new byte[21][][];
        Sprite.nearestX = -1;
        player = new Sprite(null, 1, new int[]{0, 600, 460, 0, 0, 0, 0}, -1);
        enemy = new Sprite(null, 2, new int[]{8, 1000, 460, 10, 0, 0, 0}, -1);
        enemy.flags |= 4;
        GameScreen.playerSprite = player;
        GameScreen.activeSprites = new Sprite[]{player, enemy};
        GameScreen.activeCount = 2;
    }

    @Test
    public void arrowsMoveThePlayerInsideTheStageAndCrouchingSlowsHim() {
        // posX is kept in 1/256 units: from x 4 the left key stops at 0, one step right from 0
        // gives 2048 (8 units), and crouched the same key adds only 1024 more.
        player.setPosition(4, 460);
        GameScreen.heldKeys = 4;
        player.update();
        assertEquals(0, player.posX);
        assertTrue(Sprite.facingX < 0);
        GameScreen.heldKeys = 8;
        player.update();
        assertEquals(2048, player.posX);
        GameScreen.heldKeys = 0;
        GameScreen.pressedKeys = 0x20000;
        // Pressing 0x20000 sets flag 8; the crouched step then uses action 3.
        player.update();
        assertEquals(8, player.flags & 8);
        GameScreen.heldKeys = 8;
        GameScreen.pressedKeys = 0;
        player.update();
        assertEquals(2048 + 1024, player.posX);
        assertEquals(3, player.action);
    }

    @Test
    public void fireKnocksOutATouchedEnemyElseShootsElseReloads() {
        GameScreen.pressedKeys = 0x10;
        player.setPosition(960, 460);
        // At x 960 the player touches the enemy at 1000, so fire knocks him out with flag 0x10000
        // and counts statValues[3] while stats[5] stays at 7.
        player.update();
        assertEquals(0x10000, enemy.flags & 0x10000);
        assertEquals(1, GameScreen.statValues[3]);
        assertEquals(7, player.stats[5]);
        Sprite second = new Sprite(null, 2, new int[]{8, 1500, 460, 11, 0, 0, 0}, -1);
        GameScreen.activeSprites = new Sprite[]{player, enemy, second};
        GameScreen.activeCount = 3;
        // Facing left, the shot spends one of stats[5] and adds 250 to heatGauge but leaves the
        // second enemy at 1500 untouched.
        Sprite.facingX = -1;
        player.update();
        assertEquals(6, player.stats[5]);
        assertEquals(0, second.flags & 0x10000);
        assertEquals(250, GameScreen.heatGauge);
        Sprite.facingX = 1;
        // Facing right, the next shot knocks out the enemy at 1500 and statValues[3] reaches 2.
        player.update();
        assertEquals(0x10000, second.flags & 0x10000);
        assertEquals(2, GameScreen.statValues[3]);
        player.stats[5] = 0;
        // With stats[5] at 0, fire refills it to 7 and stats[6] counts 1.
        player.update();
        assertEquals(7, player.stats[5]);
        assertEquals(1, player.stats[6]);
        // trigger followed by handleTrigger raises stats[6] to 2 and leaves flag 0x200 clear.
        player.trigger();
        player.handleTrigger();
        assertEquals(2, player.stats[6]);
        assertEquals(0, player.flags & 0x200);
    }

    @Test
    public void anEnemySpotsOnlyAPlayerAheadWithinSight() {
        player.flags |= 8;
        // While the player has flag 8 set, the enemy does not alert.
        enemy.update();
        assertEquals(0, enemy.params[1]);
        player.flags &= ~8;
        // At x 1400, on the other side of the enemy, the player is not spotted either.
        player.setPosition(1400, 460);
        enemy.update();
        assertEquals(0, enemy.params[1]);
        player.setPosition(600, 460);
        // At x 600 the enemy spots him: statValues[1] counts 1, heatTarget becomes 125, params[1]
        // turns positive, and nearestX holds the distance 1000 - 600 = 400, shifted left 8 bits.
        enemy.update();
        assertEquals(1, GameScreen.statValues[1]);
        assertEquals(125, GameScreen.heatTarget);
        assertTrue(enemy.params[1] > 0);
        assertEquals(400 << 8, Sprite.nearestX);
    }

    @Test
    public void anAlertedEnemyHurtsOnTouchUntilHisAlertRunsOut() {
        GameScreen.eventThreshold = 1000;
        player.setPosition(990, 460);
        enemy.params[1] = 2;
        // With params[1] at 2 and the player at 990 touching, one update brings health to 45,
        // counts statValues[2] and sets enemy.stats[5] to 3.
        enemy.update();
        assertEquals(45, player.health);
        assertEquals(1, GameScreen.statValues[2]);
        assertEquals(3, enemy.stats[5]);
        // The second update deals no more damage; enemy.stats[5] is 0 and his path is cleared.
        enemy.update();
        assertEquals(45, player.health);
        assertEquals(0, enemy.stats[5]);
        assertNull(enemy.path);
        player.health = 15;
        player.effectFrames = 0;
        enemy.params[1] = 5;
        // With health 15, effectFrames cleared and a fresh alert, the hit sets subState to 1001;
        // resetting it afterwards keeps the static from reaching other tests.
        enemy.update();
        assertEquals(1001, GameScreen.subState);
        GameScreen.subState = 0;
    }

    @Test
    public void thePlayersMeterFollowsTheNearestEnemyAndActionsLoop() {
        Sprite.actionData[0] = new byte[][]{{5, 6, 7}};
        player.setAction(0);
        Sprite.nearestX = 32000;
        Sprite.nearestY = 0;
        // nearestX 32000 with nearestY 0 gives the meter in stats[7] the value 10, and nearestX -1
        // gives 120.
        player.postUpdate();
        assertEquals(10, player.stats[7]);
        player.postUpdate();
        // Three postUpdate calls over a three-byte action bring actionFrame back to 0.
        player.postUpdate();
        assertEquals(0, player.actionFrame);
        Sprite.nearestX = -1;
        player.postUpdate();
        assertEquals(120, player.stats[7]);
    }
}
