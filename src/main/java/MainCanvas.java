/*
 * Runs the title screen: a main menu whose choice starts a new game, loads one of two saved games,
 * opens sound and language settings, shows a scrolling text page, or quits. Menus are ListMenu
 * objects; opened submenus are stacked in menuList and painted in order over the splash, and the
 * in* flags decide which one takes key presses. selectedIndex keeps the main-menu choice while a
 * submenu is open, and the fire and GAME_A branches dispatch on it. Starting a new game scrolls an
 * intro text on a background thread, then releases everything and switches the display to a new
 * GameCanvas. Language and sound choices persist in a two-byte record store record.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

class MainCanvas extends FullCanvas implements Runnable {

    /**
     * Each transition in keyPressed clears one of these five flags and sets another, so one is set
     * at a time.
     */
    private boolean inMainMenu = true;
    private boolean inOptionsMenu = false;
    private boolean inSubMenu = false;
    private boolean inConfirm = false;
    private boolean inTextView = false;

    /**
     * Set when a new game starts. From then on keys are ignored, the main menu is no longer
     * painted and the intro text is drawn instead.
     */
    private boolean introFinished = false;
    private boolean loaded;

    private Vector menuList;

    private int[] optionItems;
    private int[] subItems;
    private int[] confirmItems;

    private Thread loaderThread;

    /**
     * First line shown on the text page; the key handling keeps it between 0 and textLines.length
     * - 16.
     */
    private int textScroll;

    private int[] menuIcons;
    private String[] textLines;

    MusicPlayer music;

    private ListMenu mainMenu;
    private ListMenu optionsMenu;
    private ListMenu subMenu;
    private ListMenu confirmMenu;

    /**
     * Main-menu choice: 0 new game, 1 load, 2 settings, 3 text page, 4 quit. It changes only while
     * inMainMenu is set.
     */
    private int selectedIndex;
    /**
     * Baseline y of the intro text; run lowers it one pixel per frame from height - 2 to -420.
     */
    private int scrollBottom;

    private Image splashImage;
    private Image storyImage;

    /**
     * Language slot written to the settings record: 0 selects the Portuguese texts and names, 1
     * the English ones.
     */
    private static int savedSlot;

    MainCanvas() {
        splitTextLines();

        menuList = new Vector();

        menuIcons = new int[5];
        menuIcons[0] = 41;
        menuIcons[1] = 58;
        menuIcons[2] = 42;
        menuIcons[3] = 64;
        menuIcons[4] = 67;

        mainMenu = new ListMenu(56, (getHeight() - 38), 65, 37, 0, menuIcons, -1, 2);

        optionItems = new int[2];
        optionItems[0] = 23;
        optionItems[1] = 24;

        subItems = new int[2];
        subItems[0] = 36;
        subItems[1] = 37;

        confirmItems = new int[2];
        confirmItems[0] = 35;
        confirmItems[1] = 72;

        Resources.texts[34] = Resources.texts[38];

        textScroll = 0;

        scrollBottom = getHeight() - 2;

        try {
            splashImage = Image.createImage("/AberturaJogoS60.png");
            storyImage = Image.createImage("/historinha.png");
        } catch (IOException e) {
        }
        music = new MusicPlayer();
        music.load("/intro-b.mid");
        // Intro music starts as soon as the canvas is built; startGame and release stop it.
        music.start();

        loaded = true;
    }

    protected synchronized void paint(Graphics graphics) {
        int w = GameCanvas.screenWidth;
        int h = GameCanvas.screenHeight;

        graphics.setColor(255, 255, 255);
        graphics.fillRect(0, 0, w, h);
        graphics.setFont(Font.getFont(0, 0, 8));

        if (splashImage != null) {
            graphics.drawImage(splashImage, 0, 0, 20);
        }

        // After the intro starts only the text is drawn over the splash; stacked submenus are
        // drawn in insertion order, so the newest is on top.
        if ((!introFinished) & (mainMenu != null)) {
            mainMenu.drawMenu(graphics);
        }

        if (menuList != null) {
            for (int k = 0; k < menuList.size(); k++) {
                ListMenu menu = (ListMenu) menuList.elementAt(k);
                menu.drawMenu(graphics);
            }
        }

        if (inTextView) {
            drawTextView(graphics);
        }

        if (introFinished) {
            drawTextView(graphics);
        }
    }

    public synchronized void keyPressed(int keyCode) {
        if (!introFinished) {
            // MIDP game actions: 1 UP, 6 DOWN, 8 FIRE, 9 GAME_A (used here to go back).
            switch (getGameAction(keyCode)) {
                case 1:
                    if (inMainMenu) {
                        mainMenu.cursorUp();
                        // The cursor wraps: moving above item 0 lands on the last item.
                        if (mainMenu.cursor < 0) {
                            mainMenu.cursor = (mainMenu.itemCount - 1);
                        }
                        // Only the main menu updates selectedIndex, so submenus keep dispatching
                        // under the main-menu choice that opened them.
                        selectedIndex = mainMenu.cursor;
                        break;
                    }
                    if (inOptionsMenu) {
                        optionsMenu.cursorUp();
                        if (optionsMenu.cursor < 0) {
                            optionsMenu.cursor = (optionsMenu.itemCount - 1);
                        }
                        break;
                    }
                    if (inSubMenu) {
                        subMenu.cursorUp();
                        if (subMenu.cursor < 0) {
                            subMenu.cursor = (subMenu.itemCount - 1);
                        }
                        break;
                    }
                    if (inTextView) {
                        // Scrolling up needs more than 10 lines.
                        if ((textLines.length > 10) && (textScroll > 0)) {
                            textScroll -= 1;
                        }
                        break;
                    }
                    if (inConfirm) {
                        confirmMenu.cursorUp();
                        if (confirmMenu.cursor < 0) {
                            confirmMenu.cursor = (confirmMenu.itemCount - 1);
                        }
                        break;
                    }
                    // no menu active: falls through to the next action
                case 6:
                    if (inMainMenu) {
                        mainMenu.cursorDown();
                        if (mainMenu.cursor > mainMenu.itemCount - 1) {
                            mainMenu.cursor = 0;
                        }
                        selectedIndex = mainMenu.cursor;
                        break;
                    }
                    if (inOptionsMenu) {
                        optionsMenu.cursorDown();
                        if (optionsMenu.cursor > optionsMenu.itemCount - 1) {
                            optionsMenu.cursor = 0;
                        }
                        break;
                    }
                    if (inSubMenu) {
                        subMenu.cursorDown();
                        if (subMenu.cursor > subMenu.itemCount - 1) {
                            subMenu.cursor = 0;
                        }
                        break;
                    }
                    if (inTextView) {
                        int maxScroll = textLines.length - 16;
                        if ((textLines.length > 3) && (textScroll < maxScroll)) {
                            textScroll += 1;
                        }
                        break;
                    }
                    if (inConfirm) {
                        confirmMenu.cursorDown();
                        if (confirmMenu.cursor > confirmMenu.itemCount - 1) {
                            confirmMenu.cursor = 0;
                        }
                        break;
                    }
                    // no menu active: falls through to the select action
                case 8:
                    // Fire acts on the main-menu choice rather than on the active menu's cursor;
                    // submenu cursors are read inside each branch.
                    switch (selectedIndex) {
                        case 0:
                            introFinished = true;
                            startGame();
                            return;
                        case 1:
                            if (inMainMenu) {
                                inMainMenu = false;
                                inOptionsMenu = true;
                                // The first fire on item 1 opens the two-entry load menu; a second
                                // fire loads slot 1 or 2, chosen by that menu's cursor.
                                optionsMenu = new ListMenu(62, getHeight() - 36, 82, 35, 0, optionItems, -1, 2);
                                menuList.addElement(optionsMenu);
                            } else {
                                switch (optionsMenu.cursor) {
                                    case 0:
                                        // The title canvas is released before the game canvas is
                                        // built. running is cleared before loadGame, and startGame
                                        // runs only after the canvas is current.
                                        release();
                                        RPGMid.instance.gameCanvas = new GameCanvas();
                                        GameCanvas.running = false;
                                        RPGMid.instance.gameCanvas.loadGame(1);
                                        Display.getDisplay(RPGMid.instance).setCurrent(RPGMid.instance.gameCanvas);
                                        RPGMid.instance.gameCanvas.startGame();
                                        return;
                                    case 1:
                                        release();
                                        RPGMid.instance.gameCanvas = new GameCanvas();
                                        GameCanvas.running = false;
                                        RPGMid.instance.gameCanvas.loadGame(2);
                                        Display.getDisplay(RPGMid.instance).setCurrent(RPGMid.instance.gameCanvas);
                                        RPGMid.instance.gameCanvas.startGame();
                                        return;
                                }
                            }
                            break;
                        case 3:
                            inMainMenu = false;
                            inTextView = true;
                            break;
                        case 2:
                            if (inMainMenu) {
                                inMainMenu = false;
                                inConfirm = true;
                                confirmMenu = new ListMenu(62, getHeight() - 44, 58, 38, 0, confirmItems, -1, 2);
                                menuList.addElement(confirmMenu);
                            } else {
                                // While a submenu is open the confirm menu stays beneath it, so
                                // its cursor still tells whether sound (0) or language (1) is
                                // being set.
                                int cursor = confirmMenu.cursor;
                                if (!inSubMenu) {
                                    inConfirm = false;
                                    inSubMenu = true;
                                    switch (cursor) {
                                        case 0:
                                            // Sound submenu: cursor 0 turns sound on, cursor 1
                                            // turns it off.
                                            subMenu = new ListMenu(68, getHeight() - 44, 58, 42, 0, subItems, 35, 2);
                                            menuList.addElement(subMenu);
                                            break;
                                        case 1:
                                            int[] languageItems = new int[2];
                                            languageItems[0] = 73;
                                            languageItems[1] = 74;
                                            subMenu = new ListMenu(68, getHeight() - 44, 70, 42, 0, languageItems, 72, 2);
                                            menuList.addElement(subMenu);
                                    }
                                } else {
                                    switch (cursor) {
                                        case 0:
                                            // Music is stopped before the flag changes and
                                            // restarted after saving. The top menu, the sound
                                            // submenu, is popped to return to the confirm menu.
                                            music.stop();
                                            if (subMenu.cursor == 0) {
                                                Resources.soundOn = true;
                                            } else {
                                                Resources.soundOn = false;
                                            }
                                            saveSettings(savedSlot);
                                            inSubMenu = false;
                                            inConfirm = true;
                                            ((ListMenu) menuList.elementAt(menuList.size() - 1)).release();
                                            menuList.removeElementAt(menuList.size() - 1);
                                            music.start();
                                            break;
                                        case 1:
                                            switch (subMenu.cursor) {
                                                case 0:
                                                    // Choice 0 is Portuguese and 1 is English; the slot
                                                    // is saved so loadSettings restores it.
                                                    Resources.texts = Resources.portugueseTexts;

                                                    GameData.activeNames = GameData.portugueseNames;
                                                    savedSlot = 0;

                                                    saveSettings(0);
                                                    break;
                                                case 1:
                                                    Resources.texts = Resources.englishTexts;

                                                    GameData.activeNames = GameData.englishNames;
                                                    savedSlot = 1;

                                                    saveSettings(1);
                                            }
                                            if (textLines != null) {
                                                textLines = null;
                                            }
                                            // After the table switch the texts are re-split and
                                            // the main menu rebuilt. Every stacked menu is then
                                            // released and the screen returns to a fresh main
                                            // menu.
                                            splitTextLines();

                                            mainMenu.release();
                                            mainMenu = null;
                                            mainMenu = new ListMenu(56, getHeight() - 38, 65, 37, 0, menuIcons, -1, 2);

                                            int i = 0;
                                            while (i < menuList.size()) {
                                                ((ListMenu) menuList.elementAt(i)).release();

                                                i++;
                                            }
                                            menuList.removeAllElements();

                                            inSubMenu = false;
                                            inConfirm = false;
                                            inMainMenu = true;
                                            selectedIndex = 0;
                                    }
                                }
                            }
                            break;
                        case 4:
                            // Quitting releases this canvas before asking RPGMid to shut down.
                            release();
                            RPGMid.shutdown();
                            return;
                    }
                    break;
                case 9:
                    // GAME_A backs out one level of whichever menu belongs to the current choice.
                    switch (selectedIndex) {
                        case 1:
                            if (inOptionsMenu) {
                                inOptionsMenu = false;
                                int i = 0;
                                while (i < menuList.size()) {
                                    ((ListMenu) menuList.elementAt(i)).release();

                                    i++;
                                }
                                menuList.removeAllElements();
                                inMainMenu = true;
                            }
                            break;
                        case 2:
                            if (inConfirm) {
                                inConfirm = false;
                                int i = 0;
                                while (i < menuList.size()) {
                                    ((ListMenu) menuList.elementAt(i)).release();

                                    i++;
                                }
                                menuList.removeAllElements();
                                inMainMenu = true;
                            } else if (inSubMenu) {
                                inSubMenu = false;
                                ((ListMenu) menuList.elementAt(menuList.size() - 1)).release();
                                menuList.removeElementAt(menuList.size() - 1);
                                inConfirm = true;
                                inMainMenu = false;
                            } else {
                                textScroll = 0;
                                inTextView = false;
                                inMainMenu = true;
                            }
                            break;
                        case 0:
                        default:
                            break;
                        case 3:
                            textScroll = 0;
                            inTextView = false;
                            inMainMenu = true;
                            break;
                    }
                    break;
                default:
                    break;
            }
            // A repaint follows every key in this branch, including keys that changed nothing.
            repaint();
        }
    }

    /**
     * Writes record 1 as [language slot, sound flag]. setRecord needs that record to exist, and
     * loadSettings adds it when the store is empty. Any RecordStoreException is swallowed, leaving
     * the old values in the store.
     */
    private synchronized void saveSettings(int slot) {
        byte[] data = new byte[2];
        try {
            RecordStore store = RecordStore.openRecordStore("ShadowsSavaLanguage.SAVE", true);

            data[0] = (byte) slot;
            if (Resources.soundOn) {
                data[1] = 1;
            } else {
                data[1] = 0;
            }
            store.setRecord(1, data, 0, 2);
            store.closeRecordStore();
        } catch (RecordStoreException e) {
        }
    }

    /**
     * Reads the settings into savedSlot, Resources.soundOn and the text tables. An empty store
     * gets a default record of slot 1 with sound on. If the store cannot be opened, data stays all
     * zeros, which gives slot 0 and sound off. A slot other than 0 or 1 leaves the text tables
     * unchanged.
     */
    public static synchronized void loadSettings() {
        byte[] data = new byte[2];
        try {
            RecordStore store = RecordStore.openRecordStore("ShadowsSavaLanguage.SAVE", true);

            if (store.getNumRecords() > 0) {
                data = store.getRecord(1);
            } else {
                data[0] = 1;
                data[1] = 1;

                store.addRecord(data, 0, 2);
            }
            store.closeRecordStore();
        } catch (RecordStoreException e) {
        }
        savedSlot = data[0];
        if (data[1] != 0) {
            Resources.soundOn = true;
        } else {
            Resources.soundOn = false;
        }
        switch (savedSlot) {
            case 0:
                Resources.texts = Resources.portugueseTexts;

                GameData.activeNames = GameData.portugueseNames;
                break;
            case 1:
                Resources.texts = Resources.englishTexts;

                GameData.activeNames = GameData.englishNames;
        }
    }

    /**
     * During the intro every line is drawn 12 pixels apart from scrollBottom, so the block rises
     * as run lowers it. On the text page at most 16 lines from textScroll are drawn, starting at y
     * 5.
     */
    public synchronized void drawTextView(Graphics graphics) {
        int y = introFinished ? this.scrollBottom : 5;

        graphics.setColor(0, 0, 0);
        if (storyImage != null) {
            graphics.drawImage(storyImage, 0, 0, 20);
        }
        graphics.setFont(Font.getFont(0, 1, 8));

        int lineCount = 0;
        if (introFinished) {
            for (int i = 0; i < textLines.length; i++) {
                graphics.drawString(textLines[i], 4, y, 20);

                y += 12;
            }
        } else {
            lineCount = textLines.length < 16 ? textLines.length : 16;

            for (int i = textScroll; i < textScroll + lineCount; i++) {
                graphics.drawString(textLines[i], 6, y, 20);

                y += 12;
            }
        }
        graphics.setColor(0, 0, 0);
        graphics.drawLine(1, 0, getWidth(), 0);
    }

    /**
     * Frees the music, then re-splits the text, which now reads Resources.texts[66] because
     * introFinished is set. run does the rest on a new thread.
     */
    public void startGame() {
        introFinished = true;
        music.stop();
        music.release();
        music = null;

        if (textLines != null) {
            textLines = null;
        }
        splitTextLines();

        loaderThread = new Thread(this);

        loaderThread.start();
    }

    public void run() {
        // Each pass lowers scrollBottom by one pixel after a synchronous repaint and a 10 ms
        // sleep. If getHeight() is 208, that is 626 passes, over six seconds.
        while (scrollBottom > -420) {
            try {
                repaint();
                serviceRepaints();
                scrollBottom -= 1;
                Thread.sleep(10L);
            } catch (InterruptedException e) {
            }
            Runtime.getRuntime().gc();
        }
        // After the scroll the title canvas frees its resources; then a GameCanvas is built on map
        // 0 and shown.
        release();

        loaderThread = null;
        System.gc();
        try {
            RPGMid.instance.gameCanvas = new GameCanvas();
            RPGMid.instance.gameCanvas.loadMap(0);
            Display.getDisplay(RPGMid.instance).setCurrent(RPGMid.instance.gameCanvas);
            RPGMid.instance.gameCanvas.startGame();
        } catch (Exception e) {
            // Any failure cleans up a partly built canvas, collects garbage and retries once; an
            // exception during the retry leaves run.
            if (RPGMid.instance.gameCanvas != null) {
                RPGMid.instance.gameCanvas.cleanup();
            }
            RPGMid.instance.gameCanvas = null;
            System.gc();
            RPGMid.instance.gameCanvas = new GameCanvas();
            RPGMid.instance.gameCanvas.loadMap(0);
            Display.getDisplay(RPGMid.instance).setCurrent(RPGMid.instance.gameCanvas);
            RPGMid.instance.gameCanvas.startGame();
        }
    }

    /**
     * Splits the text at each '|' and drops anything after the last '|', so "A|B|C" gives ["A",
     * "B"] and "||" gives two empty lines. Before the intro the text comes from texts[65], during
     * it from texts[66].
     */
    private synchronized void splitTextLines() {
        String sourceText = introFinished ? Resources.texts[66] : Resources.texts[65];

        int last = 0;
        int count = sourceText.length();

        Vector lines = new Vector();

        for (int i = 0; i < count; i++) {
            String sub = sourceText.substring(i, i + 1);
            if (sub.equals("|")) {
                lines.addElement(sourceText.substring(last, i));

                last = i + 1;
            }
        }
        textLines = new String[lines.size()];
        for (int i = 0; i < lines.size(); i++) {
            textLines[i] = ((String) lines.elementAt(i));
        }
        lines.removeAllElements();
        lines = null;
        System.gc();
    }

    /**
     * Stops and frees the music, then drops the images, menus and text lines and clears RPGMid's
     * loader reference. paint and drawTextView read textLines and the menus, which are null
     * afterwards.
     */
    public synchronized void release() {
        if (music != null) {
            music.stop();
            music.release();
        }
        music = null;
        splashImage = null;
        storyImage = null;
        if (menuList != null) {
            for (int i = 0; i < menuList.size(); i++) {
                ((ListMenu) menuList.elementAt(i)).release();
            }
            menuList.removeAllElements();
            menuList = null;
        }
        if (optionsMenu != null) {
            optionsMenu.release();
            optionsMenu = null;
        }
        if (textLines != null) {
            for (int i = 0; i < textLines.length; i++) {
                textLines[i] = null;
            }
            textLines = null;
        }
        if (mainMenu != null) {
            mainMenu.release();
            mainMenu = null;
        }
        if (subMenu != null) {
            subMenu.release();
            subMenu = null;
        }
        if (confirmMenu != null) {
            confirmMenu.release();
            confirmMenu = null;
        }
        menuIcons = null;

        RPGMid.instance.loader = null;
        System.gc();
    }
}
