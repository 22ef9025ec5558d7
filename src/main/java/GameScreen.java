/*
 * Runs the whole game on one canvas: a thread started by the constructor calls renderFrame about
 * every 66 ms. renderFrame turns key callbacks into held, pressed and released masks, then
 * renderState advances the state machine kept in gameState, subState and stateFrames. Each state
 * draws one frame and switches state when its screen finishes, from first start (24) through
 * language choice, splash screens, the menu (11), stage loading (15), play (12), dialog, pause,
 * result and exit screens, until gameState becomes -1 and progress is saved. Most state sits in
 * public static fields, resources come from packed files read through loadDataFile and seekEntry,
 * and the record store keeps scores, progress and settings. Scripted stage events enter through
 * runEvent, which with id 1003 also serves as the common music cleanup.
 */
import com.mascotcapsule.micro3d.v3.Graphics3D;
import com.mascotcapsule.micro3d.v3.Util3D;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * Implements Runnable so the constructor can start a Thread on the canvas itself; run() is the
 * game loop, and the key callbacks below share key state with renderFrame under the canvas lock.
 */
public final class GameScreen extends GameCanvas implements Runnable {

    /**
     * The language tables below are all indexed by languageIndex and must keep the same length and
     * order; the language screen lists languageNames and shows the prompt and soft key label of
     * the language currently highlighted.
     */
    public static final String[] languageNames =
            {"English", "Français", "Deutsch", "Italiano", "Español"};
    public static final String[] selectPrompts =
            {"Select your language", "Sélectionnez votre langue", "Wähle deine sprache", "Seleziona la lingua", "Selecciona tu idioma"};
    public static final String[] selectLabels =
            {"Select", "Sélectionner", "Wählen", "Seleziona", "Seleccionar"};
    /**
     * Also gives the texts file suffix, so index 2 makes loadTexts open texts_de; its length
     * bounds every wrap of languageIndex.
     */
    public static String[] localeCodes = {"en", "fr", "de", "it", "es"};

    /**
     * Chosen from the device locale, then replaced by the saved record in state 24 when one exists
     * and by the language screen; it selects the texts file, the HUD sprite sheet and the
     * per-language SlotLayout positions.
     */
    public static int languageIndex = 0;

    /**
     * Bound to a Graphics only between bind and release in paintFrame and drawHelp; flush comes
     * before release so the 3D output lands before the 2D overlays are drawn.
     */
    public static Graphics3D renderer3D = new Graphics3D();
    public static Scene currentScene;
    /**
     * Starting at 24 makes the first frame run the first-start setup; setting -1 ends run(), which
     * then saves and destroys the application.
     */
    public static int gameState = 24;
    public static Random random;
    /**
     * Refreshed at the top of every renderState; the static drawing helpers and the HUD draw
     * through it rather than through a parameter.
     */
    public static Graphics graphics;
    /**
     * Opened by seekEntry and left positioned at an entry for the caller to read and close; it is
     * not limited to that entry, so loaders may read on into the entries after it.
     */
    public static InputStream dataStream;

    /**
     * Incremented once at the top of renderState; states set it to 0 when they switch, so a
     * state's first frame sees 1 and frame numbers in the draw methods start at 1.
     */
    public static int stateFrames = 0;
    /**
     * Holds the camera position as a value shifted left by 8 after event opcode 7, but
     * drawTransition also reuses the pair for the logo frame width and height.
     */
    public static int cameraX;
    public static int cameraY;
    public static Sprite playerSprite;
    /**
     * Eleven shades built in state 24: index 10 is the base color and lower indexes blend further
     * toward black, reaching black at index 0.
     */
    public static int[] palette;
    public static int stageIndex;
    /**
     * Meaning depends on gameState: the menu and pause phases, the title scroll line counter, and
     * in play 1000 or 1001 once a stage end or a death has been signalled through runEvent.
     */
    public static int subState;
    /**
     * One entry per menu level: the id of the item chosen there, formed as cursor + 1 plus 16
     * times the parent's id, so an id encodes its whole path.
     */
    public static int[] menuPath;
    public static int menuDepth;
    /**
     * Cursor in the current list; the pause menu uses 0 to 6 and the help screen uses it as its
     * page number, 0 to 7.
     */
    public static int menuCursor;
    public static boolean vibrationOn = true;
    /**
     * Soft key bar request for state 23: [0] text index of the left label (the right label is the
     * next text), [1] and [2] the actions for the left and right soft keys, [3] the bar's base
     * color and [4] the state that opened the bar.
     */
    public static int[] actionQueue;
    /**
     * Copy of the last checkpoint event (opcode 2); cleared by a full resetStage.
     */
    public static int[] checkpointParams;
    /**
     * Snapshot of statValues taken at each checkpoint and copied back when a stage is retried from
     * it.
     */
    public static int[] savedStats;
    /**
     * One best score per stage slot plus a final slot that saveLoadProgress refills with the sum;
     * 65535 marks a slot with no score and is skipped when summing.
     */
    public static int[] bestScores;
    /**
     * Result rows for the current stage: [0] time in 16-frame units, [4] overheats, [5] checkpoint
     * restarts, [6] heat and [7] health copied when the result screen opens; nine slots, of which
     * the first eight are scored.
     */
    public static int[] statValues;
    /**
     * Saved progress: [0] bounds the stages the selector offers, [1] a flag reset to 0 on every
     * load, [2] the last stage started in normal play, [3] 0 for normal progression or 1 for stage
     * select, [4] a count raised on each first start.
     */
    public static int[] progress;

    /**
     * Alarm level shown in the HUD, capped at 1000; raised by raiseAlarm and moved back toward
     * heatTarget by heatDecay on every frame of play.
     */
    public static int heatGauge;
    /**
     * Floor that heatGauge relaxes to; a value above 1000 forces an overheat, and it is scored as
     * row 6 on the result screen.
     */
    public static int heatTarget;
    public static boolean overheated = false;
    /**
     * Set by a type 3 alarm that found a trigger; while it stays set, play re-raises that alarm
     * every frame.
     */
    public static boolean explosionPending = false;
    /**
     * Twelve slots: 0 to 8 come from the spr2D file (0 to 4 per-language HUD sheets, 5 portraits,
     * 6 splash, 7 logo, 8 menu art) and 9 to 11 hold the three fonts; slots 6 to 8 are nulled once
     * their screen is done.
     */
    public static SpriteSheet[] spriteSheets;
    /**
     * Four banks of 64 slots, created on the first registerSprite and dropped by the stage resets;
     * every lookup in this file walks the banks in order 0 to 3.
     */
    public static Sprite[][] spriteRegistry;
    /**
     * Rebuilt every frame of play by updateActiveSprites; only the first activeCount entries are
     * current.
     */
    public static Sprite[] activeSprites;
    public static int activeCount;
    /**
     * Per font, maps a character byte to its glyph frame; codes never listed in the font file keep
     * the default 0 and so map to glyph 0.
     */
    public static short[][] glyphMap;
    /**
     * Per font: [0] gap after each glyph, [1] line height, [2] space width, [3] offset subtracted
     * from y when drawing a glyph. Several screens rewrite the line height of font 0 (6, 8, 10 or
     * 12) before drawing.
     */
    public static short[][] fontMetrics;
    /**
     * Last color written into a font palette; the text helpers recolor only when asked for a
     * different color, so setting it to 0 forces the next nonzero color to be applied, and passing
     * textColor keeps whatever palette was applied last.
     */
    public static int textColor;
    /**
     * Current text block; loadTexts replaces it whole, so an index only has meaning relative to
     * the block loaded last.
     */
    public static byte[][] texts;
    /**
     * Shared off-screen bitmap: the menu list, pause popup, dialog line, help page and event
     * pop-ups use it in turn. Setting it to null makes the menu rebuild it and makes paintFrame
     * stop drawing it.
     */
    public static Bitmap popupBuffer = null;

    /**
     * Holds the gameplay pop-up while the pause menu reuses popupBuffer; it is put back when play
     * resumes.
     */
    public static Bitmap savedPopupBuffer = null;
    /**
     * Frames left for an event pop-up; paintFrame counts it down and drops the bitmap at 0.
     */
    public static int popupFrames;
    /**
     * Passed as the last argument of Bitmap.drawTo, the position where other calls pass anchor
     * values such as 17 or 20.
     */
    public static int popupAlpha;
    public static int popupX;
    public static int popupY;
    /**
     * Rows of three bytes from the dialogs file: speaker (0 or other), text index into the current
     * block, and the number of frames the line stays.
     */
    public static byte[][] dialogTable;
    /**
     * Window of dialogTable rows for the pending dialog, set by event opcode 21; eventCursor walks
     * from eventStart to eventStart + eventLength.
     */
    public static int eventStart;
    public static int eventLength;
    public static int eventCursor;
    /**
     * Frames before a scheduled dialog opens; 60 gives three warning beeps, while -1 opens it on
     * the next frame of play.
     */
    public static int eventDelay;
    /**
     * Two ints for the dialog screen: [0] the phase (0 setup, 1 boxes grow, 2 lines shown, 3 boxes
     * shrink) and [1] the counter of that phase.
     */
    public static int[] eventState;
    /**
     * Per-stage script indexed by event id below eventThreshold; the first value of each row is
     * the opcode runEvent switches on.
     */
    public static short[][] eventTable;
    /**
     * Event ids at or above this value are built-in commands handled directly in runEvent instead
     * of table rows.
     */
    public static int eventThreshold;
    /**
     * Read as alertTimes[row][stageIndex]; the row chosen by the caller picks the alert time in
     * frames passed to enemies through setParam(1, ...).
     */
    public static short[][] alertTimes =
            new short[][]{
                {65, 65, 65, 65, 65},
                {67, 69, 68, 67, 68},
                {74, 77, 80, 75, 72},
                {76, 80, 85, 76, 73},
                {79, 86, 94, 77, 76}
            };
    public static boolean[] hitFlags = new boolean[]{false, false, false, false, false};
    public static byte[] levelSpeeds = new byte[]{1, 2, 2, 1, 1, 2, 2, 2};
    public static byte[] levelDurations = new byte[]{5, 5, 5, 5, 5, 5, 5, 5};
    /**
     * Heat an alarm adds per stage: type 2 adds the full value and type 1 half, so stage 4 gives
     * 400 or 200.
     */
    public static short[] alarmHeat =
            new short[]{250, 250, 250, 300, 400, 300, 300, 250};
    /**
     * Per-stage change added to heatGauge each frame while it cools; with -10 a full gauge of 1000
     * empties in 100 frames, about 6.6 seconds at 66 ms per frame.
     */
    public static byte[] heatDecay = new byte[]{-10, -10, -10, -7, -7, -10, -10, -10};
    /**
     * One flag per sound entry: true creates the player as audio/amr, false as audio/midi.
     */
    public static boolean[] soundIsAmr =
            new boolean[]{true, true, true, true, false, true, false, true, false, false, false, false, false};
    /**
     * The list the menu currently shows, as text ids; swapped when entering or leaving a submenu.
     */
    public static byte[] menuItems = null;
    /**
     * Text ids of the top menu; position p selects case p + 1 in renderState, so the third entry
     * opens the extras list.
     */
    public static byte[] mainMenuItems = new byte[]{7, 8, 9, 10, 12, 13, 15};
    /**
     * Listed under top item 1: position p has id 16 + p + 1, so the second entry is 18, which
     * opens the stage selector list.
     */
    public static byte[] shopMenuItems = new byte[]{17, 18, 16};
    /**
     * Entry 19 draws as the stage selector and has id 289 when listed under item 18; left and
     * right change stageIndex and select loads that stage.
     */
    public static byte[] optionMenuItems = new byte[]{19, 16};
    /**
     * Positions give ids 49 to 52 under the extras item: 26, 27 and 28 toggle sound effects, music
     * and vibration and show their state, 14 changes language, and 16 is the back entry.
     */
    public static byte[] extraMenuItems = new byte[]{26, 27, 28, 14, 16};
    /**
     * Text id of the label on each of the eight result rows.
     */
    public static byte[] statIndexes = new byte[]{1, 2, 3, 4, 5, 6, 7, 8};
    /**
     * Y of each result row, copied from SlotLayout for the current language when a stage ends.
     */
    public static short[] rowY = new short[8];
    /**
     * Points per counted unit for result rows 1 to 5 (negative, so each counted event costs
     * points) and the weight of row 6; rows 0 and 7 use their own formulas in drawResultScreen.
     */
    public static short[] statWeights =
            new short[]{0, -3, -5, -10, -15, -100, 100, 50};
    /**
     * Pairs of (first text index, line count) for each credits page: four pages of 10, 8, 10 and 5
     * lines starting at texts 0, 10, 18 and 28.
     */
    public static byte[] creditPages =
            new byte[]{0, 10, 10, 8, 18, 10, 28, 5};
    /**
     * Credits text indexes drawn in the bright palette[10] instead of palette[6].
     */
    public static byte[] highlightIds =
            new byte[]{0, 1, 4, 8, 10, 14, 18, 21, 26, 29, 30};
    /**
     * Per help page, the variant given to the preview sprite built in drawHelp.
     */
    public static byte[] previewVariants =
            new byte[]{9, 10, 12, 14, 15, 17, 18, 20};
    /**
     * Name of the file whose header is loaded; compared by reference in loadDataFile.
     */
    public static String currentFile;

    /**
     * Header of the current file: entry count, byte offsets, header size, and sizes derived from
     * neighbouring offsets.
     */
    public static int entryCount;
    public static int[] entryOffsets;
    public static int entryHeaderSize;
    public static int[] entrySizes;
    /**
     * Dialog portraits built from sheet 5 after the logo transition; the dialog screen moves and
     * animates them.
     */
    public static Painter leftPortrait;
    public static Painter rightPortrait;
    /**
     * Code the first eight typed characters are compared with on the authorization screen.
     */
    public static String serialTarget = "";
    /**
     * Shown beside the Serial label on the authorization screen.
     */
    public static String serialCode = "";
    /**
     * Nine characters so every index the entry code writes, 0 to 8, is in range; the first eight
     * hold the digits.
     */
    public static String serialInput = "         ";
    public static int serialPos = 0;
    /**
     * Toggles between 0 and 1 each frame to blink the cursor marker.
     */
    public static int serialBlink = 0;
    public static StringBuffer serialBuffer;
    public static String authorizationText =
            "This application needs\nan authorization code.\nFor instructions about\nhow to obtain it, please\n visit www.games.example.\n\nIf you already have the\ncode, please enter it\nbelow and press Next.";
    public static String nextLabel = "Next";
    public static String exitLabel = "Exit";
    /**
     * False while the player may not act: keys are dropped in play, the timer row stops counting
     * and drawHud draws nothing. Event opcode 4 and the stage-end paths change it.
     */
    public static boolean playerInputEnabled = true;
    /**
     * Dirty flags for the two HUD bitmaps; set them to rebuild the bitmaps on the next drawHud, as
     * a language change does.
     */
    public static boolean hudDirty = true;
    public static boolean scoreDirty = true;
    /**
     * Two 176×12 bitmaps, drawn at the top and the bottom of the 176×220 screen.
     */
    public static Bitmap hudBuffer = new Bitmap(176, 12);
    public static Bitmap scoreBuffer = new Bitmap(176, 12);
    public static Painter hudPainter;
    /**
     * Last values drawn in the HUD: [0] health, [1] flag bit 8 as 0 or 1, [2] pip count, [3] heat
     * target, [5] overheat, [6] event icon (0 none, 1 countdown, 2 dialog), [7] timer. Resetting
     * to -1 forces both bars to be rebuilt.
     */
    public static int[] hudCache = new int[]{-1, -1, -1, -1, -1, -1, -1, -1};

    /**
     * Result screen state: bonusApplied after the first skip key, bonusRow the row being counted
     * (8 when all rows are done), bonusCounter the count shown on that row, bonusIndex a pending
     * row sound and bonusTotal the final score.
     */
    public boolean bonusApplied;
    public int bonusIndex;
    public int bonusRow;
    public int bonusCounter;
    public int bonusTotal;
    /**
     * Points per result row, filled as rows finish.
     */
    public int[] bonusValues;
    /**
     * One bitmap per line of the longest credits page, reused for each page.
     */
    public Bitmap[] creditLines;
    public int pageStart;
    public int creditPage;

    /**
     * Seven music and thirteen sound players; music slots are filled on demand and may be closed
     * between uses, while sound slots are all created by loadSoundPlayers.
     */
    public static Player[] musicPlayers;
    public static Player[] soundPlayers;
    public static boolean musicOn = true;
    public static boolean sfxOn = true;
    /**
     * Priority of the last started sound; a playing sound is not interrupted by a request of equal
     * or lower priority.
     */
    public static int sfxPriority;
    /**
     * Key masks seen by the current frame: held now, pressed this frame and released this frame,
     * all computed in renderFrame.
     */
    public static int heldKeys;
    public static int pressedKeys;
    public static int releasedKeys;
    /**
     * Written by the key callbacks: keysDown is the live key state, keysUp collects releases of
     * keys that no frame has yet seen pressed.
     */
    private static int keysDown;
    private static int keysUp;
    /**
     * Start time of the frame, used by run() to sleep the rest of the 66 ms budget.
     */
    public static long frameStartTime;
    public static boolean paused = false;
    /**
     * Block loaded last by loadTexts, reloaded when the language changes; -1 means none yet.
     */
    private static int currentTextId = -1;
    /**
     * Saved as the last byte of the progress record; set to 1 when an authorization code is
     * accepted.
     */
    private int serialUnlocked = 0;
    /**
     * Loaded from a PNG resource and drawn at the top of the notice and offer screens.
     */
    public Image logoImage = null;
    /**
     * Device fonts for the screens drawn with Graphics.drawString instead of the bitmap fonts.
     */
    public Font largeFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
    public Font mediumFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    public Font smallFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);

    // Unused tables.
    static {
        "19371".length();
        short[] stageSpeeds = {5, 5, 5, 5, 5};
        short[] stageDurations = {4, 4, 4, 4, 4};
        byte[] scoreBonuses = {2, 3, 3, 2, 2, 3, 3, 3};
        byte[] bonusLimits = {5, 5, 5, 5, 5, 5, 5, 5};
        byte[] fontSizes = {6, 12};
        byte[] digitSlots = {10, 5, 13, 2, 14, 7, 11, 9};
        byte[] digitOrder = {2, 5, 4, 0, 6, 3, 7, 1};
        byte[] digitShiftA = {3, 1, 5, 7, 4, 9, 2, 6};
        byte[] digitShiftB = {3, 7, 0, 5, 2, 1, 4, 6};
    }

    /**
     * GameCanvas(false) keeps key events flowing to keyPressed and keyReleased; the screen is set
     * to full size and the locale read before the thread starts, since that thread begins running
     * state 24 at once.
     */
    public GameScreen() {
        super(false);
        setFullScreenMode(true);
        detectLocale();
        new Thread(this).start();
    }

    /**
     * Closes a stream opened by seekEntry and asks for garbage collection; close errors are
     * ignored so loaders can call it unconditionally.
     */
    private static void closeStream(InputStream stream) {
        try {
            stream.close();
            System.gc();
        } catch (Exception exception) {
        }
    }

    /**
     * Runs one step of a stage load; state 15 calls it with stateFrames - 3, so frames 3 to 6 run
     * steps 0 to 3 one per frame, and frame 2 hits the default and does nothing. It returns true
     * only from step 3, once texts are in and the player is attached.
     */
    public final boolean loadStageStep(int id) {
        switch (id) {
            case 0:
                System.gc();
                // Loads action entry 1 + stageIndex for this stage; entry 0 holds the actions read
                // by initGame.
                loadDataFile("actions");
                seekEntry(1 + stageIndex);
                Sprite.loadActions(dataStream, 1 + stageIndex);
                closeStream(dataStream);
                System.gc();
                break;
            case 1:
                // The old scene's resources are released before the new Scene is built, so two
                // stages are not held at once.
                Scene.unloadResources();
                if (currentScene != null) {
                    currentScene.dispose();
                }
                currentScene = new Scene();
                currentScene.load(stageIndex);
                break;
            case 2:
                Scene.loadResources();
                break;
            case 3:
                loadTexts(0 + stageIndex);
                if (playerSprite != null) {
                    currentScene.setPlayer(playerSprite);
                }
                return true;
            default:
                break;
        }
        return false;
    }

    /**
     * Rebuilds the current stage's scene and texts in one call for state 22, keeping the loaded
     * scene resources, the stage actions and the existing player sprite.
     */
    public final void restartLevel() {
        currentScene.dispose();
        currentScene = null;
        System.gc();
        currentScene = new Scene();
        currentScene.load(stageIndex);
        loadTexts(0 + stageIndex);
        currentScene.setPlayer(playerSprite);
        System.gc();
    }

    /**
     * Draws one frame of play: the scene, then every active sprite relative to the scene origin,
     * then the 2D HUD and any event pop-up on top. The Viewport statics get the scene's layout,
     * effect, transform and renderer on each frame because drawHelp points them at its own scene.
     */
    public static final void paintFrame(Graphics g) {
        renderer3D.bind(g);
        currentScene.g3d = renderer3D;
        Viewport.g3d = renderer3D;
        int originX = currentScene.originX;
        int originY = currentScene.originY;
        int originZ = currentScene.originZ;
        // Perspective is switched off around the scene draw and around the sprite pass and left on
        // afterwards; sprites render on layer 1, and layer 0 is restored before finishFrame.
        currentScene.setPerspective(false);
        currentScene.draw(g);
        currentScene.setPerspective(true);
        currentScene.setLayer(1);
        Viewport.layout = currentScene.layout;
        Viewport.effect = currentScene.effect;
        Viewport.transform = currentScene.transform;
        currentScene.setPerspective(false);
        // Null slots are skipped; the list was rebuilt by updateActiveSprites earlier in the
        // frame.
        for (int idx = 0; idx < activeCount; idx++) {
            if (activeSprites[idx] != null) {
                activeSprites[idx].render(originX, originY, originZ);
            }
        }
        currentScene.setPerspective(true);
        currentScene.setLayer(0);
        currentScene.finishFrame();
        // Flushing before release puts the 3D output into the Graphics before the HUD is painted
        // over it.
        renderer3D.flush();
        renderer3D.release(g);
        drawHud();
        // An event pop-up stays for popupFrames frames; the count is checked after drawing, so
        // even a pop-up with 0 frames left is drawn once more.
        if (popupBuffer != null) {
            popupBuffer.drawTo(graphics, popupX, popupY, popupAlpha);
            popupFrames--;
            if (popupFrames <= 0) {
                popupBuffer = null;
            }
        }
    }

    /**
     * Called when the canvas is hidden: marks the game paused so run() stops drawing, sends play
     * into the pause menu, and stops music, which showNotify does not restart.
     */
    public final void hideNotify() {
        try {
            paused = true;
            // In play, only a frame with no stage end or death pending (subState 0) is sent to the
            // pause menu.
            if (gameState == 12) {
                if (subState == 0) {
                    gameState = 16;
                }
            } else if (gameState != 16 && gameState != 11) {
                // Every other state except pause and the menu restarts its sub-phase from 0.
                subState = 0;
            }
            stopMusic();
        } catch (Exception exception) {
        }
    }

    /**
     * Clears all key state so a key held while the canvas was hidden is not seen as a new press,
     * and points sprite drawing back at the last Graphics.
     */
    public final void showNotify() {
        try {
            SpriteSheet.target = graphics;
            System.out.println("Show notify " + gameState + " " + subState);
            paused = false;
            keysUp = 0;
            keysDown = 0;
            releasedKeys = 0;
            pressedKeys = 0;
            heldKeys = 0;
        } catch (Exception exception) {
            System.out.println(exception.getMessage());
        }
    }

    /**
     * Reads the header of a packed data file: a 2-byte little-endian entry count, then one 4-byte
     * little-endian offset per entry, counted from the end of the header. The stream is closed
     * afterwards; seekEntry reopens the file for each entry.
     */
    public static final boolean loadDataFile(String fileName) {
        // Names are compared by reference: a literal such as "actions" is the same interned String
        // each time and skips the reread, while a name built at run time, such as the texts file
        // name, never matches and always rereads the header.
        if (fileName == currentFile) {
            return true;
        }
        currentFile = fileName;
        try {
            dataStream = ResourceLoader.open(fileName);
            entryCount = dataStream.read() & 0xff | (dataStream.read() & 0xff) << 8;
            // With 3 entries the header is 2 + 3 × 4 = 14 bytes, so an entry at offset 40 starts
            // 54 bytes into the file.
            entryHeaderSize = 2 + (entryCount << 2);
            entryOffsets = new int[entryCount];
            entrySizes = new int[entryCount];
            for (int idx = 0; idx < entryCount; idx++) {
                entryOffsets[idx] =
                        dataStream.read() & 0xff | (dataStream.read() & 0xff) << 8 | ((dataStream.read() & 0xff) << 16 |
                                (dataStream.read() & 0xff) << 24);
                // Sizes come from neighbouring offsets, e.g. offsets 0, 120 and 300 give sizes 120
                // and 180.
                if (idx != 0) {
                    entrySizes[idx - 1] = entryOffsets[idx] - entryOffsets[idx - 1];
                }
            }
            dataStream.close();
            dataStream = null;
            System.gc();
            return true;
        } catch (Exception exception) {
            return false;
        }
    }

    public static final byte[] readEntry(int id, byte[] buffer) {
        if (id < 0 || id >= entryCount) {
            return null;
        }
        seekEntry(id);
        try {
            if (buffer == null) {
                buffer = new byte[entrySizes[id]];
            }
            dataStream.read(buffer);
        } catch (Exception exception) {
        }
        closeStream(dataStream);
        System.gc();
        return buffer;
    }

    public static final void seekEntry(int id) {
        if (id < 0 || id >= entryCount) {
            return;
        }
        try {
            dataStream = ResourceLoader.open(currentFile);
            dataStream.skip(entryOffsets[id] + entryHeaderSize);
        } catch (Exception exception) {
        }
    }

    /**
     * Sets up session state. bestScores and progress are kept if already loaded from the
     * record store, so saved progress survives.
     */
    public final void initGame() {
        Scene.init();
        actionQueue = new int[5];
        random = new Random();
        menuPath = new int[10];
        statValues = new int[9];
        savedStats = new int[9];
        if (bestScores == null) {
            bestScores = new int[2];
            for (int idx = 0; idx < 2; idx++) {
                bestScores[idx] = 65535;
            }
        }
        if (progress == null) {
            progress = new int[5];
            progress[0] = 1;
        }
        stageIndex = 0;
        menuItems = mainMenuItems;
        progress[3] = 1;
        Sprite.actionData = new byte[21][][];
        loadDataFile("actions");
        seekEntry(0);
        Sprite.loadActions(dataStream, 0);
        closeStream(dataStream);
        if (activeSprites == null) {
            activeSprites = new Sprite[64];
        }
        loadSoundPlayers();
        loadLogo();
    }

    public final void renderState(Graphics g) {
        graphics = g;
        stateFrames++;
        SpriteSheet.target = g;
        int upsellVariant = 0;
        switch (gameState) {
            // Splash screens
            case 0:
                if (stateFrames == 1) {
                    popupBuffer = new Bitmap(176, 30, -16777216);
                    popupBuffer.drawTo(graphics, 0, 190, 20);
                    popupBuffer = null;
                    System.gc();
                    SpriteSheet.target = graphics;
                    loadTexts(5);
                    graphics.setColor(-16777216);
                    graphics.setClip(0, 0, 176, 220);
                    graphics.fillRect(0, 0, 176, 220);
                    drawTextPlain(texts[0], 0, 88, 110, -8063348, 3);
                    return;
                }
                if (stateFrames == 2) {
                    IntroScreen.show();
                    return;
                }
                if (stateFrames >= 16) {
                    stateFrames = 0;
                    gameState = 1;
                    return;
                }
                break;

            case 1:
                if (stateFrames == 1) {
                    SpriteSheet.target = graphics;
                    graphics.setColor(-16777216);
                    graphics.setClip(0, 0, 176, 220);
                    graphics.fillRect(0, 0, 176, 220);
                    Scene.preload();
                    drawTextPlain(texts[1], 0, 88, 110, -8063348, 3);
                    return;
                }
                loadSprites();
                stateFrames = 0;
                gameState = 2;
                return;

            case 2:
                menuCursor = 0;
                stateFrames = 0;
                ObjectFactory.reset();
                initGame();
                gameState = 5;
                return;

            case 3:
                if (stateFrames == 1) {
                    SpriteSheet.target = graphics;
                    graphics.setColor(-16777216);
                    graphics.setClip(0, 0, 176, 220);
                    graphics.fillRect(0, 0, 176, 220);
                    drawTextPlain(texts[3], 0, 88, 148, -1, 17);
                    spriteSheets[6].selectFrame(0);
                    spriteSheets[6].drawFrame(0, 176 - SpriteSheet.frameWidth >> 1,
                            220 - SpriteSheet.frameHeight >> 1, 0);
                    return;
                }
                if (stateFrames >= 16) {
                    spriteSheets[6] = null;
                    System.gc();
                    stateFrames = 0;
                    gameState = 27;
                    return;
                }
                break;

            case 5:
                ObjectFactory.load();
                stateFrames = 0;
                subState = 0;
                gameState = 3;
                return;

            case 10:
                if (drawTransition(stateFrames)) {
                    leftPortrait = new Painter(spriteSheets[5]);
                    rightPortrait = new Painter(spriteSheets[5]);
                    gameState = 11;
                    spriteSheets[7] = null;
                    System.gc();
                    stateFrames = 0;
                    subState = 0;
                    return;
                }
                break;

            // Main menu
            case 11: {
                if (subState == -1) {
                    subState = 0;
                    drawMenuText(-1);
                    return;
                }
                if (drawMenuText(subState)) {
                    subState = 10;
                }
                if ((pressedKeys & 0x8002) != 0) {
                    playSoundEffect(1, 100, 0);
                    popupBuffer = null;
                    if (++menuCursor >= menuItems.length) {
                        menuCursor = 0;
                    }
                }
                if ((pressedKeys & 0x201) != 0) {
                    playSoundEffect(1, 100, 0);
                    popupBuffer = null;
                    if (--menuCursor < 0) {
                        menuCursor = menuItems.length - 1;
                    }
                }
                if ((pressedKeys & 0x804) != 0 && menuDepth > 0) {
                    int itemId = menuCursor + 1 + menuPath[menuDepth - 1] * 16;
                    if (itemId != 49) {
                        playSoundEffect(1, 100, 0);
                    }
                    popupBuffer = null;
                    switch (itemId) {
                        case 49:
                            sfxOn = !sfxOn;
                            if (sfxOn) {
                                playSoundEffect(1, 100, 0);
                            }
                            break;
                        case 50:
                            musicOn = !musicOn;
                            if (!musicOn) {
                                stopMusic();
                            }
                            break;
                        case 51:
                            vibrationOn = !vibrationOn;
                            break;
                        case 52:
                            changeLanguage(-1);
                            break;
                        case 113:
                        case 289:
                            if (--stageIndex < 0) {
                                // Cycles back over the stages reached so far; progress[0] holds
                                // the count of reachable stages.
                                stageIndex = progress[0] - 1;
                            }
                            break;
                        default:
                            break;
                    }
                }
                if ((pressedKeys & 0x2008) != 0) {
                    playSoundEffect(1, 100, 0);
                    if (menuDepth > 0) {
                        popupBuffer = null;
                        switch (menuCursor + 1 + menuPath[menuDepth - 1] * 16) {
                            case 49:
                                sfxOn = !sfxOn;
                                break;
                            case 50:
                                musicOn = !musicOn;
                                if (!musicOn) {
                                    stopMusic();
                                }
                                break;
                            case 51:
                                vibrationOn = !vibrationOn;
                                break;
                            case 52:
                                changeLanguage(1);
                                break;
                            case 113:
                            case 289:
                                if (++stageIndex >= progress[0]) {
                                    stageIndex = 0;
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }
                if ((pressedKeys & 0x201010) != 0) {
                    popupBuffer = null;
                    menuPath[menuDepth] = menuCursor + 1;
                    if (menuDepth > 0) {
                        menuPath[menuDepth] += menuPath[menuDepth - 1] * 16;
                    }
                    menuPath[menuDepth + 1] = 0;
                    actionQueue[4] = 11;
                    switch (menuPath[menuDepth]) {
                        case 1:
                            menuItems = shopMenuItems;
                            resetStage(true);
                            runEvent(1003, null);
                            progress[3] = 0;
                            gameState = 29;
                            spriteSheets[8] = null;
                            System.gc();
                            stateFrames = 0;
                            stageIndex = 0;
                            subState = 0;
                            break;
                        case 2:
                            saveLoadProgress(true);
                            gameState = 18;
                            stateFrames = 0;
                            break;
                        case 3:
                            menuItems = extraMenuItems;
                            break;
                        case 4:
                            gameState = 21;
                            stateFrames = 0;
                            subState = 0;
                            break;
                        case 5:
                            gameState = 20;
                            stateFrames = 0;
                            subState = 0;
                            break;
                        case 6:
                            saveLoadProgress(true);
                            gameState = 23;
                            stateFrames = 0;
                            actionQueue[0] = 0;
                            actionQueue[1] = 1;
                            actionQueue[2] = 2;
                            actionQueue[3] = palette[10];
                            actionQueue[4] = 11;
                            break;
                        case 7:
                            openPortalUrl();
                            break;
                        case 18:
                            progress[3] = 1;
                            menuItems = optionMenuItems;
                            break;
                        case 49:
                            menuDepth--;
                            sfxOn = !sfxOn;
                            break;
                        case 50:
                            menuDepth--;
                            musicOn = !musicOn;
                            if (!musicOn) {
                                stopMusic();
                            }
                            break;
                        case 51:
                            menuDepth--;
                            vibrationOn = !vibrationOn;
                            break;
                        case 52:
                            menuDepth--;
                            changeLanguage(1);
                            break;
                        case 113:
                        case 289:
                            runEvent(1003, null);
                            gameState = 15;
                            stateFrames = 0;
                            break;
                        default:
                            playSound(11, 1, 100, 1);
                            menuDepth--;
                            if (menuDepth <= 0) {
                                menuDepth = -1;
                                menuItems = mainMenuItems;
                                break;
                            }
                            saveLoadProgress(true);
                            switch (menuPath[--menuDepth]) {
                                case 1:
                                    menuItems = shopMenuItems;
                                    break;
                                case 3:
                                    menuItems = extraMenuItems;
                                    break;
                                default:
                                    menuItems = mainMenuItems;
                                    break;
                            }
                            break;
                    }
                    playSound(10, 1, 100, 0);
                    menuDepth++;
                    if (menuPath[menuDepth] != 0) {
                        menuCursor = (menuPath[menuDepth] & 0xf) - 1;
                        return;
                    }
                    if (menuPath[menuDepth - 1] != 6) {
                        menuCursor = 0;
                        return;
                    }
                }
                break;
            }

            // In-game
            case 12:
                if ((stateFrames & 0xf) == 0 && playerInputEnabled) {
                    statValues[0]++;
                }
                if (explosionPending) {
                    raiseAlarm(playerSprite, 3);
                }
                if (overheated) {
                    if (heatGauge <= 0) {
                        overheated = false;
                        calmEnemies();
                    } else {
                        heatGauge += heatDecay[stageIndex];
                    }
                } else if (heatGauge > heatTarget) {
                    heatGauge += heatDecay[stageIndex];
                } else {
                    heatGauge = heatTarget;
                }
                if (heatTarget > 1000) {
                    heatGauge = 1000;
                    heatTarget = 1000;
                    overheated = true;
                }
                if (eventDelay != 0) {
                    if ((eventDelay & 0xf) == 0) {
                        playSound(9, 1, 100, 0);
                        vibrate(500, 500);
                    }
                    eventDelay--;
                    if (eventDelay <= 0 || (pressedKeys & 0x200000) != 0) {
                        loadDialogs(stageIndex);
                        eventDelay = 0;
                        if (eventState == null) {
                            eventState = new int[2];
                        }
                        eventState[0] = 0;
                        gameState = 17;
                        runEvent(1003, null);
                    }
                }
                currentScene.update(playerSprite);
                currentScene.tick();
                updateActiveSprites();
                Sprite.nearestX = -1;
                Sprite.nearestY = -1;
                for (int idx = 0; idx < activeCount; idx++) {
                    if (activeSprites[idx] != null) {
                        activeSprites[idx].update();
                    }
                }
                if (playerSprite.kind == 1 && (playerSprite.flags & 0x200) != 0) {
                    playerSprite.handleTrigger();
                }
                Sprite.facingX = Sprite.facingX > 0 ? 1 : -1;
                Sprite.facingY = Sprite.facingY > 0 ? 1 : -1;
                if (Sprite.nearestX > 256000) {
                    Sprite.nearestX = 256000;
                }
                if (Sprite.nearestY > 128000) {
                    Sprite.nearestY = 128000;
                }
                paintFrame(g);
                for (int idx = 0; idx < activeCount; idx++) {
                    if (activeSprites[idx] != null && (activeSprites[idx].flags & 0x20) == 0) {
                        activeSprites[idx].postUpdate();
                    }
                }
                if (subState == 1000) {
                    runEvent(1003, null);
                    rowY[0] = (short) SlotLayout.row0Y[languageIndex];
                    rowY[1] = (short) SlotLayout.row1Y[languageIndex];
                    rowY[2] = (short) SlotLayout.row2Y[languageIndex];
                    rowY[3] = (short) SlotLayout.row3Y[languageIndex];
                    rowY[4] = (short) SlotLayout.row4Y[languageIndex];
                    rowY[5] = (short) SlotLayout.row5Y[languageIndex];
                    rowY[6] = (short) SlotLayout.row6Y[languageIndex];
                    rowY[7] = (short) SlotLayout.row7Y[languageIndex];
                    gameState = 13;
                    stateFrames = 0;
                    playerInputEnabled = false;
                    return;
                }
                if (subState == 1001) {
                    if (stateFrames >= 50) {
                        runEvent(1003, null);
                        gameState = 14;
                        stateFrames = 0;
                        playerInputEnabled = false;
                        return;
                    }
                    break;
                }
                if ((pressedKeys & 0x400000) != 0) {
                    runEvent(1003, null);
                    subState = 0;
                    gameState = 16;
                    return;
                }
                break;

            case 13:
                if (drawResultScreen(stateFrames)) {
                    resetStage(true);
                    // progress[3] == 0 means normal progression: advance to the next stage and
                    // raise the reached-stage count when it is passed.
                    if (progress[3] == 0) {
                        stageIndex++;
                    }
                    if (progress[0] < stageIndex) {
                        progress[0] = stageIndex;
                    }
                    loadTexts(6);
                    gameState = 30;
                    stateFrames = 0;
                    subState = 0;
                    return;
                }
                break;

            case 14:
                if (drawGameOver(stateFrames)) {
                    gameState = 23;
                    stateFrames = 0;
                    actionQueue[0] = 2;
                    actionQueue[1] = 0;
                    actionQueue[2] = 1;
                    actionQueue[3] = -65536;
                    actionQueue[4] = 14;
                    return;
                }
                break;

            // Stage loading
            case 15:
                if (stateFrames == 1) {
                    showStageStart();
                    saveLoadProgress(true);
                    return;
                }
                graphics.setClip(0, 0, 176, 220);
                graphics.clipRect(0, 0,
                        (stateFrames - 1) * texts[32].length * fontMetrics[0][1] / 8, 220);
                drawTextPlain(texts[32], 0, 0, 0, palette[10], 20);
                if (loadStageStep(stateFrames - 3)) {
                    System.gc();
                    keysUp = 0;
                    keysDown = 0;
                    releasedKeys = 0;
                    pressedKeys = 0;
                    heldKeys = 0;
                    subState = 0;
                    gameState = 12;
                    graphics.setColor(-16777216);
                    graphics.setClip(0, 0, 176, 220);
                    graphics.fillRect(0, 0, 176, 220);
                    try {
                        Thread.sleep(2000L);
                        return;
                    } catch (Exception exception) {
                        return;
                    }
                }
                break;

            // Pause menu
            case 16:
                if (drawPauseMenu(subState)) {
                    if (subState == 4) {
                        subState = 0;
                        loadTexts(0 + stageIndex);
                        hudDirty = true;
                        scoreDirty = true;
                        gameState = 12;
                        return;
                    }
                    subState++;
                }
                if ((pressedKeys & 0x201) != 0) {
                    playSoundEffect(1, 100, 0);
                    if (--menuCursor < 0) {
                        menuCursor = 6;
                    }
                }
                if ((pressedKeys & 0x8002) != 0) {
                    playSoundEffect(1, 100, 0);
                    if (++menuCursor >= 7) {
                        menuCursor = 0;
                    }
                }
                if ((pressedKeys & 0x280c) != 0) {
                    playSoundEffect(1, 100, 0);
                    switch (menuCursor) {
                        case 2:
                            sfxOn = !sfxOn;
                            break;
                        case 3:
                            musicOn = !musicOn;
                            if (!musicOn) {
                                stopMusic();
                            }
                            break;
                        case 4:
                            vibrationOn = !vibrationOn;
                            break;
                        case 5:
                            changeLanguage((pressedKeys & 0x804) != 0 ? -1 : 1);
                            hudDirty = true;
                            scoreDirty = true;
                            drawHud();
                            break;
                        default:
                            break;
                    }
                }
                if ((pressedKeys & 0x401010) != 0) {
                    textColor = 0;
                    actionQueue[0] = 0;
                    actionQueue[2] = 4;
                    actionQueue[3] = palette[10];
                    actionQueue[4] = 16;
                    switch (menuCursor) {
                        case -1:
                            playSound(10, 1, 100, 0);
                            gameState = 23;
                            stateFrames = 0;
                            actionQueue[1] = 2;
                            break;
                        case 0:
                            playSound(11, 1, 100, 0);
                            loadTexts(0 + stageIndex);
                            subState = 4;
                            break;
                        case 1:
                            playSound(10, 1, 100, 0);
                            gameState = 23;
                            stateFrames = 0;
                            actionQueue[1] = 0;
                            break;
                        case 2:
                            playSoundEffect(1, 100, 0);
                            sfxOn = !sfxOn;
                            break;
                        case 3:
                            playSoundEffect(1, 100, 0);
                            musicOn = !musicOn;
                            if (!musicOn) {
                                stopMusic();
                            }
                            break;
                        case 4:
                            playSoundEffect(1, 100, 0);
                            vibrationOn = !vibrationOn;
                            break;
                        case 5:
                            changeLanguage(1);
                            hudDirty = true;
                            scoreDirty = true;
                            drawHud();
                            break;
                        case 6:
                            playSound(10, 1, 100, 0);
                            gameState = 23;
                            stateFrames = 0;
                            actionQueue[1] = 1;
                            break;
                        default:
                            break;
                    }
                    keysUp = 0;
                    keysDown = 0;
                    releasedKeys = 0;
                    pressedKeys = 0;
                    heldKeys = 0;
                    saveLoadProgress(true);
                    return;
                }
                break;

            // Dialog sequence
            case 17:
                if ((pressedKeys & 0x200000) != 0) {
                    if (eventState[0] == 2) {
                        eventCursor = eventStart + eventLength;
                        eventState[1] = 0;
                        popupBuffer = null;
                    }
                } else if (pressedKeys != 0 && eventState[0] == 2) {
                    eventState[1] = 0;
                }
                if (eventState[0] == 0) {
                    leftPortrait.setOffset(256, 45056);
                    rightPortrait.setOffset(36096, 20736);
                    leftPortrait.setFrame(3);
                    rightPortrait.setFrame(2);
                    eventState[0] = 1;
                    eventState[1] = 0;
                }
                graphics.setClip(0, 0, 176, 220);
                graphics.setColor(0);
                graphics.fillRect(0, 0, 176, 220);
                graphics.setColor(palette[5]);
                graphics.drawLine(0, 13, 176, 13);
                graphics.drawLine(0, 207, 176, 207);
                graphics.drawRect(140, 44, 32, 38);
                graphics.drawRect(0, 139, 32, 38);
                if (eventState[0] == 1) {
                    graphics.setColor(palette[5]);
                    graphics.drawRect(2, 16, 135 * eventState[1] / 10,
                            92 * eventState[1] / 10);
                    graphics.drawRect(35, 112, 135 * eventState[1] / 10,
                            92 * eventState[1] / 10);
                    graphics.setColor(palette[1]);
                    graphics.fillRect(3, 17, 135 * eventState[1] / 10 - 1,
                            92 * eventState[1] / 10 - 1);
                    graphics.fillRect(36, 113, 135 * eventState[1] / 10 - 1,
                            92 * eventState[1] / 10 - 1);
                    if (eventState[1] < 10) {
                        if (eventState[1] == 2) {
                            playSound(10, 1, 100, 0);
                        }
                        eventState[1]++;
                        if (eventState[1] == 10) {
                            eventState[0] = 2;
                            eventState[1] = 0;
                        }
                    }
                } else if (eventState[0] == 3) {
                    graphics.setColor(palette[5]);
                    graphics.drawRect(2, 16, 135 * eventState[1] / 10,
                            92 * eventState[1] / 10);
                    graphics.drawRect(35, 112, 135 * eventState[1] / 10,
                            92 * eventState[1] / 10);
                    graphics.setColor(palette[1]);
                    graphics.fillRect(3, 17, 135 * eventState[1] / 10 - 1,
                            92 * eventState[1] / 10 - 1);
                    graphics.fillRect(36, 113, 135 * eventState[1] / 10 - 1,
                            92 * eventState[1] / 10 - 1);
                    if (eventState[1] > 0) {
                        eventState[1]--;
                        if (eventState[1] == 0) {
                            loadTexts(0 + stageIndex);
                            gameState = 12;
                            keysUp = 0;
                            keysDown = 0;
                            releasedKeys = 0;
                            pressedKeys = 0;
                            heldKeys = 0;
                        }
                    }
                } else if (eventState[0] == 2) {
                    graphics.setColor(palette[5]);
                    graphics.drawRect(2, 16, 135, 92);
                    graphics.drawRect(35, 112, 135, 92);
                    graphics.setColor(palette[1]);
                    graphics.fillRect(3, 17, 134, 91);
                    graphics.fillRect(36, 113, 134, 91);
                    if (eventState[1] == 0 && eventCursor < eventStart + eventLength) {
                        eventState[1] = dialogTable[eventCursor][2];
                        if (dialogTable[eventCursor][0] == 0) {
                            leftPortrait.setFrame(1);
                            rightPortrait.setFrame(2);
                            popupX = 38;
                            popupY = 115;
                        } else {
                            leftPortrait.setFrame(3);
                            rightPortrait.setFrame(0);
                            popupX = 5;
                            popupY = 19;
                        }
                        popupAlpha = 0;
                        drawTextLayout(wrapText(texts[dialogTable[eventCursor][1]], 0, 131, 92), 0,
                                palette[10], 0);
                        eventCursor++;
                    } else if (eventState[1] == 0 && eventCursor == eventStart +
                            eventLength) {
                        popupBuffer = null;
                        leftPortrait.setFrame(3);
                        rightPortrait.setFrame(2);
                        eventState[0] = 3;
                        eventState[1] = 11;
                        playSound(11, 1, 100, 0);
                    }
                    eventState[1]--;
                    if (popupBuffer != null) {
                        popupBuffer.drawTo(graphics, popupX, popupY, popupAlpha);
                    }
                }
                leftPortrait.draw(0, 0);
                rightPortrait.draw(0, 0);
                leftPortrait.update();
                rightPortrait.update();
                drawHud();
                return;

            case 18:
                if (drawRecords(stateFrames)) {
                    gameState = 11;
                    subState = 0;
                    stageIndex = 0;
                    stateFrames = 0;
                    return;
                }
                break;

            case 19:
                if (drawTitleScroll(stateFrames)) {
                    gameState = 20;
                    menuCursor = 0;
                    subState = 0;
                    stageIndex = 0;
                    stateFrames = 0;
                    return;
                }
                break;

            case 20:
                if (drawCredits(stateFrames)) {
                    creditLines = null;
                    System.gc();
                    gameState = 11;
                    menuCursor = 0;
                    subState = 0;
                    stageIndex = 0;
                    stateFrames = 0;
                    return;
                }
                break;

            case 21:
                if (drawHelp(stateFrames)) {
                    gameState = 11;
                    menuCursor = 0;
                    subState = 0;
                    stageIndex = 0;
                    stateFrames = 0;
                    return;
                }
                break;

            // Restart level
            case 22:
                if (stateFrames == 1) {
                    showStageStart();
                    return;
                }
                graphics.setClip(0, 0, 176, 220);
                graphics.clipRect(0, 0,
                        (stateFrames - 1) * texts[32].length * fontMetrics[0][1] / 8, 220);
                drawTextPlain(texts[32], 0, 0, 0, palette[10], 20);
                restartLevel();
                keysUp = 0;
                keysDown = 0;
                releasedKeys = 0;
                pressedKeys = 0;
                heldKeys = 0;
                System.gc();
                subState = 0;
                playerInputEnabled = true;
                gameState = 12;
                graphics.setColor(-16777216);
                graphics.setClip(0, 0, 176, 220);
                graphics.fillRect(0, 0, 176, 220);
                return;

            // Two-choice soft key bar
            case 23:
                if (stateFrames == 1) {
                    graphics.setClip(0, 0, 176, 220);
                    graphics.setColor(blendColor(actionQueue[3], -16777216, 80));
                    graphics.fillRect(0, 220 - fontMetrics[0][1] - 5, 176,
                            fontMetrics[0][1] + 5);
                    graphics.setColor(blendColor(actionQueue[3], -16777216, 40));
                    graphics.drawLine(0, 220 - fontMetrics[0][1] - 5, 176,
                            220 - fontMetrics[0][1] - 5);
                    SpriteSheet.target = graphics;
                    drawTextOutlined(texts[actionQueue[0]], 0, 1, 219,
                            blendColor(actionQueue[3], -16777216, 80),
                            actionQueue[3], 36);
                    drawTextOutlined(texts[actionQueue[0] + 1], 0, 175, 219,
                            blendColor(actionQueue[3], -16777216, 80),
                            actionQueue[3], 40);
                }
                if ((pressedKeys & 0x600000) != 0) {
                    playSound(10, 1, 100, 1);
                    popupBuffer = null;
                    stateFrames = 0;
                    subState = 0;
                    int action = (pressedKeys & 0x200000) != 0 ? 0 : 1;
                    graphics.setColor(0);
                    graphics.fillRect(0, 220 - fontMetrics[0][1] - 6, 176, fontMetrics[0][1] + 6);
                    switch (actionQueue[1 + action]) {
                        case 0:
                            resetStage(true);
                            if (progress[1] != 0 && ++stageIndex >= progress[0]) {
                                stageIndex = 0;
                            }
                            loadTexts(6);
                            gameState = 29;
                            break;
                        case 1:
                            saveLoadProgress(true);
                            if (actionQueue[4] != 16 && actionQueue[4] != 14) {
                                gameState = -1;
                                break;
                            }
                            loadTexts(6);
                            gameState = 31;
                            break;
                        case 2:
                            resetStage(true);
                            gameState = 11;
                            subState = -1;
                            stageIndex = 0;
                            break;
                        case 3:
                            resetStageKeepScore();
                            statValues[5]++;
                            gameState = 22;
                            break;
                        case 4:
                            drawPauseMenu(0);
                            drawPauseMenu(2);
                            subState = 2;
                            gameState = 16;
                            break;
                        default:
                            break;
                    }
                    actionQueue[4] = 0;
                    return;
                }
                break;

            // First start: load progress, palette and fonts
            case 24:
                bestScores = new int[2];
                for (int idx = 0; idx < 2; idx++) {
                    bestScores[idx] = 65535;
                }
                progress = new int[5];
                progress[0] = 1;
                saveLoadProgress(false);
                progress[4]++;
                palette = new int[11];
                for (int idx = 0; idx <= 10; idx++) {
                    palette[idx] = blendColor(-8063348, -16777216, 100 * (10 - idx) / 10);
                }
                loadFontTable();
                loadFonts();
                gameState = 28;
                stateFrames = 0;
                return;

            // Authorization code entry
            case 26:
                g.setColor(0);
                g.fillRect(0, 0, 176, 220);
                drawTextLabel(authorizationText, 0, 88, 5, -8063348, 17);
                drawTextLabel(nextLabel, 0, 175, 212, -8063348, 24);
                drawTextLabel(exitLabel, 0, 1, 212, -8063348, 20);
                serialBlink = serialBlink + 1 & 1;
                serialBuffer = new StringBuffer(serialInput);
                if (serialBlink > 0 && serialPos < 8) {
                    serialBuffer.setCharAt(serialPos, '-');
                }
                drawTextLabel("Serial:", 0, 10, 120, -8063348, 20);
                drawTextLabel(serialCode, 0, 50, 120, -8063348, 20);
                drawTextLabel("Unlock:", 0, 10, 130, -8063348, 20);
                drawTextLabel(serialBuffer.toString(), 0, 50, 130, -8063348, 20);
                if ((pressedKeys & 0x400000) != 0) {
                    String platform;
                    if (!(platform = System.getProperty("microedition.platform")).startsWith("j2me")
                            && serialInput.substring(0, 8).compareTo(serialTarget) != 0) {
                        serialInput = "         ";
                        serialPos = 0;
                    } else {
                        serialUnlocked = 1;
                        stateFrames = 1;
                        saveLoadProgress(true);
                        gameState = 0;
                    }
                } else if ((pressedKeys & 0x200000) != 0) {
                    gameState = -1;
                } else if ((pressedKeys & 0x800000) != 0 && serialPos > 0) {
                    serialBuffer.setCharAt(serialPos--, ' ');
                    serialBuffer.setCharAt(serialPos, ' ');
                    serialInput = serialBuffer.toString();
                }
                if (serialPos < 8) {
                    if ((pressedKeys & 4) != 0) {
                        serialBuffer.setCharAt(serialPos++, '4');
                        serialInput = serialBuffer.toString();
                        return;
                    }
                    if ((pressedKeys & 8) != 0) {
                        serialBuffer.setCharAt(serialPos++, '6');
                        serialInput = serialBuffer.toString();
                        return;
                    }
                    if ((pressedKeys & 1) != 0) {
                        serialBuffer.setCharAt(serialPos++, '2');
                        serialInput = serialBuffer.toString();
                        return;
                    }
                    if ((pressedKeys & 2) != 0) {
                        serialBuffer.setCharAt(serialPos++, '8');
                        serialInput = serialBuffer.toString();
                        return;
                    }
                    if ((pressedKeys & 0x10) != 0) {
                        serialBuffer.setCharAt(serialPos++, '5');
                        serialInput = serialBuffer.toString();
                        return;
                    }
                    if ((pressedKeys & 0x100) != 0) {
                        serialBuffer.setCharAt(serialPos++, '1');
                        serialInput = serialBuffer.toString();
                        return;
                    }
                    if ((pressedKeys & 0x400) != 0) {
                        serialBuffer.setCharAt(serialPos++, '3');
                        serialInput = serialBuffer.toString();
                        return;
                    }
                    if ((pressedKeys & 0x4000) != 0) {
                        serialBuffer.setCharAt(serialPos++, '7');
                        serialInput = serialBuffer.toString();
                        return;
                    }
                    if ((pressedKeys & 0x10000) != 0) {
                        serialBuffer.setCharAt(serialPos++, '9');
                        serialInput = serialBuffer.toString();
                        return;
                    }
                    if ((pressedKeys & 0x20000) != 0) {
                        serialBuffer.setCharAt(serialPos++, '0');
                        serialInput = serialBuffer.toString();
                        return;
                    }
                }
                break;

            // Sound on/off question
            case 27: {
                graphics.setColor(0);
                graphics.fillRect(0, 0, 176, 220);
                graphics.setColor(palette[5]);
                graphics.fillRect(0, 88, 176, 44);
                graphics.setColor(palette[1]);
                graphics.fillRect(0, 90, 176, 40);
                drawTextPlain(texts[6], 0, 88, 95, palette[10], 17);
                drawTextPlain(texts[7], 0, 65, 127,
                        palette[sfxOn ? 10 : 5], 33);
                drawTextPlain(texts[8], 0, 113, 127,
                        palette[sfxOn ? 5 : 10], 33);
                drawTextPlain(texts[9], 0, 1, 220, palette[10], 36);
                if ((pressedKeys & 0x280c) != 0) {
                    sfxOn = !sfxOn;
                }
                if ((pressedKeys & 0x201010) != 0) {
                    musicOn = sfxOn;
                    stateFrames = 0;
                    gameState = 10;
                    return;
                }
                break;
            }

            // Language selection
            case 28: {
                graphics.setColor(0);
                graphics.fillRect(0, 0, 176, 220);
                graphics.setColor(palette[5]);
                graphics.fillRect(0, 70, 176, 80);
                graphics.setColor(palette[1]);
                graphics.fillRect(0, 72, 176, 76);
                drawTextLabel(selectPrompts[languageIndex], 0, 88, 43,
                        palette[10], 33);
                for (int idx = 0; idx < localeCodes.length; idx++) {
                    drawTextLabel(languageNames[idx], 0, 88, 85 + idx * 10,
                            idx == languageIndex ? palette[10] :
                            palette[5], 17);
                }
                drawTextLabel(selectLabels[languageIndex], 0, 1, 220,
                        palette[10], 36);
                if ((pressedKeys & 0x201) != 0) {
                    languageIndex--;
                    if (languageIndex < 0) {
                        languageIndex = localeCodes.length - 1;
                    }
                }
                if ((pressedKeys & 0x8002) != 0) {
                    languageIndex++;
                    if (languageIndex == localeCodes.length) {
                        languageIndex = 0;
                    }
                }
                if ((pressedKeys & 0x201010) != 0) {
                    gameState = 0;
                    stateFrames = 0;
                    return;
                }
                break;
            }

            case 29:
                drawDemoNotice();
                if ((pressedKeys & 0x400000) != 0) {
                    gameState = -1;
                }
                if ((pressedKeys & 0x200000) != 0) {
                    stateFrames = 0;
                    stageIndex = 0;
                    subState = 0;
                    logoImage = null;
                    System.gc();
                    gameState = 15;
                    return;
                }
                break;

            case 30:
                upsellVariant = 1;
            case 31:
                drawFullVersionOffer(upsellVariant == 0);
                if ((pressedKeys & 0x400000) != 0) {
                    gameState = -1;
                }
                if ((pressedKeys & 0x200000) != 0) {
                    openPortalUrl();
                    gameState = -1;
                }
                break;

            default:
                break;
        }
    }

    public static final void drawHud() {
        if (!playerInputEnabled) {
            return;
        }
        if (playerSprite.health != hudCache[0]) {
            hudCache[0] = playerSprite.health;
            hudDirty = true;
        }
        if ((playerSprite.flags & 8) != hudCache[1] * 8) {
            hudCache[1] = (playerSprite.flags & 8) != 0 ? 1 : 0;
            hudDirty = true;
        }
        if (heatTarget != hudCache[3]) {
            if (heatTarget < 0) {
                heatTarget = 0;
            }
            hudCache[3] = heatTarget;
            hudDirty = true;
        }
        if ((overheated && hudCache[5] == 0) || (!overheated && hudCache[5] != 0)) {
            hudCache[5] = overheated ? 1 : 0;
            hudDirty = true;
        }
        if (playerSprite.stats[5] != hudCache[2]) {
            hudCache[2] = playerSprite.stats[5];
            scoreDirty = true;
        }
        if ((hudCache[6] == 0 && eventDelay != 0) || (hudCache[6] != 0 && eventDelay == 0)) {
            hudCache[6] = eventDelay == 0 ? 0 : 1;
            scoreDirty = true;
        }
        if ((hudCache[6] == 0 && gameState == 17) || (hudCache[6] == 2 && gameState != 17)) {
            hudCache[6] = gameState == 17 ? 2 : 0;
            scoreDirty = true;
        }
        if (statValues[0] != hudCache[7]) {
            hudCache[7] = statValues[0];
            scoreDirty = true;
        }
        if (hudDirty) {
            hudBuffer.color = -16777216;
            hudBuffer.clear();
            hudPainter.setOffset(0, 0);
            hudPainter.sheet.applyPalette(0);
            hudPainter.setFrame(0);
            hudBuffer.color = hudPainter.sheet.colors[2];
            int[] box = hudPainter.getBounds();
            hudBuffer.fillRect(box[0], box[1], (box[2] - box[0]) *
                    hudCache[0] / 60, box[3] - box[1]);
            hudPainter.drawTo(hudBuffer, 0, 0);
            hudPainter.setFrame((playerSprite.flags & 8) == 0 ? 2 : 3);
            hudPainter.drawTo(hudBuffer, -45056, 0);
            if (hudCache[5] == 0) {
                hudPainter.setFrame(4);
                hudPainter.setOffset(22528, 0);
                int[] heatBox = hudPainter.getBounds();
                int heat = hudCache[3] + hudCache[4];
                hudBuffer.color = blendColor(palette[10], -33024, 100 * heat / 1000);
                hudBuffer.fillRect(heatBox[0], heatBox[1], (heatBox[2] - heatBox[0]) *
                        heat / 1000, heatBox[3] - heatBox[1]);
                hudPainter.drawTo(hudBuffer, 0, 0);
                hudPainter.setOffset(0, 0);
            }
            hudDirty = false;
        }
        if (scoreDirty) {
            scoreBuffer.color = -16777216;
            scoreBuffer.clear();
            hudPainter.setOffset(0, 0);
            hudPainter.sheet.applyPalette(0);
            if (hudCache[6] == 0) {
                hudPainter.setFrame(5);
                hudPainter.drawTo(scoreBuffer, 0, -scoreBuffer.height << 8);
                drawTextString(scoreBuffer, "" + playerSprite.stats[6], 2,
                        SpriteSheet.frameWidth,
                        SpriteSheet.frameHeight + 1, palette[10], 36);
                hudPainter.setFrame(6);
                for (int idx = 0; idx < hudCache[2]; idx++) {
                    hudPainter.drawTo(scoreBuffer, -(idx * 3) << 8, -scoreBuffer.height << 8);
                }
                hudPainter.setFrame(7);
                for (int idx = hudCache[2]; idx < 7; idx++) {
                    hudPainter.drawTo(scoreBuffer, -(idx * 3) << 8, -scoreBuffer.height << 8);
                }
            }
            textColor = 0;
            drawTextString(scoreBuffer, "" + (hudCache[7] / 60 < 10 ? "0" + hudCache[7] / 60 : "" + hudCache[7] / 60) + ":",
                    0, 89, 1, palette[10], 24);
            drawTextString(scoreBuffer, ":" + (hudCache[7] % 60 < 10 ? "0" + hudCache[7] % 60 : "" + hudCache[7] % 60),
                    0, 88, 1, palette[10], 20);
            if (gameState != 16 && gameState != 23) {
                if (hudCache[6] == 0) {
                    hudPainter.setFrame(8);
                    hudPainter.drawTo(scoreBuffer, -45056, -scoreBuffer.height << 8);
                }
            } else {
                hudPainter.setFrame(13);
                hudPainter.drawTo(scoreBuffer, -45056, -scoreBuffer.height << 8);
            }
            scoreDirty = false;
        }
        graphics.setClip(0, 0, 176, 220);
        hudBuffer.drawTo(graphics, 0, 0, 20);
        scoreBuffer.drawTo(graphics, 0, 220, 36);
        if (overheated) {
            hudPainter.sheet.applyPalette(0);
            hudPainter.sheet.applyPalette(1 + (stateFrames & 1));
            SpriteSheet.target = graphics;
            hudPainter.setFrame(4);
            hudPainter.setOffset(22528, 0);
            int[] box = hudPainter.getBounds();
            graphics.setColor(-65536);
            graphics.fillRect(box[0], box[1], (box[2] - box[0]) *
                    heatGauge / 1000, box[3] - box[1]);
            hudPainter.draw(0, 0);
        } else if (heatGauge > heatTarget) {
            SpriteSheet.target = graphics;
            hudPainter.sheet.applyPalette(0);
            hudPainter.setFrame(4);
            hudPainter.setOffset(22528, 0);
            int[] box = hudPainter.getBounds();
            graphics.setColor(-65536);
            graphics.fillRect(box[0] + (box[2] - box[0]) * heatTarget / 1000,
                    box[1], (box[2] - box[0]) * (heatGauge - heatTarget) /
                    1000, box[3] - box[1]);
            hudPainter.draw(0, 0);
        }
        if (playerSprite.stats[7] < 120) {
            SpriteSheet.target = graphics;
            hudPainter.sheet.applyPalette(3);
            hudPainter.setFrame(1);
            hudPainter.setOffset(0, 0);
            int[] box = hudPainter.getBounds();
            if (playerSprite.stats[7] > 0) {
                int clipW = (box[2] - box[0]) * (playerSprite.stats[7] + 1) / 120;
                graphics.setClip(box[0], box[1], clipW,
                        box[3] - box[1]);
                hudPainter.draw(0, 0);
                graphics.setClip(0, 0, 176, 220);
            }
        }
        if (eventDelay != 0) {
            SpriteSheet.target = graphics;
            hudPainter.sheet.applyPalette(0);
            hudPainter.setFrame((eventDelay >> 3 & 1) == 0 ? 9 : 10);
            hudPainter.setOffset(0, 56320);
            hudPainter.draw(0, 0);
        }
        if (hudCache[6] == 2) {
            SpriteSheet.target = graphics;
            hudPainter.sheet.applyPalette(0);
            hudPainter.setFrame(11);
            hudPainter.setOffset(0, 56320);
            hudPainter.draw(0, 0);
            hudPainter.setFrame(12);
            hudPainter.setOffset(45056, 56320);
            hudPainter.draw(0, 0);
        }
    }

    public final boolean drawTransition(int frame) {
        SpriteSheet logoSheet = spriteSheets[7];
        if (frame == 1) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, 176, 220);
            logoSheet.selectFrame(0);
            cameraX = SpriteSheet.frameWidth;
            cameraY = SpriteSheet.frameHeight;
            SpriteSheet.target = graphics;
            playMusic(4, 1, 100);
        }
        if (frame < 60) {
            graphics.setClip(0, 0, 176, 220);
            graphics.clipRect(176 - cameraX >> 1, 220 - cameraY >> 1,
                    cameraX, cameraY);
            int row;
            for (row = 0; row < 15; row++) {
                graphics.setColor(blendColor(0xFF00FF00, 0xFF000000, 100 * row / 15));
                int y = (220 - cameraY >> 1) + cameraY - frame + row;
                graphics.drawLine(0, y, 176, y);
            }
            graphics.setColor(-16777216);
            int y = (220 - cameraY >> 1) + cameraY - frame + row;
            graphics.drawLine(0, y, 176, y);
        }
        if (frame >= 60 && frame < 105) {
            graphics.setClip(0, 0, 176, 220);
            graphics.clipRect(176 - cameraX >> 1, 220 - cameraY >> 1,
                    cameraX, cameraY);
            int row;
            for (row = 0; row < 15; row++) {
                graphics.setColor(blendColor(0xFF00FF00, 0xFF000000, 100 * row / 15));
                int y = (220 - cameraY >> 1) + (frame - 60) - row;
                graphics.drawLine(0, y, 176, y);
            }
            graphics.setColor(-16777216);
            int y = (220 - cameraY >> 1) + (frame - 60) - row;
            graphics.drawLine(0, y, 176, y);
        }
        if (frame >= 60 && frame < 75) {
            logoSheet.frameCache[0] = null;
            logoSheet.colors = null;
            logoSheet.palettes[0][1] =
                    blendColor(0xFF000000, 0xFF00FF00, 60 * (frame - 60) / 15 * (3 + (frame & 1)) / 4);
            logoSheet.applyPalette(0);
        }
        if (frame >= 75 && frame < 95) {
            logoSheet.frameCache[0] = null;
            logoSheet.colors = null;
            logoSheet.palettes[0][1] =
                    blendColor(0xFF000000, 0xFF00FF00, 50 + 10 * (frame & 1));
            logoSheet.applyPalette(0);
        }
        if (frame >= 95 && frame < 105) {
            logoSheet.frameCache[0] = null;
            logoSheet.colors = null;
            logoSheet.palettes[0][1] =
                    blendColor(0xFF000000, 0xFF00FF00, 60 * (105 - frame) / 10 * (3 + (frame & 1)) / 4);
            logoSheet.applyPalette(0);
        }
        logoSheet.drawFrame(0, 176 - cameraX >> 1, 220 - cameraY >> 1, 0);
        if ((frame > 30 && pressedKeys != 0) || frame > 105) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, 176, 220);
            spriteSheets[7] = null;
            return true;
        } else {
            return false;
        }
    }

    public final boolean drawMenuText(int frame) {
        fontMetrics[0][1] = 10;
        switch (frame) {
            case -1:
                loadTexts(6);
                graphics.setColor(0);
                graphics.setClip(0, 0, 176, 220);
                graphics.clipRect(0, 0, 176, 220);
                graphics.fillRect(0, 0, 176, 220);
                spriteSheets[8].drawFrame(0, 0, 3, 0);
                spriteSheets[10].applyPalette(0);
                graphics.setColor(palette[5]);
                drawTextPlain(texts[32], 0, 88, 91, palette[5], 17);
                stateFrames = 0;
                System.gc();
                break;

            case 0:
                saveLoadProgress(true);
                menuItems = mainMenuItems;
                popupBuffer = null;
                menuCursor = 0;
                menuDepth = 0;
                graphics.setClip(0, 0, 176, 220);
                loadTexts(6);
                for (int idx = 2; idx >= 0; idx--) {
                    activeSprites[idx] = null;
                }
                spriteSheets[8].selectFrame(0);
                if (musicPlayers == null || musicPlayers[4] == null) {
                    playMusic(4, 1, 100);
                }
                System.gc();
                return true;

            case 10: {
                graphics.setClip(0, 0, 176, 220);
                graphics.clipRect(0, 0, 176, 220);
                graphics.setColor(0);
                graphics.fillRect(0, 0, 176, 220);
                graphics.setColor(0);
                spriteSheets[8].drawFrame(0, 25, 3, 0);
                int phase;
                int shade = (phase = stateFrames % 10) * (9 - phase) * 9 / 20;
                drawTextPlain(texts[3], 0, 88, 60, palette[shade], 1);
                graphics.setClip(0, 0, 176, 220);
                graphics.clipRect(0, 0, 176, 220);
                if (popupBuffer == null) {
                    popupBuffer = new Bitmap(176, 91, -16777216);
                    int lineStep = fontMetrics[0][1] + 2;
                    for (int line = 0; line < 3; line++) {
                        byte entry = menuItems[(menuCursor + line + menuItems.length - 1) %
                                menuItems.length];
                        int lineY = lineStep * line + 3;
                        if (entry == 19) {
                            drawTextString(popupBuffer,
                                    "< " + new String(texts[entry]) +
                                            (stageIndex + 1 < 10 ?
                                                    "0" + (stageIndex + 1) :
                                                    "" + (stageIndex + 1)) +
                                            " >",
                                    0, 88, lineY,
                                    line == 1 ? palette[10] : palette[6], 1);
                        } else if (entry == 26) {
                            drawTextString(popupBuffer,
                                    new String(texts[entry]) +
                                            new String(sfxOn ? texts[29] : texts[30]),
                                    0, 88, lineY,
                                    line == 1 ? palette[10] : palette[6], 1);
                        } else if (entry == 27) {
                            drawTextString(popupBuffer,
                                    new String(texts[entry]) +
                                            new String(musicOn ? texts[29] : texts[30]),
                                    0, 88, lineY,
                                    line == 1 ? palette[10] : palette[6], 1);
                        } else if (entry == 28) {
                            drawTextString(popupBuffer,
                                    new String(texts[entry]) +
                                            new String(vibrationOn ? texts[29] : texts[30]),
                                    0, 88, lineY,
                                    line == 1 ? palette[10] : palette[6], 1);
                        } else if (entry == 14) {
                            drawTextString(popupBuffer,
                                    new String(texts[entry]) + new String(texts[31]),
                                    0, 88, lineY,
                                    line == 1 ? palette[10] : palette[6], 1);
                        } else {
                            drawTextBytes(popupBuffer, texts[entry], 0, 88, lineY,
                                    line == 1 ? palette[10] : palette[6], 1);
                        }
                    }
                    drawTextBytes(popupBuffer, texts[2], 0, 88, 91, palette[6], 33);
                }
                popupBuffer.drawTo(graphics, 88, 106, 17);
                drawTextPlain(texts[35], 0, 1, 212, palette[shade], 20);
                break;
            }

            default:
                break;
        }
        return false;
    }

    public final boolean drawPauseMenu(int frame) {
        // The pause popup is 11 lines high; radius is half of it around y 112.
        short step = fontMetrics[0][1];
        int radius = 11 * fontMetrics[0][1] / 2;
        try {
            switch (frame) {
                case 0:
                    hudDirty = true;
                    scoreDirty = true;
                    paintFrame(graphics);
                    playSoundEffect(1, 100, 0);
                    loadTexts(7);
                    savedPopupBuffer = popupBuffer;
                    drawTextLayout(texts[progress[1] == 0 ? 6 : 7], 0,
                            palette[5], 0);
                    runEvent(1003, null);
                    menuCursor = 0;
                    stateFrames = 0;
                    return true;

                case 1:
                    if (stateFrames > 5) {
                        return true;
                    }
                    graphics.setClip(0, 0, 176, 220);
                    graphics.clipRect(0, 112 - radius, 176, (radius << 1) + 1);
                    graphics.setColor(blendColor(palette[5], palette[1],
                            100 * stateFrames / 5));
                    graphics.fillRect(0, 112 - radius * stateFrames / 5, 176,
                            radius * stateFrames / 5 << 1);
                    graphics.setColor(palette[10]);
                    graphics.drawRect(-1, 112 - radius * stateFrames / 5, 177,
                            radius * stateFrames / 5 << 1);
                    return false;

                case 2:
                    graphics.setClip(0, 0, 176, 220);
                    graphics.clipRect(0, 112 - radius, 176, (radius << 1) + 1);
                    graphics.setColor(palette[1]);
                    graphics.fillRect(0, 112 - radius, 176, radius << 1);
                    graphics.setColor(palette[10]);
                    graphics.drawRect(-1, 112 - radius, 177, radius << 1);
                    popupBuffer.drawTo(graphics, 88, 112, 3);
                    graphics.setColor(palette[1]);
                    graphics.fillRect(0, 112 - (popupBuffer.height >> 1) + menuCursor * step,
                            176, 8);
                    switch (menuCursor) {
                        case 2:
                            drawTextLabel(new String(texts[8 + menuCursor]) +
                                    new String(sfxOn ? texts[17] : texts[18]),
                                    0,
                                    88 - (popupBuffer.width >> 1),
                                    112 - (popupBuffer.height >> 1) +
                                            menuCursor * fontMetrics[0][1],
                                    palette[10], 0);
                            return false;

                        case 3:
                            drawTextLabel(new String(texts[8 + menuCursor]) +
                                    new String(musicOn ? texts[17] : texts[18]),
                                    0,
                                    88 - (popupBuffer.width >> 1),
                                    112 - (popupBuffer.height >> 1) +
                                            menuCursor * fontMetrics[0][1],
                                    palette[10], 0);
                            return false;

                        case 4:
                            drawTextLabel(new String(texts[8 + menuCursor]) +
                                    new String(vibrationOn ? texts[17] : texts[18]),
                                    0,
                                    88 - (popupBuffer.width >> 1),
                                    112 - (popupBuffer.height >> 1) +
                                            menuCursor * fontMetrics[0][1],
                                    palette[10], 0);
                            return false;

                        case 5:
                            drawTextLabel(new String(texts[8 + menuCursor]) +
                                    new String(texts[19]),
                                    0,
                                    88 - (popupBuffer.width >> 1),
                                    112 - (popupBuffer.height >> 1) +
                                            menuCursor * fontMetrics[0][1],
                                    palette[10], 0);
                            return false;

                        default: {
                            int textIndex = menuCursor;
                            if (menuCursor == 1 && progress[1] != 0) {
                                textIndex = 8;
                            }
                            drawTextPlain(texts[8 + textIndex], 0,
                                    88 - (popupBuffer.width >> 1),
                                    112 - (popupBuffer.height >> 1) +
                                            menuCursor * fontMetrics[0][1],
                                    palette[10], 0);
                            return false;
                        }
                    }

                case 4:
                    popupBuffer = savedPopupBuffer;
                    runEvent(1003, null);
                    break;

                default:
                    return true;
            }
            return true;
        } catch (Exception exception) {
            return false;
        }
    }

    public final boolean drawGameOver(int frame) {
        if (frame == 1) {
            loadTexts(7);
        }
        graphics.setClip(0, 0, 176, 220);
        graphics.clipRect(0, 0, 176, 220);
        graphics.setColor(0);
        int band = 110 * frame / 5;
        graphics.fillRect(0, 0, 176, band);
        graphics.fillRect(0, 220 - band, 176, 220);
        graphics.setColor(-65536);
        graphics.drawLine(0, band, 176, band);
        graphics.drawLine(0, 220 - band, 176, 220 - band);
        if (frame < 5) {
            return false;
        }
        graphics.setClip(0, 0, 176, 220);
        graphics.clipRect(0, 0, 176, 220);
        graphics.setColor(0);
        graphics.fillRect(0, 0, 176, 220);
        graphics.setColor(-65536 + 257 * (255 * (frame - 5) / 10));
        int span = 88 * (frame - 5) / 10;
        graphics.drawLine(span, 110, 176 - span, 110);
        if (frame < 15) {
            return false;
        }
        graphics.setClip(0, 0, 176, 220);
        graphics.clipRect(0, 0, 176, 220);
        graphics.setColor(0);
        graphics.fillRect(0, 0, 176, 220);
        graphics.setColor(-1 - 65793 * (255 * (frame - 15) / 10));
        graphics.fillRect(87, 109, 3, 3);
        if (frame < 25) {
            return false;
        }
        graphics.setColor(0);
        graphics.fillRect(0, 0, 176, 220);
        spriteSheets[10].applyPalette(1);
        graphics.setColor(-12648448);
        graphics.fillRect(0, 0, 176, 55);
        graphics.fillRect(0, 165, 176, 55);
        graphics.setColor(-65536);
        graphics.drawLine(0, 55, 176, 55);
        graphics.drawLine(0, 165, 176, 165);
        drawTextPlain(texts[4], 1, 88, 108, textColor, 33);
        if (frame < 30) {
            return false;
        }
        drawTextPlain(texts[5], 1, 88, 112, textColor, 17);
        if (frame > 55) {
            return true;
        } else {
            return false;
        }
    }

    public final boolean drawResultScreen(int frame) {
        if (frame == 1) {
            playMusic(5, 1, 100);
            loadTexts(8);
            bonusApplied = false;
            bonusIndex = 0;
            bonusValues = new int[9];
            statValues[6] = heatTarget;
            statValues[7] = playerSprite.health;
        }
        if (pressedKeys != 0 && frame >= 30) {
            if (bonusApplied || bonusRow >= 8) {
                if (progress[1] == 0 && (bestScores[stageIndex] < bonusTotal ||
                        bestScores[stageIndex] == 65535)) {
                    bestScores[stageIndex] = bonusTotal;
                }
                saveLoadProgress(true);
                return true;
            }
            // Skip the count-up and compute every row at once.
            bonusApplied = true;
            bonusRow = 8;
            int idx = 0;
            bonusTotal = 0;
            for (; idx < 8; idx++) {
                if (idx == 6) {
                    bonusValues[idx] = statWeights[idx] * (1000 - statValues[idx]) / 1000;
                } else if (idx == 0) {
                    bonusValues[idx] = 1000 - statValues[idx];
                } else if (idx == 7) {
                    bonusValues[idx] = statValues[idx] * 100 / 60 * 50 / 100;
                    if (statValues[5] == 0 && statValues[7] == 60) {
                        bonusValues[idx] *= 2;
                    }
                } else {
                    bonusValues[idx] = statValues[idx] * statWeights[idx];
                }
                bonusTotal += bonusValues[idx];
            }
            if (bonusTotal < 0) {
                bonusTotal = 0;
            }
        }
        graphics.setClip(0, 0, 176, 220);
        graphics.clipRect(0, 0, 176, 220);
        if (frame < 5) {
            graphics.setColor(0);
            int band = 110 * frame / 5;
            graphics.fillRect(0, 0, 176, band);
            graphics.fillRect(0, 220 - band, 176, 220);
            graphics.setColor(palette[10]);
            graphics.drawLine(0, band, 176, band);
            graphics.drawLine(0, 220 - band, 176, 220 - band);
        } else {
            graphics.setColor(0);
            graphics.fillRect(0, 0, 176, 220);
        }
        if (frame >= 5 && frame < 15) {
            graphics.setColor(palette[10]);
            int x1 = -88 + 176 * (frame - 5) / 10;
            int y1 = 110 - 220 * (frame - 5) / 10;
            int x2 = 264 - 176 * (frame - 5) / 10;
            int y2 = 110 + 220 * (frame - 5) / 10;
            graphics.drawLine(x1, y1, x2, y2);
            bonusRow = 0;
            bonusCounter = 0;
        }
        if (frame >= 15) {
            graphics.setColor(palette[2]);
            graphics.fillRect(0, 20, 176, 220);
        }
        if (frame >= 15) {
            graphics.setColor(palette[5]);
            graphics.drawRect(SlotLayout.titleX, SlotLayout.titleY[languageIndex],
                    frame < 20 ?
                            SlotLayout.titleWidth[languageIndex] * (frame - 15) / 5 :
                            SlotLayout.titleWidth[languageIndex],
                    frame < 20 ?
                            14 * (frame - 15) / 5 :
                            14);
        }
        if (frame >= 20) {
            graphics.setColor(0);
            graphics.fillRect(0, SlotLayout.tableY[languageIndex],
                    frame < 25 ?
                            175 * (frame - 20) / 5 :
                            175,
                    frame < 25 ?
                            SlotLayout.tableHeight[languageIndex] * (frame - 20) / 5 :
                            SlotLayout.tableHeight[languageIndex]);
            graphics.setColor(palette[5]);
            graphics.drawRect(0, SlotLayout.tableY[languageIndex],
                    frame < 25 ?
                            175 * (frame - 20) / 5 :
                            175,
                    frame < 25 ?
                            SlotLayout.tableHeight[languageIndex] * (frame - 20) / 5 :
                            SlotLayout.tableHeight[languageIndex]);
            graphics.drawLine(0, 19, 176, 19);
        }
        if (frame >= 25) {
            graphics.setColor(0);
            graphics.fillRect(137, 192, frame < 30 ?
                    38 * (frame - 25) / 5 :
                    38,
                    frame < 30 ?
                            14 * (frame - 25) / 5 :
                            14);
            graphics.setColor(palette[5]);
            graphics.drawRect(137, 192, frame < 30 ?
                    38 * (frame - 25) / 5 :
                    38,
                    frame < 30 ?
                            14 * (frame - 25) / 5 :
                            14);
            graphics.drawLine(SlotLayout.divider1X[languageIndex], SlotLayout.tableY[languageIndex],
                    SlotLayout.divider1X[languageIndex],
                    SlotLayout.tableY[languageIndex] + SlotLayout.tableHeight[languageIndex]);
            graphics.drawLine(SlotLayout.divider2X[languageIndex], SlotLayout.tableY[languageIndex],
                    SlotLayout.divider2X[languageIndex],
                    SlotLayout.tableY[languageIndex] + SlotLayout.tableHeight[languageIndex]);
        }
        if (frame >= 30) {
            graphics.setColor(palette[5]);
            drawTextPlain(texts[0], 0,
                    SlotLayout.titleX + 1 + (SlotLayout.titleWidth[languageIndex] >> 1),
                    SlotLayout.titleY[languageIndex] + 3 + 7, palette[8], 3);
            drawTextPlain(texts[11], 0, 88, 151,
                    palette[10 - ((stateFrames & 1) << 1)], 17);
            if (bonusIndex != 0) {
                playSound(1, 1, 50, bonusIndex);
                bonusIndex = 0;
            }
            for (int idx = 0; idx < 8; idx++) {
                fontMetrics[0][1] = 6;
                drawTextPlain(texts[statIndexes[idx]], 0, 2, rowY[idx], palette[8],
                        0);
                fontMetrics[0][1] = 12;
                if (idx >= 1 && idx < 6) {
                    drawTextLabel("" + statWeights[idx], 0, SlotLayout.valueX[languageIndex],
                            rowY[idx], palette[8], 8);
                    drawTextPlain(texts[10], 0,
                            SlotLayout.divider2X[languageIndex] - 28,
                            rowY[idx], palette[8], 0);
                }
                if (idx == 0) {
                    drawTextLabel((statValues[idx] % 60) > 9 ?
                            ("" + (statValues[idx] / 60) + ":" +
                                    (statValues[idx] % 60)) :
                            ("" + (statValues[idx] / 60) + ":0" +
                                    (statValues[idx] % 60)), 0,
                            SlotLayout.valueX[languageIndex], rowY[idx],
                            palette[8], 8);
                } else if (idx == 6 && idx <= bonusRow) {
                    drawTextLabel("" + ((1000 - statValues[6]) * 100 / 1000) + "%", 0,
                            SlotLayout.valueX[languageIndex], rowY[idx], palette[8], 8);
                } else if (idx == 7 && idx <= bonusRow) {
                    drawTextLabel("" + (statValues[idx] * 100 / 60) + "%", 0,
                            SlotLayout.valueX[languageIndex], rowY[idx], palette[8], 8);
                } else if (idx == bonusRow) {
                    drawTextLabel("" + bonusCounter, 0, SlotLayout.countX[languageIndex],
                            rowY[idx],
                            statValues[idx] > 0 ?
                                    blendColor(palette[8], -65536,
                                            100 * bonusCounter / statValues[idx]) :
                                    palette[8], 8);
                } else if (idx < bonusRow) {
                    drawTextLabel("" + statValues[idx], 0, SlotLayout.countX[languageIndex],
                            rowY[idx],
                            statValues[idx] > 0 ? -65536 : palette[8], 8);
                }
                if (idx < bonusRow) {
                    drawTextLabel("" + bonusValues[idx], 0, SlotLayout.pointsX[languageIndex],
                            rowY[idx],
                            bonusValues[idx] < 0 ? -65536 : palette[8], 8);
                }
            }
            if (bonusRow < 8) {
                if (bonusRow == 0 || bonusRow >= 7 || bonusCounter >=
                        statValues[bonusRow]) {
                    if (bonusRow == 6) {
                        bonusValues[bonusRow] = statWeights[bonusRow] * (1000 - statValues[bonusRow]) / 1000;
                    } else if (bonusRow == 0) {
                        bonusValues[bonusRow] = 1000 - statValues[bonusRow];
                    } else if (bonusRow == 7) {
                        bonusValues[bonusRow] = statValues[bonusRow] * 100 / 60 * 50 / 100;
                        if (statValues[5] == 0 && statValues[7] == 60) {
                            bonusValues[bonusRow] *= 2;
                        }
                    } else {
                        bonusValues[bonusRow] = statValues[bonusRow] * statWeights[bonusRow];
                    }
                    bonusIndex = ++bonusRow;
                    bonusCounter = bonusRow == 6 ? statValues[bonusRow] : 0;
                    if (bonusRow == 8) {
                        int idx = 0;
                        bonusTotal = 0;
                        for (; idx < 8; idx++) {
                            bonusTotal += bonusValues[idx];
                        }
                        if (bonusTotal < 0) {
                            bonusTotal = 0;
                        }
                    }
                } else {
                    bonusCounter++;
                }
            } else if (bonusRow == 8) {
                drawTextPlain(texts[9], 0, SlotLayout.totalLabelX[languageIndex], 202,
                        palette[8], 10);
                drawTextLabel("" + bonusTotal, 0, 171, 202,
                        palette[10 - ((stateFrames & 1) << 1)], 10);
            }
        }
        if (frame >= 15 && frame < 30) {
            graphics.setColor(0);
            int gap = 88 * (frame - 15) / 15;
            graphics.fillRect(0, 0, 88 - gap, 220);
            graphics.fillRect(88 + gap, 0, 176, 220);
            graphics.setColor(palette[10]);
            graphics.drawLine(88 - gap, 0, 88 - gap, 220);
            graphics.drawLine(88 + gap, 0, 88 + gap, 220);
        }
        return false;
    }

    public final boolean drawRecords(int frame) {
        if (frame == 1) {
            SpriteSheet.target = graphics;
            graphics.setColor(-16777216);
            graphics.fillRect(0, 0, 176, 220);
        }
        if (pressedKeys != 0) {
            return true;
        }
        frame--;
        if ((frame & 7) == 0 && frame >> 3 < bestScores.length) {
            int stage;
            if ((stage = frame >> 3) < bestScores.length - 1 &&
                    bestScores[stage] != 65535) {
                playSound(1, 1, 50, 1);
                drawTextLabel("" + new String(texts[19]) +
                        (stage + 1 < 10 ?
                                "0" + (stage + 1) :
                                "" + (stage + 1)),
                        0, 10,
                        110 + (stage - bestScores.length / 2 - 1) * fontMetrics[0][1],
                        palette[6], 36);
                drawTextLabel("" + bestScores[stage], 0, 166,
                        110 + (stage - bestScores.length / 2 - 1) * fontMetrics[0][1],
                        palette[10], 40);
            } else if (bestScores[bestScores.length - 1] == 0) {
                spriteSheets[10].applyPalette(1);
                drawTextPlain(texts[33], 1, 88, 110, textColor, 3);
                stateFrames = bestScores.length << 4;
            } else {
                playSound(7, 1, 100, 1);
                spriteSheets[10].applyPalette(0);
                drawTextLabel(new String(texts[25]) + bestScores[bestScores.length - 1],
                        SlotLayout.totalFont[languageIndex], 88,
                        110 + (stage - bestScores.length / 2 + 1) * fontMetrics[0][1],
                        textColor, 17);
                stateFrames = bestScores.length << 4;
            }
            return false;
        }
        if (frame >> 4 >= bestScores.length) {
            drawTextPlain(texts[34], 0, 88, 220, palette[5], 33);
        }
        return false;
    }

    public final boolean drawCredits(int frame) {
        int frameCount = frame;
        int lineHeight = fontMetrics[0][1] + 3;
        if (frameCount > 15 && (pressedKeys & 0x400010) != 0) {
            return true;
        }
        if (frameCount == 1) {
            pageStart = 0;
            // The bitmap pool is sized to the longest page. pageStart then becomes the frame on
            // which the current page starts.
            for (int idx = 0; idx < creditPages.length >> 1; idx++) {
                if (creditPages[(idx << 1) + 1] > pageStart) {
                    pageStart = creditPages[(idx << 1) + 1];
                }
            }
            creditLines = new Bitmap[pageStart];
            for (int idx = 0; idx < pageStart; idx++) {
                creditLines[idx] = new Bitmap(176, lineHeight, -16777216);
            }
            pageStart = 1;
            creditPage = 0;
            loadTexts(9);
            SpriteSheet.target = graphics;
            graphics.setColor(-16777216);
            graphics.setClip(0, 0, 176, 220);
            graphics.clipRect(0, 0, 176, 220);
            graphics.fillRect(0, 0, 176, 220);
        }
        int totalSlots = creditLines.length;
        if (frameCount == pageStart) {
            byte lineCount = creditPages[(creditPage << 1) + 1];
            for (int idx = 0; idx < lineCount; idx++) {
                creditLines[idx].clear();
                int color = palette[6];
                for (int k = 0; k < highlightIds.length; k++) {
                    if (creditPages[creditPage << 1] + idx == highlightIds[k]) {
                        color = palette[10];
                        break;
                    }
                }
                if (creditPages[creditPage << 1] + idx == 2) {
                    drawTextString(creditLines[idx], new String(texts[creditPages[creditPage << 1] + idx]) +
                            cMIDlet.instance.getAppProperty("MIDlet-Version"),
                            0, 88, 3, color, 1);
                } else {
                    drawTextBytes(creditLines[idx], texts[creditPages[creditPage << 1] + idx],
                            0, 88, 3, color, 1);
                }
            }
        }
        graphics.setColor(-16777216);
        graphics.fillRect(0, 0, 176, 220);
        SpriteSheet.target = graphics;
        drawTextPlain(texts[34], 0, 176, 220, palette[6], 40);
        byte lineCount = creditPages[(creditPage << 1) + 1];
        for (int idx = 0; idx < lineCount; idx++) {
            // Lines slide in, hold, then slide out in alternating directions.
            if (frameCount >= pageStart && frameCount < pageStart + (0 + 5 * totalSlots / 2)) {
                int dx = (pageStart + (0 + 5 * totalSlots / 2) - frameCount) * Util3D.sqrt(176);
                int half = 5 * totalSlots / 2;
                creditLines[idx].drawTo(graphics,
                        88 + dx * dx / half / half * ((idx & 1) == 0 ? -1 : 1),
                        110 + (idx - (lineCount >> 1)) * lineHeight, 17);
            } else if (frameCount >= pageStart + (0 + 5 * totalSlots / 2)
                    && frameCount < pageStart + (0 + 2 * (5 * totalSlots / 2))) {
                creditLines[idx].drawTo(graphics, 88,
                        110 + (idx - (lineCount >> 1)) * lineHeight, 17);
            } else if (frameCount >= pageStart + (0 + 2 * (5 * totalSlots / 2))
                    && frameCount < pageStart + (0 + 3 * (5 * totalSlots / 2))) {
                int dx = (frameCount - (pageStart + (0 + 2 * (5 * totalSlots / 2)))) * Util3D.sqrt(176);
                int half = 5 * totalSlots / 2;
                creditLines[idx].drawTo(graphics,
                        88 - dx * dx / (half * half) * ((idx & 1) == 0 ? -1 : 1),
                        110 + (idx - (lineCount >> 1)) * lineHeight, 17);
            } else if (idx == lineCount - 1 && frameCount >= pageStart + (0 + 3 * (5 * totalSlots / 2))) {
                if (++creditPage >= creditPages.length >> 1) {
                    return true;
                }
                pageStart = frame + 1;
                return false;
            }
            frameCount -= 5;
        }
        return false;
    }

    public final boolean drawTitleScroll(int frame) {
        int startY = (220 - fontMetrics[0][1] * (languageIndex == 5 ? 11 : 16) >> 1) + 1;
        if (frame == 1) {
            loadTexts(10);
            SpriteSheet.target = graphics;
            graphics.setColor(-16777216);
            graphics.fillRect(0, 0, 176, 220);
        }
        if (pressedKeys != 0) {
            if (frame >= (5 + (languageIndex == 5 ? 11 : 16)) * 10) {
                return true;
            }
            stateFrames = (5 + (languageIndex == 5 ? 11 : 16)) * 10 - 1;
        }
        if (frame < (languageIndex == 5 ? 11 : 16) * 10) {
            if (frame % 10 == 0) {
                subState++;
                for (int idx = 0; idx < subState; idx++) {
                    drawTextPlain(texts[idx], 0, 88, startY + idx * fontMetrics[0][1], palette[10], 1);
                }
            } else {
                drawTextPlain(texts[subState], 0, 88, startY + subState * fontMetrics[0][1],
                        blendColor(-16777216, palette[10], 100 * (frame % 10) / 10), 1);
            }
        }
        if (frame == (5 + (languageIndex == 5 ? 11 : 16)) * 10) {
            subState = 0;
            for (int idx = 0; idx < (languageIndex == 5 ? 11 : 16); idx++) {
                drawTextPlain(texts[idx], 0, 88, startY + idx * fontMetrics[0][1], palette[10], 1);
            }
        }
        if (frame > (5 + (languageIndex == 5 ? 11 : 16)) * 10
                && frame < (5 + 2 * (languageIndex == 5 ? 11 : 16)) * 10) {
            if (frame % 10 == 0) {
                graphics.setColor(-16777216);
                graphics.fillRect(0, 0, 176, 220);
                subState++;
                for (int idx = subState; idx < (languageIndex == 5 ? 11 : 16); idx++) {
                    drawTextPlain(texts[idx], 0, 88, startY + idx * fontMetrics[0][1], palette[10], 1);
                }
            } else {
                drawTextPlain(texts[subState], 0, 88, startY + subState * fontMetrics[0][1],
                        blendColor(palette[10], -16777216, 100 * (frame % 10) / 10), 1);
            }
        }
        if (frame > (5 + 2 * (languageIndex == 5 ? 11 : 16)) * 10) {
            return true;
        }
        return false;
    }

    public final boolean drawHelp(int frame) {
        if (frame == 1 || pressedKeys != 0) {
            if (frame == 1) {
                playerSprite = null;
                currentScene = null;
                currentScene = new Scene();
                currentScene.load(-1);
                currentScene.setPosition(-294, -230);
            }
            if ((pressedKeys & 0x2008) != 0 || (pressedKeys & 0x400000) != 0) {
                if (++menuCursor >= 8) {
                    menuCursor = 7;
                } else {
                    stateFrames = 0;
                }
            }
            if ((pressedKeys & 0x804) != 0 || (pressedKeys & 0x200000) != 0) {
                if (--menuCursor < 0) {
                    menuCursor = 0;
                } else {
                    stateFrames = 0;
                }
            }
            if ((pressedKeys & 0x1010) != 0) {
                return true;
            }
            fontMetrics[0][1] = 8;
            drawTextLayout(wrapText(texts[39 + menuCursor], 0, 132, 100), 0, palette[10], 1);
            graphics.setColor(-16777216);
            graphics.setClip(0, 0, 176, 220);
            graphics.clipRect(0, 0, 176, 220);
            graphics.fillRect(0, 0, 176, 220);
            if (menuCursor != 0) {
                drawTextPlain(texts[36], 0, 0, 220, palette[6], 32);
            }
            drawTextPlain(texts[38], 0, 88, SlotLayout.demoLabelY[languageIndex], palette[6], 33);
            if (menuCursor != 7) {
                drawTextPlain(texts[37], 0, 176, 220, palette[6], 40);
            }
            fontMetrics[0][1] = 12;
        }
        graphics.setColor(-16777216);
        graphics.fillRect(0, 0, 176, 200);
        popupBuffer.drawTo(graphics, 88, 3, 17);
        if (frame == 2) {
            int flag = menuCursor != 4 && menuCursor != 5 ? 0 : 1;
            playerSprite = new Sprite(ObjectFactory.getModel(0), 7,
                    new int[]{frame / 2 - 1, 158, 182, 0, previewVariants[menuCursor],
                            frame / 2, flag}, -1);
        }
        renderer3D.bind(graphics);
        currentScene.setPerspective(true);
        Viewport.layout = currentScene.layout;
        Viewport.effect = currentScene.effect;
        Viewport.transform = currentScene.transform;
        Viewport.g3d = renderer3D;
        if (playerSprite != null) {
            playerSprite.update();
            playerSprite.render(currentScene.originX, currentScene.originY, 0);
            if (playerSprite.children != null) {
                playerSprite.children[0].render(currentScene.originX, currentScene.originY, 0);
            }
            playerSprite.postUpdate();
        }
        renderer3D.flush();
        renderer3D.release(graphics);
        return false;
    }

    public final void showStageStart() {
        if (stageIndex >= 3 && stageIndex < 6) {
            playMusic(16 + stageIndex - 3, 1, 100);
        } else if (stageIndex >= 6 && stageIndex < 8) {
            playMusic(16 + stageIndex - 4, 1, 100);
        } else {
            playMusic(3, 1, 100);
        }
        if (progress[3] == 0) {
            progress[2] = stageIndex;
        }
        if (progress[0] < stageIndex) {
            progress[0] = stageIndex;
        }
        loadTexts(6);
        graphics.setColor(0);
        graphics.setClip(0, 0, 176, 220);
        graphics.fillRect(0, 0, 176, 220);
        graphics.setColor(palette[1]);
        graphics.fillRect(0, 0, 176, 55);
        graphics.fillRect(0, 165, 176, 55);
        graphics.setColor(palette[10]);
        graphics.drawLine(0, 55, 176, 55);
        graphics.drawLine(0, 165, 176, 165);
        spriteSheets[10].applyPalette(0);
        drawTextPlain(texts[32], 0, 0, 0, palette[5], 20);
        drawTextLabel(new String(texts[19]) + (stageIndex + 1 < 10 ? "0" + (stageIndex + 1) : "" + (stageIndex + 1)),
                1, 88, 108, textColor, 33);
        drawTextPlain(texts[20 + stageIndex], 0, 90, 110, palette[10], 17);
    }

    public final void loadSprites() {
        if (spriteSheets == null) {
            spriteSheets = new SpriteSheet[12];
        }
        loadDataFile("spr2D");
        seekEntry(0);
        for (int idx = 0; idx < 9; idx++) {
            spriteSheets[idx] = new SpriteSheet();
            spriteSheets[idx].load(dataStream);
        }
        closeStream(dataStream);
        hudPainter = new Painter(spriteSheets[0 + languageIndex]);
    }

    public final void loadFonts() {
        if (spriteSheets == null) {
            spriteSheets = new SpriteSheet[12];
        }
        if (activeSprites == null) {
            activeSprites = new Sprite[64];
        }
        loadDataFile("fonts");
        seekEntry(0);
        for (int idx = 0; idx < 3; idx++) {
            spriteSheets[9 + idx] = new SpriteSheet();
            spriteSheets[9 + idx].load(dataStream);
        }
        closeStream(dataStream);
        System.gc();
    }

    public final void resetStage(boolean keepStats) {
        cameraY = 0;
        cameraX = 0;
        heatGauge = 0;
        eventDelay = 0;
        overheated = false;
        explosionPending = false;
        currentScene = null;
        popupBuffer = null;
        playerInputEnabled = true;
        spriteRegistry = null;
        eventTable = null;
        runEvent(1003, null);
        for (int idx = 0; idx < hudCache.length; idx++) {
            hudCache[idx] = -1;
        }
        if (keepStats) {
            heatTarget = 0;
            checkpointParams = null;
            for (int idx = 0; idx < 9; idx++) {
                savedStats[idx] = 0;
                statValues[idx] = 0;
            }
        } else {
            heatTarget -= heatTarget >> 3;
            for (int idx = 0; idx < 9; idx++) {
                statValues[idx] = savedStats[idx];
            }
        }
        // Frees the action data for this stage so that loadStageStep step 0 reloads it.
        Sprite.actionData[1 + stageIndex] = null;
        Sprite.actionData[16 + stageIndex] = null;
        Sprite.actionData[6 + stageIndex] = null;
        System.gc();
    }

    public final void resetStageKeepScore() {
        cameraY = 0;
        cameraX = 0;
        heatGauge = 0;
        eventDelay = 0;
        overheated = false;
        explosionPending = false;
        popupBuffer = null;
        playerInputEnabled = true;
        spriteRegistry = null;
        eventTable = null;
        heatTarget >>= 1;
        runEvent(1003, null);
        for (int idx = 0; idx < hudCache.length; idx++) {
            hudCache[idx] = -1;
        }
        for (int idx = 0; idx < 9; idx++) {
            if (idx != 5) {
                statValues[idx] = savedStats[idx];
            }
        }
    }

    public final void loadFontTable() {
        glyphMap = new short[3][];
        fontMetrics = new short[3][4];
        loadDataFile("fnt");
        seekEntry(0);
        int idx = 0;
        try {
            for (; idx < 3; idx++) {
                short glyphCount = (short) (dataStream.read() & 0xff | (dataStream.read() & 0xff) << 8);
                glyphMap[idx] = new short[(dataStream.read() & 0xff | (dataStream.read() & 0xff) << 8) + 1];
                for (short metric = 0; metric < 4; metric++) {
                    fontMetrics[idx][metric] = (short) (dataStream.read() & 0xff | (dataStream.read() & 0xff) << 8);
                }
                for (short glyph = 0; glyph < glyphCount; glyph++) {
                    glyphMap[idx][dataStream.read() & 0xff | (dataStream.read() & 0xff) << 8] = glyph;
                }
            }
        } catch (Exception e) {
        }
        closeStream(dataStream);
    }

    public final void loadTexts(int textId) {
        loadDataFile("texts_" + localeCodes[languageIndex]);
        currentTextId = textId;
        seekEntry(textId);
        try {
            short count;
            texts = new byte[count = (short) (dataStream.read() & 0xff | (dataStream.read() & 0xff) << 8)][];
            short[] sizes = new short[count];
            for (int idx = 0; idx < count; idx++) {
                sizes[idx] = (short) (dataStream.read() & 0xff | (dataStream.read() & 0xff) << 8);
            }
            for (int idx = 0; idx < count; idx++) {
                byte[] text = new byte[sizes[idx]];
                dataStream.read(text);
                texts[idx] = text;
            }
        } catch (Exception exception) {
        }
        closeStream(dataStream);
        System.gc();
    }

    public final void loadDialogs(int dialogId) {
        loadDataFile("dialogs");
        seekEntry(dialogId);
        try {
            short count;
            dialogTable = new byte[count = (short) (dataStream.read() & 0xff | (dataStream.read() & 0xff) << 8)][3];
            for (int idx = 0; idx < count; idx++) {
                dialogTable[idx][0] = (byte) dataStream.read();
                dialogTable[idx][1] = (byte) dataStream.read();
                dialogTable[idx][2] = (byte) dataStream.read();
            }
        } catch (Exception exception) {
        }
        closeStream(dataStream);
        System.gc();
    }

    public static final void registerSprite(Sprite sprite, int bank) {
        if (bank > 4) {
            return;
        }
        if (spriteRegistry == null) {
            spriteRegistry = new Sprite[4][];
            for (int idx = 0; idx < 4; idx++) {
                spriteRegistry[idx] = new Sprite[64];
            }
        }
        for (int idx = 0; idx < 64; idx++) {
            if (spriteRegistry[bank][idx] == null) {
                spriteRegistry[bank][idx] = sprite;
                return;
            }
        }
    }

    public static final Sprite findSpriteById(int id) {
        for (int bank = 0; bank < 4; bank++) {
            Sprite[] row = spriteRegistry[bank];
            for (int idx = 0; idx < 64; idx++) {
                if (row[idx] != null && row[idx].id == id) {
                    return row[idx];
                }
            }
        }
        return null;
    }

    public static final Sprite findCollider(Sprite sprite, int mask) {
        int[] box = sprite.getBounds();
        for (int idx = 0; idx < activeCount; idx++) {
            if (activeSprites[idx] != null && (activeSprites[idx].flags & mask) != 0 &&
                    activeSprites[idx] != sprite && activeSprites[idx].intersects(box)) {
                return activeSprites[idx];
            }
        }
        return null;
    }

    public static final void unregisterSprite(Sprite sprite) {
        for (int bank = 0; bank < 4; bank++) {
            for (int idx = 0; idx < 64; idx++) {
                if (spriteRegistry[bank][idx] == sprite) {
                    spriteRegistry[bank][idx] = null;
                    break;
                }
            }
        }
    }

    public final void updateActiveSprites() {
        int[] box = currentScene.getViewBox();
        activeCount = 0;
        for (int bank = 0; bank < 4; bank++) {
            Sprite[] row = spriteRegistry[bank];
            for (int idx = 0; idx < 64; idx++) {
                if (row[idx] != null) {
                    if (row[idx].intersects(box)) {
                        row[idx].flags |= 4;
                    } else {
                        row[idx].flags &= ~4;
                    }
                    if ((row[idx].flags & 0x104) != 0) {
                        activeSprites[activeCount++] = row[idx];
                    }
                }
            }
        }
    }

    public static final void runEvent(int eventId, Sprite sprite) {
        int i = 0;
        if (eventId >= eventThreshold) {
            switch (eventId) {
                case 1000:
                    if (subState == 1000) {
                        return;
                    }
                    subState = 1000;
                    stateFrames = 0;
                    return;

                case 1001:
                case 1010:
                    if (subState == 1001) {
                        return;
                    }
                    stateFrames = 48;
                    playMusic(6, 1, 100);
                    subState = 1001;
                    playerSprite.health = 0;
                    return;

                case 1004:
                    // Falls through on purpose: the heat spike is followed by the same alarm as
                    // 1002.
                    heatGauge += 1000;

                case 1002:
                    raiseAlarm(playerSprite, 3);
                    return;

                case 1009:
                    sprite.trigger();
                    return;

                case 1008:
                    currentScene.effectActive = false;
                    currentScene.setMode(5, 0);
                    return;

                case 1007:
                    currentScene.setMode(4, 800);
                    currentScene.effectActive = true;
                    return;

                case 1011:
                    currentScene.resetCamera();
                    return;

                case 1005:
                    playerSprite.startEffect(60, 0, 0);
                    return;

                case 1006:
                    currentScene.setMode(3, 0);
                    keysUp = 0;
                    keysDown = 0;
                    releasedKeys = 0;
                    pressedKeys = 0;
                    heldKeys = 0;
                    return;

                case 1003:
                    SpriteSheet.target = graphics;
                    releaseMusic();
                    System.gc();
                    return;
            }
            return;
        }
        short[] event = eventTable[eventId];
        if (event == null) {
            return;
        }
        switch (event[0]) {
            case 2:
                if (checkpointParams == null) {
                    checkpointParams = new int[16];
                }
                // checkpointParams has 16 slots, so a checkpoint event must have at most 16
                // values. The current stats are copied as the roll-back point.
                for (int idx = 0; idx < event.length; idx++) {
                    checkpointParams[idx] = event[idx];
                }
                for (int idx = 0; idx < savedStats.length; idx++) {
                    savedStats[idx] = statValues[idx];
                }
                return;

            case 3:
                Sprite found;
                if ((found = findSpriteById(event[1])) != null) {
                    playerSprite = found;
                    return;
                }
                return;

            case 5:
                if ((found = findSpriteById(event[1])) != null) {
                    found.actionFrame = -1;
                    found.setAction(event[2]);
                    return;
                }
                return;

            case 6:
                for (int idx = 0; idx < 2; idx++) {
                    event[1 + (idx << 1)] = (short) (event[1 + (idx << 1)] / 115 * 115);
                    event[2 + (idx << 1)] = (short) (event[2 + (idx << 1)] / 115 * 115);
                }
                return;

            case 0:
                for (i = 0; i < event[1]; i++) {
                    runEvent(event[2 + i], sprite);
                }
                return;

            case 7:
                event[1] = (short) (event[1] / 115 * 115);
                event[2] = (short) (event[2] / 115 * 115);
                cameraX = event[1] << 8;
                cameraY = event[2] << 8;
                return;

            case 1:
                return;

            case 4:
                if (event[1] == 0) {
                    switch (event[2]) {
                        case 0:
                            playerInputEnabled = true;
                            break;
                        case 1:
                            playerInputEnabled = false;
                            break;
                        case 2:
                            playerInputEnabled = !playerInputEnabled;
                            break;
                        default:
                            break;
                    }
                    return;
                }
                for (i = 0; i < 4; i++) {
                    Sprite[] row = spriteRegistry[i];
                    for (int idx = 0; idx < 64; idx++) {
                        if ((found = row[idx]) != null && found.id == event[1]) {
                            if (event[2] == 0) {
                                found.flags &= ~1;
                            }
                            if (event[2] == 1) {
                                found.flags |= 1;
                            }
                            if (event[2] == 2) {
                                found.flags = found.flags & ~1 | (found.flags ^ 1) & 1;
                            }
                            if (event.length > 3) {
                                found.flags |= event[3];
                            }
                        }
                    }
                }
                return;

            case 8:
                int[] data = new int[event.length];
                for (int idx = 0; idx < event.length; idx++) {
                    data[idx] = event[idx];
                }
                new Sprite(ObjectFactory.getModel(3), 2, data, 2);
                return;

            case 10:
                runEvent(1003, null);
                playMusic(event[1], event[2], event[3]);
                keysUp = 0;
                keysDown = 0;
                releasedKeys = 0;
                pressedKeys = 0;
                heldKeys = 0;
                return;

            case 11:
                playSound(event[1], event[2], event[3], 4);
                return;

            case 20:
                if (!vibrationOn) {
                    return;
                }
                popupBuffer = null;
                popupX = event[1] + 25;
                popupY = event[2] + 40;
                popupAlpha = event[6];
                popupFrames = event[7];
                // Expands a 4-bit-per-channel ARGB value to 8 bits per channel.
                int color =
                        ((event[4] & 0xf000) >>> 12) * 285212672 |
                                ((event[4] & 0xf00) >>> 8) * 1114112 |
                                ((event[4] & 0xf0) >>> 4) * 4352 |
                                (event[4] & 0xf) * 17;
                drawTextLayout(wrapText(texts[event[3]], 0, 174, 110), 0, color, event[5]);
                return;

            case 21:
                eventStart = event[1];
                eventLength = event[2];
                eventCursor = eventStart;
                if (event.length > 3 && event[3] != 0) {
                    eventDelay = -1;
                    return;
                }
                eventDelay = 60;
                return;

            case 42:
                Sprite created;
                if (event[4] < 1000) {
                    created = new Sprite(TypeTable.getModel((byte) event[4]), 42,
                            null, event[3]);
                } else {
                    created = new Sprite(ObjectFactory.getModel(event[4] - 1000), 42,
                            null, event[3]);
                }
                created.setPosition((event[1] & 0xffff) * 115 << 2,
                        (event[2] & 0xffff) * 115);
                created.setAction(event[5]);
                created.flags |= event[6];
                return;

            case 44:
                currentScene.scrollTo(event[1], event[2], event[3], event[4]);
                return;

            case 43:
                currentScene.spawnEffect(event[1], event[2], event[3], event[4], event[5]);
                return;

            default:
                break;
        }
    }

    /**
     * type 1 and 2 alert nearby or all enemies and add half or full alarmHeat. type 3 forces
     * an overheat when a flagged sprite exists. They are ignored while overheated, except type 3.
     */
    public static final void raiseAlarm(Sprite sprite, int type) {
        int spriteX = sprite.posX;
        int spriteY = sprite.posY;
        boolean hit = false;
        switch (type) {
            case 1:
                if (overheated) {
                    break;
                }
                if ((sprite.flags & 0x1000) != 0) {
                    hit = true;
                }
                for (int idx = 0; idx < activeCount; idx++) {
                    if (activeSprites[idx] != null && activeSprites[idx].kind == 2 && (activeSprites[idx].flags & 0x10001) == 0) {
                        hit = true;
                        if (activeSprites[idx].getStat(5) < 2) {
                            int dx = spriteX - activeSprites[idx].posX >> 8;
                            int dy = spriteY - activeSprites[idx].posY >> 8;
                            if (Math.abs(dx) <= 690 && Math.abs(dy) <= 230) {
                                activeSprites[idx].path = null;
                                activeSprites[idx].mode = activeSprites[idx].defaultMode;
                                activeSprites[idx].setParam(1, alertTimes[2][stageIndex]);
                            }
                        }
                    }
                }
                if (hit) {
                    heatGauge += alarmHeat[stageIndex] >> 1;
                }
                break;
            case 2:
                if (overheated) {
                    break;
                }
                if ((sprite.flags & 0x2000) != 0) {
                    hit = true;
                }
                for (int idx = 0; idx < activeCount; idx++) {
                    if (activeSprites[idx] != null && activeSprites[idx].kind == 2 && (activeSprites[idx].flags & 0x10001) == 0) {
                        hit = true;
                        if (activeSprites[idx].stats[5] < 2) {
                            activeSprites[idx].path = null;
                            activeSprites[idx].mode = activeSprites[idx].defaultMode;
                            activeSprites[idx].setParam(1, alertTimes[2][stageIndex]);
                        }
                    }
                }
                if (hit) {
                    heatGauge += alarmHeat[stageIndex];
                }
                break;
            case 3:
                if ((sprite.flags & 0x2000) != 0) {
                    hit = true;
                }
                for (int idx = 0; idx < activeCount; idx++) {
                    if (activeSprites[idx] != null && (activeSprites[idx].flags & 0x1000) != 0 &&
                            (activeSprites[idx].flags & 0x10001) == 0) {
                        hit = true;
                        break;
                    }
                }
                if (hit) {
                    explosionPending = true;
                    heatGauge += 2000;
                    overheated = true;
                    break;
                }
                explosionPending = false;
                break;
            default:
                break;
        }
        if (heatGauge > 1000) {
            if (!overheated) {
                statValues[4]++;
            }
            explodeNearby(sprite);
            heatGauge = 1000;
            overheated = true;
            explosionPending = false;
        }
    }

    public static final void explodeNearby(Sprite sprite) {
        if (overheated && sprite != null && sprite.kind == 2 && (sprite.flags & 0x10001) == 0 && sprite.stats[5] != 4 &&
                sprite.stats[5] != -1) {
            sprite.path = null;
            sprite.mode = sprite.defaultMode;
            sprite.setParam(1, alertTimes[4][stageIndex]);
            sprite.setStat(5, 4);
        }
        for (int idx = 0; idx < activeCount; idx++) {
            if (activeSprites[idx] != sprite && activeSprites[idx] != null && activeSprites[idx].kind == 2 &&
                    (activeSprites[idx].flags & 0x10001) == 0 && activeSprites[idx].stats[5] != 3 && activeSprites[idx].stats[5] != 4 &&
                    activeSprites[idx].stats[5] != -1) {
                activeSprites[idx].path = null;
                activeSprites[idx].mode = activeSprites[idx].defaultMode;
                activeSprites[idx].setParam(12, 503);
                activeSprites[idx].setParam(1, alertTimes[3][stageIndex]);
            }
        }
    }

    public static final void calmEnemies() {
        for (int idx = 0; idx < activeCount; idx++) {
            if (activeSprites[idx] != null && activeSprites[idx].kind == 2 &&
                    activeSprites[idx].stats[5] != -1 && (activeSprites[idx].flags & 0x10001) == 0 && (activeSprites[idx].stats[5] == 3 ||
                    activeSprites[idx].stats[5] == 4)) {
                activeSprites[idx].path = null;
                activeSprites[idx].mode = activeSprites[idx].defaultMode;
                activeSprites[idx].setParam(1, 9);
            }
        }
    }

    public static final void loadMusic(int trackId) {
        if (trackId < 0 || trackId > 7) {
            return;
        }
        if (musicPlayers == null) {
            musicPlayers = new Player[7];
        }
        loadDataFile("musics");
        byte[] data = readEntry(trackId, null);
        try {
            ByteArrayInputStream stream = new ByteArrayInputStream(data);
            musicPlayers[trackId] = Manager.createPlayer(stream, "audio/midi");
            musicPlayers[trackId].realize();
        } catch (Exception exception) {
        }
        System.gc();
    }

    private static boolean isLoopTrack(int trackId) {
        if (trackId == 1 || trackId == 2) {
            return true;
        } else {
            return false;
        }
    }

    public final void loadSoundPlayers() {
        if (soundPlayers == null) {
            soundPlayers = new Player[13];
        }
        loadDataFile("sounds");
        seekEntry(0);
        int idx = 0;
        try {
            for (; idx < 13; idx++) {
                byte[] data = new byte[entrySizes[idx]];
                dataStream.read(data);
                ByteArrayInputStream stream = new ByteArrayInputStream(data);
                if (soundIsAmr[idx]) {
                    soundPlayers[idx] = Manager.createPlayer(stream, "audio/amr");
                } else {
                    soundPlayers[idx] = Manager.createPlayer(stream, "audio/midi");
                }
                soundPlayers[idx].realize();
                if (isLoopTrack(idx)) {
                    soundPlayers[idx].prefetch();
                }
            }
        } catch (Exception exception) {
        }
        closeStream(dataStream);
        System.gc();
    }

    public static final void playMusic(int trackId, int loopCount, int volume) {
        if (!musicOn || trackId < 0 || trackId >= 7) {
            return;
        }
        if (musicPlayers == null || musicPlayers[trackId] == null) {
            loadMusic(trackId);
        }
        try {
            for (int idx = 0; idx < 7; idx++) {
                if (musicPlayers[idx] != null) {
                    // Every other music and sound player is stopped and released before the new
                    // track starts.
                    if (musicPlayers[idx].getState() == Player.STARTED) {
                        musicPlayers[idx].stop();
                    }
                    if (musicPlayers[idx].getState() == Player.PREFETCHED) {
                        musicPlayers[idx].deallocate();
                    }
                }
            }
            for (int idx = 0; idx < 13; idx++) {
                if (soundPlayers[idx] != null) {
                    if (soundPlayers[idx].getState() == Player.STARTED) {
                        soundPlayers[idx].stop();
                    }
                    if (soundPlayers[idx].getState() == Player.PREFETCHED && !isLoopTrack(idx)) {
                        soundPlayers[idx].deallocate();
                    }
                }
            }
            musicPlayers[trackId].setLoopCount(loopCount);
            musicPlayers[trackId].start();
        } catch (Exception exception) {
        }
    }

    public static final void playSoundEffect(int loopCount, int volume, int priority) {
        if (musicPlayers != null && musicPlayers[4] != null && musicPlayers[4].getState() == Player.STARTED) {
            return;
        }
        playSound(9, loopCount, volume, priority);
    }

    public static final void playSound(int trackId, int loopCount, int volume, int priority) {
        if (!sfxOn || trackId < 0 || trackId >= 13 || soundPlayers[trackId] == null) {
            return;
        }
        try {
            for (int idx = 0; idx < 13; idx++) {
                if (soundPlayers[idx] != null) {
                    if (soundPlayers[idx].getState() == Player.STARTED) {
                        if (sfxPriority >= priority) {
                            return;
                        }
                        soundPlayers[idx].stop();
                    }
                    if (soundPlayers[idx].getState() == Player.PREFETCHED && !isLoopTrack(idx)) {
                        soundPlayers[idx].deallocate();
                    }
                }
            }
            sfxPriority = priority;
            soundPlayers[trackId].setLoopCount(loopCount);
            soundPlayers[trackId].start();
        } catch (Exception exception) {
        }
    }

    public static final void stopMusic() {
        try {
            if (musicPlayers != null) {
                for (int idx = 0; idx < 7; idx++) {
                    if (musicPlayers[idx] != null) {
                        if (musicPlayers[idx].getState() == Player.STARTED) {
                            musicPlayers[idx].stop();
                        }
                        if (musicPlayers[idx].getState() == Player.PREFETCHED) {
                            musicPlayers[idx].deallocate();
                        }
                    }
                }
            }
        } catch (Exception exception) {
        }
    }

    public static final void releaseMusic() {
        try {
            if (musicPlayers == null) {
                return;
            }
            for (int idx = 0; idx < 7; idx++) {
                if (musicPlayers[idx] != null && musicPlayers[idx].getState() != Player.STARTED) {
                    musicPlayers[idx].close();
                    musicPlayers[idx] = null;
                }
            }
        } catch (Exception exception) {
        }
    }

    public static final void vibrate(int unused, int durationMs) {
        if (vibrationOn) {
            Display.getDisplay(cMIDlet.instance).vibrate(durationMs);
        }
    }

    /**
     * Record layout: each bestScores value as 2 bytes little-endian, each progress value as
     * 1 byte, then sfx, music, vibration, language and unlock flag. With 2 and 5 entries that is 4
     * + 5 + 5 = 14 bytes. Values are truncated to those widths.
     */
    public final void saveLoadProgress(boolean save) {
        RecordStore store = null;
        try {
            RecordEnumeration enumeration = (store = RecordStore.openRecordStore("SCPT3D_DEMO", true))
                    .enumerateRecords(null, null, false);
            if (save) {
                // The last slot holds the sum of all recorded scores.
                bestScores[bestScores.length - 1] = 0;
                for (int idx = 0; idx < bestScores.length - 1; idx++) {
                    if (bestScores[idx] != 65535) {
                        bestScores[bestScores.length - 1] += bestScores[idx];
                    }
                }
                byte[] record = new byte[bestScores.length * 2 + progress.length + 5];
                int pos = 0;
                for (int idx = 0; idx < bestScores.length; idx++) {
                    record[pos++] = (byte) (bestScores[idx] & 0xff);
                    record[pos++] = (byte) (bestScores[idx] >> 8);
                }
                for (int idx = 0; idx < progress.length; idx++) {
                    record[pos++] = (byte) progress[idx];
                }
                record[pos++] = (byte) (sfxOn ? 1 : 0);
                record[pos++] = (byte) (musicOn ? 1 : 0);
                record[pos++] = (byte) (vibrationOn ? 1 : 0);
                record[pos++] = (byte) languageIndex;
                record[pos] = (byte) serialUnlocked;
                if (enumeration.hasNextElement()) {
                    store.setRecord(enumeration.nextRecordId(), record, 0, record.length);
                } else {
                    store.addRecord(record, 0, record.length);
                }
            } else {
                try {
                    byte[] record = store.getRecord(enumeration.nextRecordId());
                    int pos = 0;
                    for (int idx = 0; idx < bestScores.length; idx++) {
                        bestScores[idx] = record[pos++] & 0xff;
                        bestScores[idx] |= (record[pos++] & 0xff) << 8;
                    }
                    for (int idx = 0; idx < progress.length; idx++) {
                        progress[idx] = record[pos++];
                    }
                    sfxOn = record[pos++] != 0;
                    musicOn = record[pos++] != 0;
                    vibrationOn = record[pos++] != 0;
                    languageIndex = record[pos++];
                    serialUnlocked = record[pos];
                    // progress[1] is never restored from a save; it starts at 0 on every load.
                    progress[1] = 0;
                } catch (InvalidRecordIDException exception) {
                    enumeration.reset();
                }
            }
        } catch (Exception exception) {
        }
        try {
            if (store != null) {
                store.closeRecordStore();
            }
        } catch (Exception exception) {
        }
        System.gc();
    }

    // Inserts line breaks so the text fits maxWidth; stops after maxHeight worth of lines.
    public static final byte[] wrapText(byte[] text, int fontIndex, int maxWidth, int maxHeight) {
        if (fontIndex >= 3) {
            fontIndex = 2;
        }
        SpriteSheet sheet = spriteSheets[9 + fontIndex];
        short[] glyphs = glyphMap[0 + fontIndex];
        short[] metrics = fontMetrics[0 + fontIndex];
        int maxRows = maxHeight / metrics[1];
        int lineW = 0;
        int rowCount = 0;
        int length;
        byte[] out = new byte[length = text.length];
        int pos;
        for (int start = 0; start < length; start = pos) {
            pos = start;
            int ch = text[pos] & 0xff;
            int spaceW = 0;
            for (; ch == 32; ch = text[pos] & 0xff) {
                spaceW += metrics[2];
                if (++pos >= length) {
                    break;
                }
            }
            int wordW = 0;
            int wordStart = pos;
            for (; ch != 32 && ch != 10; ch = text[pos] & 0xff) {
                if (ch < glyphs.length) {
                    sheet.selectFrame(glyphs[ch]);
                    wordW += SpriteSheet.frameWidth + metrics[0];
                }
                if (++pos >= length) {
                    break;
                }
            }
            System.arraycopy(text, start, out, start, pos - start);
            if ((lineW += wordW + spaceW) > maxWidth) {
                if (wordStart != 0) {
                    out[wordStart - 1] = 10;
                }
                lineW = wordW;
                if (++rowCount == maxRows) {
                    return out;
                }
            }
            if (ch == 10) {
                out[pos] = 10;
                pos++;
                lineW = 0;
                if (++rowCount == maxRows) {
                    return out;
                }
            }
        }
        return out;
    }

    public static final void drawTextBytes(Bitmap target, byte[] text, int fontIndex, int x, int y, int color, int anchor) {
        if (fontIndex >= 3) {
            fontIndex = 2;
        }
        SpriteSheet sheet = spriteSheets[9 + fontIndex];
        short[] glyphs = glyphMap[0 + fontIndex];
        short[] metrics;
        int height = (metrics = fontMetrics[0 + fontIndex])[1];
        int width = 0;
        int penX = x;
        int penY = y;
        if (textColor != color) {
            textColor = color;
            sheet.frameCache[0] = null;
            sheet.colors = null;
            sheet.palettes[0][1] = color;
            sheet.applyPalette(0);
        }
        for (int idx = 0; idx < text.length; idx++) {
            int ch;
            if ((ch = text[idx] & 0xff) == 10) {
                height += metrics[1];
            } else if (height == metrics[1]) {
                if (ch != 32 && ch != 160) {
                    if (ch < glyphs.length) {
                        sheet.selectFrame(glyphs[ch]);
                        width += SpriteSheet.frameWidth + metrics[0];
                    }
                } else {
                    width += metrics[2];
                }
            }
        }
        if ((anchor & 8) != 0) {
            penX -= width - 1;
        } else if ((anchor & 1) != 0) {
            penX -= width >> 1;
        }
        if ((anchor & 0x20) != 0) {
            penY -= height;
        } else if ((anchor & 2) != 0) {
            penY -= height >> 1;
        }
        for (int idx = 0; idx < text.length; idx++) {
            int ch;
            if ((ch = text[idx] & 0xff) != 32 && ch != 160) {
                if (ch == 10) {
                    penX = x;
                    int lineW = 0;
                    int next;
                    for (int j = idx + 1; j < text.length && (next = text[j] & 0xff) != 10; j++) {
                        if (next != 32 && next != 160) {
                            sheet.selectFrame(glyphs[next]);
                            lineW += SpriteSheet.frameWidth + metrics[0];
                        } else {
                            lineW += metrics[2];
                        }
                    }
                    if ((anchor & 8) != 0) {
                        penX -= lineW - 1;
                    } else if ((anchor & 1) != 0) {
                        penX -= lineW >> 1;
                    }
                    penY += metrics[1];
                } else {
                    sheet.drawFrameTo(target, glyphs[ch], penX, penY - metrics[3], 0);
                    penX += SpriteSheet.frameWidth + metrics[0];
                }
            } else {
                penX += metrics[2];
            }
        }
    }

    public static final void drawTextString(Bitmap target, String text, int fontIndex, int x, int y, int color, int anchor) {
        drawTextBytes(target, text.getBytes(), fontIndex, x, y, color, anchor);
    }

    // Renders the text into a new popupBuffer sized to fit it.
    public static final void drawTextLayout(byte[] text, int fontIndex, int color, int anchor) {
        int width = 0;
        int lineW = 0;
        int height = fontMetrics[fontIndex][1];
        short[] glyphs = glyphMap[fontIndex];
        short[] metrics = fontMetrics[fontIndex];
        SpriteSheet sheet = spriteSheets[9 + fontIndex];
        for (int idx = 0; idx < text.length; idx++) {
            int ch;
            if ((ch = text[idx] & 0xff) == 10) {
                height += metrics[1];
                if (lineW > width) {
                    width = lineW;
                }
                lineW = 0;
            } else if (ch != 32 && ch != 160) {
                if (ch < glyphs.length) {
                    sheet.selectFrame(glyphs[ch]);
                    lineW += SpriteSheet.frameWidth + metrics[0];
                }
            } else {
                lineW += metrics[2];
            }
        }
        if (lineW > width) {
            width = lineW;
        }
        popupBuffer = new Bitmap(width, height, 0);
        int ox = 0;
        int oy = 0;
        if ((anchor & 8) != 0) {
            ox = width;
        } else if ((anchor & 1) != 0) {
            ox = width >> 1;
        }
        if ((anchor & 0x20) != 0) {
            oy = height;
        } else if ((anchor & 2) != 0) {
            oy = height >> 1;
        }
        drawTextBytes(popupBuffer, text, fontIndex, ox, oy, color, anchor);
    }

    public static final void drawTextLabel(String text, int fontIndex, int x, int y, int color, int anchor) {
        drawTextPlain(text.getBytes(), fontIndex, x, y, color, anchor);
    }

    public static final void drawTextOutlined(byte[] bytes, int fontIndex, int x, int y, int color, int outlineColor, int anchor) {
        drawTextPlain(bytes, fontIndex, x - 1, y - 1, outlineColor, anchor);
        drawTextPlain(bytes, fontIndex, x - 1, y, outlineColor, anchor);
        drawTextPlain(bytes, fontIndex, x - 1, y + 1, outlineColor, anchor);
        drawTextPlain(bytes, fontIndex, x + 1, y - 1, outlineColor, anchor);
        drawTextPlain(bytes, fontIndex, x + 1, y, outlineColor, anchor);
        drawTextPlain(bytes, fontIndex, x + 1, y + 1, outlineColor, anchor);
        drawTextPlain(bytes, fontIndex, x, y - 1, outlineColor, anchor);
        drawTextPlain(bytes, fontIndex, x, y + 1, outlineColor, anchor);
        drawTextPlain(bytes, fontIndex, x, y, color, anchor);
    }

    public static final void drawTextPlain(byte[] text, int fontIndex, int x, int y, int color, int anchor) {
        if (fontIndex >= 3) {
            fontIndex = 2;
        }
        SpriteSheet sheet = spriteSheets[9 + fontIndex];
        short[] glyphs = glyphMap[0 + fontIndex];
        short[] metrics;
        int height = (metrics = fontMetrics[0 + fontIndex])[1];
        int width = 0;
        int penX = x;
        int penY = y;
        if (textColor != color) {
            textColor = color;
            sheet.frameCache[0] = null;
            sheet.colors = null;
            sheet.palettes[0][1] = color;
            sheet.applyPalette(0);
        }
        for (int idx = 0; idx < text.length; idx++) {
            int ch;
            if ((ch = text[idx] & 0xff) == 10) {
                height += metrics[1];
            } else if (height == metrics[1]) {
                if (ch != 32 && ch != 160) {
                    if (ch < glyphs.length) {
                        sheet.selectFrame(glyphs[ch]);
                        width += SpriteSheet.frameWidth + metrics[0];
                    }
                } else {
                    width += metrics[2];
                }
            }
        }
        if ((anchor & 8) != 0) {
            penX -= width - 1;
        } else if ((anchor & 1) != 0) {
            penX -= width >> 1;
        }
        if ((anchor & 0x20) != 0) {
            penY -= height;
        } else if ((anchor & 2) != 0) {
            penY -= height >> 1;
        }
        for (int idx = 0; idx < text.length; idx++) {
            int ch;
            if ((ch = text[idx] & 0xff) != 32 && ch != 160) {
                if (ch == 10) {
                    penX = x;
                    int lineW = 0;
                    int next;
                    for (int j = idx + 1; j < text.length && (next = text[j] & 0xff) != 10; j++) {
                        if (next != 32 && next != 160) {
                            sheet.selectFrame(glyphs[next]);
                            lineW += SpriteSheet.frameWidth + metrics[0];
                        } else {
                            lineW += metrics[2];
                        }
                    }
                    if ((anchor & 8) != 0) {
                        penX -= lineW - 1;
                    } else if ((anchor & 1) != 0) {
                        penX -= lineW >> 1;
                    }
                    penY += metrics[1];
                } else {
                    if (ch == 211) {
                        System.out.println("table[c]=" + glyphs[ch]);
                    }
                    sheet.drawFrame(glyphs[ch], penX, penY - metrics[3], 0);
                    penX += SpriteSheet.frameWidth + metrics[0];
                }
            } else {
                penX += metrics[2];
            }
        }
    }

    // Mixes two ARGB colors channel by channel; percent is the share of overlay.
    public static final int blendColor(int base, int overlay, int percent) {
        return (((overlay >> 24 & 0xff) * percent + (base >> 24 & 0xff) * (100 - percent)) / 100 << 24)
                + (((overlay >> 16 & 0xff) * percent + (base >> 16 & 0xff) * (100 - percent)) / 100 << 16)
                + (((overlay >> 8 & 0xff) * percent + (base >> 8 & 0xff) * (100 - percent)) / 100 << 8)
                + ((overlay & 0xff) * percent + (base & 0xff) * (100 - percent)) / 100;
    }

    public final synchronized void keyPressed(int code) {
        keysDown |= keyToMask(code);
    }

    public final synchronized void keyRepeated(int code) {
        keysDown |= keyToMask(code);
    }

    public final synchronized void keyReleased(int code) {
        if ((heldKeys & keyToMask(code)) != 0) {
            keysDown &= ~keyToMask(code);
            return;
        }
        keysUp |= keyToMask(code);
    }

    // Maps device key codes to input bit masks.
    private int keyToMask(int code) {
        switch (code) {
            case -7:
                return 4194304;
            case -6:
                return 2097152;
            case -5:
                return 16;
            case -4:
                return 8;
            case -3:
                return 4;
            case -2:
                return 2;
            case -1:
                return 1;
            case KEY_POUND:
                return 524288;
            case KEY_STAR:
                return 262144;
            case KEY_NUM0:
                return 131072;
            case KEY_NUM1:
                return 256;
            case KEY_NUM2:
                return 512;
            case KEY_NUM3:
                return 1024;
            case KEY_NUM4:
                return 2048;
            case KEY_NUM5:
                return 4096;
            case KEY_NUM6:
                return 8192;
            case KEY_NUM7:
                return 16384;
            case KEY_NUM8:
                return 32768;
            case KEY_NUM9:
                return 65536;
            default:
                return 0;
        }
    }

    public final void showCanvas() {
        Display.getDisplay(cMIDlet.instance).setCurrent(this);
        paused = false;
    }

    public final void run() {
        while (gameState != -1) {
            frameStartTime = System.currentTimeMillis();
            if (!paused) {
                renderFrame(getGraphics());
                flushGraphics();
            }
            try {
                long delay;
                if ((delay = 66L - (System.currentTimeMillis() - frameStartTime)) < 10L) {
                    delay = 10L;
                }
                Thread.sleep(delay);
            } catch (Exception exception) {
            }
        }
        if (gameState == -1) {
            saveLoadProgress(true);
            cMIDlet.instance.destroyApp(true);
        }
    }

    public final void renderFrame(Graphics g) {
        if (gameState == 12 && !playerInputEnabled) {
            keysDown = 0;
        }
        int keys = keysDown;
        pressedKeys = ~heldKeys & keys;
        releasedKeys = heldKeys & ~keys;
        heldKeys = keys;
        if (paused) {
            return;
        }
        renderState(g);
        synchronized (this) {
            keysDown &= ~keysUp;
            keysUp = 0;
        }
    }

    private static void detectLocale() {
        String property = System.getProperty("microedition.locale");
        languageIndex = 0;
        if (property == null) {
            return;
        }
        if (property.startsWith("fr")) {
            languageIndex = 1;
            return;
        }
        if (property.startsWith("de")) {
            languageIndex = 2;
            return;
        }
        if (property.startsWith("it")) {
            languageIndex = 3;
            return;
        }
        if (property.startsWith("es")) {
            languageIndex = 4;
            return;
        }
        // The language tables have no Chinese entry: Chinese falls back to English.
        if (property.startsWith("zh")) {
            languageIndex = 0;
        }
    }

    private void changeLanguage(int delta) {
        languageIndex += delta;
        if (languageIndex < 0) {
            languageIndex = localeCodes.length - 1;
        }
        languageIndex %= localeCodes.length;
        hudPainter = new Painter(spriteSheets[0 + languageIndex]);
        if (currentTextId < 0) {
            return;
        }
        loadTexts(currentTextId);
        if (gameState == 16) {
            int savedCursor = menuCursor;
            popupBuffer = null;
            drawPauseMenu(0);
            drawPauseMenu(2);
            menuCursor = savedCursor;
        }
    }

    public final void loadLogo() {
        try {
            InputStream in = getClass().getResourceAsStream("/voda_dice.png");
            logoImage = Image.createImage(in);
            in.close();
        } catch (Exception exception) {
        }
    }

    public final void drawSplash(int textA, int textB) {
        if (logoImage == null) {
            loadLogo();
        }
        mediumFont.getHeight();
        graphics.setColor(0x00FF0000);
        graphics.fillRect(0, 0, 176, 220);
        graphics.drawImage(logoImage, 88, 5, 17);
        graphics.setColor(0x00FFFFFF);
        graphics.setFont(largeFont);
        graphics.drawString(new String(texts[47]), 88, 5 + logoImage.getHeight(), 17);
        graphics.drawString(new String(texts[48]), 88, 5 + logoImage.getHeight() + mediumFont.getHeight(), 17);
        graphics.setFont(mediumFont);
        graphics.drawString(new String(texts[textA]), 0, 220, 36);
        graphics.drawString(new String(texts[textB]), 176, 220, 40);
    }

    public final void drawDemoNotice() {
        int baseY = 90 + mediumFont.getHeight();
        drawSplash(57, 58);
        graphics.drawString(new String(texts[49]), 88, baseY, 17);
        graphics.drawString(new String(texts[50]), 88, baseY + mediumFont.getHeight(), 17);
    }

    public final void drawFullVersionOffer(boolean showHeader) {
        int y = 80 + mediumFont.getHeight();
        drawSplash(59, 58);
        if (!showHeader) {
            graphics.drawString(new String(texts[51]), 88, y, 17);
            y += 10;
        }
        y += mediumFont.getHeight();
        graphics.drawString(new String(texts[52]), 88, y, 17);
        y += mediumFont.getHeight();
        graphics.setFont(smallFont);
        graphics.drawString(new String(texts[53]), 88, y, 17);
        y += smallFont.getHeight();
        graphics.drawString(new String(texts[54]), 88, y, 17);
        y += smallFont.getHeight();
        graphics.drawString(new String(texts[55]), 88, y, 17);
        y += smallFont.getHeight();
        graphics.drawString(new String(texts[56]), 88, y, 17);
    }

    public final void openPortalUrl() {
        String url;
        if ((url = cMIDlet.instance.getAppProperty("MIDlet-Vodafone-Url")) == null) {
            url = "http://live.operator.example/games";
        }
        try {
            cMIDlet.instance.platformRequest(url);
        } catch (Exception exception) {
        }
    }
}
