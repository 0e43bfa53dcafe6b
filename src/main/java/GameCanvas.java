/*
 * Runs the field view. A thread loop moves the player, rolls random encounters and repaints
 * through an offscreen buffer, while key handlers drive movement, the menu and message boxes.
 * Static fields (currentScript, currentIndex, pendingEvent, inMessage, canInput, running) are
 * shared with the event scripts. drawMessage, enterDialog and triggerEvent all read the parameter
 * of the step just before currentIndex. saveGame and loadGame pack player data, global variables
 * and the map index into one record per slot. Each hand-off to the menu, shop, battle or credits
 * clears running, which ends the loop thread.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class GameCanvas extends FullCanvas implements Runnable {

    /**
     * Set once from the canvas size in the constructor and read statically by paint, scrolling and
     * the message box.
     */
    public static int screenWidth;
    public static int screenHeight;
    public Image[] mobImages;
    public TileMap map;
    public Image offscreen;
    public Graphics offGraphics;
    /**
     * Loop condition of run. Clearing it stops the thread at its next check.
     */
    public static boolean running;
    public long frameStart;
    public long frameTime;
    /**
     * 0 draws the map. 1, 2 and 3 fill the screen with white, light gray and dark gray for the
     * encounter flash.
     */
    public int screenMode = 0;

    // The music of the current map
    public MusicPlayer fieldMusic = null;

    boolean stopped;
    boolean ready;
    HeroSprite player;

    /**
     * The entity whose script is running. params[currentIndex - 1] is the parameter of the step
     * being handled.
     */
    public static Entity currentScript;
    public static boolean pendingEvent; // A map script waits to resume
    public static int currentIndex; // Current entity index
    public static boolean inMessage; // Showing a message box
    /**
     * First message line shown. UP and DOWN change it while a message is open, and FIRE resets it
     * to 0.
     */
    private int scrollOffset;
    Vector messageLines;
    public static boolean canInput; // Receive input
    private static final Random random = new Random();
    public static BattleCanvas dialog;
    public GameMenuCanvas menu;

    public static ShopScreen itemScreen;

    public Thread thread = null;

    /**
     * Registers itself in RPGMid.instance first. It then clears all varCount global variables and
     * creates the battle, menu and shop screens. screenWidth and screenHeight are set before
     * loadImages because the offscreen buffer and the TileMap are sized from them.
     */
    public GameCanvas() {
        RPGMid.instance.gameCanvas = this;
        canInput = false;
        stopped = false;
        new PlayerData(0);
        for (int i = 0; i < GameData.varCount; i++){
            GameData.vars[i] = 0;
        }
        screenWidth = this.getWidth();
        screenHeight = this.getHeight();

        dialog = new BattleCanvas();
        menu = new GameMenuCanvas();
        itemScreen = new ShopScreen();

        ready = true;
        try {
            loadImages();
        } catch (Exception e) {
            e.printStackTrace();
        }
        screenMode = 0;
        pendingEvent = false;
        currentScript = null;
        currentIndex = 0;
        inMessage = false;
        scrollOffset = 0;
        messageLines = new Vector();
    }

    /**
     * Save game progress to the record store of the given slot.
     */
    public synchronized void saveGame(int slot) {
        canInput = false; // Disable input during saving

        // Layout: 4 hp, 1 sp, itemCount item bytes, 2 equipped, 4 gold, 4
        // experience, 1 level, 3 tileX/tileY/direction, 1 unused, varCount variables, 1 map
        // index, 1 spare byte never written. With itemCount 12 and varCount 50 this gives 84
        // bytes.
        int dataSize = 4 + 1 + GameData.itemCount + 2 + 4 + 4 + 1 + 3 + 1 + GameData.varCount + 1 + 1; // unused byte before the variables, map index, spare byte
        // Multi-byte values are written big-endian, so hp 300 (0x0000012C) becomes 0, 0, 1, 44.
        // The single-byte fields keep only their low 8 bits, and loadGame reads them back signed,
        // so 200 returns as -56.
        byte[] data = new byte[dataSize];

        // hp (4 bytes)
        data[0] = (byte) ((PlayerData.hp & 0xFF000000) >>> 24);
        data[1] = (byte) ((PlayerData.hp & 0x00FF0000) >>> 16);
        data[2] = (byte) ((PlayerData.hp & 0x0000FF00) >>> 8);
        data[3] = (byte) (PlayerData.hp & 0xFF);

        data[4] = (byte) PlayerData.sp;
        // Item i goes to byte 5 + i, which is why the next offset starts at 5 + itemCount.
        for (int i = 0, idx = 5; i < GameData.itemCount; i++, idx++) {
            data[idx] = (byte) PlayerData.ownedItems[i];
        }

        // weapon, armor (2 bytes)
        int offset = 5 + GameData.itemCount;
        data[offset++] = (byte) PlayerData.weapon;
        data[offset++] = (byte) PlayerData.armor;
        data[offset++] = (byte) ((PlayerData.gold & 0xFF000000) >>> 24);
        data[offset++] = (byte) ((PlayerData.gold & 0x00FF0000) >>> 16);
        data[offset++] = (byte) ((PlayerData.gold & 0x0000FF00) >>> 8);
        data[offset++] = (byte) (PlayerData.gold & 0xFF);
        data[offset++] = (byte) ((PlayerData.experience & 0xFF000000) >>> 24);
        data[offset++] = (byte) ((PlayerData.experience & 0x00FF0000) >>> 16);
        data[offset++] = (byte) ((PlayerData.experience & 0x0000FF00) >>> 8);
        data[offset++] = (byte) (PlayerData.experience & 0xFF);

        data[offset++] = (byte) PlayerData.level; // level
        data[offset++] = (byte) player.tileX; // player tileX
        data[offset++] = (byte) player.tileY; // player tileY
        data[offset++] = (byte) player.direction; // player direction
        // Left at 0 as a fresh array element. loadGame skips the same byte, so both methods must
        // change together.
        offset++; // unused byte
        for (int i = offset, j = 0; i < offset + GameData.varCount; i++, j++) {
            data[i] = GameData.vars[j];
        }
        offset += GameData.varCount;
        data[offset++] = (byte) map.mapIndex; // map index

        try {
            // The true flag creates the store when it is missing. The first save adds a record,
            // and later saves overwrite record 1.
            RecordStore rs = RecordStore.openRecordStore(
                    "ShadowsOfMalquidiousSava" + slot + ".SAVE", true);
            if (rs.getNumRecords() > 0) {
                rs.setRecord(1, data, 0, dataSize);
            } else {
                rs.addRecord(data, 0, dataSize);
            }
            rs.closeRecordStore();
        } catch (RecordStoreException e) {
        }

        // Reached even when the store fails, because the catch is empty.
        canInput = true; // Enable input after save
    }

    /**
     * Load game progress from the record store of the given slot.
     */
    public synchronized void loadGame(int slot) {
        canInput = false; // Disable input while loading

        try {
            RecordStore rs = RecordStore.openRecordStore(
                    "ShadowsOfMalquidiousSava" + slot + ".SAVE", true);
            // With no record in this slot, only map 0 is loaded. Player data and position keep
            // their current values.
            if (rs.getNumRecords() < 1) {
                loadMap(0); // Load start map if save is missing
                rs.closeRecordStore();
                return;
            }

            // Fields are read at the same offsets saveGame writes them.
            byte[] data = rs.getRecord(1);
            // hp and sp are kept aside because the recalculation calls below may
            // overwrite them. Both are restored afterwards.
            int savedHp = PlayerData.hp = bytesToInt(data[0], data[1], data[2], data[3]);
            byte savedSp = (byte) (PlayerData.sp = data[4]);
            for (int i = 0, idx = 5; i < GameData.itemCount; i++, idx++) {
                PlayerData.ownedItems[i] = data[idx];
            }
            int offset = 5 + GameData.itemCount;
            PlayerData.weapon = data[offset++];
            PlayerData.armor = data[offset++];
            // Java evaluates arguments left to right, so the four offset++ expressions pass
            // consecutive bytes in order.
            PlayerData.gold = bytesToInt(data[offset++], data[offset++],
                                        data[offset++], data[offset++]);
            PlayerData.experience = bytesToInt(data[offset++], data[offset++],
                                                data[offset++], data[offset++]);
            PlayerData.level = data[offset++];

            // Coordinates come back as signed bytes, in the range -128 to 127.
            player.tileX = data[offset++];
            player.tileY = data[offset++];
            player.direction = data[offset++];
            offset++; // unused byte
            for (int i = offset, j = 0; i < offset + GameData.varCount; i++, j++) {
                GameData.vars[j] = data[i];
            }
            offset += GameData.varCount;
            map.mapIndex = data[offset++];

            // Recreate items & calculations from loaded data
            PlayerData.loadLevelStats();
            PlayerData.refreshUnlocks();
            PlayerData.recalcTotals();
            PlayerData.recalcStats();

            PlayerData.hp = savedHp; // Restore the loaded value
            PlayerData.sp = savedSp; // Restore the loaded value

            map.loadMap(map.mapIndex);
            map.scrollTo(player.tileX, player.tileY, GameCanvas.screenHeight, GameCanvas.screenWidth);

            rs.closeRecordStore();

        } catch (RecordStoreException e) {
        }
        System.gc();
        canInput = true; // Enable input
    }

    /**
     * Each byte is masked with 0xFF before shifting so its sign bit cannot fill the higher bits.
     * Example: bytes 0, 0, 1, 44 give 300, and a first byte of -1 gives a negative int, matching
     * saveGame's layout.
     */
    private int bytesToInt(byte firstByte, byte secondByte,
                           byte thirdByte, byte fourthByte) {
        return ((firstByte & 0xFF) << 24) |
            ((secondByte & 0xFF) << 16) |
            ((thirdByte & 0xFF) << 8) |
            (fourthByte & 0xFF);
    }

    /**
     * Builds a 16-entry sprite table. File col*3+row goes to index row*4+col, so /Mob/5.png (col
     * 1, row 2) lands at index 9. Indices 12 to 15 reuse files 1, 4, 7 and 10, the middle row of
     * each column.
     */
    private synchronized void loadImages() {
        try {
            // player images
            mobImages = new Image[16];
            for (int col = 0; col < 4; col++) {
                for (int row = 0; row < 3; row++) {
                    mobImages[(row << 2) + col] = Image
                        .createImage("/Mob/" + (col * 3 + row) + ".png");
                }
            }
            mobImages[12] = Image.createImage("/Mob/1.png");
            mobImages[13] = Image.createImage("/Mob/4.png");
            mobImages[14] = Image.createImage("/Mob/7.png");
            mobImages[15] = Image.createImage("/Mob/10.png");
            offscreen = Image.createImage(screenWidth, screenHeight);
            offGraphics = offscreen.getGraphics();

        } catch (IOException e) {
        }
        // Runs even when an image failed to load, because the IOException is swallowed and the
        // remaining entries stay null.
        player = new HeroSprite(mobImages);
        player.direction = 0;
        // >> 4 converts pixels to 16-pixel tiles. A 176x208 screen gives 13 rows and 11 columns,
        // with rows passed first.
        map = new TileMap(screenHeight >> 4, screenWidth >> 4);

    }

    // Method to load a map
    public void loadMap(int index) {
        map.loadMap(index);
    }

    protected synchronized void paint(Graphics g) {
        offGraphics.setColor(0, 0, 0);
        offGraphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        offGraphics.setColor(255, 255, 255);
        // Mode 0 composes the map, entities and player in the offscreen image and copies it to the
        // screen. Modes 1 to 3 paint the screen directly with one flat color.
        if (screenMode == 0) {
            map.paint(offGraphics);
            // Draw entities behind the player
            for (int i = 0; i < TileMap.entityCount; i++) {
                if (TileMap.entities[i].active && TileMap.entities[i].kind != -1
                    && TileMap.entities[i].tileY < player.tileY) {
                    int imgH = TileMap.entities[i].image.getHeight();
                    // Images taller than a tile are bottom-aligned to it. Example: an entity at
                    // tile (5,3), view (2,1), with a 24-pixel image draws at x 48, y 32 - 8 = 24.
                    int btm = imgH - 16;
                    offGraphics.drawImage(TileMap.entities[i].image,
                                        (TileMap.entities[i].tileX - map.viewX) << 4,
                                        ((TileMap.entities[i].tileY - map.viewY) << 4) - btm,
                                        Graphics.LEFT | Graphics.TOP);

                }

            }
            player.draw(offGraphics, map.viewX, map.viewY);
            // Draw entities in front of the player
            for (int i = 0; i < TileMap.entityCount; i++) {
                if (TileMap.entities[i].active && TileMap.entities[i].kind != -1
                    && TileMap.entities[i].tileY >= player.tileY) {
                    int imgH = TileMap.entities[i].image.getHeight();
                    int btm = imgH - 16;
                    offGraphics.drawImage(TileMap.entities[i].image,
                                        (TileMap.entities[i].tileX - map.viewX) << 4,
                                        ((TileMap.entities[i].tileY - map.viewY) << 4) - btm,
                                        Graphics.LEFT | Graphics.TOP);
                }
            }

            g.drawImage(offscreen, 0, 0, Graphics.LEFT | Graphics.TOP);
            if (inMessage) {
                // The message box is drawn straight onto the screen over the copied buffer, not
                // into offscreen.
                drawMessage(g);
            }
        } else if (screenMode == 1) {
            g.setColor(0xFFFFFF);
            g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        } else if (screenMode == 2) {
            g.setColor(0xBEBEBE);
            g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        } else if (screenMode == 3) {
            g.setColor(0x646464);
            g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        }
        g.setColor(0xFFFFFF);
    }

    public synchronized void drawMessage(Graphics g) {
        int posY = (GameCanvas.screenHeight - 48);
        g.setColor(0, 0, 0); // Black background
        g.fillRoundRect(4, GameCanvas.screenHeight - 50, GameCanvas.screenWidth - 8, 49, 10, 10);
        g.setColor(255, 255, 255); // White text
        g.drawRoundRect(4, GameCanvas.screenHeight - 50, GameCanvas.screenWidth - 8, 49, 10, 10);
        // Draw message text
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        
        // The message is picked by the step before currentIndex, so currentIndex is at least 1
        // whenever a message is open.
        int msgIndex = currentScript.params[currentIndex - 1];
        String msg = GameData.messages[msgIndex];
        int subPos = 0;
        int startPos = 0;
        int subStrLength = 0;
        int i = 0;
        int msgLength = msg.length();
        int k = 0;

        // The lines are rebuilt on every paint, so the last paint's are cleared first; they stay
        // until the next paint for keyPressed, which scrolls by their count.
        messageLines.removeAllElements();
        // Only text ending in '|' becomes a line, and anything after the last '|' is not shown. So
        // "Hi|there|" gives two lines.
        while (i < msgLength) {
            k = i;
            String subStr = msg.substring(k, k + 1);
            if (subStr.equals("|")) {
                // Calculate length from startPos to i
                subStrLength = i - startPos;
                String line = msg.substring(startPos, startPos + subStrLength);
                messageLines.addElement(line);
                startPos = i + 1;
            }
            i++;
        }

        // Determine lines to display (maximum 4 lines)
        int maxLines = (messageLines.size() < 4) ? messageLines.size() : 4;
        subPos = scrollOffset;
        int subLast = scrollOffset + maxLines;
        for (; subPos < subLast; subPos++) {
            k = subPos;
            g.drawString((String) (messageLines.elementAt(k)), 8, posY, (Graphics.LEFT | Graphics.TOP));
            posY += 12; // Line spacing
        }
    }

    public synchronized void keyPressed(int keyCode) {
        int action = getGameAction(keyCode);
        // Every key is ignored while canInput is false, as during saving, loading and the end
        // sequence.
        if (canInput) {
            if (!inMessage) {
                switch (action) {
                case Canvas.LEFT:
                    player.moveLeft();
                    break;
                case Canvas.RIGHT:
                    player.moveRight();
                    break;
                case Canvas.UP:
                    player.moveUp();
                    break;
                case Canvas.DOWN:
                    player.moveDown();
                    break;
                case Canvas.FIRE:
                    // Delay.delay has an empty body, so FIRE outside a message has no visible
                    // effect.
                    Delay.delay(500L);
                    break;
                case Canvas.GAME_A: // A key opens the menu
                    menu.open();
                    // Clearing running stops the loop thread before the menu becomes current.
                    running = false;
                    Display.getDisplay(RPGMid.instance).setCurrent(menu);
                    break;
                case Canvas.GAME_C: // C key exits
                    /* Exit the game */
                    running = false;
                    RPGMid.shutdown();
                    break;
                }
            } else {
                switch (action) {
                case Canvas.UP:
                    // UP scrolls only with more than four lines. DOWN's check allows four, but
                    // maxScroll is then 0. So both scroll only from five lines on; 6 lines allow
                    // offsets 0 to 2.
                    if (messageLines.size() > 4) {
                        if (scrollOffset > 0) {
                            scrollOffset--;
                        }
                    }
                    break;
                case Canvas.DOWN:
                    int maxScroll = messageLines.size() - 4;
                    if (messageLines.size() > 3) {
                        if (scrollOffset < maxScroll) {
                            scrollOffset++;
                        }
                    }
                    break;
                case Canvas.FIRE:
                    // Closing the box resumes the paused script from currentIndex when
                    // pendingEvent is set.
                    inMessage = false;
                    scrollOffset = 0; // Reset scroll
                    if (pendingEvent) {
                        player.runEvents(currentScript, currentIndex); // Resume events
                    }
                    break;
                }
            }

        }
    }

    /**
     * Releasing any direction key stops the player. Other keys have no release action.
     */
    public synchronized void keyReleased(int keyCode) {
        int action = getGameAction(keyCode);
        if (canInput) {
            switch (action) {
            case Canvas.LEFT:
            case Canvas.RIGHT:
            case Canvas.UP:
            case Canvas.DOWN:
                player.stop();
                break;
            default:
            }
        }
    }

    /**
     * The step's parameter indexes monsterStats. Field music stops before the battle screen takes
     * over.
     */
    public static synchronized void enterDialog() {
        int enemyId = GameCanvas.currentScript.params[GameCanvas.currentIndex - 1];
        GameCanvas.running = false;
        // Reached through RPGMid.instance because this method is static. fieldMusic must already
        // be set, as startGame does.
        RPGMid.instance.gameCanvas.fieldMusic.stop();
        dialog.startBattle(GameData.monsterStats[enemyId]);
        Display.getDisplay(RPGMid.instance).setCurrent(GameCanvas.dialog);
        GameCanvas.dialog.start();
    }

    /**
     * The step parameter picks the event. 1 opens the shop and stops the field loop, and 2
     * recalculates stats and resumes a pending script. 4 shows the credits and frees this canvas,
     * and 5 takes one each of items 8, 9 and 10. Other values do nothing, and only case 2 resumes
     * the script.
     */
    public static synchronized void triggerEvent() {
        switch (GameCanvas.currentScript.params[GameCanvas.currentIndex
                    - 1]) {
        case 1:
            // Enter shop
            itemScreen.resetState();
            running = false;
            Display.getDisplay(RPGMid.instance).
                setCurrent(GameCanvas.itemScreen);
            break;
        case 2:
            PlayerData.recalcStats();
            if (pendingEvent) {
                RPGMid.instance.gameCanvas.player.
                    runEvents(currentScript, currentIndex); // Resume events
            }
            break;
        case 4:
            // T H E  E N D
            canInput = false;
            running = false;
            CreditsCanvas cc = new CreditsCanvas();
            Display.getDisplay(RPGMid.instance).setCurrent(cc);
            // Called after the credits screen is current, so it is already showing while this
            // canvas drops its images, map, screens and music.
            RPGMid.instance.gameCanvas.cleanup();
            break;
        case 5:
            PlayerData.ownedItems[8]--;
            PlayerData.ownedItems[9]--;
            PlayerData.ownedItems[10]--;
            break;
        }
    }

    public void startGame() {
        // The player is stopped so the loop begins with the player standing still.
        player.stop();
        running = true;
        // A negative musicId keeps whatever track fieldMusic already holds.
        if (map.musicId >= 0) {
            fieldMusic = Resources.music[map.musicId];
        }
        fieldMusic.start();
        thread = new Thread(this);
        thread.start();
        // Input is enabled only after the loop thread has started.
        canInput = true;
    }

    public void run() {
        frameTime = 0;
        while (running) {
            // Delay.delay has an empty body, so this call does not pause. Frame pacing comes from
            // the sleep at the end of the loop.
            Delay.delay(0, 100);

            frameStart = System.currentTimeMillis();
            if (!inMessage) {
                player.update(frameTime);
                // A moveFlag of 1 marks a finished step. An unblocked step rolls for an encounter,
                // and a blocked one only clears blocked.
                if (player.moveFlag == 1) {
                    player.moveFlag = 0;
                    if (!player.blocked) {
                        // encounterRates holds a percentage per map. randomInt(100) gives 0 to 99,
                        // so a rate of 10 triggers on 10 of the 100 values.
                        if (randomInt(100) < GameData.encounterRates[map
                                                                    .mapIndex]) {
                            this.fieldMusic.stop();

                            try {
                                // serviceRepaints makes each flash color paint before its 80 ms
                                // sleep.
                                screenMode = 1;
                                repaint();
                                serviceRepaints();
                                Thread.sleep(80);
                                screenMode = 2;
                                repaint();
                                serviceRepaints();
                                Thread.sleep(80);
                                screenMode = 3;
                                repaint();
                                serviceRepaints();
                                Thread.sleep(80);
                            } catch (InterruptedException e) {
                            }
                            // Each encounterTable row holds (enemy id, weight) pairs. Example:
                            // weights 3 and 1 give a total of 4; rand 0 to 2 picks the first enemy
                            // and 3 picks the second.
                            int totalWeight = 0;
                            for (int i = 0; i < GameData.encounterCount; i++) {
                                totalWeight += GameData.encounterTable[map.mapIndex][i * 2 + 1];
                            }
                            int rand = randomInt(totalWeight);
                            int sum = 0;
                            byte enemyId = 0;
                            for (int i = 0; i < GameData.encounterCount; i++) {
                                sum += GameData.encounterTable[map.mapIndex][i * 2 + 1];
                                if (rand < sum) {
                                    enemyId = GameData.encounterTable[map.mapIndex][i * 2];
                                    break;
                                }
                            }
                            // Progress is saved to slot 2 before every random battle, the same
                            // slot pauseApp uses.
                            saveGame(2);
                            dialog.startBattle(GameData.monsterStats[enemyId]);
                            Display.getDisplay(RPGMid.instance).setCurrent(dialog);
                            // The thread returns here without the final repaint. screenMode goes
                            // back to 0 so the map shows when the field resumes.
                            running = false;
                            dialog.start();
                            screenMode = 0;
                            thread = null;
                            return;
                        }
                    } else {
                        player.blocked = false;
                    }
                }
                // Runs on every frame outside a message, not only after a step.
                map.scrollTo(player.tileX, player.tileY, GameCanvas.screenHeight, GameCanvas.screenWidth);
            }

            Runtime.getRuntime().gc();
            // The repaint is skipped once another screen has taken over.
            if (running) {
                repaint();
                serviceRepaints();
            }

            try {
                // This works out to 40 - frameTime, and frameTime includes the previous sleep. A
                // 25 ms frame sleeps 15 ms; frames of 20 ms or less, or 40 ms or more, sleep
                // exactly 20.
                int sleepTime = (int) (20L - (frameTime - 20L));
                if (sleepTime > 0 && sleepTime < 20) {
                    Thread.sleep(sleepTime);
                } else {
                    Thread.sleep(20);
                }
            } catch (InterruptedException e) {
            }
            frameTime = System.currentTimeMillis() - frameStart;
        }
        thread = null;
    }

    // A method to get a random int in range [0, n)
    static int randomInt(int n) {
        // Shifting left then unsigned right clears the sign bit, giving 0 to 2^31-1, and % n maps
        // that to 0..n-1. n must be positive. Example: -5 (0xFFFFFFFB) becomes 0x7FFFFFFB.
        return (random.nextInt() << 1 >>> 1) % n;
    }

    /**
     * All references from memory must be send to NULL for gargabe collector
     */
    public synchronized void cleanup() {
        stopped = true;

        // Release sprite player
        if (player != null) {
            // Each object's own release runs before its reference is cleared. The null checks let
            // a second cleanup call skip anything already released.
            player.dispose();
            player = null;
        }

        if (mobImages != null) {
            for (int i = 0; i < mobImages.length; i++) {
                mobImages[i] = null;
            }
            mobImages = null;
        }

        // Recycle map object
        if (map != null) {
            map.unload();
        }
        map = null;

        // Release offscreen image
        offscreen = null;
        System.out.println();
        // Recycle dialog screen
        if (dialog != null) {
            dialog.cleanup();
            dialog = null;
        }

        // Recycling itemScreen screen
        if (itemScreen != null) {
            itemScreen.clearLists();
            itemScreen = null;
        }

        // Recycling menu screen
        if (menu != null) {
            menu.cleanup();
            menu = null;
        }

        // Recycle the music
        if (fieldMusic != null) {
            fieldMusic.stop();
            fieldMusic = null;
        }

        // Recycle the offscreen graphics
        offGraphics = null;

        // Recycle the thread
        thread = null;

        // Recycle script players
        if (currentScript != null) {
            // release nulls this Entity's image, script and params, which every other holder of
            // the same object also sees.
            currentScript.release();
            currentScript = null;
        }

        // Recycle messages
        if (messageLines != null) {
            messageLines.removeAllElements();
        }

        System.gc();
    }
}
