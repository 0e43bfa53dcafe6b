/*
 * Walks the hero through the village and a second map, touching entities to run their scripts. It
 * checks message text and scrolling, a heal, map changes with their music, a chest's items,
 * variable 0 going from 0 to 1 to 2, and entities turning on and off. touch waits both for the
 * script's effect and for the end of the step that ran it.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class ScriptTest {

    @Test
    public void entityScriptsRunMessagesItemsMapsEventsAndVariables() {
        GameCanvas game = Phone.village();
        // A zero rate at index 1 stops random battles from breaking into the walk.
        GameData.encounterRates[1] = 0;
        Phone.walk(Canvas.UP, 3, 5);
        Phone.walk(Canvas.RIGHT, 5, 5);
        Phone.touch(Canvas.UP, () -> GameCanvas.inMessage);
        assertEquals("Brann: They took\neveryone to the cave\nin the north. Open\nthe chest for the\n", Phone.screen());
        // Three DOWNs bring the last four lines into view. FIRE then closes the message and leaves
        // no event pending.
        Phone.press(Canvas.DOWN, 3);
        assertEquals("in the north. Open\nthe chest for the\nthree keys of the\nseal. Go, save them!\n", Phone.screen());
        Phone.press(Canvas.FIRE);
        assertFalse(GameCanvas.inMessage);
        assertFalse(GameCanvas.pendingEvent);

        Phone.walk(Canvas.DOWN, 5, 6);
        Phone.walk(Canvas.RIGHT, 11, 6);
        // HP is lowered to 4 so the healing script at 12,6 shows as HP 30.
        PlayerData.hp = 4;
        Phone.touch(Canvas.RIGHT, () -> GameCanvas.inMessage);
        Phone.press(Canvas.FIRE);
        assertEquals(30, PlayerData.hp);

        Phone.walk(Canvas.LEFT, 10, 6);
        Phone.walk(Canvas.UP, 10, 2);
        // The door above 10,2 leads to map 1 at tile 7,17 with music 1.
        Phone.touch(Canvas.UP, () -> game.map.mapIndex == 1);
        assertEquals(7, game.player.tileX);
        assertEquals(17, game.player.tileY);
        assertEquals(1, game.map.musicId);
        Phone.walk(Canvas.UP, 7, 9);
        Phone.touch(Canvas.UP, () -> GameCanvas.inMessage);
        assertEquals("A sealed gate. It\nneeds three keys.\n", Phone.screen());
        Phone.press(Canvas.FIRE);
        // Without the keys, the gate's script leaves variable 0 at 0.
        assertEquals(0, GameData.vars[0]);

        Phone.walk(Canvas.DOWN, 7, 17);
        Phone.touch(Canvas.DOWN, () -> game.map.mapIndex == 0);
        assertEquals(10, game.player.tileX);
        assertEquals(2, game.player.tileY);
        Phone.walk(Canvas.DOWN, 10, 9);
        Phone.walk(Canvas.LEFT, 4, 9);
        assertTrue(TileMap.entities[2].active);
        // The chest at 3,9 gives items 8, 9 and 10, sets variable 0 to 1 and turns entity 2 off.
        Phone.touch(Canvas.LEFT, () -> GameData.vars[0] == 1);
        assertEquals(1, PlayerData.ownedItems[8]);
        assertEquals(1, PlayerData.ownedItems[9]);
        assertEquals(1, PlayerData.ownedItems[10]);
        assertFalse(TileMap.entities[2].active);
        // The step onto 3,9 shows that the inactive chest no longer blocks its tile.
        Phone.walk(Canvas.LEFT, 3, 9);

        Phone.walk(Canvas.RIGHT, 10, 9);
        Phone.walk(Canvas.UP, 10, 2);
        Phone.touch(Canvas.UP, () -> game.map.mapIndex == 1);
        Phone.walk(Canvas.UP, 7, 9);
        Phone.touch(Canvas.UP, () -> GameCanvas.inMessage);
        // With the keys held, the same gate gives the other message, takes the keys, sets variable
        // 0 to 2, turns entities 1 and 2 off and entity 3 on. The walk to 7,4 then passes the
        // gate.
        assertEquals("You set the three\nkeys. The gate opens!\n", Phone.screen());
        Phone.press(Canvas.FIRE);
        assertEquals(2, GameData.vars[0]);
        assertEquals(0, PlayerData.ownedItems[8] + PlayerData.ownedItems[9] + PlayerData.ownedItems[10]);
        assertFalse(TileMap.entities[1].active);
        assertFalse(TileMap.entities[2].active);
        assertTrue(TileMap.entities[3].active);
        Phone.walk(Canvas.UP, 7, 4);
    }
}
