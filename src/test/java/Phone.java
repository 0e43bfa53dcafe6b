import java.awt.Graphics2D;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.j2se.J2SEDisplayGraphics;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * The phone for the tests: MicroEmulator's headless mode starts RPGMid from the class path, and
 * keys go in through the emulator's display, as the device's keypad sends them.
 */
final class Phone {

    interface Condition {
        boolean holds();
    }

    static {
        // Record stores go to files under the home folder: a new one for each test JVM, kept
        // across the launches in it, as a phone keeps them.
        try {
            System.setProperty("user.home", Files.createTempDirectory("phone").toString());
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The y at which the last screen() drew each string. */
    static final Map<String, Integer> drawnAt = new HashMap<String, Integer>();

    private Phone() {
    }

    /** Starts the MIDlet and waits for the title menu. */
    static void launch() {
        Headless.main(new String[] { "--rms", "file", "--resizableDevice", "176", "208",
                "--appclassloader", "system", "RPGMid" });
        waitFor(() -> current() instanceof MainCanvas, 20000);
    }

    /** A new game in the village, through the title's Load of an empty slot. */
    static GameCanvas village() {
        return load(0);
    }

    /** Launches and loads through the title's Load: option 0 is "Game Saved", 1 "Auto Save". */
    static GameCanvas load(int option) {
        launch();
        press(Canvas.DOWN);
        press(Canvas.FIRE);
        press(Canvas.DOWN, option);
        press(Canvas.FIRE);
        waitFor(() -> current() instanceof GameCanvas && GameCanvas.running, 10000);
        return RPGMid.instance.gameCanvas;
    }

    /** A random battle with the given monster, on the next step in the village. */
    static BattleCanvas encounter(int monster) {
        GameData.encounterRates[0] = 100;
        GameData.encounterTable[0] = new byte[] { (byte) monster, 1, 0, 0 };
        hold(Canvas.RIGHT, () -> current() instanceof BattleCanvas);
        return GameCanvas.dialog;
    }

    static Displayable current() {
        RPGMid midlet = RPGMid.instance;
        return midlet == null ? null : Display.getDisplay(midlet).getCurrent();
    }

    /** Presses and releases the key of a game action, then waits until the display handled it. */
    static void press(int gameAction) {
        hold(gameAction, () -> true);
    }

    static void press(int gameAction, int times) {
        for (int i = 0; i < times; i++) {
            press(gameAction);
        }
    }

    /** Holds the key of a game action down until the condition holds. */
    static void hold(int gameAction, Condition until) {
        int code = ((Canvas) current()).getKeyCode(gameAction);
        DisplayAccess keypad = MIDletBridge.getMIDletAccess().getDisplayAccess();
        keypad.keyPressed(code);
        waitFor(until, 10000);
        keypad.keyReleased(code);
        settle(keypad.getDisplay());
    }

    /**
     * Holds a direction until the hero steps onto the given tile: the key goes up during that
     * step, so the hero stops there.
     */
    static void walk(int gameAction, int tileX, int tileY) {
        HeroSprite hero = RPGMid.instance.gameCanvas.player;
        hold(gameAction, () -> hero.tileX == tileX && hero.tileY == tileY);
        waitFor(() -> !hero.moving, 2000);
    }

    /**
     * Holds a direction into an entity until the condition holds and the step that ran its script
     * has ended: the loop clears blocked after that step, and a key pressed before then would be
     * dropped by it.
     */
    static void touch(int gameAction, Condition until) {
        HeroSprite hero = RPGMid.instance.gameCanvas.player;
        hold(gameAction, () -> until.holds() && !hero.blocked);
    }

    /** Waits until the events queued so far have run, or the MIDlet has ended. */
    private static void settle(Display display) {
        CountDownLatch done = new CountDownLatch(1);
        display.callSerially(done::countDown);
        waitFor(() -> done.getCount() == 0 || RPGMid.instance == null, 5000);
    }

    /**
     * The strings that the current screen draws, a line each, painted as the display paints. A
     * paint that throws fails the test.
     */
    static String screen() {
        J2SEMutableImage image = new J2SEMutableImage(176, 208);
        StringBuffer text = new StringBuffer();
        Graphics2D awt = (Graphics2D) image.getImage().getGraphics();
        awt.setClip(0, 0, 176, 208);
        Graphics g = new J2SEDisplayGraphics(awt, image) {
            public void drawString(String s, int x, int y, int anchor) {
                text.append(s).append('\n');
                drawnAt.put(s, y);
                super.drawString(s, x, y, anchor);
            }
        };
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        // The display's own paint prints what a paint throws; this calls what it calls, and keeps it.
        ReflectiveOperationException[] failure = new ReflectiveOperationException[1];
        display.getDisplay().callSerially(() -> {
            try {
                Method paint = Displayable.class.getDeclaredMethod("paint", Graphics.class);
                paint.setAccessible(true);
                paint.invoke(current(), g);
            } catch (ReflectiveOperationException e) {
                failure[0] = e;
            }
        });
        settle(display.getDisplay());
        if (failure[0] != null) {
            throw new AssertionError("the screen failed to paint", failure[0]);
        }
        return text.toString();
    }

    /** Waits for the end of the battle's turn, and gives the animation frames it showed. */
    static Set<Object> turn(BattleCanvas battle) {
        Set<Object> frames = new HashSet<Object>();
        waitFor(() -> {
            frames.add(get(battle, "animFrame"));
            return !(Boolean) get(battle, "inputLocked");
        }, 20000);
        return frames;
    }

    /** Seeds the game's own random numbers, for a turn whose rolls a test must know. */
    static void seed(long seed) {
        try {
            Field random = GameCanvas.class.getDeclaredField("random");
            random.setAccessible(true);
            ((Random) random.get(null)).setSeed(seed);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The first record of a record store. */
    static byte[] record(String name) throws RecordStoreException {
        RecordStore store = RecordStore.openRecordStore(name, false);
        byte[] record = store.getRecord(1);
        store.closeRecordStore();
        return record;
    }

    /** A field that the game keeps private. */
    static Object get(Object owner, String name) {
        try {
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static void waitFor(Condition condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
