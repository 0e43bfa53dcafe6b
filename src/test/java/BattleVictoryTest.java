/*
 * Wins in one hit against a 1-HP Skeleton and checks the gold and XP it pays, the level gained,
 * that level's stats and which skills unlock.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class BattleVictoryTest {

    @Test
    public void victoryGivesGoldAndXpAndALevelWithItsStatsAndSkills() {
        // HP 1, XP 27, gold 40, defence 0.
        GameData.monsterStats[0] = new int[] { 0, 1, 1, 1, 27, 40, 0, 1, 0, 0, 7, 2 };
        Phone.village();
        PlayerData.gold = 5;
        PlayerData.experience = 3;
        Phone.encounter(0);
        Phone.press(Canvas.FIRE);
        Phone.waitFor(() -> Phone.screen().contains("Victory!!!\n"), 10000);
        Phone.waitFor(() -> Phone.current() instanceof GameCanvas && GameCanvas.running, 60000);
        // 5 + 40.
        assertEquals(45, PlayerData.gold);
        assertEquals(1, PlayerData.level);
        // 3 + 27 = 30 passes level 0's 20, leaving 10 toward level 1.
        assertEquals(3 + 27 - BattleCanvas.expForLevel(0), PlayerData.experience);
        assertEquals(GameData.levelStats[1][0], PlayerData.stamina);
        assertEquals(GameData.levelStats[1][3], PlayerData.maxSp);
        // Focus, learnt at level 1, unlocks; Thunder, at level 2, stays locked.
        assertTrue(PlayerData.unlocked[2]);
        assertFalse(PlayerData.unlocked[3]);
    }
}
