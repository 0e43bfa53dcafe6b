/*
 * Entry point of the MIDlet. It keeps the single static instance that other screens use to reach
 * the Display and the game canvas. The constructor registers the instance and loads settings.
 * startApp shows the title screen and starts loading assets only when nothing is current yet.
 * pauseApp saves to slot 2 while a game canvas exists, and shutdown releases shared music and
 * images before notifying the platform.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class RPGMid extends MIDlet {

    public static RPGMid instance = null;
    public MainCanvas loader = null;
    public LoadingCanvas titleScreen = new LoadingCanvas();
    public GameCanvas gameCanvas = null;

    public RPGMid() {
        instance = this;
        MainCanvas.loadSettings();
    }

    public void startApp() {
        Display d = Display.getDisplay(this);
        // On a resume after pauseApp, the screen in progress stays current.
        if (d.getCurrent() == null) {
            d.setCurrent(titleScreen);
            titleScreen.loadAssets();
        }
    }

    public void pauseApp() {
        if (gameCanvas != null) {
            gameCanvas.saveGame(2);
        }
    }

    public void destroyApp(boolean unconditional) {
    }

    /**
     * Releases resources and exits the application.
     */
    public static void shutdown() {
        // Every music entry must be non-null here, since release is called without a check.
        for (int i = 0; i < Resources.music.length; i++) {
            Resources.music[i].release();
            Resources.music[i] = null;
        }

        for (int i = 0; i < Resources.images.length; i++) {
            Resources.images[i] = null;
        }

        instance.titleScreen = null;
        instance.loader = null;
        instance.gameCanvas = null;

        instance.destroyApp(true);
        instance.notifyDestroyed();

        // Cleared last because destroyApp and notifyDestroyed are called through it.
        instance = null;
    }
}
