/*
 * Drives the title menu into its options pages through the emulated keypad and checks that the
 * sound and language choices change the game's static state and the stored settings record. Each
 * test launches afresh, opens a page with openOptionsPage, and then compares Resources and
 * GameData fields and the record's bytes. The language test also quits and relaunches to show that
 * the choice comes back from the record.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class OptionsTest {

    /**
     * Per the asserts below, byte 0 holds the language (0 Portuguese, 1 English) and byte 1 the
     * sound flag (0 off, 1 on).
     */
    private static byte[] settings() throws Exception {
        return Phone.record("ShadowsSavaLanguage.SAVE");
    }

    /**
     * From the first title item, two DOWNs and FIRE open the options menu. Then page DOWNs and
     * FIRE pick an entry: 0 gives the Sound page and 1 the Language page, as the screens checked
     * below show.
     */
    private static void openOptionsPage(int page) {
        Phone.press(Canvas.DOWN, 2);
        Phone.press(Canvas.FIRE);
        Phone.press(Canvas.DOWN, page);
        Phone.press(Canvas.FIRE);
    }

    @Test
    public void soundTurnsOffAndOnAndIsStored() throws Exception {
        Phone.launch();
        openOptionsPage(0);
        assertTrue(Phone.screen().contains("Sound\nTurn on\nTurn off\n"));
        // DOWN and FIRE pick Turn off, so soundOn goes false and byte 1 goes to 0.
        Phone.press(Canvas.DOWN);
        Phone.press(Canvas.FIRE);
        assertFalse(Resources.soundOn);
        assertArrayEquals(new byte[] { 1, 0 }, settings());
        // Two FIREs from where that choice left the menu turn sound back on, and byte 1 goes back
        // to 1.
        Phone.press(Canvas.FIRE);
        Phone.press(Canvas.FIRE);
        assertTrue(Resources.soundOn);
        assertArrayEquals(new byte[] { 1, 1 }, settings());
    }

    @Test
    public void languageSwitchesTextsAndNamesAndOutlivesARelaunch() throws Exception {
        Phone.launch();
        openOptionsPage(1);
        assertTrue(Phone.screen().contains("Language\nPortuguese\nEnglish\n"));
        Phone.press(Canvas.FIRE);
        assertSame(Resources.portugueseTexts, Resources.texts);
        assertSame(GameData.portugueseNames, GameData.activeNames);
        assertEquals(0, settings()[0]);
        assertTrue(Phone.screen().startsWith("Novo jogo\nCarregar\n"));

        // UP from the first title item wraps to the last, which TitleMenuTest shows is Quit. FIRE
        // then ends the MIDlet.
        Phone.press(Canvas.UP);
        Phone.press(Canvas.FIRE);
        Phone.waitFor(() -> RPGMid.instance == null, 5000);
        // Setting the statics back to English means the asserts after the relaunch can only pass
        // if byte 0 is read back from the record.
        Resources.texts = Resources.englishTexts;
        GameData.activeNames = GameData.englishNames;
        Phone.launch();
        assertSame(Resources.portugueseTexts, Resources.texts);
        assertSame(GameData.portugueseNames, GameData.activeNames);
        assertTrue(Phone.screen().startsWith("Novo jogo\n"));

        // Choosing English again must set byte 0 to 1.
        openOptionsPage(1);
        Phone.press(Canvas.DOWN);
        Phone.press(Canvas.FIRE);
        assertSame(Resources.englishTexts, Resources.texts);
        assertSame(GameData.englishNames, GameData.activeNames);
        assertEquals(1, settings()[0]);
        assertTrue(Phone.screen().startsWith("New Game\n"));
    }
}
