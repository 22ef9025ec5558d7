import javax.microedition.midlet.MIDlet;

/**
 * The start: the phone creates this MIDlet, which creates the one GameScreen and shows it.
 */
public final class cMIDlet extends MIDlet {

    public static cMIDlet instance;
    public GameScreen gameScreen;

    public cMIDlet() {
        // Each construction replaces the static, so it always points at the newest MIDlet.
        instance = this;
    }

    protected final void startApp() {
        // startApp runs again after a pause, so the screen is built only once and then shown
        // again.
        if (gameScreen == null) {
            gameScreen = new GameScreen();
        }
        gameScreen.showCanvas();
    }

    protected final void pauseApp() {
    }

    public final void destroyApp(boolean unconditional) {
        notifyDestroyed();
    }
}
