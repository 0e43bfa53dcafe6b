/*
 * Holds one map entity: its tile position, image, a condition that decides whether it is active,
 * and an action that changes a global game variable in GameData.vars. checkCondition reads one
 * variable and stores the outcome in active, which paint code in GameCanvas uses to decide whether
 * to draw the entity. applyAction writes one variable. Both are synchronized on the entity. The
 * copy constructor fills the arrays this object already allocated, and release drops the image and
 * both arrays.
 */
import javax.microedition.lcdui.Image;

class Entity {
    /**
     * A kind of -1 keeps the entity from being drawn even when it is active.
     */
    public byte kind = 0;
    public byte tileY = 0;
    public byte tileX = 0;
    public byte condValue = 0;
    public byte condType = 0;
    public byte varIndex = 0;
    public byte[][] script = new byte[3][3];
    public int[] params = new int[3];
    public byte actValue = 0;
    public byte actType = 0;
    public byte actVar = 0;
    public boolean active = false;
    public Image image;
    public byte state = 0;

    Entity() {}
    /**
     * Values are copied element by element into fresh arrays, so the copy never shares script or
     * params with src. A null src leaves every field at its default.
     */
    Entity(Entity src) {
        if (src != null) {
            this.tileX = src.tileX;
            this.tileY = src.tileY;
            this.kind = src.kind;
            this.state = src.state;
            this.actVar = src.actVar;
            this.actType = src.actType;
            this.actValue = src.actValue;
            this.active = src.active;
            for (int i = 0; i < 3;i++) {
                this.params[i] = src.params[i];
                for (int j = 0; j < 3; j++){
                    this.script[i][j] = src.script[i][j];
                }
            }
        }
      }

    /**
     * Type 0 activates unconditionally. Types 1 to 6 compare vars[varIndex] with condValue as
     * equal, not equal, less, less-or-equal, greater and greater-or-equal. Any other type leaves
     * active as it was and returns that. Example: type 3 with the variable at 2 and condValue 5
     * sets active to true.
     */
    public synchronized boolean checkCondition() {
        switch (this.condType) {
        case 0:
            this.active = true;
            break;
        case 1:
            if (GameData.vars[this.varIndex] == this.condValue) {
                this.active = true;
            } else {
                this.active = false;
            }
            break;
        case 2:
            if (GameData.vars[this.varIndex] != this.condValue) {
                this.active = true;
            } else {
                this.active = false;
            }
            break;
        case 3:
            if (GameData.vars[this.varIndex] < this.condValue) {
                this.active = true;
            } else {
                this.active = false;
            }
            break;
        case 4:
            if (GameData.vars[this.varIndex] <= this.condValue) {
                this.active = true;
            } else {
                this.active = false;
            }
            break;
        case 5:
            if (GameData.vars[this.varIndex] > this.condValue) {
                this.active = true;
            } else {
                this.active = false;
            }
            break;
        case 6:
            if (GameData.vars[this.varIndex] >= this.condValue) {
                this.active = true;
            } else {
                this.active = false;
            }
            break;
        default:
        }
        return this.active;
    }
    /**
     * Type 1 sets, 2 adds and 3 subtracts actValue; other types change nothing. The compound
     * assignments narrow back to byte, so 120 plus 10 stores -126.
     */
    public synchronized void applyAction() {
        switch (this.actType) {
        case 1:
            GameData.vars[this.actVar] = this.actValue;
            break;
        case 2:
            GameData.vars[this.actVar] += this.actValue;
            break;
        case 3:
            GameData.vars[this.actVar] -= this.actValue;
            break;
        default:
        }
    }

    /**
     * All references must send to NULL for GC
     */
    public synchronized void release() {
        // After this call script and params are null, so any later copy or step lookup through
        // this entity throws.
        image = null;
        script = null;
        params = null;
        System.gc();
    }
}
