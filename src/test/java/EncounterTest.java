/*
 * Walks from the village into the cave with a forced encounter rate, records the screen flash
 * modes while stepping, and checks the battle uses the encounter table and that slot 2 was written
 * with the position and map.
 */
import static org.junit.Assert.*;

import java.util.HashSet;
import java.util.Set;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class EncounterTest {

    @Test
    public void aStepInTheCaveFlashesSavesSlot2AndStartsABattleFromTheTable() throws Exception {
        GameCanvas game = Phone.village();
        // These two walks bring the hero to the cave entrance.
        Phone.walk(Canvas.RIGHT, 10, 6);
        Phone.walk(Canvas.UP, 10, 2);
        GameData.encounterRates[1] = 100;
        // Pairs (monster 0, weight 0) and (monster 1, weight 1): only the Ghoul can appear.
        GameData.encounterTable[1] = new byte[] { 0, 0, 1, 1 };
        Phone.touch(Canvas.UP, () -> game.map.mapIndex == 1);
        Set<Integer> flashes = new HashSet<Integer>();
        // Each poll records the current flash mode until the battle screen takes over.
        Phone.hold(Canvas.UP, () -> {
            flashes.add(game.screenMode);
            return Phone.current() instanceof BattleCanvas;
        });
        assertTrue(flashes.toString(), flashes.contains(1) && flashes.contains(2) && flashes.contains(3));
        assertEquals(7, game.player.tileX);
        assertEquals(16, game.player.tileY);
        assertTrue(Phone.screen().contains("Ghoul\n"));
        byte[] record = Phone.record("ShadowsOfMalquidiousSava2.SAVE");
        // Bytes 28 and 29 hold the tile position; byte 82 equals the cave's map index 1.
        assertEquals(7, record[28]);
        assertEquals(16, record[29]);
        assertEquals(1, record[82]);
    }
}
