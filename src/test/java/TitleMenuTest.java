/*
 * Checks that the title menu wraps: UP from New Game shows Help and Quit, DOWN returns to the top,
 * and two DOWNs scroll the view to start at Load.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class TitleMenuTest {

    @Test
    public void menuMovesAndWrapsAtBothEnds() {
        Phone.launch();
        assertTrue(Phone.screen().startsWith("New Game\nLoad\n"));
        Phone.press(Canvas.UP);
        assertTrue(Phone.screen(), Phone.screen().contains("Help\nQuit\n"));
        Phone.press(Canvas.DOWN);
        assertTrue(Phone.screen().startsWith("New Game\nLoad\n"));
        Phone.press(Canvas.DOWN, 2);
        assertTrue(Phone.screen().startsWith("Load\nOptions\n"));
    }
}
