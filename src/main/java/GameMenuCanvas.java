/*
 * An in-game menu canvas: a six-entry list on the left and the hero's current values on the right,
 * backed by the static PlayerData fields. open() rebuilds the owned-item and unlocked-heal index
 * tables and resets every focus flag, so it has to run before the canvas is shown. keyPressed then
 * acts as a state machine on menuIndex and the flags inMainList, inSelection, herbSelected and
 * subPanelOpen. Each list it opens is pushed onto subPanels, where the item or heal list sits at
 * index 0 and its two-option popup at index 1. paint draws that stack on top of the stats, and
 * close() hands the display back to the game canvas and restarts it.
 */
import com.nokia.mid.ui.FullCanvas;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Ingame-Menü mit den aktuellen Werten des Helden
 *
 */
public class GameMenuCanvas extends FullCanvas
{
    /**
     * The left main list; after UP or DOWN its cursor is copied into menuIndex.
     */
    private ListMenu mainCursor;
    /**
     * True while the heal list has focus and its popup is closed.
     */
    private boolean herbSelected;
    /**
     * True while subPopup is on screen; the next FIRE then acts on subPopup.cursor instead of
     * opening anything.
     */
    private boolean subPanelOpen;
    private boolean inInfo;
    /**
     * Number of known heals, equal to skillIndices.length after open().
     */
    private int herbCount;
    private int availableCount;
    /**
     * Selects the detail panel that paint draws over the stats box: 0 none, 1 item details, 2 heal
     * details.
     */
    private int panelMode;
    /**
     * Maps a row of the item list to an item id, holding only ids whose PlayerData.ownedItems
     * count is above zero; availableCount equals its length after open() or refreshAvailable().
     */
    int[] availableIndices;
    /**
     * Maps a row of the heal list to a heal id, holding only heals marked in PlayerData.unlocked.
     */
    int[] skillIndices;
    /**
     * Item id under the item cursor, read by paint for the owned-count line below the panel.
     */
    private int selectedIndex;
    /**
     * One panel reused for both items and heals; drawPanel sets its layout again on every paint.
     */
    private InfoPanel infoPanel;
    private int popupChoice;
    /**
     * Text index of a one-line message box that paint shows while it is nonzero; keyPressed clears
     * it first, so a message lasts only until the next key.
     */
    private int popupMessageId;
    private boolean inMainList;
    /**
     * When true, paint shows the box with text 23; it is set after saving and cleared by the next
     * key.
     */
    private boolean popupShown;
    private boolean selectingItem;
    /**
     * True while the item list has focus and its popup is closed.
     */
    private boolean inSelection;
    /**
     * The main entry that FIRE and GAME_A act on; it only follows the cursor while the main list
     * has focus, so it stays fixed while a sub-list or popup is open.
     */
    private int menuIndex;
    /**
     * The current two-option popup; it is also held in subPanels, so closing it means releasing
     * and removing that element as well as clearing this field.
     */
    private ListMenu subPopup;
    /**
     * Stack of open sub-lists; paint draws them in order after the main list, so later elements
     * appear on top.
     */
    public Vector subPanels;

	/** Menü links, von oben nach unten: Gegenstände, Heilen, Speichern, Laden, Beenden, zurück ins Spiel. Rechts: aktuelle Werte des Helden
     */

    public GameMenuCanvas()
    {
        /** Größen und Koordinaten der Menüitems sind fest vorgegeben
         */
        int[] menuItems = {10, 11, 13, 76, 70, 14};

        // The six text ids are copied into a new array, which becomes the items of the main list.
        int[] itemsTemp = new int[6];
        // Starts at 0; only the GAME_A item branch sets it, to 1.
        pendingAction = 0;
        for (int idx = 0; idx < 6; ++idx)
        {
            itemsTemp[idx] = menuItems[idx];
        }

        // The main list's height follows the screen height; its other sizes are fixed.
        mainCursor = new ListMenu(1, 1, 57, GameCanvas.screenHeight - 3, 0, itemsTemp, 8, 6);
        subPanels = new Vector();
        infoPanel = new InfoPanel();
    }
    int pendingAction;
    public ListMenu itemMenu; // Gegenstände
	public ListMenu herbMenu; // healings

    /**
     * Each table is built in two passes over the static data: the first counts matches so the
     * array can be sized exactly, the second fills it in id order. Example: ownedItems {0, 2, 0,
     * 1} gives availableIndices {1, 3} and availableCount 2. paint and keyPressed index into these
     * arrays, and close() sets them to null, so open() must run again before each display.
     */
    public void open()
    {
        // Clears a static flag that is shared by every ListMenu instance.
        ListMenu.dimmed = false;

        availableCount = 0;
        int count = 0;

        int idx = 0;
        for (idx = 0; idx < GameData.itemCount; ++idx)
        {
            if (PlayerData.ownedItems[idx] > 0)
            {
                count += 1;
            }
        }

        // The fill pass relies on ownedItems not changing after the counting pass; otherwise the
        // array size and the number of matches would differ.
        availableIndices = new int[count];
        int position = 0;
        idx = 0;
        for (idx = 0; idx < GameData.itemCount; ++idx)
        {
            if (PlayerData.ownedItems[idx] > 0)
            {
                availableIndices[position] = idx;
                position++;
                availableCount++;
            }
        }

        herbCount = 0;
        int herbTotal = 0;
        idx = 0;
        for (idx = 0; idx < GameData.skillCount; ++idx)
        {
            if (PlayerData.unlocked[idx])
            {
                herbTotal++;
            }
        }

        skillIndices = new int[herbTotal];
        int herbPos = 0;
        idx = 0;
        for (idx = 0; idx < GameData.skillCount; ++idx)
        {
            if (PlayerData.unlocked[idx])
            {
                skillIndices[herbPos] = idx ;
                herbPos++;
                herbCount++;
            }
        }

        // Resets all focus and message state, so the menu always reopens with the main list
        // focused and no detail panel or message showing.
        popupMessageId = 0;
        panelMode = 0;
        popupShown = false;
        inInfo = false;
        inMainList = true;
        selectingItem = false;
        inSelection = false;

        herbSelected = false;
        subPanelOpen = false;

        popupChoice = 0;
        repaint();
    }

    /**
     * Same two-pass rebuild as the item half of open(), run after an item is used up. Example: if
     * the only copy of item 3 is consumed, ownedItems[3] becomes 0, id 3 leaves the table and the
     * rows after it move up by one.
     */
    private void refreshAvailable()
    {
        availableCount = 0;
        int count = 0;

        int idx = 0;
        for (idx = 0; idx < GameData.itemCount; ++idx)
        {
            if (PlayerData.ownedItems[idx] > 0)
            {
                count += 1;
            }
        }
        availableIndices = new int[count];
        int i = 0;
        idx = 0;
        for (idx = 0; idx < GameData.itemCount; ++idx)
        {
            if (PlayerData.ownedItems[idx] > 0)
            {
                availableIndices[i] = idx;
                i++;
                availableCount++;
            }
        }
    }

    /**
     * Draw order decides what covers what: background, stats box, main list, detail panel, the
     * subPanels stack, then message boxes on top. The detail panel starts at the same point (58,
     * 18) as the stats box, so it hides the stats while it is shown.
     */
    protected void paint(Graphics g)
    {
        drawBackground(g);
        drawStats(g);
        mainCursor.drawMenu(g);

        if (panelMode != 0)
        {
            if (panelMode == 1 && availableCount > 0)
            {
                drawPanel(g);
                g.drawString(new StringBuffer().append(Resources.texts[57]).append(" = ").append(PlayerData.ownedItems[selectedIndex]).toString(), 63, 192, Graphics.TOP | Graphics.LEFT);
            }
            else
            {
                drawPanel(g);
            }
        }

        // Later elements of the stack are drawn over earlier ones, so the popup at index 1 covers
        // the list at index 0.
        int size = subPanels.size();
        for (int idx = 0; idx < size; ++idx)
        {
            ListMenu menu = (ListMenu) subPanels.elementAt(idx);
            menu.drawMenu(g);
        }

        // Both message boxes use the same rectangle over the top of the stats area.
        if (popupMessageId != 0)
        {
            g.setColor(0, 0, 0);
            g.fillRoundRect(53, 20, 75, 20, 10, 10);
            g.setColor(255, 255, 255);
            g.drawRoundRect(53, 20, 75, 20, 10, 10);
            g.setColor(255, 255, 255);
            g.drawString(Resources.texts[popupMessageId], 55, 24, Graphics.TOP | Graphics.LEFT);
        }

        if (popupShown)
        {
            g.setColor(0, 0, 0);
            g.fillRoundRect(53, 20, 75, 20, 10, 10);
            g.setColor(255, 255, 255);
            g.drawRoundRect(53, 20, 75, 20, 10, 10);
            g.drawString(Resources.texts[23], 55, 24, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Draws the framed stats box, then one text row every 12 pixels from x 61. Worked rows: hp at
     * y 24, sp at 36 (with experience beside it at x 100), level at 48, next-level experience at
     * 60, weapon label at 72, weapon name at 84, armour label at 96, armour name at 108.
     */
    private void drawStats(Graphics g)
    {
        int x = 61;
        int y = 18;

        g.setColor(0, 0, 0);
        g.fillRoundRect(58, 18, GameCanvas.screenWidth - 53 - 6, 174, 10, 10);
        g.setColor(255, 255, 255);
        g.drawRoundRect(58, 18, GameCanvas.screenWidth - 53 - 6, 174, 10, 10);
        g.drawString(new StringBuffer().append(Resources.texts[59]).append(" : ").append("").append(PlayerData.hp).toString(), x, 6 + y, Graphics.TOP | Graphics.LEFT);
        g.drawString(new StringBuffer().append(Resources.texts[16]).append(": ").append(PlayerData.sp).toString(), x, 18 + y, Graphics.TOP | Graphics.LEFT);
        g.drawString(new StringBuffer().append(Resources.texts[60]).append(": ").append(PlayerData.experience).toString(), 100, 18 + y, Graphics.TOP | Graphics.LEFT);
        // The stored level counts from zero, so level 0 is shown as 1.
        g.drawString(new StringBuffer().append(Resources.texts[63]).append("").append(PlayerData.level + 1).toString(), x, 30 + y, Graphics.TOP | Graphics.LEFT);
		// Erfahrung für den nächsten Level
        int exp = BattleCanvas.expForLevel(PlayerData.level);
        g.drawString(new StringBuffer().append(Resources.texts[33]).append("").append(exp).toString(), x, 42 + y, Graphics.TOP | Graphics.LEFT);
        g.drawString(new StringBuffer().append(Resources.texts[61]).append(" : ").toString(), x, 54 + y, Graphics.TOP | Graphics.LEFT);
		
        // A weapon value of -1 means nothing is equipped, and text 1 is shown instead. Otherwise
        // the name comes from activeNames, indexed by column 0 of the item's stats row.
        if (PlayerData.weapon > -1)
        {
            g.drawString(GameData.activeNames[GameData.itemStats[PlayerData.weapon][0]], x, 66 + y, Graphics.TOP | Graphics.LEFT);
        }
        else
        {
            g.drawString(Resources.texts[1], x, 66 + y, Graphics.TOP | Graphics.LEFT);
        }
        g.drawString(new StringBuffer().append(Resources.texts[62]).append(" : ").toString(), x, 78 + y, Graphics.TOP | Graphics.LEFT);
		
        // Armour follows the same rule as the weapon: -1 shows text 1, any other value is looked
        // up through column 0 of its stats row.
        if (PlayerData.armor > -1)
        {
            g.drawString(GameData.activeNames[GameData.itemStats[PlayerData.armor][0]], x, 90 + y, Graphics.TOP | Graphics.LEFT);
        }
        else
        {
            g.drawString(Resources.texts[1], x, 90 + y, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Picks the kind (1 for items, 2 for heals) and the id under the active list's cursor. It
     * requires itemMenu or herbMenu to be non-null with a cursor inside its index table whenever
     * panelMode is 1 or 2.
     */
    private void drawPanel(Graphics g)
    {
        switch (panelMode)
        {
            case 1:
                infoPanel.setLayout(58, 18, GameCanvas.screenWidth - 53 - 6, 189, 22, 1, 2, availableIndices[itemMenu.cursor]);
                break;
            case 2:
                infoPanel.setLayout(58, 18, GameCanvas.screenWidth - 53 - 6, 189, 22, 2, 2, skillIndices[herbMenu.cursor]);
                break;
        }

        infoPanel.drawInfo(g);
    }

    /**
     * The font is set here, and because this runs first in paint it applies to all text drawn
     * afterwards.
     */
    private void drawBackground(Graphics g)
    {
        g.setFont(Font.getFont(0, 1, 8));
        int screenW = GameCanvas.screenWidth;
        int screenH = GameCanvas.screenHeight;
        // The gold box spans from bottom minus 14 to bottom. On a 208-pixel-high screen, for
        // example, bottom is 206 and the box starts at y 192.
        int bottom = screenH - 2;

        g.setColor(0, 0, 0);
        g.fillRect(0, 0, screenW, screenH);

        g.setColor(255, 255, 255);
        g.drawString(Resources.texts[8], 4, 6, Graphics.TOP | Graphics.LEFT);
        g.drawRoundRect(57, 1, screenW - 52 - 6, 17, 10, 10);
        g.drawString(Resources.texts[9], 78, 6, Graphics.TOP | Graphics.LEFT);
        g.setColor(0, 0, 0);
		// Geldanzeige unten
        g.drawRoundRect(57, bottom - 14, screenW - 52 - 6, 14, 10, 10);
		
        g.setColor(255, 255, 255);
        g.drawRoundRect(57, bottom - 14, screenW - 52 - 6, 14, 10, 10);
        g.drawString(new StringBuffer().append(Resources.texts[7]).append(" = ").append(PlayerData.gold).append("$").toString(), 63, bottom - 12, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Synchronized together with close(). The message flags are cleared before the action runs, so
     * a message set during this press is shown until the next one. Every key, including unmatched
     * ones, ends with one repaint.
     */
    public synchronized void keyPressed(int key)
    {
        int action = getGameAction(key);
        popupMessageId = 0;
        popupShown = false;
        switch (action)
        {
			case Canvas.UP:
            {
                // When the main list has focus it takes the key and breaks out, so the sub-list
                // handlers below never see it.
                if (inMainList)
                {
                    mainCursor.cursorUp();
                    // cursorUp can leave the cursor at -1, which wraps to the last entry. Example
                    // with six entries: 0 becomes -1, then 5.
                    if (mainCursor.cursor < 0)
                    {
						 // wieder unten anfangen
                        mainCursor.cursor = (mainCursor.itemCount - 1);
                    }
                    menuIndex = mainCursor.cursor;
                    break;
                }
                if (inSelection)
                {
                    itemMenu.cursorUp();
                    if (itemMenu.cursor < 0)
                    {
                        itemMenu.cursor = itemMenu.itemCount - 1;
                    }
                    // Keeps selectedIndex on the item under the cursor, for the owned-count line.
                    selectedIndex = availableIndices[itemMenu.cursor];
                }

                if (herbSelected)
                {
                    herbMenu.cursorUp();
                    if (herbMenu.cursor < 0)
                    {
                        herbMenu.cursor = (herbMenu.itemCount - 1);
                    }
                }


                if (subPanelOpen)
                {
                    subPopup.cursorUp();
                    if (subPopup.cursor < 0)
                    {
                        subPopup.cursor = (subPopup.itemCount - 1);
                    }
                }
                if (popupShown)
                {
                    popupChoice--;
                    if (popupChoice < 0)
                    {
                        popupChoice = 2;
                    }
                }
                break;
            }
			case Canvas.DOWN:
            {
				// nach unten
                if (inMainList)
                {
                    mainCursor.cursorDown();
                    // Moving past the last entry wraps to the first. Example with six entries: 5
                    // becomes 6, then 0.
                    if (mainCursor.cursor > (mainCursor.itemCount - 1))
                    {
						// wieder oben anfangen
                        mainCursor.cursor = 0;
                    }
                    menuIndex = mainCursor.cursor;
                    break;
                }
                if (inSelection)
                {
                    itemMenu.cursorDown();
                    if (itemMenu.cursor > (itemMenu.itemCount - 1))
                    {
                        itemMenu.cursor = 0;
                    }
                    // Same sync of selectedIndex as in the UP branch.
                    selectedIndex = availableIndices[itemMenu.cursor];
                }
                if (herbSelected)
                {
                    herbMenu.cursorDown();
                    if (herbMenu.cursor > (herbMenu.itemCount - 1))
                    {
                        herbMenu.cursor = 0;
                    }
                }  
                if (subPanelOpen)
                {
                    subPopup.cursorDown();
                    if (subPopup.cursor > (subPopup.itemCount - 1))
                    {
                        subPopup.cursor = 0;
                    }
                }
                if (popupShown)
                {
                    popupChoice++;
                    if (popupChoice > 2)
                    {
                        popupChoice = 0;
                    }
                }
                break;
            }
			// Items and heals take three presses: the first pushes the list (index 0), the second
			// pushes the popup (index 1), the third applies popup option 0 or takes option 1.
			case Canvas.FIRE: // OK
            {
                switch (menuIndex)
                {
					case 0: // Gegenstände
                    {
                        // With no items owned, FIRE only shows message 52 and opens nothing.
                        if (availableCount > 0)
                        {
                            panelMode = 1;
                            if (!inSelection & !subPanelOpen)
                            {
                                inMainList = false;
                                selectedIndex = availableIndices[0];
                                inSelection = true;
								// Liste der vorhandenen Gegenstände
                                itemMenu = new ListMenu(1, 31, 56, 170, 0, availableIndices, -1, 13, 0, 0);
                                subPanels.addElement(itemMenu);
                            }
                            else if (!subPanelOpen)
                            {
                                int[] options = {0, 1};
                                inSelection = false;
                                subPanelOpen = true;
                                // Column 10 of itemStats is the item type that the switch below
                                // acts on: 0 consumable, 1 weapon, 2 armour. Equippable types pass
                                // 17 to the popup instead of 40.
                                if (GameData.itemStats[availableIndices[itemMenu.cursor]][10] != 0)
                                {
                                    subPopup = new ListMenu(34, 32, 34, 41, 0, options, 17, 2);
                                }
                                else
                                {
                                    subPopup = new ListMenu(34, 32, 34, 41, 0, options, 40, 2);
                                }
                                subPanels.addElement(subPopup);
                            }
                            else
                            {
                                // Option 1 takes the item off if it is the worn weapon or armour.
                                // Taking the weapon off clears its damage bonuses before the
                                // totals are recalculated.
                                if (subPopup.cursor == 1)
                                {
                                    if (PlayerData.weapon == availableIndices[itemMenu.cursor])
                                    {
                                        PlayerData.weapon = -1;
                                        PlayerData.weaponMaxDamage = 0;
                                        PlayerData.weaponMinDamage = 0;
                                    }
                                    if (PlayerData.armor == availableIndices[itemMenu.cursor])
                                    {
                                        PlayerData.armor = -1;
                                    }
                                    PlayerData.recalcTotals();
                                    inSelection = true;
                                    subPanelOpen = false;
                                    ((ListMenu) subPanels.elementAt(1)).release();
                                    subPanels.removeElementAt(1);
                                    subPopup = null;
                                }
                                else
                                {
									// Typ des Gegenstands
                                    switch (GameData.itemStats[availableIndices[itemMenu.cursor]][10])
                                    {
										case 0: // Verbrauchbar
                                        {
                                            // Hit points are capped at stamina times five.
                                            // Example: stamina 10 gives a cap of 50, so hp 45 plus
                                            // 10 becomes 50.
                                            if (PlayerData.hp + GameData.itemStats[availableIndices[itemMenu.cursor]][3] > PlayerData.stamina * 5)
                                            {
                                                PlayerData.hp = PlayerData.stamina * 5;
                                            }
                                            else
                                            {
                                                PlayerData.hp += GameData.itemStats[availableIndices[itemMenu.cursor]][3];
                                            }
                                            PlayerData.sp += GameData.itemStats[availableIndices[itemMenu.cursor]][4];
                                            // SP is capped at maxSp.
                                            if (PlayerData.sp >= PlayerData.maxSp)
                                            {
                                                PlayerData.sp = PlayerData.maxSp;
                                            }
                                            // The count drops before the rebuild, so an item whose
                                            // count reaches zero disappears from availableIndices.
                                            PlayerData.ownedItems[availableIndices[itemMenu.cursor]]--;
                                            refreshAvailable();
                                            // With nothing left, both pushed lists are popped and
                                            // a smaller item list over the now empty table is
                                            // pushed in their place.
                                            if (availableCount <= 0)
                                            {
                                                panelMode = 0;
                                                inSelection = false;
                                                subPanelOpen = false;
                                                ((ListMenu) subPanels.elementAt(1)).release();
                                                subPanels.removeElementAt(1);
                                                subPopup = null;
                                                ((ListMenu) subPanels.elementAt(0)).release();
                                                subPanels.removeElementAt(0);
                                                itemMenu = new ListMenu(1, 31, 45, 96, 0, availableIndices, -1, 7, 0, 0);
                                                subPanels.addElement(itemMenu);
                                            }
                                            else
                                            {
                                                inSelection = true;
                                                subPanelOpen = false;
                                                ((ListMenu) subPanels.elementAt(1)).release();
                                                subPanels.removeElementAt(1);
                                                subPopup = null;
                                            }
                                            break;
                                        }
                                        case 1:
                                        {
                                            // Equipping a weapon stores its damage range from
                                            // columns 1 (minimum) and 2 (maximum); recalcTotals
                                            // then derives the totals from the new values.
                                            PlayerData.weapon = availableIndices[itemMenu.cursor];
                                            PlayerData.weaponMaxDamage = GameData.itemStats[availableIndices[itemMenu.cursor]][2];
                                            PlayerData.weaponMinDamage = GameData.itemStats[availableIndices[itemMenu.cursor]][1];
                                            PlayerData.recalcTotals();
                                            inSelection = true;
                                            subPanelOpen = false;
                                            ((ListMenu) subPanels.elementAt(1)).release();
                                            subPanels.removeElementAt(1);
                                            subPopup = null;
                                            break;
                                        }
                                        case 2:
                                        {
                                            PlayerData.armor = availableIndices[itemMenu.cursor];
                                            // Armour defence comes from column 6 of the item's
                                            // stats row.
                                            PlayerData.armorDefense = GameData.itemStats[availableIndices[itemMenu.cursor]][6];
                                            PlayerData.recalcTotals();
                                            inSelection = true;
                                            subPanelOpen = false;
                                            ((ListMenu) subPanels.elementAt(1)).release();
                                            subPanels.removeElementAt(1);
                                            subPopup = null;
                                            break;
                                        }
                                    }
                                    // After any of the three item types has been applied, this
                                    // resets to the main list and empties subPanels, overriding
                                    // the state set inside each case.
                                    panelMode = 0;
                                    inSelection = false;
                                    inMainList = true;
                                    subPanels.removeAllElements();
                                    itemMenu = null;
                                }
                            }
                        }
                        else
                        {
                            popupMessageId = 52;
                        }
                        break;
                    }
					case 1: // Heilen
                    {
                        // With no unlocked heals, only message 51 is shown.
                        if (herbCount > 0)
                        {
                            panelMode = 2;
                            if (!herbSelected & !subPanelOpen)
                            {
                                inMainList = false;
                                herbSelected = true;
                                // The list's items are skillIndices, so each row maps to an
                                // unlocked heal id.
                                herbMenu = new ListMenu(1, 43, 56, 158, 0, skillIndices, -1, 12, 0);
                                subPanels.addElement(herbMenu);
                            }
                            else if (!subPanelOpen)
                            {
                                int[] options = {0, 1};
                                herbSelected = false;
                                subPanelOpen = true;
                                subPopup = new ListMenu(34, 32, 34, 41, 0, options, 40, 2);
                                subPanels.addElement(subPopup);
                            }
                            else
                            {
                                // Option 1 closes the popup and gives focus back to the heal list.
                                if (subPopup.cursor == 1)
                                {
                                    herbSelected = true;
                                    subPanelOpen = false;
                                    ((ListMenu) subPanels.elementAt(1)).release();
                                    subPanels.removeElementAt(1);
                                    subPopup = null;
                                }
                                else
                                {
                                    int skillId = skillIndices[herbMenu.cursor];
                                    // Column 5 is the mana cost, column 4 the mana restored and
                                    // column 3 the hit points restored. Example: with sp 10, cost
                                    // 4 and restore 0, sp becomes 6.
                                    if (PlayerData.sp >= GameData.skillStats[skillId][5])
                                    {
                                        PlayerData.sp -= GameData.skillStats[skillId][5];
                                        PlayerData.sp += GameData.skillStats[skillId][4];
										 // nicht über das Maximum
                                        if (PlayerData.sp > PlayerData.maxSp)
                                        {
                                            PlayerData.sp = PlayerData.maxSp;
                                        }
                                        // Like items, healing is capped at stamina times five.
                                        // Example: stamina 8 and hp 35 plus 10 gives 40.
                                        if (PlayerData.hp + GameData.skillStats[skillId][3] >= PlayerData.stamina * 5)
                                        {
                                            PlayerData.hp = PlayerData.stamina * 5;
                                        }
                                        else
                                        {
                                            PlayerData.hp += GameData.skillStats[skillId][3];
                                        }
                                        herbSelected = true;
                                        subPanelOpen = false;
                                        ((ListMenu) subPanels.elementAt(1)).release();
                                        subPanels.removeElementAt(1);
                                        subPopup = null;
                                    }
                                }
                            }
                        }
                        else
                        {
                            popupMessageId = 51;
                        }
                        break;
                    }
					case 2: // Speichern
                    {
                        // Saves to slot 1; popupShown then shows the confirmation text until the
                        // next key.
                        RPGMid.instance.gameCanvas.saveGame(1);
                        popupShown = true;
                        break;
                    }
					case 3: // Laden
                    {
                        // The first FIRE only opens the yes/no popup with text 58; the next FIRE
                        // decides.
                        if (!subPanelOpen)
                        {
                            inMainList = false;
							// Ja/Nein-Abfrage
                            int[] options = {0, 1};
                            subPopup = new ListMenu(34, 40, 54, 43, 0, options, 58, 2);
                            subPanelOpen = true;
                            subPanels.addElement(subPopup);
                            break;
                        }
                        // Option 0 confirms. The game loop flag is cleared, the save in slot 1 is
                        // loaded, the display is switched back and the game is restarted, in that
                        // order.
                        if (subPopup.cursor == 0)
                        {
                            GameCanvas.running = false;
                            RPGMid.instance.gameCanvas.loadGame(1);
                            Display.getDisplay(RPGMid.instance).setCurrent(RPGMid.instance.gameCanvas);
                            RPGMid.instance.gameCanvas.startGame();
                            subPanelOpen = false;
                            inMainList = true;
                            ((ListMenu) subPanels.elementAt(subPanels.size() - 1)).release();
                            subPanels.removeElementAt(subPanels.size() - 1);
                            menuIndex = 0;
                            mainCursor.cursor = 0;
                            availableIndices = null;
                            skillIndices = null;
                        }
                        else
                        {
                            // Any other choice just closes the popup and gives focus back to the
                            // main list.
                            subPanelOpen = false;
                            inMainList = true;
                            ((ListMenu) subPanels.elementAt(subPanels.size() - 1)).release();
                            subPanels.removeElementAt(subPanels.size() - 1);
                        }
                        break;
                    }
					case 4: // Beenden
                    {
                        // The first FIRE opens the confirmation popup with text 71.
                        if (!subPanelOpen)
                        {
                            inMainList = false;
							 // Sicherheitsabfrage
                            int[] options = {0, 1};
                            subPopup = new ListMenu(34, 40, 54, 43, 0, options, 71, 2);
                            subPanelOpen = true;
                            subPanels.addElement(subPopup);
                            break;
                        }
                        // Option 0 ends the application and returns before the repaint.
                        if (subPopup.cursor == 0)
                        {
                            RPGMid.shutdown();
                            return;
                        }
                        subPanelOpen = false;
                        inMainList = true;
                        if (subPanels.elementAt(subPanels.size() - 1) != null)
                        {
                            ((ListMenu) subPanels.elementAt(subPanels.size() - 1)).release();
                            subPanels.removeElementAt(subPanels.size() - 1);
                        }
                        subPopup = null;
                        break;
                    }
					// Puts the cursor back on the first entry before handing control back to the
					// game.
					case 5: // zurück zum Spiel
                    {
                        menuIndex = 0;
                        mainCursor.cursor = 0;
                        close();
                        break;
                    }
                }
                break;
            }
			// When the main list has focus, GAME_A returns to the game. Otherwise it steps back
			// one level for the current entry. Entries 4 and 5 have no case here, so GAME_A while
			// the quit popup is open changes nothing.
			case Canvas.GAME_A: // Abbrechen, zurück
            {
                if (inMainList)
                {
                    menuIndex = 0;
                    mainCursor.cursor = 0;
                    close();
                    break;
                }
                switch (menuIndex)
                {
					case 0: // Gegenstände
                    {
                        // From the item list, GAME_A drops every pushed list and returns focus to
                        // the main list.
                        if (inSelection)
                        {
                            panelMode = 0;
                            inSelection = false;
                            inMainList = true;
                            subPanels.removeAllElements();
                            itemMenu = null;
                            break;
                        }

                        // With the popup open and items still owned, only the popup is closed and
                        // the item list gets focus again.
                        if (availableCount > 0)
                        {
                            pendingAction = 1;
                            inSelection = true;
                            subPanelOpen = false;
                            ((ListMenu) subPanels.elementAt(1)).release();
                            subPanels.removeElementAt(1);
                            subPopup = null;
                        }
                        else
                        {
                            panelMode = 0;
                            inSelection = false;
                            inMainList = true;
                            subPanels.removeAllElements();
                            itemMenu = null;
                        }
                        break;
                    }
					case 1: // Heilen
                    {
                        // From the heal list, GAME_A drops every list; with the heal popup open,
                        // it closes only the popup.
                        if (herbSelected)
                        {
                            panelMode = 0;
                            herbSelected = false;
                            inMainList = true;
                            subPanels.removeAllElements();
                            herbMenu = null;
                        }
                        else
                        {
                            herbSelected = true;
                            subPanelOpen = false;
                            ((ListMenu) subPanels.elementAt(1)).release();
                            subPanels.removeElementAt(1);
                            subPopup = null;
                        }
                        break;
                    }
					case 2: // Speichern
                    {
                        // Saving opens no panel, so this only puts focus back on the main list.
                        inInfo = false;
                        inMainList = true;
                        break;
                    }
					case 3: // Laden
                    {
                        // Closes the load popup, which is the last element of subPanels.
                        subPanelOpen = false;
                        inMainList = true;
                        ((ListMenu) subPanels.elementAt(subPanels.size() - 1)).release();
                        subPanels.removeElementAt(subPanels.size() - 1);
                        break;
                    }
                }
                break;
            }
        }
        repaint();
    }

    /**
     * Switches the display back to the game canvas and restarts it, then drops the index tables so
     * the next open() has to rebuild them. Focus flags are left as they are; open() resets them.
     */
    public synchronized void close()
    {
        Display.getDisplay(RPGMid.instance).setCurrent(RPGMid.instance.gameCanvas);
        RPGMid.instance.gameCanvas.startGame();
        availableIndices = null;
        skillIndices = null;
        menuIndex = 0;
    }

    /**
     * Releases the info panel and drops the panel stack. paint reads both subPanels and infoPanel,
     * so this should only be called once the canvas will not be shown again.
     */
    public void cleanup()
    {
        availableIndices = null;
        skillIndices = null;
        if (infoPanel != null)
        {
            infoPanel.release();
            infoPanel = null;
        }
        if (subPanels != null)
        {
            subPanels.removeAllElements();
            subPanels = null;
        }
    }
}
