/*
 * Holds keys against a tree, the map's edge and an entity, and checks each time that the hero
 * stays on his tile. It then checks that the view scrolls right once the hero walks far enough
 * east.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class WalkTest {

    @Test
    public void arrowsWalkBlockedTilesEntitiesAndTheMapEdgeStopAndTheViewFollows() throws Exception {
        GameCanvas game = Phone.village();
        HeroSprite hero = game.player;
        Phone.walk(Canvas.UP, 3, 1);
        // Holding UP for 400 ms after reaching 3,1 must leave the hero there, blocked by the tree
        // at 3,0.
        long treeHeld = System.currentTimeMillis() + 400;
        Phone.hold(Canvas.UP, () -> System.currentTimeMillis() > treeHeld);
        assertEquals(1, hero.tileY);
        // An open tile on the map's edge: a step off the map is refused like a tree.
        TileMap.tiles[3][0] = 0;
        Phone.walk(Canvas.UP, 3, 0);
        long edgeHeld = System.currentTimeMillis() + 400;
        Phone.hold(Canvas.UP, () -> System.currentTimeMillis() > edgeHeld);
        assertEquals(0, hero.tileY);
        Phone.walk(Canvas.DOWN, 3, 1);

        Phone.walk(Canvas.RIGHT, 4, 1);
        Phone.walk(Canvas.DOWN, 4, 4);
        // Touching the entity at 5,4 opens its message. The pause, followed by tileX still being
        // 4, shows the hero never stepped into it.
        Phone.touch(Canvas.RIGHT, () -> GameCanvas.inMessage);
        Thread.sleep(400);
        assertEquals(4, hero.tileX);
        Phone.press(Canvas.FIRE);

        assertEquals(0, game.map.viewX);
        Phone.walk(Canvas.DOWN, 4, 6);
        Phone.walk(Canvas.RIGHT, 10, 6);
        // The view starts at 0, and the walk to 10,6 must move it to 4.
        Phone.waitFor(() -> game.map.viewX == 4, 2000);
    }
}
