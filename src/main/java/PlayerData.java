/**
 * All player state is static, so creating a PlayerData resets it for the whole game.
 */
public class PlayerData {
   public static int baseX;
   public static int baseY;
   public static int sizeCols;
   public static int sizeRows;
   public static int gold;
   public static int selectedPage;
   public static int ownedCount;
   public static int level;
   public static int panelWidth;
   public static int totalCost;
   public static int panelHeight;
   public static int selectedSlot;
   public static int rowBase;
   public static int colBase;
   public static int offsetX;
   public static int offsetY;
   public static int equippedA;
   public static int equippedB;
   public static int[] ownedItems;
   public static boolean[] unlocked;
   public static int unlockedCount;

   public PlayerData(int startLevel) {
      level = startLevel;
      // layouts stores baseY in column 0 and baseX in column 1, the reverse of their use order
      // here.
      baseX = GameData.layouts[level][1];
      baseY = GameData.layouts[level][0];
      sizeCols = GameData.layouts[level][2];
      sizeRows = GameData.layouts[level][3];
      selectedPage = 0;
      gold = 0;
      selectedSlot = 0;
      equippedA = -1;
      equippedB = -1;
      offsetX = 2;
      offsetY = 3;
      recalcLayout();
      ownedItems = new int[GameData.itemCount];
      // A new player starts owning one each of items 0 and 4.
      ownedItems[0] = 1;
      ownedItems[4] = 1;
      unlocked = new boolean[GameData.skillCount];
      refreshUnlocks();
   }

   public static void recalcLayout() {
      // -1 means nothing is equipped, so the defaults offsetX 2 and offsetY 3 stay.
      if(equippedA != -1) {
         offsetX = GameData.itemStats[equippedA][1];
         offsetY = GameData.itemStats[equippedA][2];
      }

      if(equippedB != -1) {
         selectedSlot = GameData.itemStats[equippedB][6];
      }

      // Example: sizeCols 4, baseY 3, baseX 3, offsetX 2, offsetY 3 give panelWidth 20,
      // panelHeight 15, rowBase 5 and colBase 9.
      panelWidth = sizeCols * 5;
      panelHeight = baseY * 5;
      totalCost = sizeCols + baseY + selectedSlot;
      rowBase = baseX + offsetX;
      colBase = baseX * 2 + offsetY;
      ownedCount = sizeRows;
   }

   public static void reloadLayout() {
      baseX = GameData.layouts[level][1];
      baseY = GameData.layouts[level][0];
      sizeCols = GameData.layouts[level][2];
      sizeRows = GameData.layouts[level][3];
      recalcLayout();
      refreshUnlocks();
   }

   public static void refreshUnlocks() {
      unlockedCount = 0;

      for(int i = 0; i < GameData.skillCount; ++i) {
         // An entry unlocks once its column 6 value is at most the current level.
         if(GameData.mobStats[i][6] <= level) {
            unlocked[i] = true;
            ++unlockedCount;
         } else {
            unlocked[i] = false;
         }
      }

   }

   /**
    * This is the same arithmetic as the end of recalcLayout, without re-reading the equipped
    * items.
    */
   public static void recalcTotals() {
      totalCost = sizeCols + baseY + selectedSlot;
      rowBase = baseX + offsetX;
      colBase = baseX * 2 + offsetY;
   }
}
