/*
 * Casts Heal from the field menu until SP runs short, checking the HP cap and the SP cost, then
 * checks that a level below every learnt level leaves no skills to list.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class MenuSkillsTest {

    @Test
    public void aHealingSkillIsCastForItsSpCostUpToTheHpCap() {
        Phone.village();
        PlayerData.hp = 14;
        Phone.press(Canvas.GAME_A);
        Phone.press(Canvas.DOWN);
        Phone.press(Canvas.FIRE);
        String list = Phone.screen();
        assertTrue(list, list.contains("Heal\nFire\n"));
        assertTrue(list, list.contains("Restores 20 HP.\nCosts 4 SP.\n"));
        Phone.press(Canvas.FIRE);
        Phone.press(Canvas.FIRE);
        assertEquals(6, PlayerData.sp);
        // 14 + 20 is capped at 30, and 10 - 4 leaves 6 SP.
        assertEquals(30, PlayerData.hp);
        Phone.press(Canvas.FIRE);
        Phone.press(Canvas.FIRE);
        assertEquals(2, PlayerData.sp);
        Phone.press(Canvas.FIRE);
        Phone.press(Canvas.FIRE);
        // With 2 SP, Heal's cost of 4 is refused.
        assertEquals(2, PlayerData.sp);

        Phone.press(Canvas.GAME_A, 3);
        // Every skill is learnt at level 0 or above, so level -1 unlocks none.
        PlayerData.level = -1;
        PlayerData.refreshUnlocks();
        Phone.press(Canvas.GAME_A);
        Phone.press(Canvas.DOWN);
        Phone.press(Canvas.FIRE);
        assertTrue(Phone.screen().contains("No skills\n"));
    }
}
