/*
 * Unit-tests GameScreen's alarm rules directly, without the emulator. setUp places a player and
 * four enemies in GameScreen.activeSprites and resets the static heat, stage and stat fields. Each
 * test then calls raiseAlarm or calmEnemies and checks the enemies' params and the gauge. Those
 * fields are static and shared, so setUp must run before every test or one test's heat would carry
 * into the next.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** raiseAlarm, explodeNearby and calmEnemies on calm, alerted and knocked-out enemies. */
public class AlarmRulesTest {

    private Sprite player;
    private Sprite calm;
    private Sprite chasing;
    private Sprite down;
    private Sprite far;

    /**
     * Builds a kind-2 sprite at the given x and y 460, with stats[5] set to the state passed. Mode
     * 0 and a non-null path let the tests see raiseAlarm change them to mode 1 and a null path.
     */
    private static Sprite enemy(int x, int state) {
        Sprite enemy = new Sprite(null, 2, new int[]{8, x, 460, 0, 0, 1, 0}, -1);
        enemy.stats[5] = state;
        enemy.mode = 0;
        enemy.path = new int[2];
        return enemy;
    }

    @Before
    public void setUp() {
        GameScreen.stageIndex = 0;
        GameScreen.heatGauge = 0;
        GameScreen.overheated = false;
        GameScreen.explosionPending = false;
        GameScreen.statValues = new int[9];
        player = new Sprite(null, 1, new int[]{0, 1000, 460, 0, 0, 0, 0}, -1);
        calm = enemy(1300, 0);
        chasing = enemy(1100, 3);
        // State -1 together with flag 0x10000 makes the downed enemy, and every test expects it to
        // keep its params.
        down = enemy(1200, -1);
        down.flags |= 0x10000;
        far = enemy(2000, 0);
        GameScreen.activeSprites = new Sprite[]{player, calm, chasing, down, far};
        GameScreen.activeCount = 5;
    }

    @Test
    public void aShotAlertsEveryCalmEnemyAndANoiseOnlyTheNearOnes() {
        // Level 2 from an empty gauge adds 250. It alerts both calm enemies, near and far, with
        // alertTimes[2][0], while the chasing and downed enemies keep params[1] at 0.
        GameScreen.raiseAlarm(player, 2);
        assertEquals(250, GameScreen.heatGauge);
        assertEquals(GameScreen.alertTimes[2][0], calm.params[1]);
        assertEquals(GameScreen.alertTimes[2][0], far.params[1]);
        assertEquals(1, calm.mode);
        assertNull(calm.path);
        assertEquals(0, chasing.params[1]);
        assertEquals(0, down.params[1]);
        far.params[1] = 0;
        calm.params[1] = 0;
        // Level 1 adds half as much, 125, taking the gauge from 250 to 375. It reaches the calm
        // enemy at x 1300 but not the one at x 2000, which is 1000 units from the player.
        GameScreen.raiseAlarm(player, 1);
        assertEquals(375, GameScreen.heatGauge);
        assertEquals(GameScreen.alertTimes[2][0], calm.params[1]);
        assertEquals(0, far.params[1]);
        // Once overheated is set, a further alarm leaves the gauge at 375.
        GameScreen.overheated = true;
        GameScreen.raiseAlarm(player, 2);
        assertEquals(375, GameScreen.heatGauge);
    }

    @Test
    public void heatPastAThousandSetsTheOthersHuntingAndCountsOneAlarm() {
        // From 900, level 2 would give 1150, but the gauge stops at 1000. Reaching it sets
        // overheated, counts one alarm in statValues[4], gives calm enemies params[12] 503 and
        // gives chasing and downed ones 1.
        GameScreen.heatGauge = 900;
        GameScreen.raiseAlarm(player, 2);
        assertEquals(1000, GameScreen.heatGauge);
        assertTrue(GameScreen.overheated);
        assertEquals(1, GameScreen.statValues[4]);
        assertEquals(503, calm.params[12]);
        assertEquals(503, far.params[12]);
        assertEquals(GameScreen.alertTimes[3][0], far.params[1]);
        assertEquals(1, chasing.params[12]);
        assertEquals(1, down.params[12]);
        // An alarm while already overheated does not count a second time, and this level-3 call
        // leaves explosionPending false.
        GameScreen.heatGauge = 1200;
        GameScreen.raiseAlarm(player, 3);
        assertEquals(1, GameScreen.statValues[4]);
        assertFalse(GameScreen.explosionPending);
    }

    @Test
    public void onlyHuntingAndChasingEnemiesAreCalmed() {
        // Only enemies in state 3 or 4 get params[1] = 9; those in state 0 and -1 keep 0.
        far.stats[5] = 4;
        GameScreen.calmEnemies();
        assertEquals(9, chasing.params[1]);
        assertEquals(9, far.params[1]);
        assertEquals(0, calm.params[1]);
        assertEquals(0, down.params[1]);
    }

    @Test
    public void anExplosionNeedsAFlaggedSpriteInView() {
        // With no sprite flagged 0x1000, level 3 changes nothing. Once the far enemy carries that
        // flag, the same call fills the gauge to 1000 and sets overheated, yet statValues[4] stays
        // 0.
        GameScreen.raiseAlarm(player, 3);
        assertFalse(GameScreen.overheated);
        assertEquals(0, GameScreen.heatGauge);
        far.flags |= 0x1000;
        GameScreen.raiseAlarm(player, 3);
        assertTrue(GameScreen.overheated);
        assertEquals(1000, GameScreen.heatGauge);
        assertEquals(0, GameScreen.statValues[4]);
    }
}
