/*
 * Each test gets a fresh Scene from setUp: 4600 by 920, one zone, and a player sprite at x 400, y
 * 460. The test drives it with update and tick and reads the GameScreen camera statics and the
 * scene's own fields.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** The camera, the zones, the scroll and the light of a Scene. */
public class SceneRulesTest {

    private Scene scene;
    private Sprite player;

    @Before
    public void setUp() {
        Scene.init();
        scene = new Scene();
        scene.width = 4600;
        scene.height = 920;
        // The zone spans x 1000 to 1100 over the full height; the first test shows subState
        // becoming 1000 when the player enters it.
        scene.zones = new int[][]{{1000, 0, 1100, 920, 1000}};
        scene.zoneFired = new boolean[1];
        GameScreen.currentScene = scene;
        GameScreen.eventThreshold = 1000;
        GameScreen.subState = 0;
        GameScreen.cameraX = 0;
        // Camera coordinates are kept shifted left 8 bits, so 460 << 8 means y 460; the scroll
        // test compares cameraX the same way.
        GameScreen.cameraY = 460 << 8;
        player = new Sprite(null, 1, new int[]{0, 400, 460, 0, 0, 0, 0}, -1);
        scene.setPlayer(player);
    }

    @Test
    public void theCameraEasesAfterThePlayerAndAZoneFiresOnce() {
        scene.update(player);
        assertEquals(100, scene.originX);
        assertEquals(0, GameScreen.subState);
        player.setPosition(1050, 460);
        scene.update(player);
        assertEquals(1000, GameScreen.subState);
        GameScreen.subState = 0;
        // A second update with the player still inside leaves subState at 0, so zoneFired stops
        // the zone firing twice.
        scene.update(player);
        assertEquals(0, GameScreen.subState);
    }

    @Test
    public void aScrollPansThereHoldsThenGivesTheCameraBack() {
        // Traced by the asserts: the update alone leaves cameraX at 0, the first tick moves it to
        // 100, by the third it sits at 200 with scrolling still true, and the fourth ends the
        // scroll.
        scene.scrollTo(200, 460, 100, 2);
        scene.update(player);
        assertEquals(0, GameScreen.cameraX);
        scene.tick();
        assertEquals(100 << 8, GameScreen.cameraX);
        scene.tick();
        scene.tick();
        assertEquals(200 << 8, GameScreen.cameraX);
        assertTrue(scene.scrolling);
        scene.tick();
        assertFalse(scene.scrolling);
        scene.scrollTo(4000, 460, 10, 50);
        // After resetCamera the pending scroll toward 4000 no longer moves the camera; the next
        // update places it at 250.
        scene.resetCamera();
        scene.update(player);
        assertEquals(250 << 8, GameScreen.cameraX);
    }

    @Test
    public void theLightDimsToItsLevelAndComesBack() {
        scene.setMode(4, 800);
        // Sixty ticks are enough for the light to settle at 800, and the same level reaches the
        // effect's high value.
        for (int idx = 0; idx < 60; idx++) {
            scene.tick();
        }
        assertEquals(800, scene.light);
        assertEquals(800, scene.effect.high);
        scene.setMode(5, 0);
        // One tick in mode 5 raises the light by 64, from 800 to 864, while mode 3 sets it to 4096
        // in one tick.
        scene.tick();
        assertEquals(864, scene.light);
        scene.setMode(3, 0);
        scene.tick();
        assertEquals(4096, scene.light);
    }
}
