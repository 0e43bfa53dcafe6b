/**
 * Holds the player's stats, gold, inventory and skill unlocks in static fields shared across the
 * game, so constructing an instance only seeds those fields and every instance reads the same
 * values. Base attributes come from the GameData.levelStats row for the current level. recalcStats
 * turns them, plus the equipped weapon and armor, into accuracy, hp, defence and damage.
 * refreshUnlocks marks each skill whose required level in skillStats column 6 is at most the
 * level, and loadLevelStats re-runs both after level changes. recalcTotals redoes only defence and
 * damage from fields already set.
 */
public class PlayerData {
   public static int strength;
   public static int stamina;
   public static int agility;
   public static int maxSp;
   public static int gold;
   public static int experience;
   public static int sp;
   public static int level;
   public static int accuracy;
   public static int defence;
   public static int hp;
   public static int armorDefense;
   public static int minDamage;
   public static int maxDamage;
   public static int weaponMinDamage;
   public static int weaponMaxDamage;
   public static int weapon;
   public static int armor;
   public static int[] ownedItems;
   public static boolean[] unlocked;
   public static int unlockedCount;

   public PlayerData(int startLevel) {
      level = startLevel;
      // levelStats stores stamina in column 0 and strength in column 1, the reverse of their use
      // order here.
      strength = GameData.levelStats[level][1];
      stamina = GameData.levelStats[level][0];
      agility = GameData.levelStats[level][2];
      maxSp = GameData.levelStats[level][3];
      experience = 0;
      gold = 0;
      armorDefense = 0;
      weapon = -1;
      armor = -1;
      weaponMinDamage = 2;
      weaponMaxDamage = 3;
      recalcStats();
      ownedItems = new int[GameData.itemCount];
      // ownedItems holds a copy count per item id, so a new player starts with one of item 0 and
      // one of item 4.
      ownedItems[0] = 1;
      ownedItems[4] = 1;
      unlocked = new boolean[GameData.skillCount];
      // This must follow the allocation of unlocked, because refreshUnlocks writes every slot of
      // it.
      refreshUnlocks();
   }

   public static void recalcStats() {
      // -1 means nothing is equipped, so the defaults weaponMinDamage 2 and weaponMaxDamage 3 stay.
      if(weapon != -1) {
         weaponMinDamage = GameData.itemStats[weapon][1];
         weaponMaxDamage = GameData.itemStats[weapon][2];
      }

      if(armor != -1) {
         armorDefense = GameData.itemStats[armor][6];
      }

      // Example: agility 4, stamina 3, strength 3, weaponMinDamage 2, weaponMaxDamage 3 give
      // accuracy 20, hp 15, minDamage 5 and maxDamage 9.
      accuracy = agility * 5;
      hp = stamina * 5;
      defence = agility + stamina + armorDefense;
      minDamage = strength + weaponMinDamage;
      maxDamage = strength * 2 + weaponMaxDamage;
      // sp is refilled to maxSp and hp recomputed on each call, so recalcStats also acts as a full
      // restore.
      sp = maxSp;
   }

   /**
    * Rereads the base attributes for the current level and then rebuilds the derived stats and
    * skill unlocks, so it is called after level changes.
    */
   public static void loadLevelStats() {
      strength = GameData.levelStats[level][1];
      stamina = GameData.levelStats[level][0];
      agility = GameData.levelStats[level][2];
      maxSp = GameData.levelStats[level][3];
      recalcStats();
      refreshUnlocks();
   }

   /**
    * Rebuilds every flag from scratch and recounts, so lowering level relocks skills, and
    * unlockedCount always equals the number of true entries.
    */
   public static void refreshUnlocks() {
      unlockedCount = 0;

      for(int i = 0; i < GameData.skillCount; ++i) {
         if(GameData.skillStats[i][6] <= level) {
            unlocked[i] = true;
            ++unlockedCount;
         } else {
            unlocked[i] = false;
         }
      }

   }

   /**
    * This is the same arithmetic as the end of recalcStats, without re-reading the equipped
    * items.
    */
   public static void recalcTotals() {
      defence = agility + stamina + armorDefense;
      minDamage = strength + weaponMinDamage;
      maxDamage = strength * 2 + weaponMaxDamage;
   }
}
