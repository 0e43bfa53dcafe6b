/*
 * Checks the title menu's Help page scrolls only between its top and bottom and returns to the
 * title, and that Quit ends the MIDlet.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import org.microemu.MIDletBridge;

public class HelpAndQuitTest {

    @Test
    public void helpPageOpensScrollsWithinItsBoundsAndGoesBack() {
        Phone.launch();
        // Two ups from New Game wrap round to Help.
        Phone.press(Canvas.UP, 2);
        Phone.press(Canvas.FIRE);
        String top = Phone.screen();
        assertTrue(top, top.contains("               Keys:\n"));
        Phone.press(Canvas.UP);
        // At the top, UP changes nothing.
        assertEquals(top, Phone.screen());
        Phone.press(Canvas.DOWN);
        assertFalse(Phone.screen().contains("               Keys:\n"));
        // Sixty downs are more than enough to reach the bottom.
        Phone.press(Canvas.DOWN, 60);
        String bottom = Phone.screen();
        assertTrue(bottom, bottom.endsWith(" to back.\n"));
        Phone.press(Canvas.DOWN);
        // At the bottom, DOWN changes nothing.
        assertEquals(bottom, Phone.screen());
        // GAME_A returns to the title menu.
        Phone.press(Canvas.GAME_A);
        assertFalse(Phone.screen().contains("to back."));
        assertTrue(Phone.screen().contains("Help\n"));
    }

    @Test
    public void quitEndsTheMidlet() {
        Phone.launch();
        // One up from New Game reaches Quit.
        Phone.press(Canvas.UP);
        Phone.press(Canvas.FIRE);
        assertNull(RPGMid.instance);
        assertFalse(MIDletBridge.getCurrentMIDlet() instanceof RPGMid);
    }
}
