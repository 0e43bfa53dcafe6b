/*
 * Plays the full route: opens the chest for the keys, enters the cave, opens the gate, meets
 * Zardum and kills him in one hit, then checks the credits play with music while the map loop
 * stays stopped and the MIDlet ends.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class EndingTest {

    @Test
    public void beatingZardumShowsTheEndingAndEndsTheGame() {
        // Zardum gets 1 HP and defence 0, and cave encounters are switched off, so the route is
        // not interrupted.
        GameData.monsterStats[2][1] = 1;
        GameData.monsterStats[2][6] = 0;
        GameData.encounterRates[1] = 0;
        GameCanvas game = Phone.village();
        Phone.walk(Canvas.DOWN, 3, 8);
        // Touching the chest sets story variable 0.
        Phone.touch(Canvas.DOWN, () -> GameData.vars[0] == 1);
        Phone.walk(Canvas.RIGHT, 10, 8);
        Phone.walk(Canvas.UP, 10, 2);
        Phone.touch(Canvas.UP, () -> game.map.mapIndex == 1);
        Phone.walk(Canvas.UP, 7, 9);
        // The gate's message, dismissed by the next press.
        Phone.touch(Canvas.UP, () -> GameCanvas.inMessage);
        Phone.press(Canvas.FIRE);
        Phone.walk(Canvas.UP, 7, 4);
        Phone.touch(Canvas.UP, () -> GameCanvas.inMessage);
        assertEquals("Zardum: None leaves\nthis cave alive!\n", Phone.screen());
        Phone.press(Canvas.FIRE);
        Phone.waitFor(() -> Phone.current() instanceof BattleCanvas, 2000);
        assertTrue(Phone.screen().contains("Zardum\n"));
        // A single attack is enough at 1 HP.
        Phone.press(Canvas.FIRE);

        Phone.waitFor(() -> Phone.current() instanceof CreditsCanvas, 60000);
        CreditsCanvas credits = (CreditsCanvas) Phone.current();
        assertTrue(Phone.screen().startsWith("With the death of Zardum\n"));
        assertNotNull(credits.music);
        assertFalse(GameCanvas.running);
        // The credits scroll upward, and the map loop stays stopped throughout.
        Phone.waitFor(() -> credits.scrollY < 100, 5000);
        assertFalse(GameCanvas.running);
        Phone.waitFor(() -> RPGMid.instance == null, 60000);
    }
}
