/*
 * Saves from the field menu, changes position and gold, checks that refusing Load keeps them and
 * accepting restores the save, then checks that refusing Quit keeps the MIDlet and accepting ends
 * it.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class MenuSaveLoadQuitTest {

    @Test
    public void saveLoadAfterYesLeaveAndQuitAfterYes() {
        GameCanvas game = Phone.village();
        Phone.walk(Canvas.RIGHT, 5, 6);
        Phone.press(Canvas.GAME_A);
        Phone.press(Canvas.DOWN, 2);
        Phone.press(Canvas.FIRE);
        assertTrue(Phone.screen().contains("Game Saved\n"));
        // Three downs from Save reach the entry that returns to the map.
        Phone.press(Canvas.DOWN, 3);
        Phone.press(Canvas.FIRE);
        Phone.waitFor(() -> Phone.current() == game && GameCanvas.running, 2000);

        Phone.walk(Canvas.RIGHT, 8, 6);
        // A change the save does not hold.
        PlayerData.gold = 99;
        Phone.press(Canvas.GAME_A);
        Phone.press(Canvas.DOWN, 3);
        Phone.press(Canvas.FIRE);
        assertTrue(Phone.screen().contains("Load\nYes\nNo\n"));
        // DOWN selects No; nothing is restored.
        Phone.press(Canvas.DOWN);
        Phone.press(Canvas.FIRE);
        assertEquals(99, PlayerData.gold);
        // Load again, this time with Yes.
        Phone.press(Canvas.FIRE);
        Phone.press(Canvas.FIRE);
        Phone.waitFor(() -> Phone.current() == game && GameCanvas.running, 2000);
        assertEquals(5, game.player.tileX);
        // Position and gold come back from the save.
        assertEquals(0, PlayerData.gold);

        Phone.press(Canvas.GAME_A);
        // Two ups wrap round to Quit.
        Phone.press(Canvas.UP, 2);
        Phone.press(Canvas.FIRE);
        assertTrue(Phone.screen().contains("Quit? \nYes\nNo\n"));
        Phone.press(Canvas.DOWN);
        Phone.press(Canvas.FIRE);
        assertNotNull(RPGMid.instance);
        Phone.press(Canvas.FIRE);
        Phone.press(Canvas.FIRE);
        assertNull(RPGMid.instance);
    }
}
