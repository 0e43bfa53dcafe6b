/*
 * Launches the MIDlet and checks it reaches the title menu with every image, tileset and music
 * file loaded, a two-byte language record written, English texts in use and sound on.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class LaunchTest {

    @Test
    public void launchLoadsEveryAssetAndReachesTheTitleMenu() throws Exception {
        Phone.launch();
        assertTrue(Phone.current() instanceof MainCanvas);
        for (int i = 0; i < Resources.images.length; i++) {
            assertNotNull(GameData.imageFiles[i], Resources.images[i]);
        }
        for (int i = 0; i < Resources.icons.length; i++) {
            assertNotNull(GameData.iconFiles[i], Resources.icons[i]);
        }
        for (int i = 0; i < Resources.music.length; i++) {
            assertNotNull(GameData.musicFiles[i], Resources.music[i]);
        }
        // The record must hold exactly the bytes 1 and 1.
        assertArrayEquals(new byte[] { 1, 1 }, Phone.record("ShadowsSavaLanguage.SAVE"));
        assertSame(Resources.englishTexts, Resources.texts);
        assertTrue(Resources.soundOn);
    }
}
