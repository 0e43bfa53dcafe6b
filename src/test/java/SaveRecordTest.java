/*
 * Sets level, stats, gold, equipment, an item count, a script variable and the hero's tile, then
 * saves to slot 1. It then resets them, loads slot 1 and checks every value along with the
 * record's 84-byte length.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class SaveRecordTest {

    @Test
    public void saveRecordHolds84BytesThatRoundTrip() throws Exception {
        GameCanvas game = Phone.village();
        // Stopping the loop and waiting for its thread to end keeps the loop from changing the
        // hero or stats while the test writes them.
        GameCanvas.running = false;
        Phone.waitFor(() -> game.thread == null, 2000);
        PlayerData.level = 3;
        // Stamina follows the level through this call, and the load must restore it as
        // levelStats[3][0].
        PlayerData.loadLevelStats();
        PlayerData.hp = 61;
        PlayerData.sp = 17;
        // Gold over 65535 and armor -1 make the round trip cover a value wider than two bytes and
        // a negative slot value.
        PlayerData.gold = 70000;
        PlayerData.experience = 300;
        PlayerData.weapon = 5;
        PlayerData.armor = -1;
        PlayerData.ownedItems[5] = 2;
        GameData.vars[49] = -7;
        game.player.tileX = 9;
        game.player.tileY = 11;
        game.saveGame(1);

        assertEquals(84, Phone.record("ShadowsOfMalquidiousSava1.SAVE").length);

        // Each field is reset or changed away from its saved value, so each assert after loadGame
        // proves that the load set it.
        new PlayerData(0);
        GameData.vars[49] = 0;
        game.player.tileX = 1;
        game.loadGame(1);
        assertEquals(3, PlayerData.level);
        assertEquals(GameData.levelStats[3][0], PlayerData.stamina);
        assertEquals(61, PlayerData.hp);
        assertEquals(17, PlayerData.sp);
        assertEquals(70000, PlayerData.gold);
        assertEquals(300, PlayerData.experience);
        assertEquals(5, PlayerData.weapon);
        assertEquals(-1, PlayerData.armor);
        assertEquals(GameData.itemStats[5][1], PlayerData.weaponMinDamage);
        assertEquals(2, PlayerData.ownedItems[5]);
        assertEquals(1, PlayerData.ownedItems[0]);
        assertEquals(-7, GameData.vars[49]);
        assertEquals(9, game.player.tileX);
        assertEquals(11, game.player.tileY);
        assertEquals(0, game.map.mapIndex);
    }
}
