import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Figure;
import com.mascotcapsule.micro3d.v3.FigureLayout;
import com.mascotcapsule.micro3d.v3.Graphics3D;
import com.mascotcapsule.micro3d.v3.Texture;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

/**
 * One stage's world: its bounds, zones and event table, the camera that follows the player, the
 * scenery and the short-lived effects. Positions are world units; the camera is GameScreen's
 * cameraX and cameraY in 1/256 units.
 */
public final class Scene {

    /**
     * Every Scene refers to these same objects, so changing one scene's layout, effect or
     * transform changes them all.
     */
    public static FigureLayout sharedLayout;
    public static Effect3D sharedEffect;
    public static AffineTrans sharedTransform;
    public static Texture texture;
    public static Figure scenery;

    public int originX;
    public int originY;
    public int originZ;
    public FigureLayout layout;
    public Effect3D effect;
    public AffineTrans transform;
    public Graphics3D g3d;
    public boolean effectActive;

    public int width;
    public int height;
    /** Per zone: x0, y0, x1, y1 and the event it fires once. */
    public int[][] zones;
    public boolean[] zoneFired;
    public Sprite target;
    public boolean scrolling;
    public int scrollX;
    public int scrollY;
    public int scrollSpeed;
    public int scrollHold;
    public Sprite[] effects = new Sprite[4];
    public int[] effectFrames = new int[4];
    public int lightMode;
    public int lightLevel;
    /** The light the effect uses; 4096 is full light. */
    public int light = 4096;

    /** Once per game: the layout, effect and transform that every scene shares. */
    public static final void init() {
        sharedLayout = new FigureLayout();
        sharedEffect = new Effect3D();
        sharedTransform = new AffineTrans();
    }

    public static final void preload() {
        GameScreen.loadDataFile("textures");
        // This must run before ObjectFactory.load and loadResources, which put this texture on
        // their figures.
        texture = new Texture(GameScreen.readEntry(0, null), true);
    }

    public static final void loadResources() {
        GameScreen.loadDataFile("maps");
        // The maps file holds one scenery entry per stage index.
        scenery = new Figure(GameScreen.readEntry(GameScreen.stageIndex, null));
        scenery.setTexture(texture);
    }

    public static final void unloadResources() {
        scenery = null;
        System.gc();
    }

    public Scene() {
        layout = sharedLayout;
        effect = sharedEffect;
        transform = sharedTransform;
    }

    /**
     * Reads entry stage of scenes: u16 width, height, playerX, playerY; u8 type count and a model
     * per type; u16 zone count and per zone u16 x0, y0, x1, y1, event; u16 event count and per
     * event u8 length and that many s16. Then creates the player and runs event 0. Stage -1 is
     * the help screen's empty view.
     */
    public final void load(int stage) {
        // For stage -1, zones stay null. update must then not run, because it walks zones.
        if (stage < 0) {
            return;
        }
        GameScreen.loadDataFile("scenes");
        GameScreen.seekEntry(stage);
        InputStream in = GameScreen.dataStream;
        int playerX = 0;
        int playerY = 0;
        try {
            width = ResourceLoader.readU16(in);
            height = ResourceLoader.readU16(in);
            playerX = ResourceLoader.readU16(in);
            playerY = ResourceLoader.readU16(in);
            TypeTable.types = new byte[ResourceLoader.readU8(in)];
            for (int idx = 0; idx < TypeTable.types.length; idx++) {
                TypeTable.types[idx] = (byte) ResourceLoader.readU8(in);
            }
            zones = new int[ResourceLoader.readU16(in)][5];
            zoneFired = new boolean[zones.length];
            for (int idx = 0; idx < zones.length; idx++) {
                for (int k = 0; k < 5; k++) {
                    // Read as u16, so zone corners and event numbers lie in 0..65535.
                    zones[idx][k] = ResourceLoader.readU16(in);
                }
            }
            GameScreen.eventTable = new short[ResourceLoader.readU16(in)][];
            for (int idx = 0; idx < GameScreen.eventTable.length; idx++) {
                short[] event = new short[ResourceLoader.readU8(in)];
                for (int k = 0; k < event.length; k++) {
                    // The cast makes the value signed: 0xFFFF becomes -1.
                    event[k] = (short) ResourceLoader.readU16(in);
                }
                GameScreen.eventTable[idx] = event;
            }
            in.close();
        } catch (Exception exception) {
        }
        GameScreen.eventThreshold = 1000;
        // The camera starts on the player, in 1/256 units (playerX 100 gives 25600), so it does
        // not ease in.
        GameScreen.cameraX = playerX << 8;
        GameScreen.cameraY = playerY << 8;
        // This data places the player at playerX, playerY with id 0, action 0, mode 0 and no
        // child. Bank 0 registers the player.
        GameScreen.playerSprite = new Sprite(ObjectFactory.getModel(0), 1,
                new int[]{0, playerX, playerY, 0, 0, 0, 0}, 0);
        setPlayer(GameScreen.playerSprite);
        // Event 0 runs only once the player exists, because it receives the player.
        GameScreen.runEvent(0, GameScreen.playerSprite);
    }

    public final void dispose() {
        target = null;
        // After this, tick and finishFrame must not run, because effects is null.
        effects = null;
        zones = null;
    }

    public final void setPlayer(Sprite player) {
        target = player;
    }

    /** The camera eases after its target unless a scroll runs; each zone fires once. */
    public final void update(Sprite player) {
        if (!scrolling && target != null) {
            // The subtraction binds before the shift, so the camera closes a quarter of the gap
            // each frame: a gap of 1024 moves it 256. A positive gap below 4 never closes.
            GameScreen.cameraX += target.posX - GameScreen.cameraX >> 2;
            GameScreen.cameraY += target.posY - GameScreen.cameraY >> 2;
        }
        originX = GameScreen.cameraX >> 8;
        originY = GameScreen.cameraY >> 8;
        int x = player.posX >> 8;
        int y = player.posY >> 8;
        for (int idx = 0; idx < zones.length; idx++) {
            int[] zone = zones[idx];
            // Corners x0, y0 are inclusive and x1, y1 exclusive, in whole units. The flag is set
            // before the event runs, so an event that moves the player cannot fire this zone
            // again.
            if (!zoneFired[idx] && x >= zone[0] && y >= zone[1] && x < zone[2] && y < zone[3]) {
                zoneFired[idx] = true;
                GameScreen.runEvent(zone[4], player);
            }
        }
    }

    /** Advances the scroll, the effects' lifetimes and the light. */
    public final void tick() {
        if (scrolling) {
            int step = scrollSpeed << 8;
            int dx = (scrollX << 8) - GameScreen.cameraX;
            int dy = (scrollY << 8) - GameScreen.cameraY;
            // The move is capped at speed whole units a frame: speed 4 moves at most 1024.
            GameScreen.cameraX += Math.max(-step, Math.min(step, dx));
            GameScreen.cameraY += Math.max(-step, Math.min(step, dy));
            // The hold counts down only while the camera is exactly on target. A hold of 0 or 1
            // ends the scroll on the frame the camera arrives.
            if (dx == 0 && dy == 0 && --scrollHold <= 0) {
                scrolling = false;
            }
        }
        for (int idx = 0; idx < effects.length; idx++) {
            if (effects[idx] != null) {
                effects[idx].postUpdate();
                // An effect spawned with 0 or fewer frames lasts one tick.
                if (--effectFrames[idx] <= 0) {
                    effects[idx] = null;
                }
            }
        }
        // Any mode other than 4 aims for full light.
        int goal = lightMode == 4 ? lightLevel : 4096;
        if (lightMode == 3) {
            light = 4096;
        } else if (light != goal) {
            // The light moves at most 64 a tick: from 4096 down to 2048 takes 32 ticks.
            light += Math.max(-64, Math.min(64, goal - light));
        }
        // The second and third toon values follow light, the third at half of it.
        effect.setToonParams(128, light, light >> 1);
    }

    /** The screen's area around the camera with a margin, in world units. */
    public final int[] getViewBox() {
        int x = GameScreen.cameraX >> 8;
        int y = GameScreen.cameraY >> 8;
        // The box is 920 by 690 units centred on the camera.
        return new int[]{x - 460, y - 345, x + 460, y + 345};
    }

    public final void setPosition(int x, int y) {
        originX = x;
        originY = y;
    }

    /** Pans the camera to x, y at speed world units a frame, then holds it there for frames. */
    public final void scrollTo(int x, int y, int speed, int frames) {
        scrollX = x;
        scrollY = y;
        scrollSpeed = speed;
        scrollHold = frames;
        scrolling = true;
    }

    public final void resetCamera() {
        scrolling = false;
    }

    /** Shows ObjectFactory model at x, y playing action for frames; a full list drops it. */
    public final void spawnEffect(int model, int x, int y, int frames, int action) {
        for (int idx = 0; idx < effects.length; idx++) {
            if (effects[idx] == null) {
                // Effect sprites are not registered (bank -1). With no data, their position and
                // action are set here instead.
                effects[idx] = new Sprite(ObjectFactory.getModel(model), 0, null, -1);
                effects[idx].setPosition(x, y);
                effects[idx].setAction(action);
                effectFrames[idx] = frames;
                return;
            }
        }
    }

    /** Mode 4 dims the light to level, 5 brings it back, 3 restores it at once. */
    public final void setMode(int mode, int level) {
        lightMode = mode;
        lightLevel = level;
    }

    /** Clears the play area between the HUD strips and renders the scenery. */
    public final void draw(Graphics g) {
        // The clip is reset first, because earlier drawing may have narrowed it. The fill leaves a
        // 12-pixel strip at the top and at the bottom.
        g.setClip(0, 0, 176, 220);
        g.setColor(0);
        g.fillRect(0, 12, 176, 196);
        if (scenery != null) {
            transform.setIdentity();
            // Translating by minus the camera origin puts the camera point at the layout centre.
            transform.m03 = -originX;
            transform.m13 = -originY;
            transform.m23 = -originZ;
            layout.setAffineTrans(transform);
            // The effect applies only while effectActive is set.
            g3d.renderFigure(scenery, 0, 0, layout, effectActive ? effect : null);
        }
    }

    public final void setPerspective(boolean on) {
        if (on) {
            layout.setPerspective(64, 32767, 512);
        } else {
            layout.setParallelSize(920, 1150);
        }
    }

    /** Layer 1 lifts the centre for the sprites; layer 0 is the scenery's. */
    public final void setLayer(int layer) {
        // Each layer raises the centre 8 pixels: layer 1 uses 102.
        layout.setCenter(88, 110 - (layer << 3));
    }

    /** Renders the effects queued by spawnEffect. */
    public final void finishFrame() {
        for (int idx = 0; idx < effects.length; idx++) {
            if (effects[idx] != null) {
                effects[idx].render(originX, originY, originZ);
            }
        }
    }
}
