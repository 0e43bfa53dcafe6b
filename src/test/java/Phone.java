import java.awt.Graphics2D;
import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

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

    private Phone() {
    }

    /** Starts the MIDlet and waits for the title menu. */
    static void launch(String... options) {
        String[] args = new String[options.length + 6];
        System.arraycopy(options, 0, args, 0, options.length);
        System.arraycopy(new String[] { "--resizableDevice", "176", "208", "--appclassloader", "system",
                "RPGMid" }, 0, args, options.length, 6);
        Headless.main(args);
        waitFor(() -> current() instanceof MainCanvas, 20000);
    }

    /** A new game in the village, through the title's Load of an empty slot. */
    static GameCanvas village() {
        launch();
        press(Canvas.DOWN);
        press(Canvas.FIRE);
        press(Canvas.FIRE);
        waitFor(() -> current() instanceof GameCanvas && GameCanvas.running, 10000);
        return RPGMid.instance.gameCanvas;
    }

    /** A random battle with the given monster, on the village's first step. */
    static BattleCanvas battle(int monster) {
        village();
        GameData.encounterRates[0] = 100;
        GameData.encounterTable[0] = new byte[] { (byte) monster, 1, 0, 0 };
        walk(Canvas.RIGHT, 4, 6);
        waitFor(() -> current() instanceof BattleCanvas, 10000);
        return GameCanvas.dialog;
    }

    static Displayable current() {
        RPGMid midlet = RPGMid.instance;
        return midlet == null ? null : Display.getDisplay(midlet).getCurrent();
    }

    /** Presses and releases the key of a game action, then waits until the display handled it. */
    static void press(int gameAction) {
        Canvas canvas = (Canvas) current();
        int code = canvas.getKeyCode(gameAction);
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(code);
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(code);
        settle();
    }

    static void press(int gameAction, int times) {
        for (int i = 0; i < times; i++) {
            press(gameAction);
        }
    }

    /** Holds a direction until the hero stands on the given tile. */
    static void walk(int gameAction, int tileX, int tileY) {
        Canvas canvas = (Canvas) current();
        int code = canvas.getKeyCode(gameAction);
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(code);
        waitFor(() -> {
            HeroSprite hero = RPGMid.instance.gameCanvas.player;
            return hero.tileX == tileX && hero.tileY == tileY && !hero.moving;
        }, 10000);
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(code);
        settle();
    }

    /** Waits until the events queued so far have run. */
    static void settle() {
        CountDownLatch done = new CountDownLatch(1);
        Display.getDisplay(RPGMid.instance).callSerially(done::countDown);
        try {
            done.await(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** The strings that the current screen draws, a line each, painted as the display paints. */
    static String screen() {
        J2SEMutableImage image = new J2SEMutableImage(176, 208);
        StringBuffer text = new StringBuffer();
        Graphics2D awt = (Graphics2D) image.getImage().getGraphics();
        awt.setClip(0, 0, 176, 208);
        Graphics g = new J2SEDisplayGraphics(awt, image) {
            public void drawString(String s, int x, int y, int anchor) {
                text.append(s).append('\n');
                super.drawString(s, x, y, anchor);
            }
        };
        CountDownLatch done = new CountDownLatch(1);
        Display.getDisplay(RPGMid.instance).callSerially(() -> {
            try {
                MIDletBridge.getMIDletAccess().getDisplayAccess().paint(g);
            } finally {
                done.countDown();
            }
        });
        try {
            done.await(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        return text.toString();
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
