import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.microemu.app.Headless;
import org.microemu.app.ui.Message;

/**
 * Test helper: starts cMIDlet in MicroEmulator's Headless phone, in this JVM with the system
 * class loader, and presses the canvas's keys as a player would.
 */
final class Phone {

    /**
     * Key codes as the canvas receives them, all negative.
     */
    static final int UP = -1;
    static final int DOWN = -2;
    static final int LEFT = -3;
    static final int RIGHT = -4;
    static final int FIRE = -5;
    static final int LEFT_SOFT = -6;
    static final int RIGHT_SOFT = -7;

    static GameScreen screen;

    /** Starts the MIDlet in English and waits for the language screen. */
    static GameScreen start() {
        return start("en");
    }

    /** Starts the MIDlet with the phone's locale, null for none, and waits for the language screen. */
    static GameScreen start(String locale) {
        if (locale == null) {
            // Cleared rather than kept, so an earlier test's locale does not carry over.
            System.clearProperty("microedition.locale");
        } else {
            System.setProperty("microedition.locale", locale);
        }
        // Set first so the wait below cannot match a state 28 left from an earlier start.
        GameScreen.gameState = 24;
        // The system class loader makes the GameScreen statics read here the ones the MIDlet uses.
        Headless.main(new String[]{"--usesystemclassloader", "--propertiesjad", "target/game.jad", "cMIDlet"});
        waitFor(() -> GameScreen.gameState == 28 && GameScreen.stateFrames > 1, "the language screen");
        // Read only after the wait, once startApp has built the screen.
        screen = cMIDlet.instance.gameScreen;
        return screen;
    }

    /** Chooses English and answers the sound question with yes, then waits for the main menu. */
    static void toMainMenu() {
        start();
        languageScreenToMainMenu();
    }

    /** Chooses the marked language and answers the sound question with yes, then waits for the main menu. */
    static void languageScreenToMainMenu() {
        tap(FIRE);
        waitFor(() -> GameScreen.gameState == 27, "the sound question");
        tap(FIRE);
        waitFor(() -> GameScreen.gameState == 11 && GameScreen.popupBuffer != null, "the main menu");
    }

    /** From the main menu: play, leave the demo notice with the left soft key, wait for play. */
    static void toStage() {
        toMainMenu();
        tap(FIRE);
        waitFor(() -> GameScreen.gameState == 29, "the demo notice");
        tap(LEFT_SOFT);
        waitFor(() -> GameScreen.gameState == 12, "play");
        frames(2);
    }

    /** From the top of the main menu: steps down to item index and chooses it. */
    static void chooseMenuItem(int index) {
        for (int idx = 0; idx < index; idx++) {
            tap(DOWN);
        }
        tap(FIRE);
    }

    /** Taps the key and asserts that the phone is asked to open the JAD's MIDlet-Vodafone-Url. */
    static void tapOpensTheGamesUrl(int code) {
        List<String> messages = new ArrayList<String>();
        // The listener catches the message the platform request gives.
        Message.addListener((level, title, text, throwable) -> messages.add(title + " " + text));
        tap(code);
        waitFor(() -> !messages.isEmpty(), "the platform request");
        assertTrue(messages.toString(), messages.get(0).endsWith("http://localhost:8080/games"));
    }

    static void waitFor(BooleanSupplier condition, String what) {
        // 30 seconds at most; a failure reports state, substate and cursor.
        long end = System.currentTimeMillis() + 30000L;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what + " in state " + GameScreen.gameState + "/" + GameScreen.subState + ", cursor " + GameScreen.menuCursor);
            }
            sleep(10);
        }
    }

    /** A press that one frame sees, then the release; returns once that frame has ended. */
    static void tap(int code) {
        // Held for two frames so exactly one frame's update sees the press.
        hold(code, 2);
    }

    /**
     * Holds a key while the game loop starts count frames. Press and release fall between two
     * frames, away from the frame's own update of the keys.
     */
    static void hold(int code, int count) {
        // The frame and the sleeps keep press and release between two frames.
        frames(1);
        sleep(30);
        screen.keyPressed(code);
        frames(count);
        sleep(30);
        screen.keyReleased(code);
        frames(1);
    }

    /** Waits until the game loop has started count more frames. */
    static void frames(int count) {
        for (int idx = 0; idx < count; idx++) {
            long start = GameScreen.frameStartTime;
            // A new frameStartTime marks a frame; state -1 also ends the wait, as the loop stops
            // then.
            waitFor(() -> GameScreen.frameStartTime != start || GameScreen.gameState == -1, "a frame");
        }
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException exception) {
            // Rethrown unchecked so callers need no throws clause.
            throw new RuntimeException(exception);
        }
    }
}
