/*
 * Lets a Skeleton with 1000 HP and 99 damage win, then checks the death message, the Game Over
 * screen and that the MIDlet ends no earlier than about five seconds later.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class BattleDefeatTest {

    @Test
    public void defeatSaysYouDiedShowsGameOverForFiveSecondsThenEnds() {
        GameData.monsterStats[0] = new int[] { 0, 1000, 99, 99, 12, 10, 0, 1, 100000, 0, 7, 2 };
        Phone.village();
        Phone.encounter(0);
        Phone.press(Canvas.FIRE);
        Phone.waitFor(() -> Phone.screen().contains("you died!!!\n"), 20000);
        Phone.waitFor(() -> Phone.current() instanceof GameOverScreen, 5000);
        long shown = System.currentTimeMillis();
        // The map canvas is already dropped once Game Over shows.
        assertNull(RPGMid.instance.gameCanvas);
        Phone.waitFor(() -> RPGMid.instance == null, 20000);
        // 4500 rather than 5000 leaves room for the polling delay in waitFor.
        assertTrue(System.currentTimeMillis() - shown >= 4500);
    }
}
