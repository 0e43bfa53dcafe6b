/*
 * Uses an Elixir in battle on a wounded, drained player, checks it restores only up to the HP and
 * SP caps and spends the turn, then checks that a weapon in the same list is refused.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class BattleItemTest {

    @Test
    public void consumableRestoresUpToTheCapsAndSpendsTheTurnOtherItemsCannotBeUsed() {
        // Damage 1 to 1 and accuracy 0 keep the counter small, so HP stays near the cap.
        GameData.monsterStats[0] = new int[] { 0, 100, 1, 1, 12, 10, 0, 1, 0, 0, 7, 2 };
        Phone.village();
        PlayerData.ownedItems[2] = 1;
        BattleCanvas battle = Phone.encounter(0);
        // HP and SP are lowered after the battle opens.
        PlayerData.hp = 25;
        PlayerData.sp = 1;
        Phone.press(Canvas.DOWN);
        Phone.press(Canvas.FIRE);
        String list = Phone.screen();
        // Owned items appear in item-table order: Potion (0), Elixir (2), Sword (4).
        assertTrue(list, list.contains("Potion\nElixir\nSword\n"));
        assertTrue(list, list.contains("Restores 20 HP.\nQuantity = 1\n"));
        Phone.press(Canvas.DOWN);
        assertTrue(Phone.screen().contains("Restores 50 HP\nand 20 SP.\nQuantity = 1\n"));
        Phone.press(Canvas.FIRE);
        Phone.turn(battle);
        assertEquals(0, PlayerData.ownedItems[2]);
        // 25 + 50 is capped at 30; a hit of 1 can then leave 29.
        assertTrue(PlayerData.hp >= 29);
        // 1 + 20 is capped at maxSp 10.
        assertEquals(10, PlayerData.sp);
        assertTrue(Phone.screen(), Phone.screen().contains("The enemy missed\n") || PlayerData.hp == 29);

        Phone.press(Canvas.FIRE);
        Phone.press(Canvas.DOWN);
        Phone.press(Canvas.FIRE);
        // The Sword is type 1, not a consumable: it stays owned and phase 0 shows the turn was not
        // spent.
        assertTrue(Phone.screen(), Phone.screen().contains("Item not\nusable\n"));
        assertEquals(1, PlayerData.ownedItems[4]);
        assertEquals(0, (int) (Integer) Phone.get(battle, "phase"));
    }
}
