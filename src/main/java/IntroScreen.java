import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The operator intro: the logo centred on white for about two seconds, or until a key, then the
 * display goes back to the GameScreen, which stays paused while this canvas shows.
 */
public final class IntroScreen extends Canvas implements Runnable {

    private Image logo;
    private boolean done = false;

    public static final void show() {
        IntroScreen intro = new IntroScreen();
        intro.setFullScreenMode(true);
        try {
            // A logo that fails to load leaves logo null, and the screen is then plain white.
            intro.logo = Image.createImage("/voda_dice.png");
        } catch (Exception exception) {
        }
        Display.getDisplay(cMIDlet.instance).setCurrent(intro);
        new Thread(intro).start();
    }

    protected final void paint(Graphics g) {
        g.setColor(0xffffff);
        g.fillRect(0, 0, 176, 220);
        if (logo != null) {
            // Anchor 3 is HCENTER | VCENTER, and 88, 110 is the middle of the 176 x 220 screen.
            g.drawImage(logo, 88, 110, 3);
        }
    }

    protected final void keyPressed(int code) {
        close();
    }

    public final void run() {
        try {
            Thread.sleep(2000L);
        } catch (Exception exception) {
        }
        close();
    }

    /**
     * Both the timer thread and a key press call this. The flag under the lock lets only the first
     * call switch the display back.
     */
    private synchronized void close() {
        if (!done) {
            done = true;
            cMIDlet.instance.gameScreen.showCanvas();
        }
    }
}
