/*
 * Opens the battle skill list at level 0, casts Fire and checks its animation, SP cost and damage,
 * then checks that too little SP refuses the cast without spending the turn, and that closing the
 * list clears its details.
 */
import static org.junit.Assert.*;

import java.util.Set;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class BattleSkillTest {

    @Test
    public void learntSkillsCastForTheirSpCostTooLittleSpIsRefusedAndAClosedListLeavesNoDetails() {
        GameData.monsterStats[0] = new int[] { 0, 100, 1, 1, 12, 10, 0, 1, 0, 0, 7, 2 };
        Phone.village();
        // With no items, the Items list opened at the end has nothing to show.
        java.util.Arrays.fill(PlayerData.ownedItems, 0);
        BattleCanvas battle = Phone.encounter(0);
        // Two downs from Attack reach Skills.
        Phone.press(Canvas.DOWN, 2);
        Phone.press(Canvas.FIRE);
        String list = Phone.screen();
        assertTrue(list, list.contains("Heal\nFire\n"));
        // Heal and Fire are learnt at level 0; Focus needs level 1.
        assertFalse(list.contains("Focus"));
        assertTrue(list, list.contains("Restores 20 HP.\nCosts 4 SP.\n"));
        Phone.press(Canvas.DOWN);
        assertTrue(Phone.screen().contains("Burns the enemy.\nCosts 3 SP.\n"));
        Phone.press(Canvas.FIRE);
        Set<Object> frames = Phone.turn(battle);
        // Fire uses set 1, whose frames start at frameBase[1] = 3.
        assertTrue(frames.toString(), frames.contains(3) && frames.contains(4) && frames.contains(5));
        // 10 SP minus Fire's cost of 3.
        assertEquals(7, PlayerData.sp);
        int damage = 100 - (Integer) Phone.get(battle, "enemyHp");
        // Fire's table range is 6 to 10 against defence 0.
        assertTrue(damage >= 6 && damage <= 9);

        PlayerData.sp = 2;
        Phone.press(Canvas.FIRE);
        Phone.press(Canvas.DOWN);
        Phone.press(Canvas.FIRE);
        // With 2 SP, Fire's cost of 3 is refused.
        assertTrue(Phone.screen().contains("\nInsuficient SP\n\n"));
        assertEquals(2, PlayerData.sp);
        assertEquals(100 - damage, Phone.get(battle, "enemyHp"));
        // Phase 0 means the enemy did not act.
        assertEquals(0, (int) (Integer) Phone.get(battle, "phase"));

        // Open the skill list, close it with GAME_A, then move up to Items and open that.
        Phone.press(Canvas.FIRE);
        Phone.press(Canvas.GAME_A);
        Phone.press(Canvas.UP);
        Phone.press(Canvas.FIRE);
        // No text from the closed skill list may stay on screen.
        assertFalse(Phone.screen().contains("Burns the enemy."));
    }
}
