/*
 * Builds one skill's data. The numbers come straight from GameData, and up to two three-image
 * animations are gathered from Resources.images through GameData.frameBase and frameIndices. The
 * first animation is chosen by frameSet and the second by secondFrameSet. A set index below 0
 * leaves the matching array null. releaseImages drops only this object's references; the Image
 * objects themselves stay in Resources.images.
 */
import javax.microedition.lcdui.Image;

/**
 * Stats of one skill, read from row skillIndex of skillStats in a fixed 15-column order.
 */
class MobType {

    public Image[] frames;
    public Image[] secondFrames;
    public int nameId;
    public int minDamage;
    public int maxDamage;
    public int hpChange;
    public int spChange;
    public int spCost;
    public int learnLevel;
    public int spare;
    public int descriptionId;
    public int frameSet;
    public int frameX;
    public int frameY;
    public int secondFrameSet;
    public int secondFrameX;
    public int secondFrameY;

    public MobType(int skillIndex) {
        nameId = GameData.skillStats[skillIndex][0];
        minDamage = GameData.skillStats[skillIndex][1];
        maxDamage = GameData.skillStats[skillIndex][2];
        hpChange = GameData.skillStats[skillIndex][3];
        spChange = GameData.skillStats[skillIndex][4];
        spCost = GameData.skillStats[skillIndex][5];
        learnLevel = GameData.skillStats[skillIndex][6];
        spare = GameData.skillStats[skillIndex][7];
        descriptionId = GameData.skillStats[skillIndex][8];
        frameSet = GameData.skillStats[skillIndex][9];
        frameX = GameData.skillStats[skillIndex][10];
        frameY = GameData.skillStats[skillIndex][11];
        secondFrameSet = GameData.skillStats[skillIndex][12];
        secondFrameX = GameData.skillStats[skillIndex][13];
        secondFrameY = GameData.skillStats[skillIndex][14];

        // Any negative set index means no animation, and any index from 0 up selects a frameBase
        // entry.
        if (frameSet > -1) {
            frames = new Image[3];
            // frameBase gives the start of three consecutive frameIndices entries, which point
            // into Resources.images. For example, base 6 uses entries 6, 7 and 8.
            int ptr = GameData.frameBase[frameSet];
            int[] imgIndices = new int[3];
            int j = 0;
            // i walks ptr to ptr+2 while j counts 0 to 2 into the local index array.
            for (int i = ptr; i < (ptr + 3); i++) {
                imgIndices[j] = GameData.frameIndices[i];
                j++;
            }
            for (int i = 0; i < 3; i++) {
                // The images are shared with Resources, not loaded per skill.
                frames[i] = Resources.images[imgIndices[i]];
            }
        } else {
            frames = null;
        }

        if (secondFrameSet > -1) {
            secondFrames = new Image[3];
            // Same lookup as above for the second animation, using its own set index.
            int ptr = GameData.frameBase[secondFrameSet];
            int[] atkImgIndices = new int[3];
            int j = 0;
            for (int i = ptr; i < (ptr + 3); i++) {
                atkImgIndices[j] = GameData.frameIndices[i];
                j++;
            }
            for (int i = 0; i < 3; i++) {
                secondFrames[i] = Resources.images[atkImgIndices[i]];
            }
        } else {
            secondFrames = null;
        }
    }

    /**
     * Entries are nulled before the arrays, and each array is checked for null first. A second
     * call finds both arrays null and only runs gc.
     */
    public synchronized void releaseImages() {
        for (int i = 0; i < 3; i++) {
            if (frames != null) {
                frames[i] = null;
            }
            if (secondFrames != null) {
                secondFrames[i] = null;
            }
        }
        frames = null;
        secondFrames = null;
        System.gc();
    }
}
