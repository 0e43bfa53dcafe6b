/*
 * Checks that a new game starts at the village spot, then saves, moves on, pauses and relaunches
 * to check load options 0 and 1 restore different saved states.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import org.microemu.MIDletBridge;

public class LoadTest {

    /**
     * GAME_C relaunches, then the chosen load option is picked.
     */
    private static GameCanvas relaunchAndLoad(int option) {
        Phone.press(Canvas.GAME_C);
        return Phone.load(option);
    }

    @Test
    public void emptySlotStartsTheVillageAndSavedSlotsRestoreTheGame() {
        GameCanvas game = Phone.village();
        assertEquals(0, game.map.mapIndex);
        assertEquals(3, game.player.tileX);
        assertEquals(6, game.player.tileY);

        // Opening the chest sets variable 0 and gives the keys; the save follows at tile 3, 8.
        Phone.walk(Canvas.DOWN, 3, 8);
        Phone.touch(Canvas.DOWN, () -> GameData.vars[0] == 1);
        Phone.press(Canvas.GAME_A);
        Phone.press(Canvas.DOWN, 2);
        Phone.press(Canvas.FIRE);
        assertTrue(Phone.screen().contains("Game Saved"));
        Phone.press(Canvas.GAME_A);
        Phone.waitFor(() -> GameCanvas.running, 2000);
        Phone.walk(Canvas.RIGHT, 5, 8);
        // Pausing without a menu save, at tile 5, 8.
        MIDletBridge.getMIDletAccess().pauseApp();

        game = relaunchAndLoad(0);
        assertEquals(0, game.map.mapIndex);
        assertEquals(3, game.player.tileX);
        assertEquals(8, game.player.tileY);
        assertEquals(1, GameData.vars[0]);
        assertEquals(1, PlayerData.ownedItems[8]);
        assertEquals(30, PlayerData.hp);
        // The opened chest comes back inactive.
        assertFalse(TileMap.entities[2].active);

        game = relaunchAndLoad(1);
        // Option 1 restores the spot reached after the menu save, left behind by pauseApp.
        assertEquals(5, game.player.tileX);
        assertEquals(8, game.player.tileY);
        assertEquals(1, PlayerData.ownedItems[10]);
    }
}
