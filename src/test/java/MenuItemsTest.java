/*
 * Drives the field menu's Items page: uses a Potion and an Ether up to the HP and SP caps, equips
 * a Sword and Leather and adds their stats, unequips both and restores the base stats, and shows
 * the empty-list message.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class MenuItemsTest {

    @Test
    public void itemsAreUsedUpToTheCapsEquippedAndTakenOff() {
        Phone.village();
        // Two Ethers and a Leather join the starting Potion and Sword.
        PlayerData.ownedItems[1] = 2;
        PlayerData.ownedItems[3] = 1;
        PlayerData.hp = 15;
        PlayerData.sp = 5;
        Phone.press(Canvas.GAME_A);
        Phone.press(Canvas.FIRE);
        String list = Phone.screen();
        // Listed in item-table order.
        assertTrue(list, list.contains("Potion\nEther\nLeather\nSword\n"));
        assertTrue(list, list.contains("Restores 20 HP.\nQuantity = 1\n"));
        Phone.press(Canvas.FIRE);
        assertTrue(Phone.screen().contains("Use\nYes\nNo\n"));
        Phone.press(Canvas.FIRE);
        assertEquals(0, PlayerData.ownedItems[0]);
        // 15 + 20 is capped at 5 * stamina, which is 30.
        assertEquals(5 * PlayerData.stamina, PlayerData.hp);
        Phone.press(Canvas.FIRE);
        assertTrue(Phone.screen().contains("Restores 10 SP.\nQuantity = 2\n"));
        Phone.press(Canvas.FIRE);
        Phone.press(Canvas.FIRE);
        assertEquals(1, PlayerData.ownedItems[1]);
        // 5 + 10 is capped at maxSp 10; one Ether remains.
        assertEquals(10, PlayerData.sp);

        Phone.press(Canvas.FIRE);
        // With the Potion gone, two downs reach the Sword.
        Phone.press(Canvas.DOWN, 2);
        Phone.press(Canvas.FIRE);
        assertTrue(Phone.screen().contains("Equip.\nYes\nNo\n"));
        Phone.press(Canvas.FIRE);
        assertEquals(4, PlayerData.weapon);
        // The Sword's 3 to 6 is added to a base of 3 to 6.
        assertEquals(3 + 3, PlayerData.minDamage);
        assertEquals(6 + 6, PlayerData.maxDamage);
        Phone.press(Canvas.FIRE);
        Phone.press(Canvas.DOWN);
        Phone.press(Canvas.FIRE);
        Phone.press(Canvas.FIRE);
        assertEquals(3, PlayerData.armor);
        // Leather's defence 3 is added to a base of 4 + 6.
        assertEquals(4 + 6 + 3, PlayerData.defence);
        Phone.press(Canvas.FIRE);
        Phone.press(Canvas.DOWN);
        Phone.press(Canvas.FIRE);
        Phone.press(Canvas.DOWN);
        Phone.press(Canvas.FIRE);
        // Armour -1 means none; damage is unaffected.
        assertEquals(-1, PlayerData.armor);
        assertEquals(3 + 3, PlayerData.minDamage);
        assertEquals(6 + 6, PlayerData.maxDamage);
        Phone.press(Canvas.DOWN);
        Phone.press(Canvas.FIRE);
        Phone.press(Canvas.DOWN);
        Phone.press(Canvas.FIRE);
        assertEquals(-1, PlayerData.weapon);
        // Without the weapon, minimum damage falls back to the base 3.
        assertEquals(3, PlayerData.minDamage);

        Phone.press(Canvas.GAME_A);
        Phone.press(Canvas.GAME_A);
        // Emptied while the menu is closed, so the reopened list is built from nothing.
        java.util.Arrays.fill(PlayerData.ownedItems, 0);
        Phone.press(Canvas.GAME_A);
        Phone.press(Canvas.FIRE);
        assertTrue(Phone.screen().contains("No Items\n"));
    }
}
