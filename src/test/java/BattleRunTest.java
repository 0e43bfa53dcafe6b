/*
 * Tries Run, checks a blocked run keeps the battle and hands the enemy its turn, then keeps trying
 * until the hero escapes to the village with the map state restored.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class BattleRunTest {

    @Test
    public void runIsBlockedAndTheEnemyActsOrEscapesToTheMap() {
        GameData.monsterStats[0] = new int[] { 0, 100, 1, 1, 12, 10, 0, 1, 0, 0, 7, 2 };
        Phone.village();
        BattleCanvas battle = Phone.encounter(0);
        // UP from the first command wraps to Run.
        Phone.press(Canvas.UP);
        // With this seed the game's first roll is 72: not under 50, so the first run is blocked.
        Phone.seed(0);
        Phone.press(Canvas.FIRE);
        assertSame(battle, Phone.current());
        assertTrue(Phone.screen().contains("Enemy blocked you!!!\n"));
        Phone.turn(battle);
        assertTrue(Phone.screen(), Phone.screen().contains("The enemy missed\n") || PlayerData.hp == 29);

        // Up to 40 more tries; each blocked one is followed by the enemy's turn.
        for (int tries = 0; tries < 40 && Phone.current() == battle; tries++) {
            Phone.press(Canvas.FIRE);
            Phone.turn(battle);
        }
        Phone.waitFor(() -> Phone.current() instanceof GameCanvas && GameCanvas.running, 5000);
        // No map event may fire on the return.
        assertFalse(GameCanvas.pendingEvent);
        // Field music is back to the village track.
        assertSame(Resources.music[0], RPGMid.instance.gameCanvas.fieldMusic);
        // The hero stands at the tile held before the battle.
        assertEquals(4, RPGMid.instance.gameCanvas.player.tileX);
    }
}
