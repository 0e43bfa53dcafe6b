/*
 * Starts a new game from the title, checks the intro replaces the menu and scrolls, then that the
 * village opens with the hero at its start tile, village music playing, and the title canvas
 * released.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class NewGameTest {

    @Test
    public void introScrollsThenTheVillageOpensWithTheHeroOnIt() {
        Phone.launch();
        Phone.press(Canvas.FIRE);
        String intro = Phone.screen();
        assertTrue(intro, intro.contains("The invasion of Malquidious\n"));
        assertFalse(intro.contains("New Game"));
        MainCanvas title = RPGMid.instance.loader;
        int top = (Integer) Phone.get(title, "scrollBottom");
        // The intro must move up more than 20 pixels within two seconds.
        Phone.waitFor(() -> (Integer) Phone.get(title, "scrollBottom") < top - 20, 2000);
        Phone.waitFor(() -> Phone.current() instanceof GameCanvas && GameCanvas.running, 60000);
        GameCanvas game = RPGMid.instance.gameCanvas;
        assertEquals(0, game.map.mapIndex);
        assertEquals(3, game.player.tileX);
        assertEquals(6, game.player.tileY);
        assertEquals(0, game.map.musicId);
        assertSame(Resources.music[0], game.fieldMusic);
        // The title canvas is dropped once the map starts.
        assertNull(RPGMid.instance.loader);
    }
}
