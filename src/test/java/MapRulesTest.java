/*
 * Checks the entity rules on story variables and the map loader directly: condition codes compare
 * signed bytes, action codes wrap on byte overflow, scrollTo clamps the view, loadMap reads a test
 * map, and item gains stop at the cap.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class MapRulesTest {

    /**
     * Builds an entity whose condition tests story variable 3.
     */
    private static Entity condition(int type, int value) {
        Entity entity = new Entity();
        entity.varIndex = 3;
        entity.condType = (byte) type;
        entity.condValue = (byte) value;
        return entity;
    }

    @Test
    public void conditionCodesCompareTheVariableAsSignedBytes() {
        // Negative, so signed comparison matters: -2 must rank below -1.
        GameData.vars[3] = -2;
        // Code 0 passes whatever the value (99 here).
        assertTrue(condition(0, 99).checkCondition());
        // Code 1: equal.
        assertTrue(condition(1, -2).checkCondition());
        assertFalse(condition(1, 2).checkCondition());
        // Code 2: not equal.
        assertTrue(condition(2, 2).checkCondition());
        assertFalse(condition(2, -2).checkCondition());
        // Code 3: variable less than value (-2 < -1, not -2 < -2).
        assertTrue(condition(3, -1).checkCondition());
        assertFalse(condition(3, -2).checkCondition());
        // Code 4: at most the value.
        assertTrue(condition(4, -2).checkCondition());
        assertFalse(condition(4, -3).checkCondition());
        // Code 5: greater than the value.
        assertTrue(condition(5, -3).checkCondition());
        assertFalse(condition(5, -2).checkCondition());
        // Code 6: at least the value; -2 is not at least 100.
        assertTrue(condition(6, -2).checkCondition());
        assertFalse(condition(6, 100).checkCondition());
        // An unknown code, 7, returns the entity's own active flag.
        Entity unknown = condition(7, 0);
        unknown.active = true;
        assertTrue(unknown.checkCondition());
    }

    @Test
    public void actionCodesSetAddAndSubtractWithByteWrapAround() {
        Entity entity = new Entity();
        entity.actVar = 5;
        entity.actValue = 10;
        // Action 1 sets the variable to 10.
        entity.actType = 1;
        entity.applyAction();
        assertEquals(10, GameData.vars[5]);
        GameData.vars[5] = 120;
        // Action 2 adds: 120 + 10 = 130 wraps to -126.
        entity.actType = 2;
        entity.applyAction();
        assertEquals(-126, GameData.vars[5]);
        // Action 3 subtracts: -126 - 10 wraps to 120, then 110.
        entity.actType = 3;
        entity.applyAction();
        entity.applyAction();
        assertEquals(110, GameData.vars[5]);
        // An unknown code, 4, leaves the variable alone.
        entity.actType = 4;
        entity.applyAction();
        assertEquals(110, GameData.vars[5]);
    }

    @Test
    public void loadMapReadsTheFileAndScrollToClampsTheView() {
        GameCanvas game = Phone.village();
        // Stops the game loop and waits for its thread to end, so only the test moves the view.
        GameCanvas.running = false;
        Phone.waitFor(() -> game.thread == null, 2000);
        TileMap map = game.map;
        // A far-corner target clamps to the largest view position, 9, 3.
        map.scrollTo(19, 15, 208, 176);
        assertEquals(9, map.viewX);
        assertEquals(3, map.viewY);
        // Both low targets clamp to the origin.
        map.scrollTo(0, 0, 208, 176);
        assertEquals(0, map.viewX);
        assertEquals(0, map.viewY);
        map.scrollTo(8, 9, 208, 176);
        assertEquals(0, map.viewX);
        assertEquals(0, map.viewY);

        GameData.mapPaths[1] = "/rules.map";
        GameData.vars[4] = 1;
        // The test map supplies the sizes, tiles, entity count and script bytes checked below.
        map.loadMap(1);
        assertEquals(11, TileMap.mapWidth);
        assertEquals(13, TileMap.mapHeight);
        assertEquals(200, TileMap.tiles[1][1]);
        assertEquals(1, TileMap.tiles[2][1]);
        assertEquals(2, TileMap.entityCount);
        Entity first = TileMap.entities[0];
        assertEquals(2, first.tileX);
        assertEquals(3, first.tileY);
        // Kind -1 gives this entity no picture.
        assertEquals(-1, first.kind);
        assertNull(first.image);
        assertEquals(5, first.state);
        assertFalse(first.active);
        assertEquals(2, first.script[0][0]);
        assertEquals(258, first.params[0]);
        assertEquals(7, first.script[0][1]);
        assertEquals(-3, first.script[0][2]);
        assertEquals(-2, first.params[1]);
        assertEquals(6, first.actVar);
        assertEquals(2, first.actType);
        assertEquals(9, first.actValue);
        // The second entity draws image 1 and is active.
        assertSame(Resources.images[1], TileMap.entities[1].image);
        assertTrue(TileMap.entities[1].active);
    }

    /**
     * Runs two gain-item events for the Potion starting one below its cap of 9; the count still
     * ends at 9.
     */
    @Test
    public void gainingAnItemStopsAtItsCap() {
        GameCanvas game = Phone.village();
        Entity chest = new Entity();
        chest.script[0][0] = 4;
        chest.script[1][0] = 4;
        chest.params[0] = 0;
        chest.params[1] = 0;
        PlayerData.ownedItems[0] = GameData.itemStats[0][9] - 1;
        game.player.runEvents(chest, 0);
        assertEquals(GameData.itemStats[0][9], PlayerData.ownedItems[0]);
    }
}
