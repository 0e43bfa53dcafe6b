/*
 * Renders one boxed, multi-line description on a black rounded panel. setLayout must be called
 * first to set the frame, the text origin and which table to read; drawInfo then takes a string
 * from GameData.activeNames and puts each '|'-terminated piece on its own line.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Draws a framed description box whose text comes from GameData.activeNames.
 */
class InfoPanel
{
    private int x;
    private int y;
    private int width;
    private int height;
    private int textY;
    Vector lines;
    private int kind;
    int slot;
    private int index;
    
    public InfoPanel() {
        this.lines = new Vector();
    }
    
    public void setLayout(final int x, final int y, final int width, final int height, final int textY, final int kind, final int slot, final int index) {
        this.slot = slot;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.textY = textY;
        this.kind = kind;
        this.index = index;
    }
    
    public void drawInfo(final Graphics graphics) {
        graphics.setFont(Font.getFont(0, 1, 8));
        int lineY = this.textY;
        graphics.setColor(0, 0, 0);
        graphics.fillRoundRect(this.x, this.y, this.width, this.height, 10, 10);
        graphics.setColor(255, 255, 255);
        graphics.drawRoundRect(this.x, this.y, this.width, this.height, 10, 10);
        int skillData;
        // Kind 1 reads column 12 of the item's stats row, kind 2 column 8 of the skill's row, as
        // an index into activeNames; any other kind shows fixed entry 160.
        if (this.kind == 1) {
            skillData = GameData.itemStats[this.index][12];
        }
        else if (this.kind == 2) {
            skillData = GameData.skillStats[this.index][8];
        }
        else {
            skillData = 160;
        }
        final String s = GameData.activeNames[skillData];
        int lineCount = 0;
        final int length = s.length();
        int start = 0;
        // Only text ending in '|' counts, so "Heal|10 HP|" gives two lines and any tail after the
        // last '|' is dropped.
        for (int i = 0; i < length; ++i) {
            if (s.substring(i, i + 1).equals("|")) {
                this.lines.addElement(s.substring(start, i));
                ++lineCount;
                start = i + 1;
            }
        }
        for (int j = 0; j < lineCount; ++j) {
            // Lines are drawn at x 61 whatever x was set to, starting at textY and 12 pixels
            // apart.
            graphics.drawString((String)this.lines.elementAt(j), 61, lineY, 20);
            lineY += 12;
        }
        this.lines.removeAllElements();
    }
    
    /**
     * After release the lines vector is null, so drawInfo must not be called again.
     */
    public synchronized void release() {
        if (this.lines != null) {
            this.lines.removeAllElements();
            this.lines = null;
        }
        System.gc();
    }
}
