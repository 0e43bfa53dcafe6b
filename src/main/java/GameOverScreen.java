/*
 * Shows the game-over image for about five seconds and then exits the application. start launches
 * a thread whose loop repaints until 5000 ms have passed since it began, then calls
 * RPGMid.shutdown. paint clears the screen to black and draws the image at the top-left corner.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameOverScreen extends FullCanvas implements Runnable {

    private Thread thread = null;
    Image gameOverImage;

    public GameOverScreen() {
        try {
            gameOverImage = Image.createImage("/GameOverSOM.png");
        } catch (IOException e) {
        }
    }

    public void start() {
        thread = new Thread(this);
        thread.start();
    }

    public void run() {
        long start = System.currentTimeMillis();
        long elapsed = 0;
        // The loop never sleeps, so it repaints as fast as serviceRepaints returns.
        while (elapsed < 5000) {
            elapsed = System.currentTimeMillis() - start;
            repaint();
            serviceRepaints();
        }
        thread = null;
        RPGMid.shutdown();
    }

    protected void paint(Graphics g) {
        g.setColor(0x000000);
        g.fillRect(0, 0, getWidth(), getHeight());

        g.setColor(0x000000);
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
                Font.SIZE_SMALL));

        g.drawImage(gameOverImage, 0, 0, Graphics.TOP | Graphics.LEFT);
    }
}
