/*
 * Opens the field menu with set numbers and checks the status page's text.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class MenuStatusTest {

    @Test
    public void statusShowsThePlayersNumbersEquipmentAndGold() {
        Phone.village();
        PlayerData.hp = 27;
        PlayerData.sp = 6;
        PlayerData.experience = 12;
        PlayerData.level = 1;
        PlayerData.gold = 345;
        PlayerData.weapon = 5;
        Phone.press(Canvas.GAME_A);
        assertTrue(Phone.current() instanceof GameMenuCanvas);
        // The map loop stops while the menu is open.
        assertFalse(GameCanvas.running);
        String status = Phone.screen();
        assertTrue(status, status.contains("Gold = 345$\n"));
        // Level 1 shows as "Level: 2"; XP N.L is expForLevel(1) = 35; weapon 5 is the Axe, and no
        // armour shows "No".
        assertTrue(status, status.contains("\nLife : 27\nSP: 6\nXP: 12\nLevel: 2\nXP N.L: 35\n"
                + "Equiped Weapon : \nAxe\nEquiped Armor : \nNo\n"));
    }
}
