import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Figure;

import java.io.InputStream;

/**
 * A model in the world: the player (kind 1), an enemy (2), the help screen's model (7) or a stage
 * object (42). Positions are world units in 1/256 (posX, posY). Flag bits: 1 switched off, 4 in
 * view, 8 crouching, 0x20 no postUpdate, 0x100 always active, 0x200 a trigger waits, 0x10000
 * knocked out. Player stats: 5 ammo pips of 7, 6 spare magazines, 7 the meter of 120. Enemy: stats
 * 5 the alert state (0 calm, 1 spotted, 3 sees the player, 4 hunting, -1 down), params 1 the
 * alert time in frames, params 12 the speed.
 */
public final class Sprite {

    /** Per slot (0 common, 1 + stage) the actions, each a list of poses. */
    public static byte[][][] actionData;
    /** The player's facing; GameScreen reduces it to a sign each frame. */
    public static int facingX = 1;
    public static int facingY = 1;
    /** The nearest live enemy's distance to the player in 1/256 units, -1 for none. */
    public static int nearestX = -1;
    public static int nearestY = -1;

    public int kind;
    public int id;
    public int flags;
    public int posX;
    public int posY;
    public int health = 60;
    public int[] stats = new int[8];
    public int[] params = new int[16];
    public int mode;
    public int defaultMode;
    /** An enemy's current goal {x, y} in 1/256 units; null to choose again. */
    public int[] path;
    public int action = -1;
    public int actionFrame;
    public Sprite[] children;
    public Figure model;
    /** An enemy's facing, -1 left or 1 right, and the x its patrol turns around. */
    public int facing = -1;
    public int homeX;
    public int effectFrames;
    public int pushX;
    public int pushY;

    /**
     * data, when given, is {unused, x, y, id, action, mode, child}; child != 0 adds a child of that
     * ObjectFactory model. A bank of 0 or more registers the sprite.
     */
    public Sprite(Figure model, int kind, int[] data, int bank) {
        this.model = model;
        this.kind = kind;
        if (data != null) {
            if (data[6] != 0) {
                // The child shares the parent's kind, is not registered, and follows it through
                // setPosition.
                children = new Sprite[]{new Sprite(ObjectFactory.getModel(data[6]), kind, null, -1)};
            }
            id = data[3];
            mode = data[5];
            defaultMode = data[5];
            // The position is set before homeX copies posX, so homeX is in 1/256 units.
            setPosition(data[1], data[2]);
            homeX = posX;
            // action starts at -1, so the first setAction always takes effect at frame 0.
            setAction(data[4]);
        }
        if (kind == 1) {
            stats[5] = 7;
            stats[6] = 2;
            stats[7] = 120;
            flags |= 0x100;
        }
        if (kind == 2) {
            // stageIndex must be set before enemies are built.
            params[12] = GameScreen.levelSpeeds[GameScreen.stageIndex];
        }
        // Registration comes last, so the sprite is complete when it is registered.
        if (bank >= 0) {
            GameScreen.registerSprite(this, bank);
        }
    }

    /** Reads an actions entry: u16 count, then per action u8 length and that many poses. */
    public static final void loadActions(InputStream in, int slot) {
        try {
            byte[][] actions = new byte[ResourceLoader.readU16(in)][];
            for (int idx = 0; idx < actions.length; idx++) {
                actions[idx] = new byte[ResourceLoader.readU8(in)];
                ResourceLoader.readBytes(in, actions[idx]);
            }
            // The slot is stored only after a full read. A failure leaves the slot as it was.
            actionData[slot] = actions;
        } catch (Exception exception) {
        }
    }

    public final void setPosition(int x, int y) {
        posX = x << 8;
        posY = y << 8;
        if (children != null) {
            children[0].setPosition(x, y);
        }
    }

    /** Actions below 64 are common ones, the others the stage's; restarts only on a change. */
    public final void setAction(int index) {
        // A negative actionFrame forces a restart even when the action is the same.
        if (index != action || actionFrame < 0) {
            action = index;
            actionFrame = 0;
        }
    }

    private byte[] poses() {
        // Actions 64 and up use the stage's slot, and the low six bits pick the entry: action 70
        // is stage entry 6. A missing slot or entry gives null, which render draws as pattern 0.
        byte[][] slot = actionData[action < 64 ? 0 : 1 + GameScreen.stageIndex];
        int index = action & 63;
        return slot == null || index >= slot.length ? null : slot[index];
    }

    public final void setParam(int index, int value) {
        params[index] = value;
    }

    public final int getStat(int index) {
        return stats[index];
    }

    public final void setStat(int index, int value) {
        stats[index] = value;
    }

    public final void trigger() {
        flags |= 0x200;
    }

    /** A waiting trigger gives the player a spare magazine. */
    public final void handleTrigger() {
        flags &= ~0x200;
        stats[6]++;
    }

    /** Blinks the sprite and pushes it by dx, dy a frame for frames frames. */
    public final void startEffect(int frames, int dx, int dy) {
        effectFrames = frames;
        pushX = dx;
        pushY = dy;
    }

    /** {x0, y0, x1, y1} in world units. */
    public final int[] getBounds() {
        int x = posX >> 8;
        int y = posY >> 8;
        return new int[]{x - 40, y - 40, x + 40, y + 40};
    }

    public final boolean intersects(int[] box) {
        int[] own = getBounds();
        return own[0] < box[2] && box[0] < own[2] && own[1] < box[3] && box[1] < own[3];
    }

    private void move(int dx, int dy) {
        Scene scene = GameScreen.currentScene;
        // Positions are clamped to 0..width and 0..height inclusive, in 1/256 units.
        posX = Math.max(0, Math.min(scene.width << 8, posX + dx));
        posY = Math.max(0, Math.min(scene.height << 8, posY + dy));
    }

    public final void update() {
        // The push is applied before the sprite's own move.
        if (effectFrames > 0) {
            effectFrames--;
            move(pushX, pushY);
        }
        if (kind == 1) {
            updatePlayer();
        } else if (kind == 2) {
            updateEnemy();
        }
    }

    private void updatePlayer() {
        int keys = GameScreen.heldKeys;
        // A crouching player moves 1024 (4 units) a frame, otherwise 2048 (8 units).
        int step = (flags & 8) != 0 ? 1024 : 2048;
        int dx = 0;
        int dy = 0;
        // The first key group wins when keys of both directions are held.
        if ((keys & 0x804) != 0) {
            dx = -step;
        } else if ((keys & 0x2008) != 0) {
            dx = step;
        }
        if ((keys & 0x201) != 0) {
            dy = -step;
        } else if ((keys & 0x8002) != 0) {
            dy = step;
        }
        move(dx, dy);
        if (dx != 0) {
            // Facing keeps the last non-zero move, stored as the raw step.
            facingX = dx;
        }
        if (dy != 0) {
            facingY = dy;
        }
        int pressed = GameScreen.pressedKeys;
        // 0 toggles crouching; 5 or FIRE knocks out a touched enemy, else fires, else reloads.
        if ((pressed & 0x20000) != 0) {
            flags ^= 8;
        }
        if ((pressed & 0x1010) != 0) {
            Sprite touched = GameScreen.findCollider(this, 4);
            // Mask 0x10001 leaves out enemies that are switched off or already knocked out.
            if (touched != null && touched.kind == 2 && (touched.flags & 0x10001) == 0) {
                knockOut(touched);
            } else if (stats[5] > 0) {
                stats[5]--;
                // The alarm rises on every shot, even one that hits nothing.
                GameScreen.raiseAlarm(this, 2);
                Sprite target = null;
                for (int idx = 0; idx < GameScreen.activeCount; idx++) {
                    Sprite other = GameScreen.activeSprites[idx];
                    // The shot takes the enemy that is horizontally nearest on the facing side and
                    // within 115 units vertically. Horizontal range is unlimited.
                    if (other != null && other.kind == 2 && (other.flags & 0x10001) == 0
                            && other.posX - posX > 0 == facingX > 0 && Math.abs(other.posY - posY) < 115 << 8
                            && (target == null || Math.abs(other.posX - posX) < Math.abs(target.posX - posX))) {
                        target = other;
                    }
                }
                if (target != null) {
                    knockOut(target);
                }
            } else if (stats[6] > 0) {
                // A reload happens only when the magazine is empty and a spare remains.
                stats[6]--;
                stats[5] = 7;
            }
        }
        // Action is 0 to 3: plus 2 while crouched, plus 1 while moving.
        setAction(((flags & 8) != 0 ? 2 : 0) + (dx != 0 || dy != 0 ? 1 : 0));
    }

    private static void knockOut(Sprite enemy) {
        enemy.flags |= 0x10000;
        // The flag stops updateEnemy, and stats 5 of -1 marks the enemy down.
        enemy.stats[5] = -1;
        enemy.path = null;
        enemy.setAction(7);
        GameScreen.statValues[3]++;
    }

    private void updateEnemy() {
        if ((flags & 0x10001) != 0) {
            return;
        }
        Sprite player = GameScreen.playerSprite;
        int dx = player.posX - posX;
        int dy = player.posY - posY;
        // This keeps the pair with the smallest sum. Sprites that return early never take part.
        if (nearestX < 0 || Math.abs(dx) + Math.abs(dy) < nearestX + nearestY) {
            nearestX = Math.abs(dx);
            nearestY = Math.abs(dy);
        }
        // It sees the player ahead of it, within 460 units or 160 while he crouches.
        boolean sees = dx > 0 == facing > 0 && Math.abs(dx) < ((player.flags & 8) != 0 ? 160 : 460) << 8
                && Math.abs(dy) < 115 << 8;
        // Each unit of speed adds 4 to the step: speed 64 gives 1280.
        int step = 1024 + (params[12] << 2);
        if (params[1] == 0) {
            if (mode == 1) {
                if (path == null) {
                    // The goal lies 230 units from homeX on the facing side. Turning on arrival
                    // swings the patrol between homeX - 230 and homeX + 230.
                    path = new int[]{homeX + facing * (230 << 8), posY};
                }
                if (walkTo(path[0], path[1], step)) {
                    facing = -facing;
                    path = null;
                }
            }
            setAction(mode);
            if (sees) {
                params[1] = GameScreen.alertTimes[0][GameScreen.stageIndex];
                stats[5] = 1;
                GameScreen.statValues[1]++;
                GameScreen.heatTarget += GameScreen.alarmHeat[GameScreen.stageIndex] >> 1;
                GameScreen.raiseAlarm(this, 1);
            }
            return;
        }
        params[1]--;
        // The hunting state (4) is kept when the player is seen again.
        if (sees && stats[5] != 4) {
            stats[5] = 3;
        }
        if (path == null) {
            // The goal is the player's position at this moment. A new one is taken once it is
            // reached.
            path = new int[]{player.posX, player.posY};
        }
        if (walkTo(path[0], path[1], step)) {
            path = null;
        }
        setAction(1);
        // While the player's knockback runs, further hits are ignored. At 15 a hit, 60 health
        // lasts four hits.
        if (player.effectFrames == 0 && intersects(player.getBounds())) {
            player.health -= 15;
            GameScreen.statValues[2]++;
            // The player is pushed away from the enemy at 2 units a frame for 24 frames, 48 units
            // in all.
            player.startEffect(24, dx > 0 ? 512 : -512, 0);
            if (player.health <= 0) {
                GameScreen.runEvent(1001, this);
            }
        }
        // When the alert timer runs out, the enemy goes back to calm and its own mode.
        if (params[1] == 0) {
            stats[5] = 0;
            mode = defaultMode;
            path = null;
        }
    }

    /** Steps toward x, y; true once there. */
    private boolean walkTo(int x, int y, int step) {
        int dx = x - posX;
        int dy = y - posY;
        if (dx != 0) {
            facing = dx > 0 ? 1 : -1;
        }
        move(Math.max(-step, Math.min(step, dx)), Math.max(-step, Math.min(step, dy)));
        // Arrival means within one step on both axes. A move blocked by the scene bounds never
        // arrives.
        return Math.abs(dx) <= step && Math.abs(dy) <= step;
    }

    /** Steps through the action's poses, looping; the player's meter follows nearestX/Y. */
    public final void postUpdate() {
        byte[] poses = poses();
        if (poses != null && ++actionFrame >= poses.length) {
            actionFrame = 0;
        }
        if (kind == 1) {
            // The meter is the summed distance over 3200: 160 units on each axis (40960 + 40960)
            // gives 25. No enemy gives 120.
            stats[7] = nearestX < 0 ? 120 : (nearestX + nearestY) / 3200;
        }
    }

    /** Places the figure against the origin and renders it with the current pose. */
    public final void render(int ox, int oy, int oz) {
        // During an effect, bit 1 of the counter hides the sprite in two-frame blinks.
        if ((flags & 1) != 0 || (effectFrames & 2) != 0) {
            return;
        }
        AffineTrans transform = Viewport.transform;
        transform.setIdentity();
        transform.m03 = (posX >> 8) - ox;
        transform.m13 = (posY >> 8) - oy;
        transform.m23 = -oz;
        Viewport.layout.setAffineTrans(transform);
        byte[] poses = poses();
        model.setPattern(poses == null || actionFrame < 0 || actionFrame >= poses.length ? 0 : poses[actionFrame]);
        Viewport.g3d.renderFigure(model, 0, 0, Viewport.layout, Viewport.effect);
    }
}
