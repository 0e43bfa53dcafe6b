/*
 * Enters the village shop and checks its menu layout, buying, selling and leaving. Buying must be
 * refused without enough gold. Selling must pay three quarters in integer halves and quarters,
 * take off a worn item and rebuild the list. Re-entering must return the same screen. Each test
 * backs out with two GAME_A presses, so the @After method can find the map running and end the
 * MIDlet with GAME_C before the next test launches.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.Test;

public class ShopTest {

    /**
     * Walks from the start to 8,6 and up to 8,5, then touches the entity above until the shop
     * screen is current.
     */
    private static ShopScreen enterShop() {
        Phone.village();
        Phone.walk(Canvas.RIGHT, 8, 6);
        Phone.walk(Canvas.UP, 8, 5);
        Phone.touch(Canvas.UP, () -> Phone.current() instanceof ShopScreen);
        return GameCanvas.itemScreen;
    }

    @After
    public void quitFromTheMap() {
        Phone.waitFor(() -> Phone.current() instanceof GameCanvas && GameCanvas.running, 2000);
        Phone.press(Canvas.GAME_C);
    }

    @Test
    public void buyShowsThePriceAndBuysOnlyWithEnoughGold() {
        enterShop();
        assertTrue(Phone.screen().contains("Buy\nSell\nLeave\n"));
        // Leave sits at the bottom of the menu box, which starts at y 1.
        assertEquals(1 + GameCanvas.screenHeight - 3 - 12, (int) Phone.drawnAt.get("Leave"));
        Phone.press(Canvas.FIRE);
        String list = Phone.screen();
        // The list is shown with Potion first, and at this point there is not enough gold for its
        // price of 10.
        assertTrue(list, list.contains("Restores 20 HP.\nLow gold\nPrice = 10\n"));
        assertTrue(list, list.contains("Potion\nEther\nElixir\nLeather\nSword\nAxe\nMail\n"));
        assertFalse(list.contains("Rune Blade"));
        // With 0 gold the two FIREs buy nothing: the Potion count stays 1 and gold stays 0.
        Phone.press(Canvas.FIRE);
        Phone.press(Canvas.FIRE);
        assertEquals(1, PlayerData.ownedItems[0]);
        assertEquals(0, PlayerData.gold);

        PlayerData.gold = 100;
        // Five DOWNs move from Potion to Axe, whose price of 120 is over the 100 gold, so Low gold
        // shows.
        Phone.press(Canvas.DOWN, 5);
        assertTrue(Phone.screen().contains("A heavy axe.\nDamage 5 to 10.\nLow gold\nPrice = 120\n"));
        Phone.press(Canvas.UP, 5);
        assertFalse(Phone.screen().contains("Low gold"));
        // Back on Potion, the two FIREs buy one: 100 - 10 = 90 gold and a count of 2.
        Phone.press(Canvas.FIRE);
        Phone.press(Canvas.FIRE);
        assertEquals(2, PlayerData.ownedItems[0]);
        assertEquals(90, PlayerData.gold);
        Phone.press(Canvas.GAME_A, 2);
    }

    @Test
    public void sellPaysThreeQuartersTakesOffAWornItemAndRebuildsTheList() {
        // A sell price of 31 makes the integer pay visible: 31/2 + 31/4 = 15 + 7 = 22, not 23.
        GameData.itemStats[4][7] = 31;
        enterShop();
        // Item 4 is marked worn, so selling the only one must set weapon to -1.
        PlayerData.weapon = 4;
        Phone.press(Canvas.DOWN);
        Phone.press(Canvas.FIRE);
        // The sell list opens on Potion with quantity 1, and DOWN moves to item 4 at price 31.
        assertTrue(Phone.screen().contains("\nQuantity = 1\n"));
        Phone.press(Canvas.DOWN);
        assertTrue(Phone.screen().contains("Price = 31\nQuantity = 1\n"));
        Phone.press(Canvas.FIRE);
        Phone.press(Canvas.FIRE);
        assertEquals(0, PlayerData.ownedItems[4]);
        assertEquals(-1, PlayerData.weapon);
        assertEquals(15 + 7, PlayerData.gold);
        // After the sale, item 4 drops out of the rebuilt list while Potion stays.
        String list = Phone.screen();
        assertTrue(list, list.contains("\nPotion\n"));
        assertFalse(list, list.contains("Sword"));
        // Selling the Potion, priced 10, pays 10/2 + 10/4 = 5 + 2 = 7, so gold reaches 29.
        Phone.press(Canvas.FIRE);
        Phone.press(Canvas.FIRE);
        assertEquals(0, PlayerData.ownedItems[0]);
        assertEquals(22 + 7, PlayerData.gold);
        Phone.press(Canvas.GAME_A, 2);
    }

    @Test
    public void leaveReturnsToTheMapAndTheShopOpensAnewOnBuy() {
        ShopScreen shop = enterShop();
        // Leave is the third item in the shop menu.
        Phone.press(Canvas.DOWN, 2);
        Phone.press(Canvas.FIRE);
        Phone.waitFor(() -> Phone.current() instanceof GameCanvas && GameCanvas.running, 2000);
        // Stepping down and back up lets the touch run the shop's script again.
        Phone.walk(Canvas.DOWN, 8, 6);
        Phone.walk(Canvas.UP, 8, 5);
        Phone.touch(Canvas.UP, () -> Phone.current() == shop);
        // On re-entry, FIRE on Buy must show the list again, starting at the Potion's price.
        Phone.press(Canvas.FIRE);
        assertSame(shop, Phone.current());
        assertTrue(Phone.screen().contains("Price = 10\n"));
        Phone.press(Canvas.GAME_A, 2);
    }
}
