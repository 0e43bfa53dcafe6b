import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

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
        RecordStore settings = RecordStore.openRecordStore("ShadowsSavaLanguage.SAVE", false);
        assertArrayEquals(new byte[] { 1, 1 }, settings.getRecord(1));
        settings.closeRecordStore();
        assertSame(Resources.englishTexts, Resources.texts);
        assertTrue(Resources.soundOn);
    }
}
