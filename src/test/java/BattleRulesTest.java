/*
 * Checks the XP formula expCubic * L^expDegree + expLinear * L + expBase with the shipped and two
 * altered constants, and that damage on either side is floored at 1.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class BattleRulesTest {

    @Test
    public void xpCurveRaisesTheLevelToTheDegree() {
        // 5 * 0 + 10 * 0 + 20 = 20.
        assertEquals(20, BattleCanvas.expForLevel(0));
        // 5 * 1 + 10 * 1 + 20 = 35.
        assertEquals(35, BattleCanvas.expForLevel(1));
        // 5 * 16 + 10 * 4 + 20 = 140.
        assertEquals(140, BattleCanvas.expForLevel(4));
        GameData.expDegree = 3;
        GameData.expCubic = 2;
        GameData.expLinear = 0;
        GameData.expBase = 1;
        // Cubic: 2 * 27 + 0 + 1 = 55.
        assertEquals(55, BattleCanvas.expForLevel(3));
        GameData.expDegree = 1;
        GameData.expCubic = 4;
        GameData.expLinear = 1;
        // Linear: 4 * 3 + 1 * 3 + 1 = 16.
        assertEquals(16, BattleCanvas.expForLevel(3));
    }

    @Test
    public void damageOnBothSidesNeverFallsBelowOne() {
        // Defence 100 and damage 0 to 0 would push both hits below one.
        GameData.monsterStats[0] = new int[] { 0, 100, 0, 0, 12, 10, 100, 1, 0, 0, 7, 2 };
        Phone.village();
        BattleCanvas battle = Phone.encounter(0);
        // With this seed the rolls are 4 of 120 (a hit despite defence 100), 1 of 4 (damage
        // 5 + 1 - 20) and 0 of 10 (the enemy hits for 0 + 1 - 2).
        Phone.seed(70);
        Phone.press(Canvas.FIRE);
        Phone.turn(battle);
        // Both hits come out as 1 despite negative raw damage.
        assertEquals(99, Phone.get(battle, "enemyHp"));
        assertEquals(29, PlayerData.hp);
    }
}
