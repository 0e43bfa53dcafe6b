/*
 * Checks that GAME_C on the village map ends the MIDlet: the instance is cleared, the game loop
 * stops and the emulator no longer runs RPGMid.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import org.microemu.MIDletBridge;

public class QuitKeyTest {

    @Test
    public void key7OnTheMapEndsTheMidlet() {
        Phone.village();
        Phone.press(Canvas.GAME_C);
        assertNull(RPGMid.instance);
        assertFalse(GameCanvas.running);
        assertFalse(MIDletBridge.getCurrentMIDlet() instanceof RPGMid);
    }
}
