import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class MenuItemsTest {

    @Test
    public void itemsAreUsedUpToTheCapsEquippedAndTakenOff() {
        Phone.village();
        PlayerData.ownedItems[1] = 2;
        PlayerData.ownedItems[3] = 1;
        PlayerData.panelHeight = 15;
        PlayerData.ownedCount = 5;
        Phone.press(Canvas.GAME_A);
        Phone.press(Canvas.FIRE);
        String list = Phone.screen();
        assertTrue(list, list.contains("Potion\nEther\nLeather\nSword\n"));
        assertTrue(list, list.contains("Restores 20 HP.\nQuantity = 1\n"));
        Phone.press(Canvas.FIRE);
        assertTrue(Phone.screen().contains("Use\nYes\nNo\n"));
        Phone.press(Canvas.FIRE);
        assertEquals(0, PlayerData.ownedItems[0]);
        assertEquals(5 * PlayerData.baseY, PlayerData.panelHeight);
        Phone.press(Canvas.FIRE);
        assertTrue(Phone.screen().contains("Restores 10 SP.\nQuantity = 2\n"));
        Phone.press(Canvas.FIRE);
        Phone.press(Canvas.FIRE);
        assertEquals(1, PlayerData.ownedItems[1]);
        assertEquals(10, PlayerData.ownedCount);

        Phone.press(Canvas.FIRE);
        Phone.press(Canvas.DOWN, 2);
        Phone.press(Canvas.FIRE);
        assertTrue(Phone.screen().contains("Equip.\nYes\nNo\n"));
        Phone.press(Canvas.FIRE);
        assertEquals(4, PlayerData.equippedA);
        assertEquals(3 + 3, PlayerData.rowBase);
        assertEquals(6 + 6, PlayerData.colBase);
        Phone.press(Canvas.FIRE);
        Phone.press(Canvas.DOWN);
        Phone.press(Canvas.FIRE);
        Phone.press(Canvas.FIRE);
        assertEquals(3, PlayerData.equippedB);
        assertEquals(4 + 6 + 3, PlayerData.totalCost);
        Phone.press(Canvas.FIRE);
        Phone.press(Canvas.DOWN);
        Phone.press(Canvas.FIRE);
        Phone.press(Canvas.DOWN);
        Phone.press(Canvas.FIRE);
        assertEquals(-1, PlayerData.equippedB);
        assertEquals(3 + 3, PlayerData.rowBase);
        assertEquals(6 + 6, PlayerData.colBase);
        Phone.press(Canvas.DOWN);
        Phone.press(Canvas.FIRE);
        Phone.press(Canvas.DOWN);
        Phone.press(Canvas.FIRE);
        assertEquals(-1, PlayerData.equippedA);
        assertEquals(3, PlayerData.rowBase);

        Phone.press(Canvas.GAME_A);
        Phone.press(Canvas.GAME_A);
        java.util.Arrays.fill(PlayerData.ownedItems, 0);
        Phone.press(Canvas.GAME_A);
        Phone.press(Canvas.FIRE);
        assertTrue(Phone.screen().contains("No Items\n"));
    }
}
