/*
 * Draws a black, rounded, scrollable list box with an optional title and a red highlight on the
 * cursor row. Each constructor fills items with display names from one source and sets a window of
 * visibleCount rows; cursorUp and cursorDown only move the cursor, and drawMenu later slides the
 * window so the cursor row stays shown. The static dimmed flag greys out every list at once.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

class ListMenu
{
    private int x;
    private int y;
    private int width;
    private int height;
    private int titleFlag;
    int cursor;
    private int[] itemIds;
    private int titleId;
    private int scrollStart;
    private int scrollEnd;
    private int visibleCount;
    public int itemCount;
    public String[] items;
    /**
     * Shared by all instances; only the plain-text constructor resets it to false.
     */
    public static boolean dimmed;
    
    /**
     * Labels here are the Resources.texts strings themselves. The last argument is the number of
     * visible rows: passing 4 gives visibleCount 4 and scrollEnd 3, so rows 0 to 3 show first.
     */
    public ListMenu(final int x, final int y, final int width, final int height, final int cursor, final int[] itemIds, final int titleId, final int scrollEnd) {
        ListMenu.dimmed = false;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.cursor = cursor;
        this.itemIds = itemIds;
        this.titleId = titleId;
        scrollStart = 0;
        this.scrollEnd = scrollEnd - 1;
        this.visibleCount = scrollEnd;
        this.itemCount = itemIds.length;
        this.items = new String[this.itemCount];
        for (int i = 0; i < this.itemCount; ++i) {
            this.items[i] = Resources.texts[itemIds[i]];
        }
        // A titleId of -1 means no title; titleFlag -1 marks that a title exists and pushes the
        // first row below the divider.
        if (this.titleId == -1) {
            titleFlag = 0;
        }
        else {
            titleFlag = -1;
        }
    }
    
    // the extra parameter only selects the skill-name overload
    public ListMenu(final int x, final int y, final int width, final int height, final int cursor, final int[] itemIds, final int titleId, final int scrollEnd, final int skillFlag) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.cursor = cursor;
        this.itemIds = itemIds;
        this.titleId = titleId;
        scrollStart = 0;
        this.scrollEnd = scrollEnd - 1;
        this.visibleCount = scrollEnd;
        this.itemCount = itemIds.length;
        this.items = new String[this.itemCount];
        for (int i = 0; i < this.itemCount; ++i) {
            // Names come from GameData.activeNames, so these entries never match the Resources.texts
            // check in drawMenu.
            this.items[i] = GameData.activeNames[GameData.skillStats[itemIds[i]][0]];
        }
        if (this.titleId == -1) {
            titleFlag = 0;
        }
        else {
            titleFlag = -1;
        }
    }
    
    // the extra parameters only select the item-name overload
    public ListMenu(final int x, final int y, final int width, final int height, final int cursor, final int[] itemIds, final int titleId, final int scrollEnd, final int itemFlag, final int itemFlag2) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.cursor = cursor;
        this.itemIds = itemIds;
        this.titleId = titleId;
        scrollStart = 0;
        this.scrollEnd = scrollEnd - 1;
        this.visibleCount = scrollEnd;
        this.itemCount = itemIds.length;
        this.items = new String[this.itemCount];
        for (int i = 0; i < this.itemCount; ++i) {
            // Item names come from column 0 of the item's stats row.
            this.items[i] = GameData.activeNames[GameData.itemStats[itemIds[i]][0]];
        }
        if (this.titleId == -1) {
            titleFlag = 0;
        }
        else {
            titleFlag = -1;
        }
    }
    
    /**
     * Neither method bounds the cursor; callers keep it within 0 to itemCount-1, since drawMenu
     * starts the window at the cursor and a negative value would index items out of range.
     */
    public void cursorUp() {
        --this.cursor;
    }
    
    public void cursorDown() {
        ++this.cursor;
    }
    
    public void drawMenu(final Graphics graphics) {
        int lineY = 0;
        graphics.setFont(Font.getFont(0, 1, 8));
        if (titleFlag == -1) {
            // With a title, rows start at y+19, just under the divider drawn at y+16.
            lineY = y + 19;
        }
        else {
            lineY = y + 8;
        }
        final int textX = x + 3;
        graphics.setColor(0, 0, 0);
        graphics.fillRoundRect(this.x, this.y, this.width, this.height, 10, 10);
        if (!ListMenu.dimmed) {
            graphics.setColor(255, 255, 255);
        }
        else {
            // While dimmed, rows set no colour of their own and are drawn in this grey, with no
            // cursor highlight.
            graphics.setColor(100, 100, 100);
        }
        graphics.drawRoundRect(x, y, width, height, 10, 10);
        if (this.itemCount > 0) {
            if (this.titleId != -1) {
                graphics.drawString(Resources.texts[this.titleId], x + 3, y + 5, 20);
                graphics.drawLine(x, y + 16, x + width, y + 16);
            }
            // Moving past the window makes the cursor the last row shown: with 4 visible rows and
            // cursor 5, rows 2 to 5 are drawn.
            if (cursor > scrollEnd) {
                scrollEnd = cursor;
                scrollStart = scrollEnd - (visibleCount - 1);
            }
            if (cursor < scrollStart) {
                scrollStart = cursor;
                scrollEnd = scrollStart + (visibleCount - 1);
            }
            // Keeps the window inside the list when it is shorter than the box, e.g. 2 items and 4
            // rows draw rows 0 and 1.
            if (scrollEnd >= this.itemCount) {
                scrollEnd = this.itemCount - 1;
            }
            for (int i = scrollStart; i < scrollEnd + 1; ++i) {
                if (!ListMenu.dimmed) {
                    if (i == cursor) {
                        graphics.setColor(255, 0, 0);
                    }
                    else {
                        graphics.setColor(255, 255, 255);
                    }
                }
                final String label = items[i];
                // "Leave" and "Run" entries are pinned to the bottom of the box
                if (label == Resources.texts[4] | label == Resources.texts[21]) {
                    // The match is by reference, so only labels taken straight from
                    // Resources.texts can be moved here; any rows after it continue below the
                    // pinned line.
                    lineY = y + height - 12;
                }
                graphics.drawString(label, textX, lineY, 20);
                lineY += 12;
            }
            // Arrows appear only when some items are hidden; each is an 8-pixel bar with a centred
            // 4-pixel bar, the top one near the box's top edge pointing up, the bottom one just
            // under the last row pointing down.
            if (this.itemCount > this.visibleCount) {
                graphics.setColor(255, 255, 255);
                // For example x 10 and width 80 give textX 13 and arrowX 47.
                final int arrowX = textX + (width >> 1) - 6;
                graphics.fillRoundRect(arrowX, y + 4, 8, 2, 0, 10);
                graphics.fillRoundRect(arrowX + 2, y + 3, 4, 2, 0, 10);
                graphics.fillRoundRect(arrowX, lineY + 1, 8, 2, 0, 10);
                graphics.fillRoundRect(arrowX + 2, lineY + 2, 4, 2, 0, 10);
            }
        }
    }
    
    /**
     * drawMenu reads items whenever itemCount is above zero, so release must come after the last
     * draw.
     */
    public synchronized void release() {
        this.items = null;
        this.itemIds = null;
        System.gc();
    }
}
