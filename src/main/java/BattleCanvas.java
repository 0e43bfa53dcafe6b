/*
 * Runs one turn-based battle on a full-screen canvas. startBattle loads the enemy's stats from an
 * int array and copies the player's owned items and unlocked skills into index arrays and menus.
 * start then launches a worker thread whose run loop resolves turns. keyPressed runs on the UI
 * thread and only moves menu cursors or sets phase and inputLocked; run sees a nonzero phase,
 * plays the animation, rolls hits and damage, updates PlayerData, then resets phase to 0 and
 * unlocks input, while paint draws from the same shared fields. A battle ends through returnToGame
 * on victory, fleeBattle on a successful escape or exitToMain on defeat, and each of these calls
 * cleanup.
 */
import com.nokia.mid.ui.FullCanvas;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * startBattle has to run before start or the first paint, because paint, keyPressed and run all
 * read the menus, arrays and images it creates. Most methods are synchronized on the canvas, but
 * run and keyPressed are not, so phase, inputLocked, animFrame and subMenuOpen are read and
 * written from both threads without a lock.
 */
public class BattleCanvas extends FullCanvas implements Runnable {
    /**
     * Enemy hit points left. run subtracts each hit and treats 0 or below as a win when the turn
     * ends.
     */
    private int enemyHp;
    /**
     * Row of the action menu that has focus, 0 to 3. Fire acts on it: 0 starts phase 1, 1 opens or
     * uses items, 2 opens or casts skills, 3 tries to flee. Back (game action 9) acts only on rows
     * 1 and 2.
     */
    private int menuState;
    /**
     * Turn request shared with run: 0 waits for input, 1 is the player's weapon attack, 2 a skill
     * cast, and 3 goes straight to the enemy's turn after an item use or a failed escape. run sets
     * it back to 0 once the turn ends.
     */
    private int phase;
    /**
     * Frame that drawMonster draws: 0 to 2 weapon, 3 to 5 skill, 6 to 8 full-screen flash.
     * animateFrames leaves it at 20 and the enemy turn sets -1 or 9, values that draw nothing.
     */
    private int animFrame;
    /**
     * Item id under the item-list cursor. Each cursor move sets it to
     * ownedIndices[itemMenu.cursor], so drawPopup's count line and the item used match the
     * highlighted row.
     */
    private int keyA;
    private int screenWidth;
    private int screenHeight;
    /**
     * Number of item kinds with a count above zero. At 0 the item row opens an empty list with no
     * info panel.
     */
    private int ownedKinds;
    /**
     * Always the length of skillIndices and skills after startBattle.
     */
    private int knownSkills;
    /**
     * Damage from the player's latest attack or skill roll.
     */
    private int damage;
    /**
     * Damage from the enemy's latest hit, already floored at 1, before it is taken from
     * PlayerData.hp.
     */
    private int playerDamage;
    
    /**
     * Enemy stats copied from the startBattle parameters. run uses the damage range, defence and
     * accuracy in its rolls, and pays out expReward and goldReward on victory.
     */
    public int enemyMinDamage;
    public int enemyMaxDamage;
    public int expReward;
    public int goldReward;
    public int enemyDefence;
    public int enemyLevel;
    public int enemyAccuracy;
    public int battleIndex;
    public int imageIndex;
    /**
     * Row in skills that run casts in phase 2, or -1 when no skill is chosen. drawMonster draws
     * skill frames only when it is 0 or more.
     */
    public int skillIndex;
    /**
     * Cleared once the enemy falls, so drawHud stops drawing the monster during the reward
     * messages.
     */
    private boolean showMonsterImage;
    /**
     * When set while the skill list is open, drawPopup shows the InfoPanel for the highlighted
     * skill.
     */
    private boolean skillInfoVisible;
    private boolean itemInfoVisible;
    /**
     * True while the action menu has focus: up and down then move its cursor and menuState, and
     * drawPopup is skipped. It is cleared when a list opens and while run animates a turn.
     */
    private boolean subMenuOpen;
    private boolean busy;
    private boolean running;
    /**
     * True while the item list has focus, so up and down move itemMenu and a second fire uses the
     * item.
     */
    private boolean inItemList;
    private boolean inSkillList;
    /**
     * Set when a turn is handed to run. keyPressed ignores every key until the enemy's turn or the
     * out-of-SP path clears it.
     */
    private boolean inputLocked;
    /**
     * Two lines shown in the message box, with messages[1] at the bottom. addMessage scrolls them.
     */
    private String[] messages = { "", "" };
    /**
     * Three attack images for the equipped weapon, loaded only when PlayerData.weapon is above -1.
     */
    private Image[] weaponFrames;
    MobType[] skills;
    /**
     * Item ids with a count above zero, in ascending id order. It is the row list of itemMenu, so
     * row r is item ownedIndices[r].
     */
    int[] ownedIndices;
    /**
     * Unlocked skill ids in ascending order. Skill-list row r is skill skillIndices[r].
     */
    int[] skillIndices;
    private static final Random rng = new Random();
    /**
     * List menus drawn above the action menu. Closing a list releases each entry and empties the
     * vector, so every list opened since the last close is drawn.
     */
    public Vector popups;
    private ListMenu actionMenu;
    public ListMenu itemMenu;
    public ListMenu skillMenu;
    private Image monsterImage;
    /**
     * Battle track started by start and stopped by cleanup. startBattle leaves it unchanged when
     * the music index is -1.
     */
    public MusicPlayer music;
    private String enemyName;
    private Thread thread = null;
    /**
     * lastFrameTime marks the start of each run pass, and frameDuration holds that pass's length
     * including its 40 ms pause.
     */
    private long lastFrameTime;
    private long frameDuration;
    /**
     * Detail panel drawn by drawPopup for the highlighted item or skill.
     */
    private InfoPanel panel;

    /**
     * params needs at least 12 entries: name index, enemy HP, enemyMinDamage, enemyMaxDamage,
     * expReward, gold, enemyDefence, enemy level, enemyAccuracy, battle index, image index and
     * music index. A music index of -1 assigns no music here.
     */
    public synchronized void startBattle(int[] params) {
        damage = 0;
        RPGMid.instance.gameCanvas.fieldMusic.start();
        // -1 means no skill is chosen yet, so drawMonster skips skill frames until a cast.
        skillIndex = -1;
        enemyName = GameData.enemyNames[params[0]];
        enemyHp = params[1];
        enemyMinDamage = params[2];
        enemyMaxDamage = params[3];
        expReward = params[4];
        goldReward = params[5];
        enemyDefence = params[6];
        enemyLevel = params[7];
        this.enemyAccuracy = params[8];
        battleIndex = params[9];
        imageIndex = params[10];
        int musicIdx = params[11];
        // Only indices of 0 or more pick a track. -1 leaves music as it was, which is null after
        // an earlier cleanup.
        if (musicIdx > -1) {
            music = Resources.music[musicIdx];
        }
        popups = new Vector();
        // The action rows take text ids 18, 19, 20 and 21 in order, so row r shows label 18 + r
        // and matches menuState r.
        int numActions = 4;
        int[] actionLabels = new int[numActions];
        int labelBase = 18;
        for (int i = 0; i < numActions; i++) {
            actionLabels[i] = labelBase;
            labelBase++;
        }
        actionMenu = new ListMenu(1, 1, 50, 174, 0, actionLabels, 22, 4);
        ownedKinds = 0;
        int totalOwned = 0;
        // An item counts as owned when its entry in PlayerData.ownedItems is above zero. Ids run
        // from 0 to itemCount - 1.
        for (int i = 0; i < GameData.itemCount; i++) {
            if (PlayerData.ownedItems[i] > 0) {
                totalOwned++;
            }
        }
        // Counted first so the array is sized exactly. ownedKinds ends equal to
        // ownedIndices.length.
        ownedIndices = new int[totalOwned];
        int idx = 0;
        for (int i = 0; i < GameData.itemCount; i++) {
            if (PlayerData.ownedItems[i] > 0) {
                ownedIndices[idx] = i;
                idx++;
                ownedKinds++;
            }
        }
        knownSkills = 0;
        for (int i = 0; i < GameData.skillCount; i++) {
            if (PlayerData.unlocked[i]) {
                knownSkills++;
            }
        }
        // knownSkills is counted, reset and counted again while filling, so it ends equal to
        // skillIndices.length.
        skillIndices = new int[knownSkills];
        knownSkills = 0;
        for (int i = 0; i < GameData.skillCount; i++) {
            if (PlayerData.unlocked[i]) {
                skillIndices[knownSkills] = i;
                knownSkills++;
            }
        }
        // Every battle starts with the action menu focused, no list open and input unlocked. Phase
        // 0 waits for the first key.
        showMonsterImage = true;
        subMenuOpen = true;
        busy = false;
        inItemList = false;
        screenHeight = GameCanvas.screenHeight;
        screenWidth = GameCanvas.screenWidth;
        monsterImage = Resources.images[imageIndex];
        menuState = 0;
        inSkillList = false;
        inputLocked = false;
        skillInfoVisible = false;
        itemInfoVisible = false;
        phase = 0;
        // 3 is a skill frame, but drawMonster draws skill frames only in phase 2, so nothing is
        // drawn until a turn starts.
        animFrame = 3;
        // The weapon's three images come from a chain of tables. itemStats[weapon][13] picks an
        // entry in frameBase, which gives the first of three consecutive slots in frameIndices,
        // each holding an index into Resources.images. For a frameBase value of 12, the images are
        // those at frameIndices[12], [13] and [14].
        if (PlayerData.weapon > -1) {
            weaponFrames = new Image[3];
            int itemIndex = GameData.itemStats[PlayerData.weapon][13];
            int frameStart = GameData.frameBase[itemIndex];
            int[] frameImageIds = new int[3];
            int j = 0;
            for (int i = frameStart; i < frameStart + 3; i++) {
                frameImageIds[j] = GameData.frameIndices[i];
                j++;
            }
            for (int i = 0; i < 3; i++) {
                weaponFrames[i] = Resources.images[frameImageIds[i]];
            }
        }
        // One MobType per unlocked skill, in skillIndices order, so index i matches skill-list
        // row i.
        skills = new MobType[knownSkills];
        for (int i = 0; i < knownSkills; i++) {
            int k = skillIndices[i];
            skills[i] = new MobType(k);
        }
        // A fresh panel and a blank message box for each battle. cleanup releases the panel.
        panel = new InfoPanel();
        messages[0] = "";
        messages[1] = "";
    }

    /**
     * Same two-pass rebuild as in startBattle. It keeps ownedKinds equal to ownedIndices.length
     * after an item count changes.
     */
    private synchronized void refreshOwned() {
        ownedKinds = 0;
        int total = 0;
        for (int i = 0; i < GameData.itemCount; i++) {
            if (PlayerData.ownedItems[i] > 0) {
                total++;
            }
        }
        // keyPressed closes the item list right after this call, so no open list keeps a row for
        // an item whose count reached zero.
        ownedIndices = new int[total];
        int idx = 0;
        for (int i = 0; i < GameData.itemCount; i++) {
            if (PlayerData.ownedItems[i] > 0) {
                ownedIndices[idx] = i;
                idx++;
                ownedKinds++;
            }
        }
    }

    /**
     * Draws back to front: background, HUD and monster, then the action menu, the open lists, the
     * animation layer, and last the info panel.
     */
    protected synchronized void paint(Graphics g) {
        drawHud(g);
        actionMenu.drawMenu(g);
        int numPopups = popups.size();
        // Lists are drawn in the order they were opened, so a later one lies over an earlier one.
        for (int i = 0; i < numPopups; i++) {
            ((ListMenu) popups.elementAt(i)).drawMenu(g);
        }
        // The animation layer comes after the menus, so flash frames 6 to 8 fill the whole screen
        // over them.
        drawMonster(g);
        // The info panel shows only while a list has focus, that is when the action menu has lost
        // it and the item or skill row is selected.
        if (!subMenuOpen && menuState > 0) {
            drawPopup(g);
        }
        g.setColor(255, 255, 255);
    }

    private synchronized void drawHud(Graphics g) {
        g.setColor(0, 0, 0);
        // Clears the whole screen to black on each paint.
        g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        g.setFont(Font.getFont(0, 0, 8));
        // The monster image is centred on (108, 94): 88 + 20 and 104 - 10, less half its size,
        // anchored top-left (20 is TOP | LEFT). A 64 by 48 image lands at (76, 70).
        if (showMonsterImage) {
            g.drawImage(monsterImage, 88 - (monsterImage.getWidth() >> 1) + 20, 
               104 - (monsterImage.getHeight() >> 1) - 10, 20);
        }
        // Player status box in the bottom-left corner, 50 by 30 at y 176.
        int x = 1;
        int y = 176;
        int w = 50;
        int h = 30;
        int radius = 10;
        g.setColor(20, 20, 255);
        g.fillRoundRect(x, y, w, h, radius, radius);
        g.setColor(255, 255, 255);
        g.drawRoundRect(x, y, w, h, radius, radius);
        // PlayerData.hp is the value shown as HP and PlayerData.sp the value
        // shown as SP.
        g.drawString(new StringBuffer().append("HP ").append(Integer.toString(PlayerData.hp)).toString(), 
                     x + 4, y + 5, 20);
        g.drawString(new StringBuffer().append("SP ").append(Integer.toString(PlayerData.sp)).toString(), 
                     x + 4, y + 17, 20);
        g.setFont(Font.getFont(0, 1, 0));
        g.setColor(0, 0, 0);
        int statusX = 52;
        int statusY = 1;
        // Enemy name box across the top, from x 52 to 2 pixels short of the right edge.
        int statusW = GameCanvas.screenWidth - 54;
        int statusH = 17;
        g.fillRoundRect(statusX, statusY, statusW, statusH, 10, 10);
        g.setColor(255, 255, 255);
        g.drawRoundRect(statusX, statusY, statusW, statusH, 10, 10);
        // Enemy name colour shows whether it is stronger, weaker or equal to the player
        if (PlayerData.level + 1 < enemyLevel) {
            // Red when PlayerData.level + 1, the shown level, is below enemyLevel. Example: level
            // 4 shows as 5, so an enemy of level 6 is red, level 5 white and level 4 or lower
            // light blue.
            g.setColor(255, 0, 0);
        } else if (PlayerData.level + 1 > enemyLevel) {
            g.setColor(47, 178, 253);
        } else {
            g.setColor(255, 255, 255);
        }
        g.drawString(enemyName, 55, 4, 20);
        g.setFont(Font.getFont(0, 0, 8));
        g.setColor(255, 255, 255);
        // Message box beside the status box. messages[1] is the lower line and holds the newest
        // text.
        int msgX = 51;
        int msgY = 176;
        int msgW = GameCanvas.screenWidth - 52;
        int msgH = 30;
        int msgRadius = 10;
        g.drawRoundRect(msgX, msgY, msgW, msgH, msgRadius, msgRadius);
        g.drawString(messages[0], 55, msgY + 5, 20);
        g.drawString(messages[1], 55, msgY + 17, 20);
    }

    private synchronized void drawPopup(Graphics g) {
        // The item panel needs the item row and itemInfoVisible, and the empty-list branch of
        // keyPressed clears that flag, so an empty item list shows no panel.
        if (menuState == 1 && itemInfoVisible) {
            panel.setLayout(51, 43, GameCanvas.screenWidth - 52, 132, 46, 1, 1, 
                            ownedIndices[itemMenu.cursor]);
            panel.drawInfo(g);
            // The line under the panel shows the owned count of keyA, the item under the cursor,
            // after text 57.
            g.drawString(new StringBuffer().append(Resources.texts[57]).append(" = ").append(
                PlayerData.ownedItems[keyA]).toString(), 55, getHeight() - 49, 20);
        } else if (skillInfoVisible) {
            panel.setLayout(51, 55, GameCanvas.screenWidth - 52, 120, 58, 2, 1, 
                            skillIndices[skillMenu.cursor]);
            panel.drawInfo(g);
        }
    }

    private synchronized void drawMonster(Graphics g) {
        // Frames 0 to 2 read weaponFrames, which startBattle fills only when PlayerData.weapon
        // > -1. Phase 1 asks for those frames under the same test and plays the flash frames 6 to
        // 8 otherwise. Any other animFrame value (-1, 9, 20) draws nothing.
        if (phase != 0) {
            // Weapon frames sit 20 pixels right and 20 down from the monster's top-left corner.
            // With a 64 by 48 monster that is (96, 90).
            switch (animFrame) {
            case 0:
                g.drawImage(weaponFrames[0], 88 - (monsterImage.getWidth() >> 1) + 20 + 20, 
                    104 - (monsterImage.getHeight() >> 1) - 10 + 20, 20);
                break;
            case 1:
                g.drawImage(weaponFrames[1], 88 - (monsterImage.getWidth() >> 1) + 20 + 20, 
                    104 - (monsterImage.getHeight() >> 1) - 10 + 20, 20);
                break;
            case 2:
                g.drawImage(weaponFrames[2], 88 - (monsterImage.getWidth() >> 1) + 20 + 20, 
                    104 - (monsterImage.getHeight() >> 1) - 10 + 20, 20);
                break;
            case 6:
                g.setColor(255, 255, 255);
                g.fillRect(0, 0, screenWidth, screenHeight);
                break;
            case 7:
                g.setColor(190, 190, 190);
                g.fillRect(0, 0, screenWidth, screenHeight);
                break;
            case 8:
                g.setColor(100, 100, 100);
                g.fillRect(0, 0, screenWidth, screenHeight);
                g.setColor(255, 255, 255);
                break;
            default:
                break;
            }
        }
        // Skill animation: animFrame 3, 4 and 5 pick frames[0..2]. Each frame is offset from the
        // monster image corner by the MobType's own values. secondFrames are drawn only for skills
        // whose secondFrameSet is set.
        if (skillIndex >= 0 && phase == 2 && skills[skillIndex].frameSet > -1) {
            switch (animFrame) {
            // Example: a skill with frameX 10 and frameY -5 over a 64 by 48 monster draws at (86,
            // 65).
            case 3:
                g.drawImage(skills[skillIndex].frames[0], 88 - (monsterImage.getWidth() >> 1) + 20 + skills[skillIndex].frameX, 
                    104 - (monsterImage.getHeight() >> 1) - 10 + skills[skillIndex].frameY, 20);
                if (skills[skillIndex].secondFrameSet > -1) {
                    g.drawImage(skills[skillIndex].secondFrames[0], 88 - (monsterImage.getWidth() >> 1) + 20 + skills[skillIndex].secondFrameX, 
                        104 - (monsterImage.getHeight() >> 1) - 10 + skills[skillIndex].secondFrameY, 20);
                }
                break;
            case 4:
                g.drawImage(skills[skillIndex].frames[1], 88 - (monsterImage.getWidth() >> 1) + 20 + skills[skillIndex].frameX, 
                    104 - (monsterImage.getHeight() >> 1) - 10 + skills[skillIndex].frameY, 20);
                if (skills[skillIndex].secondFrameSet > -1) {
                    g.drawImage(skills[skillIndex].secondFrames[1], 88 - (monsterImage.getWidth() >> 1) + 20 + skills[skillIndex].secondFrameX, 
                        104 - (monsterImage.getHeight() >> 1) - 10 + skills[skillIndex].secondFrameY, 20);
                }
                break;
            case 5:
                g.drawImage(skills[skillIndex].frames[2], 88 - (monsterImage.getWidth() >> 1) + 20 + skills[skillIndex].frameX, 
                    104 - (monsterImage.getHeight() >> 1) - 10 + skills[skillIndex].frameY, 20);
                if (skills[skillIndex].secondFrameSet > -1) {
                    g.drawImage(skills[skillIndex].secondFrames[2], 88 - (monsterImage.getWidth() >> 1) + 20 + skills[skillIndex].secondFrameX, 
                        104 - (monsterImage.getHeight() >> 1) - 10 + skills[skillIndex].secondFrameY, 20);
                }
                break;
            default:
                break;
            }
        }
    }

    /**
     * Runs on the UI thread. When input is unlocked it maps the key to a game action; in the MIDP
     * Canvas constants UP is 1, DOWN 6, FIRE 8 and GAME_A 9. Fire on a row opens a list, acts on
     * the list's highlighted row, or hands a turn to run by setting phase and locking input.
     */
    public void keyPressed(int key) {
        if (!inputLocked) {
            switch (getGameAction(key)) {
            case 1:
                // Each menu whose focus flag is set moves. Going above row 0 wraps to the last
                // row, for example from 0 to 3 in the four-row action menu.
                if (subMenuOpen) {
                    actionMenu.cursorUp();
                    if (actionMenu.cursor < 0) {
                        actionMenu.cursor = actionMenu.itemCount - 1;
                    }
                    // The action cursor doubles as menuState, so fire acts on the highlighted row.
                    menuState = actionMenu.cursor;
                }
                if (inItemList) {
                    itemMenu.cursorUp();
                    if (itemMenu.cursor < 0) {
                        itemMenu.cursor = itemMenu.itemCount - 1;
                    }
                    keyA = ownedIndices[itemMenu.cursor];
                }
                if (inSkillList) {
                    skillMenu.cursorUp();
                    if (skillMenu.cursor < 0) {
                        skillMenu.cursor = skillMenu.itemCount - 1;
                    }
                }
                break;
            case 6:
                // Down wraps the other way, from the last row back to 0.
                if (subMenuOpen) {
                    actionMenu.cursorDown();
                    if (actionMenu.cursor > actionMenu.itemCount - 1) {
                        actionMenu.cursor = 0;
                    }
                    menuState = actionMenu.cursor;
                }
                if (inItemList) {
                    itemMenu.cursorDown();
                    if (itemMenu.cursor > itemMenu.itemCount - 1) {
                        itemMenu.cursor = 0;
                    }
                    keyA = ownedIndices[itemMenu.cursor];
                }
                if (inSkillList) {
                    skillMenu.cursorDown();
                    if (skillMenu.cursor > skillMenu.itemCount - 1) {
                        skillMenu.cursor = 0;
                    }
                }
                break;
            case 8:
                switch (menuState) {
                case 0:
                    // Row 0 hands the weapon attack to run. Input locks and the menus dim until
                    // the enemy's turn ends.
                    inputLocked = true;
                    ListMenu.dimmed = true;
                    phase = 1;
                    break;
                case 1:
                    // With items, the first fire opens the list on row 0 and the second uses the
                    // highlighted item.
                    if (ownedKinds > 0) {
                        itemInfoVisible = true;
                        if (!inItemList) {
                            keyA = ownedIndices[0];
                            subMenuOpen = false;
                            inItemList = true;
                            itemMenu = new ListMenu(1, 43, 50, 132, 0, 
                                ownedIndices, -1, 10, 0, 0);
                            popups.addElement(itemMenu);
                        } else {
                            keyA = ownedIndices[itemMenu.cursor];
                            // Only items of this kind can be used during battle
                            if (GameData.itemStats[keyA][10] == 0) {
                                if (PlayerData.ownedItems[keyA] > 0) {
                                    // HP is capped at stamina * 5 and SP at maxSp. Example: hp 40,
                                    // stamina 10 and an item restoring 25 give 65, above the cap
                                    // of 50, so hp becomes 50.
                                    if (PlayerData.hp 
                                        + GameData.itemStats[keyA][3] 
                                        > PlayerData.stamina * 5) {
                                        PlayerData.hp = PlayerData.stamina * 5;
                                    } else {
                                        PlayerData.hp 
                                        += GameData.itemStats[keyA][3];
                                    }
                                    if (PlayerData.sp + GameData.itemStats[keyA][4] 
                                        > PlayerData.maxSp) {
                                        PlayerData.sp = PlayerData.maxSp;
                                    } else {
                                        PlayerData.sp 
                                        += GameData.itemStats[keyA][4];
                                    }
                                    // Each use consumes one unit, and refreshOwned drops the item
                                    // from ownedIndices when its count reaches zero.
                                    PlayerData.ownedItems[keyA]--;
                                    refreshOwned();
                                }
                                // Using an item costs the turn: the list closes and phase 3 lets
                                // run play the enemy's turn.
                                inItemList = false;
                                subMenuOpen = true;
                                for (int i = 0; i < popups.size(); i++) {
                                    ((ListMenu) popups.elementAt(i)).release();
                                }
                                popups.removeAllElements();
                                itemMenu = null;
                                inputLocked = true;
                                ListMenu.dimmed = true;
                                phase = 3;
                            } else {
                                // An item of another kind is not used and no turn is spent. Each
                                // message goes through serviceRepaints before its 900 ms sleep,
                                // because the sleep runs here on the UI thread and the text must
                                // be painted first.
                                inItemList = false;
                                subMenuOpen = true;
                                for (int i = 0; i < popups.size(); i++) {
                                    ((ListMenu) popups.elementAt(i)).release();
                                }
                                popups.removeAllElements();
                                itemMenu = null;
                                addMessage(Resources.texts[53]);
                                repaint();
                                serviceRepaints();
                                try {
                                    Thread.sleep(900L);
                                } catch (InterruptedException ignored) {
                                }
                                addMessage(Resources.texts[54]);
                                repaint();
                                serviceRepaints();
                                try {
                                    Thread.sleep(900L);
                                } catch (InterruptedException ignored) {
                                }
                            }
                        }
                    } else {
                        // With no items an empty list opens without an info panel, and back closes
                        // it.
                        subMenuOpen = false;
                        inItemList = false;
                        itemInfoVisible = false;
                        itemMenu = new ListMenu(1, 55, 50, 132, 0, 
                            ownedIndices, -1, 5, 0);
                        popups.addElement(itemMenu);
                    }
                    break;
                case 2:
                    // Skills follow the same two steps: the first fire opens the list, the second
                    // casts the highlighted skill.
                    if (knownSkills > 0) {
                        if (inSkillList) {
                            // skillMenu lists skillIndices in order, so the cursor indexes
                            // skills directly.
                            int idx = skillMenu.cursor;
                            if (skills[idx] == null) {
                                addMessage(new StringBuffer()
                                    .append("PAUPAUPAUPAU")
                                    .append(skillIndex)
                                    .append("  ")
                                    .append(idx)
                                    .toString());
                                repaint();
                                serviceRepaints();
                                subMenuOpen = true;
                                inputLocked = false;
                                ListMenu.dimmed = false;
                                try {
                                    Thread.sleep(1900L);
                                } catch (InterruptedException ignored) {
                                }
                            } else {
                                inputLocked = true;
                                ListMenu.dimmed = true;
                                // The skill needs enough SP to be cast
                                if (PlayerData.sp >= skills[idx].spCost) {
                                    inputLocked = true;
                                    // run and drawMonster read skillIndex in phase 2, and the list
                                    // is closed before run takes over.
                                    skillIndex = idx;
                                    ListMenu.dimmed = true;
                                    skillInfoVisible = false;
                                    phase = 2;
                                    inSkillList = false;
                                    subMenuOpen = true;
                                    for (int i = 0; i < popups.size(); i++) {
                                        ((ListMenu) popups.elementAt(i)).release();
                                    }
                                    popups.removeAllElements();
                                    skillMenu = null;
                                } else {
                                    // Too little SP: the list closes, the message shows, and the
                                    // action menu gets input back with no turn spent.
                                    skillIndex = -1;
                                    skillInfoVisible = false;
                                    inSkillList = false;
                                    for (int i = 0; i < popups.size(); i++) {
                                        ((ListMenu) popups.elementAt(i)).release();
                                    }
                                    popups.removeAllElements();
                                    addMessage(Resources.texts[49]);
                                    repaint();
                                    serviceRepaints();
                                    try {
                                        Thread.sleep(900L);
                                    } catch (InterruptedException ignored) {
                                    }
                                    addMessage("");
                                    repaint();
                                    serviceRepaints();
                                    try {
                                        Thread.sleep(900L);
                                    } catch (InterruptedException ignored) {
                                    }
                                    inputLocked = false;
                                    ListMenu.dimmed = false;
                                    subMenuOpen = true;
                                }
                            }
                        } else {
                            subMenuOpen = false;
                            inSkillList = true;
                            skillInfoVisible = true;
                            skillMenu = new ListMenu(1, 55, 50, 120, 0, 
                                skillIndices, -1, 9, 0);
                            popups.addElement(skillMenu);
                        }
                    } else {
                        // With no unlocked skills the list opens empty, with no info panel and no
                        // skill focus, so up and down do not move it.
                        subMenuOpen = false;
                        inSkillList = false;
                        skillInfoVisible = false;
                        skillMenu = new ListMenu(1, 55, 50, 120, 0, 
                            skillIndices, -1, 9, 0);
                        popups.addElement(skillMenu);
                    }
                    break;
                case 3:
                    // Half a chance to escape, otherwise the enemy gets a turn
                    if (GameCanvas.randomInt(100) < 50) {
                        // A successful escape leaves the battle at once through fleeBattle.
                        fleeBattle();
                    } else {
                        addMessage(Resources.texts[69]);
                        repaint();
                        serviceRepaints();
                        try {
                            Thread.sleep(900L);
                        } catch (InterruptedException ignored) {
                        }
                        // A failed escape costs the turn, and phase 3 goes straight to the enemy's
                        // turn.
                        inputLocked = true;
                        ListMenu.dimmed = true;
                        phase = 3;
                    }
                    break;
                default:
                    break;
                }
                break;
            case 9:
                // Back closes the open item or skill list and gives focus back to the action menu.
                // On rows 0 and 3 it does nothing.
                switch (menuState) {
                case 1:
                    inItemList = false;
                    subMenuOpen = true;
                    for (int i = 0; i < popups.size(); i++) {
                        ((ListMenu) popups.elementAt(i)).release();
                    }
                    popups.removeAllElements();
                    itemMenu = null;
                    break;
                case 2:
                    inSkillList = false;
                    skillInfoVisible = false;
                    subMenuOpen = true;
                    for (int i = 0; i < popups.size(); i++) {
                        ((ListMenu) popups.elementAt(i)).release();
                    }
                    popups.removeAllElements();
                    skillMenu = null;
                    break;
                default:
                    break;
                }
                break;
            default:
                break;
            }
            // One repaint per handled key while input is unlocked. Keys pressed while locked
            // repaint nothing.
            repaint();
        }
    }

    /**
     * Shows three consecutive animation frames 100 ms apart, forcing each paint with
     * serviceRepaints, then parks animFrame at 20, which drawMonster ignores. Starting at 0 plays
     * the weapon frames, at 3 the skill frames and at 6 the flash. It runs on the battle thread
     * and takes about 300 ms.
     */
    private void animateFrames(int startFrame) throws InterruptedException {
        for (int i = startFrame; i < startFrame + 3; i++) {
            animFrame = i;
            repaint();
            serviceRepaints();
            Thread.sleep(100L);
        }
        animFrame = 20;
    }

    // Scrolls the two-line message box up by one line
    private synchronized void addMessage(String text) {
        // The older line drops out. After addMessage("a") and then addMessage("b"), the box shows
        // a above b.
        messages[0] = messages[1];
        messages[1] = text;
    }

    public void start() {
        if (music != null) {
            music.start();
        }
        // running is set before the thread starts, so its first loop test passes.
        running = true;
        thread = new Thread(this);
        thread.start();
    }

    /**
     * Battle loop on its own thread. Each pass resolves any turn that keyPressed requested, then
     * repaints and sleeps 40 ms. It ends when running is cleared, which returnToGame, fleeBattle
     * and exitToMain do, or by returning on defeat.
     */
    public void run() {
        frameDuration = 0L;
        while (running) {
            lastFrameTime = System.currentTimeMillis();
            try {
                // Phase 1 is the weapon attack. Without a weapon the flash frames play instead,
                // since weaponFrames is then not loaded.
                if (phase == 1) {
                    subMenuOpen = false;
                    if (PlayerData.weapon > -1) {
                        animateFrames(0);
                    } else {
                        animateFrames(6);
                    }
                    boolean hit = false;
                    // Player hit test. It rolls over accuracy + enemyDefence and hits at or below
                    // accuracy, so a larger enemyDefence lowers the chance.
                    if (GameCanvas.randomInt(PlayerData.accuracy 
                        + enemyDefence) <= PlayerData.accuracy) {
                        hit = true;
                        addMessage(Resources.texts[44]);
                        repaint();
                        serviceRepaints();
                        Thread.sleep(900L);
                    } else {
                        hit = false;
                        addMessage(Resources.texts[47]);
                        repaint();
                        serviceRepaints();
                        Thread.sleep(900L);
                    }
                    if (hit) {
                        // Damage is minDamage plus a roll over maxDamage - minDamage, less
                        // enemyDefence / 5. Example: minDamage 10, maxDamage 16 and enemyDefence 12
                        // give 8 plus a roll over 6.
                        int rand = (PlayerData.maxDamage - PlayerData.minDamage == 0) 
                            ? 0 : GameCanvas.randomInt(PlayerData.maxDamage 
                            - PlayerData.minDamage);
                        damage = PlayerData.minDamage + rand 
                            - (enemyDefence / 5);
                        // Any hit deals at least 1, even when enemyDefence / 5 exceeds the rolled
                        // damage.
                        if (damage <= 0) {
                            damage = 1;
                        }
                        addMessage(new StringBuffer()
                            .append(Integer.toString(damage))
                            .append(" ")
                            .append(Resources.texts[43])
                            .toString());
                        repaint();
                        serviceRepaints();
                        Thread.sleep(900L);
                        // HP is reduced after the messages, and the win test comes only in the
                        // end-of-turn step below.
                        enemyHp -= damage;
                    }
                }
                if (phase == 2) {
                    // Phase 2 is the skill cast, with frames 3 to 5 drawn from skills[skillIndex].
                    subMenuOpen = false;
                    animateFrames(3);
                    // SP is paid before the effect resolves. keyPressed has already checked that
                    // PlayerData.sp covers the cost, so this does not go negative.
                    PlayerData.sp -= skills[skillIndex].spCost;
                    // The skill rolls damage between MobType.minDamage and MobType.maxDamage, less
                    // a fifth of enemyDefence. When the two are equal the roll is skipped, so
                    // randomInt never gets a span of 0.
                    int rand = (skills[skillIndex].maxDamage - skills[skillIndex].minDamage == 0) 
                        ? 0 : GameCanvas.randomInt(skills[skillIndex].maxDamage 
                        - skills[skillIndex].minDamage);
                    damage = skills[skillIndex].minDamage + rand 
                        - (enemyDefence / 5);
                    // Damage is applied only when maxDamage > 0. A skill with maxDamage 0 just
                    // heals or drains through hpChange and spChange below.
                    if (skills[skillIndex].maxDamage > 0) {
                        if (damage <= 0) {
                            damage = 1;
                        }
                        enemyHp -= damage;
                        addMessage(Resources.texts[44]);
                        addMessage(new StringBuffer()
                            .append(Integer.toString(damage))
                            .append(" ")
                            .append(Resources.texts[43])
                            .toString());
                        repaint();
                        serviceRepaints();
                        Thread.sleep(900L);
                    }
                    // A positive hpChange heals HP up to the cap of PlayerData.stamina * 5. A
                    // negative one drains HP, and the message then shows the negative amount.
                    if (skills[skillIndex].hpChange != 0) {
                        PlayerData.hp += skills[skillIndex].hpChange;
                        if (PlayerData.hp > PlayerData.stamina * 5) {
                            PlayerData.hp = PlayerData.stamina * 5;
                        }
                        if (skills[skillIndex].hpChange > 0) {
                            addMessage(Resources.texts[30]);
                            addMessage(new StringBuffer()
                                .append(Integer.toString(skills[skillIndex].hpChange))
                                .append(Resources.texts[31])
                                .append(" ")
                                .append(Resources.texts[15])
                                .toString());
                            repaint();
                            serviceRepaints();
                            Thread.sleep(900L);
                        } else {
                            addMessage(Resources.texts[32]);
                            addMessage(new StringBuffer()
                                .append(Integer.toString(skills[skillIndex].hpChange))
                                .append(Resources.texts[31])
                                .append(" ")
                                .append(Resources.texts[15])
                                .toString());
                            repaint();
                            serviceRepaints();
                            Thread.sleep(900L);
                        }
                    }
                    // spChange applies only while the player is still alive after hpChange. A
                    // drain that takes hp to 0 or below ends the game here instead of playing the
                    // enemy's turn.
                    if (PlayerData.hp > 0) {
                        if (skills[skillIndex].spChange != 0) {
                            PlayerData.sp += skills[skillIndex].spChange;
                            if (PlayerData.sp > PlayerData.maxSp) {
                                PlayerData.sp = PlayerData.maxSp;
                            }
                            if (skills[skillIndex].spChange > 0) {
                                addMessage(Resources.texts[30]);
                                addMessage(new StringBuffer()
                                    .append(Integer.toString(skills[skillIndex].spChange))
                                    .append(Resources.texts[31])
                                    .append(" ")
                                    .append(Resources.texts[16])
                                    .toString());
                                repaint();
                                serviceRepaints();
                            } else {
                                addMessage(Resources.texts[32]);
                                addMessage(new StringBuffer()
                                    .append(Integer.toString(skills[skillIndex].spChange))
                                    .append(Resources.texts[31])
                                    .append(" ")
                                    .append(Resources.texts[16])
                                    .toString());
                                repaint();
                                serviceRepaints();
                            }
                        }
                    } else {
                        // Defeat clears running and returns at once, so nothing below runs.
                        PlayerData.hp = 0;
                        addMessage(Resources.texts[75]);
                        addMessage("");
                        repaint();
                        serviceRepaints();
                        Thread.sleep(900L);
                        running = false;
                        exitToMain();
                        return;
                    }
                }
                // After phase 1, 2 or 3 the turn ends here: the enemy answers if it still has HP,
                // otherwise the victory sequence runs.
                if (phase != 0) {
                    if (enemyHp > 0) {
                        // Enemy's turn
                        animateFrames(6);
                        // -1 keeps the animation layer empty while the enemy's messages show.
                        animFrame = -1;
                        boolean hit2 = false;
                        // Enemy hit test. It rolls over enemyAccuracy + PlayerData.defence and hits
                        // at or below enemyAccuracy.
                        if (GameCanvas.randomInt(enemyAccuracy 
                            + PlayerData.defence) <= enemyAccuracy) {
                            hit2 = true;
                            addMessage(enemyName);
                            repaint();
                            serviceRepaints();
                            Thread.sleep(900L);
                        } else {
                            hit2 = false;
                            // A miss shows text 48 without the 900 ms pause that a hit gets.
                            addMessage(Resources.texts[48]);
                            repaint();
                            serviceRepaints();
                        }
                        if (hit2) {
                            // When enemyMaxDamage equals enemyMinDamage the spread is a fixed 1
                            // rather than a roll.
                            int rand2 = (enemyMaxDamage - enemyMinDamage == 0) 
                                ? 1 : GameCanvas.randomInt(enemyMaxDamage 
                                - enemyMinDamage);
                            // Example: enemyMinDamage 6, a spread of 3 and defence 10 give 6 + 3 -
                            // 2 = 7. The result is never below 1.
                            playerDamage = enemyMinDamage + rand2 
                                - (PlayerData.defence / 5);
                            if (playerDamage <= 0) {
                                playerDamage = 1;
                            }
                            addMessage(new StringBuffer()
                                .append(Resources.texts[45])
                                .append(" ")
                                .append(Integer.toString(playerDamage))
                                .toString());
                            repaint();
                            serviceRepaints();
                            Thread.sleep(900L);
                            PlayerData.hp -= playerDamage;
                        }
                        // animFrame 9 draws nothing. Then the menus brighten and input unlocks;
                        // this is where run gives keys back after a turn.
                        animFrame = 9;
                        repaint();
                        serviceRepaints();
                        ListMenu.dimmed = false;
                        inputLocked = false;
                    } else {
                        // Enemy defeated: hand out gold and experience
                        Thread.sleep(500L);
                        addMessage(Resources.texts[50]);
                        repaint();
                        serviceRepaints();
                        showMonsterImage = false;
                        Thread.sleep(2000L);
                        addMessage(Resources.texts[25]);
                        repaint();
                        serviceRepaints();
                        Thread.sleep(850L);
                        addMessage(new StringBuffer()
                            .append(goldReward)
                            .append(" ")
                            .append(Resources.texts[26])
                            .toString());
                        repaint();
                        serviceRepaints();
                        Thread.sleep(850L);
                        PlayerData.gold += goldReward;
                        addMessage(Resources.texts[25]);
                        repaint();
                        serviceRepaints();
                        Thread.sleep(850L);
                        addMessage(new StringBuffer()
                            .append(expReward)
                            .append(" ")
                            .append(Resources.texts[60])
                            .toString());
                        repaint();
                        serviceRepaints();
                        Thread.sleep(850L);
                        // Only one level is gained per victory. The surplus over expForLevel
                        // carries over in experience. Example: threshold 100 and 80 + 50 gained
                        // leaves 30 and one level up.
                        PlayerData.experience += expReward;
                        if (PlayerData.experience >= expForLevel(PlayerData.level)) {
                            PlayerData.experience -= expForLevel(PlayerData.level);
                            PlayerData.level++;
                            // loadLevelStats refreshes the player's stats for the new level before
                            // the level-up messages.
                            PlayerData.loadLevelStats();
                            addMessage(Resources.texts[27]);
                            repaint();
                            serviceRepaints();
                            Thread.sleep(850L);
                            addMessage(Resources.texts[28]);
                            repaint();
                            serviceRepaints();
                            Thread.sleep(850L);
                            addMessage(Resources.texts[29]);
                            repaint();
                            serviceRepaints();
                            Thread.sleep(850L);
                            // Shows the new level as PlayerData.level + 1, the same offset drawHud
                            // uses.
                            addMessage(new StringBuffer()
                                .append("")
                                .append(PlayerData.level + 1)
                                .toString());
                            repaint();
                            serviceRepaints();
                            Thread.sleep(850L);
                        }
                        // returnToGame clears running, so the loop ends after this pass, though
                        // the phase reset below still runs once.
                        returnToGame();
                    }
                    phase = 0;
                    subMenuOpen = true;
                }
                // Catches HP lost to the enemy's hit in this pass.
                if (PlayerData.hp <= 0) {
                    addMessage(Resources.texts[75]);
                    addMessage("");
                    repaint();
                    serviceRepaints();
                    Thread.sleep(900L);
                    running = false;
                    exitToMain();
                    return;
                }
            } catch (InterruptedException ignored) {
            }
            // Repaints on each pass even with no turn pending, then pauses 40 ms.
            repaint();
            serviceRepaints();
            try {
                Thread.sleep(40L);
            } catch (InterruptedException ignored) {
            }
            frameDuration = System.currentTimeMillis() - lastFrameTime;
        }
    }

    /**
     * Defeat path: releases the battle, cleans up and drops the field canvas, zeroes
     * TileMap.entityCount, releases the loader, then shows a started GameOverScreen.
     */
    public synchronized void exitToMain() {
        cleanup();
        running = false;
        TileMap.entityCount = 0;
        if (RPGMid.instance.gameCanvas != null) {
            RPGMid.instance.gameCanvas.cleanup();
        }
        RPGMid.instance.gameCanvas = null;
        if (RPGMid.instance.loader != null) {
            RPGMid.instance.loader.release();
        }
        System.gc();
        GameOverScreen gameOver = new GameOverScreen();
        gameOver.start();
        Display.getDisplay(RPGMid.instance).setCurrent(gameOver);
    }

    /**
     * Escape path: returns to the field canvas without resuming the event script that started the
     * battle, since pendingEvent and currentScript are cleared and currentIndex is reset to 0.
     */
    public synchronized void fleeBattle() {
        running = false;
        cleanup();
        GameCanvas.pendingEvent = false;
        GameCanvas.currentScript = null;
        Display.getDisplay(RPGMid.instance).setCurrent(RPGMid.instance.gameCanvas);
        RPGMid.instance.gameCanvas.startGame();
        RPGMid.instance.gameCanvas.fieldMusic.start();
        GameCanvas.currentIndex = 0;
    }

    /**
     * Victory path: switches back to the field canvas and, when a script is pending, continues it
     * from GameCanvas.currentIndex. The field game loop and its music restart only if the canvas
     * is not marked stopped.
     */
    public synchronized void returnToGame() {
        running = false;
        cleanup();
        Display.getDisplay(RPGMid.instance).setCurrent(RPGMid.instance.gameCanvas);
        if (GameCanvas.pendingEvent) {
            RPGMid.instance.gameCanvas.player.runEvents(GameCanvas.currentScript, 
                GameCanvas.currentIndex);
        }
        if (RPGMid.instance.gameCanvas != null) {
            if (!RPGMid.instance.gameCanvas.stopped) {
                RPGMid.instance.gameCanvas.startGame();
                RPGMid.instance.gameCanvas.fieldMusic.start();
            }
        }
    }

    /**
     * Releases what startBattle and start set up: list menus, weapon frames, skill images, music
     * and the info panel. Each release is guarded by a null check and the field is cleared
     * afterwards, so a second call finds nothing left. It clears thread without stopping it; the
     * callers clear running for that.
     */
    public synchronized void cleanup() {
        monsterImage = null;
        if (popups != null) {
            for (int i = 0; i < popups.size(); i++) {
                ((ListMenu) popups.elementAt(i)).release();
            }
            popups.removeAllElements();
        }
        if (weaponFrames != null) {
            for (int i = 0; i < weaponFrames.length; i++) {
                weaponFrames[i] = null;
            }
            weaponFrames = null;
        }
        if (skills != null) {
            for (int i = 0; i < skills.length; i++) {
                skills[i].releaseImages();
            }
            skills = null;
        }
        ownedIndices = null;
        skillIndices = null;
        if (music != null) {
            music.stop();
            music = null;
        }
        thread = null;
        if (panel != null) {
            panel.release();
        }
        panel = null;
        System.gc();
    }

    // Experience needed to advance past the given level
    public static int expForLevel(int level) {
        // power becomes level raised to expDegree, or level itself when expDegree is 1 or less.
        // Example: level 2 with expDegree 3 gives power 8, so the threshold is expCubic * 8 +
        // expLinear * 2 + expBase; level 0 needs only expBase.
        int power = level;
        for (int i = 1; i < GameData.expDegree; i++) {
            power *= level;
        }
        return GameData.expCubic * power + GameData.expLinear * level 
            + GameData.expBase;
    }
}
