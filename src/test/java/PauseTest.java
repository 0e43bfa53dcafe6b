/*
 * Checks that a host pause during play writes save slot 2 with the hero's tile. It also checks
 * that resuming keeps the same GameCanvas on screen and lets the walk go on one more tile.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import org.microemu.MIDletBridge;

public class PauseTest {

    @Test
    public void hostPauseDuringPlayWritesSlot2AndResumeGoesOnWithTheGame() throws Exception {
        GameCanvas game = Phone.village();
        Phone.walk(Canvas.RIGHT, 6, 6);
        MIDletBridge.getMIDletAccess().pauseApp();
        byte[] record = Phone.record("ShadowsOfMalquidiousSava2.SAVE");
        // Bytes 28 and 29 must match the tile 6,6 that the walk stopped on, and byte 82 must be 0.
        assertEquals(6, record[28]);
        assertEquals(6, record[29]);
        assertEquals(0, record[82]);
        MIDletBridge.getMIDletAccess().startApp();
        assertSame(game, Phone.current());
        Phone.walk(Canvas.RIGHT, 7, 6);
    }
}
