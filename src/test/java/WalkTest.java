import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class WalkTest {

    @Test
    public void arrowsWalkBlockedTilesAndEntitiesStopAndTheViewFollows() throws Exception {
        GameCanvas game = Phone.village();
        HeroSprite hero = game.player;
        Phone.walk(Canvas.UP, 3, 1);
        Phone.hold(Canvas.UP, () -> true);
        Thread.sleep(400);
        assertEquals(1, hero.tileY);

        Phone.walk(Canvas.RIGHT, 4, 1);
        Phone.walk(Canvas.DOWN, 4, 4);
        Phone.touch(Canvas.RIGHT, () -> GameCanvas.inMessage);
        Thread.sleep(400);
        assertEquals(4, hero.tileX);
        Phone.press(Canvas.FIRE);

        assertEquals(0, game.map.viewX);
        Phone.walk(Canvas.DOWN, 4, 6);
        Phone.walk(Canvas.RIGHT, 10, 6);
        Phone.waitFor(() -> game.map.viewX == 4, 2000);
    }
}
