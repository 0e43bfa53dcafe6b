import javax.microedition.lcdui.Image;

/**
 * Stats of one monster type, read from row mobIndex of skillStats in a fixed 15-column order.
 */
class MobType {

    public Image[] frames;
    public Image[] attackFrames;
    public int level;
    public int hp;
    public int attack;
    public int defense;
    public int speed;
    public int magic;
    public int exp;
    public int gold;
    public int element;
    public int frameIndex;
    public int aiType;
    public int dropItem;
    public int attackFrameIndex;
    public int flags;
    public int extra;

    public MobType(int mobIndex) {
        level = GameData.skillStats[mobIndex][0];
        hp = GameData.skillStats[mobIndex][1];
        attack = GameData.skillStats[mobIndex][2];
        defense = GameData.skillStats[mobIndex][3];
        speed = GameData.skillStats[mobIndex][4];
        magic = GameData.skillStats[mobIndex][5];
        exp = GameData.skillStats[mobIndex][6];
        gold = GameData.skillStats[mobIndex][7];
        element = GameData.skillStats[mobIndex][8];
        frameIndex = GameData.skillStats[mobIndex][9];
        aiType = GameData.skillStats[mobIndex][10];
        dropItem = GameData.skillStats[mobIndex][11];
        attackFrameIndex = GameData.skillStats[mobIndex][12];
        flags = GameData.skillStats[mobIndex][13];
        extra = GameData.skillStats[mobIndex][14];

        // A negative frame index means no sprite, and frames stays null.
        if (frameIndex > -1) {
            frames = new Image[3];
            int mobImageIndex = frameIndex;
            // frameBase gives the start of three consecutive frameIndices entries, which point
            // into Resources.images. For example, base 6 uses entries 6, 7 and 8.
            int ptr = GameData.frameBase[mobImageIndex];
            int[] imgIndices = new int[3];
            int j = 0;
            for (int i = ptr; i < (ptr + 3); i++) {
                imgIndices[j] = GameData.frameIndices[i];
                j++;
            }
            for (int i = 0; i < 3; i++) {
                // The images are shared with Resources, not loaded per monster.
                frames[i] = Resources.images[imgIndices[i]];
            }
        } else {
            frames = null;
        }

        if (attackFrameIndex > -1) {
            attackFrames = new Image[3];
            int atkMobIndex = attackFrameIndex;
            int ptr = GameData.frameBase[atkMobIndex];
            int[] atkImgIndices = new int[3];
            int j = 0;
            for (int i = ptr; i < (ptr + 3); i++) {
                atkImgIndices[j] = GameData.frameIndices[i];
                j++;
            }
            for (int i = 0; i < 3; i++) {
                attackFrames[i] = Resources.images[atkImgIndices[i]];
            }
        } else {
            attackFrames = null;
        }
    }

    /**
     * Drops only this object's references. Resources.images still holds the shared images. The
     * null checks inside the loop allow either array to be missing.
     */
    public synchronized void releaseImages() {
        for (int i = 0; i < 3; i++) {
            if (frames != null) {
                frames[i] = null;
            }
            if (attackFrames != null) {
                attackFrames[i] = null;
            }
        }
        frames = null;
        attackFrames = null;
        System.gc();
    }
}
