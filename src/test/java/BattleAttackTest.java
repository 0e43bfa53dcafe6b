/*
 * Runs one Attack against a rigged Skeleton and checks the whole turn: the swing animation, the
 * damage dealt, then the enemy's counter and its message. The player starts on 30 HP, level 0
 * stamina 6 times 5.
 */
import static org.junit.Assert.*;

import java.util.Set;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class BattleAttackTest {

    @Test
    public void attackSwingsHitsForDamageThenTheEnemyTakesItsTurn() {
        // The Skeleton gets 100 HP, damage 5 to 7, defence 0 and an accuracy large enough that its
        // counter lands.
        GameData.monsterStats[0] = new int[] { 0, 100, 5, 7, 12, 10, 0, 1, 100000, 0, 7, 2 };
        Phone.village();
        PlayerData.weapon = 4;
        PlayerData.recalcStats();
        BattleCanvas battle = Phone.encounter(0);
        assertTrue(Phone.screen(), Phone.screen().startsWith("HP 30\nSP 10\nSkeleton\n"));
        Phone.press(Canvas.FIRE);
        Set<Object> frames = Phone.turn(battle);
        // Frames are positions in frameIndices; the Sword's swing set 0 starts at frameBase[0] =
        // 0, so 0, 1 and 2 must all be drawn.
        assertTrue(frames.toString(), frames.contains(0) && frames.contains(1) && frames.contains(2));
        int damage = 100 - (Integer) Phone.get(battle, "enemyHp");
        // Accepted range: the Sword's 3 to 6 plus strength 3, up to 11.
        assertTrue(damage >= 6 && damage <= 11);
        int taken = 30 - PlayerData.hp;
        assertTrue(taken >= 3 && taken <= 4);
        assertTrue(Phone.screen(), Phone.screen().contains("\nSkeleton\ndealt " + taken + "\n"));
    }
}
