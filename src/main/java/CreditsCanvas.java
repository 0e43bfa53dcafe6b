/*
 * Shows the ending credits, scrolling text lines upward over a background image while a looping
 * MIDI tune plays, then shuts the game down. The constructor starts a worker thread, and each of
 * its 800 steps paints a frame through drawCredits at the current scrollY.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class CreditsCanvas extends FullCanvas implements Runnable
{
    MusicPlayer music;
    Thread thread;
    Vector lines;
    int scrollY;
    private Image image;

    CreditsCanvas() {
        lines = new Vector();
        // Text starts two pixels above the bottom edge; each step lowers scrollY by one, so the
        // first line ends 800 pixels higher.
        scrollY = getHeight() - 2;
        (music = new MusicPlayer()).load("/intro-b.mid");
        (thread = new Thread(this)).start();
        try {
            image = Image.createImage("/historinhafim.png");
        }
        catch (IOException ex) {}
        music.start();
    }
    
    protected void paint(final Graphics g) {
        drawCredits(g);
    }
    
    public void drawCredits(final Graphics graphics) {
        int y = scrollY;
        final String s = Resources.texts[68];
        if (image != null) {
            graphics.drawImage(image, 0, 0, 20);
        }
        graphics.setFont(Font.getFont(0, 1, 8));
        int i = 0;
        final int length = s.length();
        int start = 0;
        // split the ending text into lines at each '|'
        for (int j = 0; j < length; ++j) {
            // Only text followed by '|' becomes a line, so "A|B|C" yields "A" and "B" and drops
            // "C".
            if (s.substring(j, j + 1).equals("|")) {
                lines.addElement(s.substring(start, j));
                start = j + 1;
            }
        }
        while (i < lines.size()) {
            graphics.drawString((String)lines.elementAt(i), 3, y, 20);
            y += 12;
            ++i;
        }
        graphics.setColor(0, 0, 0);
        graphics.drawLine(1, 0, getWidth(), 0);
        // The text is split again on every paint, so the vector is emptied after each frame.
        this.lines.removeAllElements();
    }
    
    public void run() {
        boolean looping = true;
        // An interrupt during sleep skips the teardown and restarts the 800-step loop without
        // resetting scrollY.
        while (looping) {
            try {
                // serviceRepaints blocks until the frame is drawn, so each 10 ms step moves the
                // text exactly one pixel, about eight seconds in all.
                for (int i = 0; i < 800; ++i) {
                    repaint();
                    serviceRepaints();
                    --scrollY;
                    Thread.sleep(10L);
                }
                if (lines != null) {
                    lines.removeAllElements();
                    lines = null;
                }
                looping = false;
                music.stop();
                music.release();
                music = null;
                image = null;
                GameCanvas.running = false;
                TileMap.entityCount = 0;
                RPGMid.instance.gameCanvas.cleanup();
                RPGMid.instance.gameCanvas = null;
                thread = null;
                RPGMid.shutdown();
            }
            catch (InterruptedException ex) {}
        }
    }
}
